package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.enums.AuditableEvent;
import com.wellavel.fixx.model.enums.AuditableObject;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for change logs. Lists are newest first; a maxResults of 0 or less means no limit.
 */
public interface ChangeLogDao extends GenericDao<ChangeLog, Long> {

	void removeAllForUser(User user);

	void removeAllForIssue(Issue issue);

	/**
	 * The logs of one object; with an excluded event, the logs of that event are left out.
	 */
	List<ChangeLog> getLogsForSpecificObject(AuditableObject objectType, Long objectId, AuditableEvent excludedEvent);

	/**
	 * The logs of the issues of the project's sub-projects; a user keeps only that user's logs,
	 * an excluded event leaves out the logs of that event.
	 */
	List<ChangeLog> getLogsForProject(Project project, User user, AuditableEvent excludedEvent, int maxResults);

	List<ChangeLog> getLatest(int maxResults);

	/**
	 * The issue logs of one event; with a user, watching keeps issues the user watches and mine
	 * keeps issues assigned to the user.
	 */
	List<ChangeLog> getRecent(AuditableEvent event, int maxResults, User user, boolean watching, boolean mine);
}
