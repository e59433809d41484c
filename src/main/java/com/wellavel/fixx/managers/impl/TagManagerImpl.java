package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.TagDao;
import com.wellavel.fixx.managers.TagManager;
import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.TagCloudEntry;

import java.util.List;

public class TagManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<Tag, Long> implements TagManager {

	TagDao tagDao;

	public TagManagerImpl(TagDao tagDao) {
		super(tagDao);
		this.tagDao = tagDao;
	}

	/**
	 * A new tag whose label is already stored is not inserted again: the stored tag is returned.
	 * That is what the callers' DataIntegrityViolationException fallback does too, but without a
	 * failed insert that would spoil the surrounding transaction.
	 */
	@Override
	public Tag save(Tag tag) {
		if (tag.getId() == null && tag.getLabel() != null) {
			Tag stored = tagDao.getByTagLabel(tag.getLabel());
			if (stored != null) {
				return stored;
			}
		}
		return super.save(tag);
	}

	public Tag getByTagLabel(String label) {
		return tagDao.getByTagLabel(label);
	}

	public List<TagCloudEntry> getTagCloud() {
		return tagDao.getTagCloud();
	}
}
