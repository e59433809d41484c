/*
 * Resolution finders beyond GenericDao: a project's resolutions (every resolution for a null
 * project, in ResolutionDaoHibernate) and the number of issues with a resolution.
 */
package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for resolutions.
 */
public interface ResolutionDao extends GenericDao<Resolution, Long> {

	List<Resolution> getResolutionList(Project project);

	int getIssueCount(Resolution resolution);
}
