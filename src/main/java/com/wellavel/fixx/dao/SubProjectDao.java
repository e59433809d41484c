/*
 * Sub-project finders beyond GenericDao: the sub-projects of a project given by its id, and the
 * open and the closed issues of one sub-project.
 */
package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.SubProject;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for sub-projects.
 */
public interface SubProjectDao extends GenericDao<SubProject, Long> {

	List<SubProject> getSubProjectsByProjectID(Long projectId);

	List<Issue> getClosedIssues(SubProject subproject);

	List<Issue> getOpenIssues(SubProject subproject);
}
