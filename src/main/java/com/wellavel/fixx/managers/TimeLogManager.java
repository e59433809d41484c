package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.TimeLog;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.service.GenericManager;

public interface TimeLogManager extends GenericManager<TimeLog, Long> {

	List<TimeLog> getTimeLogsByIssue(Issue issue);

	List<TimeLog> getTimeLogsByIssueId(Long issueId);

	/**
	 * The time logs the user created; only the size is used.
	 */
	List<TimeLog> findByOwner(User user);
}
