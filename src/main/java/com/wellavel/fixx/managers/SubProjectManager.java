/*
 * Sub-project service: generic CRUD plus lookup by project id, the open and closed issues of one
 * sub-project, and a deletion check.
 */
package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.SubProject;

import java.util.List;

import org.syvetra.service.GenericManager;

public interface SubProjectManager extends GenericManager<SubProject, Long> {

	List<SubProject> getSubProjectsByProjectID(Long projectId);

	List<Issue> getClosedIssues(SubProject subproject);

	List<Issue> getOpenIssues(SubProject subproject);

	boolean canDelete(SubProject subproject);
}
