/*
 * Resolution manager: it lists a project's resolutions through the DAO and decides whether one can
 * be deleted from the DAO's count of issues using it. The superclass gets the same DAO for the
 * generic operations.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.ResolutionDao;
import com.wellavel.fixx.managers.ResolutionManager;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;

import java.util.List;

public class ResolutionManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<Resolution, Long> implements ResolutionManager {

	ResolutionDao resolutionDao;

	public ResolutionManagerImpl(ResolutionDao resolutionDao) {
		super(resolutionDao);
		this.resolutionDao = resolutionDao;
	}

	public List<Resolution> getResolutionList(Project project) {
		return resolutionDao.getResolutionList(project);
	}

	/**
	 * A resolution can be deleted only when no issue uses it.
	 */
	public boolean canDelete(Resolution resolution) {
		// A count of 0 gives true; a resolution used by, say, 2 issues gives false.
		return resolutionDao.getIssueCount(resolution) == 0;
	}
}
