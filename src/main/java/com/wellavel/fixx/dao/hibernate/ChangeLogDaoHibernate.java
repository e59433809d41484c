/*
 * Builds each change-log query as an HQL string plus a list of positional values, appending an
 * optional condition only when its argument is present, and sends all four list queries through
 * the private find, which binds the values in order and applies the row limit. Both removal
 * methods first load the matching logs, then hand those entities to deleteAll.
 */
package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.ChangeLogDao;
import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.enums.AuditableEvent;
import com.wellavel.fixx.model.enums.AuditableObject;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.syvetra.dao.hibernate.GenericDaoHibernate;

/**
 * Change logs point at their object through object_type and object_reference; for issues the
 * reference is the issue id, so project and user queries join Issue on it. Lists are newest first.
 */
public class ChangeLogDaoHibernate extends GenericDaoHibernate<ChangeLog, Long> implements ChangeLogDao {

	/**
	 * The id settles logs with the same created time, so the order is the same on every call and a
	 * row limit always cuts at the same place.
	 */
	private static final String NEWEST_FIRST = " order by c.created desc, c.id desc";

	public ChangeLogDaoHibernate() {
		super(ChangeLog.class);
	}

	/**
	 * Loads every log the user made and then deletes those entities; the user must be non-null
	 * since its id is read.
	 */
	public void removeAllForUser(User user) {
		getHibernateTemplate().deleteAll(
				getHibernateTemplate().find("from ChangeLog c where c.user.id = ?", user.getId()));
	}

	/**
	 * Only logs recorded against the issue object type with this id are removed; logs of other
	 * object types with the same reference number stay.
	 */
	public void removeAllForIssue(Issue issue) {
		getHibernateTemplate().deleteAll(
				getHibernateTemplate().find("from ChangeLog c where c.object_type = ? and c.object_reference = ?",
						new Object[] { AuditableObject.ISSUE, issue.getId() }));
	}

	/**
	 * The limit 0 returns every match. Example: ISSUE, 42 and an excluded event give the values
	 * ISSUE, 42 and that event, bound to the three placeholders in that order.
	 */
	public List<ChangeLog> getLogsForSpecificObject(AuditableObject objectType, Long objectId, AuditableEvent excludedEvent) {
		StringBuilder hql = new StringBuilder("from ChangeLog c where c.object_type = ? and c.object_reference = ?");
		List<Object> values = new ArrayList<Object>();
		values.add(objectType);
		values.add(objectId);
		// The condition and its value are added together so placeholders and values stay aligned;
		// a null event adds neither.
		if (excludedEvent != null) {
			hql.append(" and c.event <> ?");
			values.add(excludedEvent);
		}
		hql.append(NEWEST_FIRST);
		return find(hql.toString(), values, 0);
	}

	public List<ChangeLog> getLogsForProject(Project project, User user, AuditableEvent excludedEvent, int maxResults) {
		// Comparing object_reference with the issue id is only meaningful for issue logs, hence
		// ISSUE as the fixed first value; issues of any sub-project of the project match.
		StringBuilder hql = new StringBuilder("select c from ChangeLog c, Issue i where c.object_type = ?"
				+ " and c.object_reference = i.id and i.subProject.project.id = ?");
		List<Object> values = new ArrayList<Object>();
		values.add(AuditableObject.ISSUE);
		values.add(project.getId());
		// A null user keeps every user's logs.
		if (user != null) {
			hql.append(" and c.user.id = ?");
			values.add(user.getId());
		}
		if (excludedEvent != null) {
			hql.append(" and c.event <> ?");
			values.add(excludedEvent);
		}
		hql.append(NEWEST_FIRST);
		return find(hql.toString(), values, maxResults);
	}

	public List<ChangeLog> getLatest(int maxResults) {
		return find("from ChangeLog c" + NEWEST_FIRST, new ArrayList<Object>(), maxResults);
	}

	public List<ChangeLog> getRecent(AuditableEvent event, int maxResults, User user, boolean watching, boolean mine) {
		StringBuilder hql = new StringBuilder("select c from ChangeLog c, Issue i");
		List<Object> values = new ArrayList<Object>();
		// Both filters need a user: with a null user the flags are ignored and every issue log of
		// the event returns.
		boolean byWatcher = watching && user != null;
		boolean byAssignee = mine && user != null;
		// The watcher join has to precede the where clause, so it is added first, while its value
		// goes in later after the two fixed values. Example: watching and mine with user 7 give
		// ISSUE, event, 7, 7.
		if (byWatcher) {
			hql.append(" join i.watchers w");
		}
		hql.append(" where c.object_type = ? and c.object_reference = i.id and c.event = ?");
		values.add(AuditableObject.ISSUE);
		values.add(event);
		if (byWatcher) {
			hql.append(" and w.id = ?");
			values.add(user.getId());
		}
		if (byAssignee) {
			hql.append(" and i.assignedTo.id = ?");
			values.add(user.getId());
		}
		hql.append(NEWEST_FIRST);
		return find(hql.toString(), values, maxResults);
	}

	/**
	 * Runs the query with positional values and, when maxResults is positive, that many rows at
	 * most.
	 */
	@SuppressWarnings("unchecked")
	private List<ChangeLog> find(final String hql, final List<Object> values, final int maxResults) {
		// executeFind runs the callback in the template's session and returns the list it
		// produces.
		return getHibernateTemplate().executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				Query query = session.createQuery(hql);
				// Index i binds the i-th question mark counted from 0, so values must follow the
				// order of their placeholders in the text.
				for (int i = 0; i < values.size(); i++) {
					query.setParameter(i, values.get(i));
				}
				// Zero or a negative limit leaves the query unbounded; with the newest-first order
				// a positive one keeps the latest rows.
				if (maxResults > 0) {
					query.setMaxResults(maxResults);
				}
				return query.list();
			}
		});
	}
}
