package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;

import java.util.List;

import org.syvetra.service.GenericManager;

public interface ResolutionManager extends GenericManager<Resolution, Long> {

	/**
	 * The project's resolutions by name; every resolution when the project is null.
	 */
	List<Resolution> getResolutionList(Project project);

	/**
	 * True when no issue uses the resolution.
	 */
	boolean canDelete(Resolution resolution);
}
