package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.TagDao;
import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.TagCloudEntry;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

public class TagDaoHibernate extends GenericDaoHibernate<Tag, Long> implements TagDao {

	public TagDaoHibernate() {
		super(Tag.class);
	}

	/**
	 * Labels are unique, so at most one tag matches; null when none does.
	 */
	@SuppressWarnings("unchecked")
	public Tag getByTagLabel(String label) {
		List<Tag> tags = getHibernateTemplate().find("from Tag t where t.label = ?", label);
		return tags.isEmpty() ? null : tags.get(0);
	}

	/**
	 * Each label with the number of issues carrying it, by label. Tags on no issue are left out.
	 */
	@SuppressWarnings("unchecked")
	public List<TagCloudEntry> getTagCloud() {
		return getHibernateTemplate().find(
				"select new com.wellavel.fixx.model.TagCloudEntry(t.label, count(i)) from Tag t join t.issues i group by t.label order by t.label");
	}
}
