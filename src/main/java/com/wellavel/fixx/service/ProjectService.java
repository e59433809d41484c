/*
 * Contract for project administration: saving projects, attaching subprojects, versions, issue
 * types and resolutions, counting and listing open and closed issues, reading recent change logs,
 * and listing projects by state, either for everyone or for a given user. The canDelete overloads
 * give a yes or no for a subproject, version, resolution or issue type.
 */
package com.wellavel.fixx.service;

import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.Version;

import java.util.List;

import org.syvetra.webapp.action.BaseAction;

public interface ProjectService {

	/**
	 * Takes the calling web action alongside the project and returns a Project.
	 */
	Project saveProject(Project project, BaseAction baseAction);

	List<Project> getProjects();

	List<Project> getActiveProjects();

	List<Project> getInactiveProjects();

	List<Priority> getPriorities();

	List<User> getAssignees(Project project);

	Project getProjectById(String id);

	List<SubProject> getSubProjectsForProject(Project project);

	SubProject addSubProjectToProject(SubProject subProject, Project project);

	Version addVersionToProject(Version version, Project project);

	/**
	 * getOpenIssueCount is overloaded by scope: a project, a subproject, a version, a priority
	 * within a project, or a user within a project; closed counts exist only for a project or a
	 * version.
	 */
	int getOpenIssueCount(Project project);

	int getClosedIssueCount(Project project);

	int getOpenIssueCount(SubProject subProject);

	int getOpenIssueCount(Version version);

	int getOpenIssueCount(Priority priority, Project project);

	int getOpenIssueCount(User user, Project project);

	int getClosedIssueCount(Version version);

	List<Issue> getOpenIssues(Version version);

	/**
	 * The int argument bounds the result; the ByUser and WithoutTime variants take the same kind
	 * of bound.
	 */
	List<ChangeLog> getChangeLogsForProject(Project project, int definedMaxResults);

	List<ChangeLog> getChangeLogsForProjectByUser(Project project, User user, int definedMaxResult);

	User getUser(Long userId);

	boolean userExists(Long userId);

	IssueType addIssueTypeToProject(IssueType issueType, Project project);

	Resolution addResolutionToProject(Resolution resolution, Project project);

	List<User> getAllClients();

	List<Project> getArchivedProjects();

	/**
	 * One of several user-scoped project lists, alongside getPermissionedActiveProjects,
	 * getPermissionedActiveProjectsForUser and the permissioned inactive and archived lists.
	 */
	List<Project> getActiveProjects(User user);

	List<ChangeLog> getChangeLogsForProjectWithoutTime(Project project, int definedMaxResults);

	List<Version> getVersions(Project project);

	boolean canDelete(SubProject subProject);

	boolean canDelete(Version version);

	boolean canDelete(Resolution resolution);

	boolean canDelete(IssueType issueType);

	List<Issue> getClosedIssues(Version version);

	/**
	 * The released flag splits versions the same way as getVersionsByProjectID in IssueService.
	 */
	List<Version> getVersions(Project project, boolean released);

	List<Project> getPermissionedActiveProjects(User user);

	List<User> getAllRegularUsers();

	List<Project> getPermissionedInactiveProjects(User user);

	List<Project> getPermissionedArchivedProjects(User user);

	/**
	 * The public lists take no user, unlike the permissioned ones.
	 */
	List<Project> getPublicActiveProjects();

	List<Project> getPublicInactiveProjects();

	List<Project> getPermissionedActiveProjectsForUser(User user);


}
