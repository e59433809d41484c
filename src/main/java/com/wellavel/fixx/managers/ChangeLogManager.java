package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.enums.AuditableObject;

import java.util.List;

import org.syvetra.service.GenericManager;

/**
 * Change logs. Every list is newest first; the project lists cover the issues of the project's
 * sub-projects.
 */
public interface ChangeLogManager extends GenericManager<ChangeLog, Long> {

	void removeAllForUser(User user);

	void removeAllForIssue(Issue issue);

	List<ChangeLog> getLogsForSpecificObject(AuditableObject objectType, Long objectId);

	/**
	 * Like getLogsForSpecificObject, without the time-log entries (TIME_CREATED).
	 */
	List<ChangeLog> getLogsForSpecificObjectExcludingTime(AuditableObject objectType, Long objectId);

	List<ChangeLog> getLogsForProject(Project project, int maxResults);

	List<ChangeLog> getLogsForProjectByUser(Project project, User user, int maxResults);

	List<ChangeLog> getLogsForProjectWithoutTime(Project project, int maxResults);

	/**
	 * The newest change log of the project, or null when it has none.
	 */
	ChangeLog getLatest(Project project);

	/**
	 * The newest change logs overall.
	 */
	List<ChangeLog> getLatest(int size);

	/**
	 * Issue modifications; watching keeps issues the user watches, mine keeps issues assigned to
	 * the user (both ignored without a user).
	 */
	List<ChangeLog> getRecentlyModified(int maxResults, User user, boolean watching, boolean mine);

	List<ChangeLog> getRecentlyCreated(int maxResults, User user, boolean mine);

	List<ChangeLog> getRecentlyResolved(int maxResults, User user, boolean watching, boolean mine);
}
