/*
 * Looks up TimeLog entities through the inherited Hibernate template, either by an id matched
 * against the owner or by a user matched against createdBy.
 */
package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.TimeLogDao;
import com.wellavel.fixx.model.TimeLog;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

public class TimeLogDaoHibernate extends GenericDaoHibernate<TimeLog, Long> implements TimeLogDao {

    public TimeLogDaoHibernate(){
        super(TimeLog.class);
    }

	@SuppressWarnings("unchecked")
	public List<TimeLog> getTimeLogsByIssueId(Long id) {
		
		// The id is compared with owner.id, so this returns the time logs whose owner has that id.
		return getHibernateTemplate().find("from TimeLog where owner.id = ?", id);
		
	}

	@SuppressWarnings("unchecked")
	public List<TimeLog> findByOwner(User user) {
		
		// Filters on the time log's createdBy id. A null user throws NullPointerException before
		// querying.
		return getHibernateTemplate().find("from TimeLog where createdBy.id=?",user.getId());
	}

}
