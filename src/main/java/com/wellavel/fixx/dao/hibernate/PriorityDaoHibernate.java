package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.PriorityDao;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

public class PriorityDaoHibernate extends GenericDaoHibernate<Priority, Long> implements PriorityDao {

	public PriorityDaoHibernate() {
		super(Priority.class);
	}

	/**
	 * Most urgent (highest weight) first, as the issue list sorts by default.
	 */
	@SuppressWarnings("unchecked")
	public List<Priority> getPriorityList() {
		return getHibernateTemplate().find("from Priority p order by p.weight desc, p.id");
	}

	/**
	 * The priority with the lowest weight, the least urgent one; null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public Priority getLowestPriority() {
		List<Priority> priorities = getHibernateTemplate().find("from Priority p order by p.weight, p.id");
		return priorities.isEmpty() ? null : priorities.get(0);
	}

	/**
	 * Open means not closed and unresolved, as for sub-projects.
	 */
	@SuppressWarnings("unchecked")
	public List<Issue> getOpenIssues(Priority priority, Project project) {
		return getHibernateTemplate().find(
				"from Issue i where i.priority.id = ? and i.subProject.project.id = ? and i.closed = false and i.resolution is null",
				new Object[] { priority.getId(), project.getId() });
	}
}
