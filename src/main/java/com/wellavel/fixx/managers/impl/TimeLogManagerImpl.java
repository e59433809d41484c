/*
 * Looks up time logs through a TimeLogDao, by issue, by issue id or by owning user, and returns
 * the DAO's lists as they come.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.TimeLogDao;
import com.wellavel.fixx.managers.TimeLogManager;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.TimeLog;
import com.wellavel.fixx.model.User;

import java.util.List;

public class TimeLogManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<TimeLog, Long> implements TimeLogManager {

	TimeLogDao timeLogDao;
	
	public TimeLogManagerImpl(TimeLogDao timeLogDao) {
        super(timeLogDao);
        this.timeLogDao = timeLogDao;
    }
	
	/**
	 * Reduces the issue to its id and reuses the id query. A null issue throws
	 * NullPointerException, and an unsaved issue passes a null id.
	 */
	public List<TimeLog> getTimeLogsByIssue(Issue issue){
		
		return timeLogDao.getTimeLogsByIssueId(issue.getId());
	}
	
	public List<TimeLog> getTimeLogsByIssueId(Long id){
		
		return timeLogDao.getTimeLogsByIssueId(id);
	}
	
public List<TimeLog> findByOwner(User user) {
        
        return timeLogDao.findByOwner(user);
    }
}
