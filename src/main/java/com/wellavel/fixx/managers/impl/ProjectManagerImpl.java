/*
 * Project manager that delegates every query to the project DAO: lookup by text id, the full list,
 * owner lists, open and closed issue counts, and the active, inactive and archived lists. The
 * superclass is given the same DAO and handles the generic operations.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.ProjectDao;
import com.wellavel.fixx.managers.ProjectManager;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;

import java.util.List;

public class ProjectManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<Project, Long> implements ProjectManager {

	ProjectDao projectDao;

	public ProjectManagerImpl(ProjectDao projectDao) {
		super(projectDao);
		this.projectDao = projectDao;
	}

	/**
	 * The id arrives as text, so a non-numeric or null value throws NumberFormatException before
	 * the DAO is reached.
	 */
	public Project get(String id) {
		return projectDao.get(Long.valueOf(id));
	}

	public List<Project> getProjects() {
		return projectDao.getProjects();
	}

	public List<Project> findByOwner(User user) {
		return projectDao.findByOwner(user);
	}

	/**
	 * Open and closed counts are separate DAO queries, so a total needs both calls.
	 */
	public int getOpenIssueCount(Project project) {
		return projectDao.getOpenIssueCount(project);
	}

	public int getClosedIssueCount(Project project) {
		return projectDao.getClosedIssueCount(project);
	}

	/**
	 * The active, inactive and archived lists are three separate DAO queries. This manager does
	 * not combine or cross-check them.
	 */
	public List<Project> getActiveProjects() {
		return projectDao.getActiveProjects();
	}

	public List<Project> getActiveProjects(User user) {
		return projectDao.getActiveProjects(user);
	}

	public List<Project> getInactiveProjects() {
		return projectDao.getInactiveProjects();
	}

	public List<Project> getArchivedProjects() {
		return projectDao.getArchivedProjects();
	}
}
