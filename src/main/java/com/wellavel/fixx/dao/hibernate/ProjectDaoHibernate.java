package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.ProjectDao;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

/**
 * Open issues are those not closed and unresolved, as SubProjectDaoHibernate counts them. Active
 * projects are not archived and have open issues; inactive projects are not archived and have
 * none. The lists come back as new, mutable lists ordered by name.
 */
public class ProjectDaoHibernate extends GenericDaoHibernate<Project, Long> implements ProjectDao {

	private static final String HAS_OPEN_ISSUES = "exists (select i.id from Issue i where i.subProject.project.id = p.id"
			+ " and i.closed = false and i.resolution is null)";

	private static final String BY_NAME = " order by lower(p.name), p.id";

	public ProjectDaoHibernate() {
		super(Project.class);
	}

	@SuppressWarnings("unchecked")
	public List<Project> getProjects() {
		return getHibernateTemplate().find("from Project p" + BY_NAME);
	}

	@SuppressWarnings("unchecked")
	public List<Project> findByOwner(User user) {
		return getHibernateTemplate().find("from Project p where p.owner.id = ?" + BY_NAME, user.getId());
	}

	public int getOpenIssueCount(Project project) {
		List<?> result = getHibernateTemplate().find(
				"select count(i) from Issue i where i.subProject.project.id = ? and i.closed = false and i.resolution is null",
				project.getId());
		return ((Number) result.get(0)).intValue();
	}

	public int getClosedIssueCount(Project project) {
		List<?> result = getHibernateTemplate().find(
				"select count(i) from Issue i where i.subProject.project.id = ? and (i.closed = true or i.resolution is not null)",
				project.getId());
		return ((Number) result.get(0)).intValue();
	}

	@SuppressWarnings("unchecked")
	public List<Project> getActiveProjects() {
		return getHibernateTemplate().find("from Project p where p.archived = false and " + HAS_OPEN_ISSUES + BY_NAME);
	}

	/**
	 * The active projects the user owns, is a member of or is a client of.
	 */
	@SuppressWarnings("unchecked")
	public List<Project> getActiveProjects(User user) {
		return getHibernateTemplate().find("from Project p where p.archived = false and " + HAS_OPEN_ISSUES
				+ " and (p.owner.id = ?"
				+ " or exists (select pu.id from Project pu join pu.users u where pu.id = p.id and u.id = ?)"
				+ " or exists (select pc.id from Project pc join pc.clients c where pc.id = p.id and c.id = ?))"
				+ BY_NAME, new Object[] { user.getId(), user.getId(), user.getId() });
	}

	@SuppressWarnings("unchecked")
	public List<Project> getInactiveProjects() {
		return getHibernateTemplate().find("from Project p where p.archived = false and not " + HAS_OPEN_ISSUES + BY_NAME);
	}

	@SuppressWarnings("unchecked")
	public List<Project> getArchivedProjects() {
		return getHibernateTemplate().find("from Project p where p.archived = true" + BY_NAME);
	}
}
