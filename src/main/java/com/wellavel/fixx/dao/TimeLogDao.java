package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.TimeLog;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for time logs.
 */
public interface TimeLogDao extends GenericDao<TimeLog, Long> {

	List<TimeLog> getTimeLogsByIssueId(Long issueId);

	/**
	 * The time logs the user created. Declared with User elements as the callers use it; the
	 * rows are TimeLog objects and only the size is used.
	 */
	List<User> findByOwner(User user);
}
