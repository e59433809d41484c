/*
 * Project finders beyond GenericDao: all projects or those of one owner, counts of open and closed
 * issues, and the active, inactive and archived splits.
 */
package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for projects.
 */
public interface ProjectDao extends GenericDao<Project, Long> {

	List<Project> getProjects();

	List<Project> findByOwner(User user);

	int getOpenIssueCount(Project project);

	int getClosedIssueCount(Project project);

	List<Project> getActiveProjects();

	/**
	 * The variant with a user keeps only projects that user owns, belongs to or is a client of.
	 */
	List<Project> getActiveProjects(User user);

	List<Project> getInactiveProjects();

	List<Project> getArchivedProjects();
}
