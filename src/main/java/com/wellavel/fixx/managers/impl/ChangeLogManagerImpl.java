/*
 * Answers change-log queries by calling two DAO queries, one per object and one per project, with
 * different fixed arguments. A null user means no user filter, and a null excluded event means no
 * event is left out. The recent-activity methods pick the event to list: modified, created or
 * resolved. No state is kept beyond the DAO, which the superclass also receives for generic saving
 * and removal.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.ChangeLogDao;
import com.wellavel.fixx.managers.ChangeLogManager;
import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.enums.AuditableEvent;
import com.wellavel.fixx.model.enums.AuditableObject;

import java.util.List;

/**
 * Change-log queries. "Without time" leaves out the TIME_CREATED entries that logging time
 * writes.
 */
public class ChangeLogManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<ChangeLog, Long> implements ChangeLogManager {

	ChangeLogDao changeLogDao;

	public ChangeLogManagerImpl(ChangeLogDao changeLogDao) {
		super(changeLogDao);
		this.changeLogDao = changeLogDao;
	}

	public void removeAllForUser(User user) {
		changeLogDao.removeAllForUser(user);
	}

	public void removeAllForIssue(Issue issue) {
		changeLogDao.removeAllForIssue(issue);
	}

	public List<ChangeLog> getLogsForSpecificObject(AuditableObject objectType, Long objectId) {
		// Passing null as the excluded event keeps every entry, including the TIME_CREATED ones
		// that the ExcludingTime variant leaves out.
		return changeLogDao.getLogsForSpecificObject(objectType, objectId, null);
	}

	public List<ChangeLog> getLogsForSpecificObjectExcludingTime(AuditableObject objectType, Long objectId) {
		return changeLogDao.getLogsForSpecificObject(objectType, objectId, AuditableEvent.TIME_CREATED);
	}

	public List<ChangeLog> getLogsForProject(Project project, int maxResults) {
		// Null user and null event: entries of any user and any event, capped at maxResults. The
		// by-user and without-time variants differ only in the argument they fill in.
		return changeLogDao.getLogsForProject(project, null, null, maxResults);
	}

	public List<ChangeLog> getLogsForProjectByUser(Project project, User user, int maxResults) {
		return changeLogDao.getLogsForProject(project, user, null, maxResults);
	}

	public List<ChangeLog> getLogsForProjectWithoutTime(Project project, int maxResults) {
		return changeLogDao.getLogsForProject(project, null, AuditableEvent.TIME_CREATED, maxResults);
	}

	/**
	 * The newest change log of the project's issues, or null when there is none.
	 */
	public ChangeLog getLatest(Project project) {
		// Asks for at most one entry, relying on the DAO's newest-first order that the method's
		// contract states.
		List<ChangeLog> logs = changeLogDao.getLogsForProject(project, null, null, 1);
		// An empty list gives null instead of the IndexOutOfBoundsException that get(0) would
		// throw.
		return logs.isEmpty() ? null : logs.get(0);
	}

	public List<ChangeLog> getLatest(int size) {
		return changeLogDao.getLatest(size);
	}

	public List<ChangeLog> getRecentlyModified(int maxResults, User user, boolean watching, boolean mine) {
		return changeLogDao.getRecent(AuditableEvent.ISSUE_MODIFIED, maxResults, user, watching, mine);
	}

	public List<ChangeLog> getRecentlyCreated(int maxResults, User user, boolean mine) {
		// The created list takes no watching flag from callers, so false is always passed for it.
		return changeLogDao.getRecent(AuditableEvent.ISSUE_CREATED, maxResults, user, false, mine);
	}

	public List<ChangeLog> getRecentlyResolved(int maxResults, User user, boolean watching, boolean mine) {
		return changeLogDao.getRecent(AuditableEvent.ISSUE_RESOLVED, maxResults, user, watching, mine);
	}
}
