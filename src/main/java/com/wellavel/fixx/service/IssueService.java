/*
 * Contract for the issue operations the web layer calls: creating, saving, moving and deleting
 * issues, adding comments, tags, time logs, change logs and attachments, managing watches and
 * saved filters, and looking up the projects, subprojects, versions, priorities, issue types,
 * resolutions and users an issue refers to. Most lookups take the id as a String, while
 * getResolution and getVersionsByProjectID take a Long, so callers must hold the matching type.
 */
package com.wellavel.fixx.service;

import com.wellavel.fixx.model.Attachment;
import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Comment;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.TagCloudEntry;
import com.wellavel.fixx.model.TimeLog;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.Version;
import com.wellavel.fixx.model.enums.AuditableEvent;

import java.util.List;

import org.syvetra.webapp.action.BaseAction;

public interface IssueService {

	Attachment addAttachmentToIssue(Issue issue, Attachment attachment);

	SubProject getSubProjectById(String id);

	Tag getTagById(String id);

	/**
	 * The event names the kind of change and createdBy the acting user, with a free-text
	 * description alongside.
	 */
	ChangeLog addChangeLogToIssue(String description, AuditableEvent event, Issue issue,
			User createdBy);

	Comment addCommentToIssue(Issue issue, Comment comment, User createdBy);

	/**
	 * One of two addTags overloads: this one takes the tags as a single String, the other as Tag
	 * objects.
	 */
	Issue addTags(Issue issue, String tags);

	TimeLog addTimeLogToIssue(TimeLog timeLog, Issue issue);

	void addWatchedIssue(Issue issue, User user);

	IssueFilter addIssueFilter(IssueFilter issueFilter, User user);

	void deleteIssue(Issue issue);

	/**
	 * Shares its IssueFilter argument type with getPageResultsCount, which returns a count for a
	 * filter.
	 */
	List<Issue> findByIssueFilter(IssueFilter issueFilter);

	List<IssueFilter> getAllIssueFiltersByUser(User user);

	List<ChangeLog> getAllChangeLogs(Issue issue);

	List<Issue> getAllIssues();

	List<IssueType> getAllIssueTypes(Project project);

	List<Priority> getAllPriorities();

	List<Project> getAllProjects();

	List<Resolution> getAllResolutions(Project project);

	List<TimeLog> getAllTimeLogs(Issue issue);

	Issue getById(String id);

	Project getFirstProject();

	List<Comment> getIssuesComments(Issue issue);

	List<Comment> getIssuesComments(Issue issue, boolean isDesc);

	List<Issue> getIssuesForTag(String tagName);

	List<Issue> getIssuesForUser(User user);

	Project getProjectById(String id);

	Resolution getResolution(Long id);

	List<SubProject> getSubProjectsByProject(Project project);

	List<TagCloudEntry> getTagCloud();

	User getUserById(String id);

	/**
	 * Overload with no released flag; the two-argument form below narrows the result to released
	 * or unreleased versions.
	 */
	List<Version> getVersionsByProjectID(Long id);

	boolean isValidIssue(String id);

	/**
	 * Takes the issue before and after an edit together with the calling action, so callers need
	 * the old copy kept apart from the edited one.
	 */
	List<String> logChanges(Issue oldIssue, Issue newIssue, BaseAction action);

	void removeWatchedIssue(Issue issue, User user);

	Issue saveIssue(Issue issue);

	/**
	 * Takes each reference an issue points to as a separate argument next to the issue; the
	 * shorter saveIssue takes the issue alone.
	 */
	Issue saveIssue(Issue issue, SubProject subProject, IssueType issueType,
			Priority priority, Version affectsVersion,
			Version targetVersion, User assignee, User owner);

	/**
	 * Paging is given as a page size and a current page; an overload also takes a User.
	 */
	List<Issue> search(String query, int pageSize, int currentPage);

	Priority getPriorityById(String id);

	Priority getLowestPriority();

	int getPageResultsCount(IssueFilter filter);

	List<User> getAllUsers();

	void removeIssue(Issue issue);

	void removeChangeLogsForIssue(Issue issue);

	IssueType getIssueTypeById(String id);

	void removeComment(String id);

	Comment getCommentById(String id);

	Comment updateComment(Comment comment);

	boolean canEditIssue(Issue issue, User user);

	Issue removeTag(String id, Issue issue);

	List<Issue> getAllClientIssues(User user);

	Version getVersionById(String id);

	void removeFilter(IssueFilter issueFilter, User user);

	IssueFilter getIssueFilterById(String id);

	Issue addTags(Issue issue, List<Tag> tags);

	List<ChangeLog> getChangeLogsWithoutTime(Issue issue);

	/**
	 * Takes the id as a String plus the issue and the user, and returns an Issue.
	 */
	Issue removeTime(String id, Issue issue, User user);

	Issue moveIssue(Issue issue, String subProjectId);

	/**
	 * released chooses the released versions, or else the unreleased ones.
	 */
	List<Version> getVersionsByProjectID(Long id, boolean released);

	/**
	 * The limit argument is an int count of issues for the given user.
	 */
	List<Issue> getOverdueIssues(User user, int limit);

	List<Project> getPermissionedProjects(User user);

	/**
	 * User-aware counterpart of the search above, with the same page size and current page
	 * arguments.
	 */
	List<Issue> search(User user, String query, int pageSize, int currentPage);
}
