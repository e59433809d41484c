/*
 * Tag finders beyond GenericDao: one tag by its exact label, and the tag cloud of labels with
 * their issue counts.
 */
package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.TagCloudEntry;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for tags.
 */
public interface TagDao extends GenericDao<Tag, Long> {

	Tag getByTagLabel(String label);

	List<TagCloudEntry> getTagCloud();
}
