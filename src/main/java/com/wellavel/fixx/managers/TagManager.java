package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.TagCloudEntry;

import java.util.List;

import org.syvetra.service.GenericManager;

public interface TagManager extends GenericManager<Tag, Long> {

	/**
	 * The tag with this label, or null when there is none.
	 */
	Tag getByTagLabel(String label);

	/**
	 * Every used tag label with its issue count, by label.
	 */
	List<TagCloudEntry> getTagCloud();
}
