package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.ResolutionDao;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

public class ResolutionDaoHibernate extends GenericDaoHibernate<Resolution, Long> implements ResolutionDao {

	public ResolutionDaoHibernate() {
		super(Resolution.class);
	}

	/**
	 * The project's resolutions in the order they were created, so the first default (fixed)
	 * comes first; every resolution when the project is null.
	 */
	@SuppressWarnings("unchecked")
	public List<Resolution> getResolutionList(Project project) {
		if (project == null) {
			return getHibernateTemplate().find("from Resolution r order by r.id");
		}
		return getHibernateTemplate().find("from Resolution r where r.project.id = ? order by r.id", project.getId());
	}

	public int getIssueCount(Resolution resolution) {
		List<?> result = getHibernateTemplate().find("select count(i) from Issue i where i.resolution.id = ?", resolution.getId());
		return ((Number) result.get(0)).intValue();
	}
}
