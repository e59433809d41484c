package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.service.GenericManager;

/**
 * Projects. Active projects are not archived and have open issues, inactive projects are not
 * archived and have none; the lists are mutable.
 */
public interface ProjectManager extends GenericManager<Project, Long> {

	/**
	 * Looks a project up by its id given as text.
	 */
	Project get(String id);

	/**
	 * Every project by name.
	 */
	List<Project> getProjects();

	List<Project> findByOwner(User user);

	int getOpenIssueCount(Project project);

	int getClosedIssueCount(Project project);

	List<Project> getActiveProjects();

	/**
	 * The active projects the user owns, is a member of or is a client of.
	 */
	List<Project> getActiveProjects(User user);

	List<Project> getInactiveProjects();

	List<Project> getArchivedProjects();
}
