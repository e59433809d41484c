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
	 * The time logs the user created; only the size is used.
	 */
	List<TimeLog> findByOwner(User user);
}
