/*
 * Implements the user DAO with Hibernate, using HQL through the Hibernate template for lookups and
 * project queries and Criteria on the session for role-filtered lists. It also acts as the Spring
 * Security UserDetailsService, so logins resolve through loadUserByUsername, and save routes
 * through saveUser so that it flushes too.
 */
package org.syvetra.dao.hibernate;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.UserDao;
import org.hibernate.Criteria;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UserDetailsService;
import org.springframework.security.userdetails.UsernameNotFoundException;

public class UserDaoHibernate extends GenericDaoHibernate<User, Long> implements
		UserDao, UserDetailsService {

	public UserDaoHibernate() {
		super(User.class);
	}

	/**
	 * Sorts by the upper-cased username, so ordering ignores case: 'alice' comes before 'Bob'.
	 */
	public List<User> getUsers() {
		return getHibernateTemplate().find(
				"from User u order by upper(u.username)");
	}

	public User saveUser(User user) {
		getHibernateTemplate().saveOrUpdate(user);
		// Flushing sends the insert or update to the database before returning, so constraint
		// failures surface here rather than at commit.
		getHibernateTemplate().flush();
		return user;
	}

	public User save(User user) {
		return saveUser(user);
	}

	/**
	 * {@inheritDoc}
	 */
	public UserDetails loadUserByUsername(String username)
			throws UsernameNotFoundException {
		// The same value is matched against both username and openid, so either one logs in; if
		// several rows match, the first one returned is used.
		List users = getHibernateTemplate().find(
				"from User where username=? or openid=?",
				new Object[] { username, username });
		if (users == null || users.isEmpty()) {
			throw new UsernameNotFoundException("user '" + username
					+ "' not found...");
		} else {
			return (UserDetails) users.get(0);
		}
	}

	@SuppressWarnings("unchecked")
	public List<User> getUsersForProject(Project project) {
		// A user belongs to a project if they are assigned an issue in any of its subprojects or
		// own the project; the project id is joined into the HQL text.
		return getHibernateTemplate().find(
				"from User where id in (select assignedTo.id from Issue where subProject.project.id="
						+ project.getId()
						+ ") or id in (select owner.id from Project where id="
						+ project.getId() + ")");
	}

	@SuppressWarnings("unchecked")
	public List<Issue> getOpenIssues(User user, Project project) {
		// Open means closed is false, limited to issues assigned to this user within subprojects
		// of this project.
		return getHibernateTemplate().find(
				"from Issue where assignedTo.id = " + user.getId()
						+ " and subProject.project.id = " + project.getId()
						+ " and closed = false");
	}

	@SuppressWarnings("unchecked")
	public List<User> getAssigneesForProject(Project project) {
		return getHibernateTemplate().find(
				"select u from User u where u.id in (select i.assignedTo.id from Issue i where i.subProject.project.id="
						+ project.getId() + ")");
	}

	public List<User> getAllClients() {
		Criteria criteria = getSession().createCriteria(User.class);
		// Joins the roles collection and keeps users holding a role named ROLE_CLIENT, ordered by
		// last name and then first name.
		criteria.createCriteria("roles").add(
				Expression.eq("name", "ROLE_CLIENT"));
		criteria.addOrder(Order.asc("lastName")).addOrder(
				Order.asc("firstName"));

		return criteria.list();
	}

	/**
	 * Overrides the inherited getAll. It leaves out users whose only role is ROLE_CLIENT, and
	 * sorts by last name, then first name. The join on roles means a user with no roles is never
	 * returned. A user who has ROLE_CLIENT plus another role still matches through the other role,
	 * and a user who matches through several roles is listed once.
	 */
	public List<User> getAll() {
		Criteria criteria = getSession().createCriteria(User.class);
		criteria.createCriteria("roles").add(
				Expression.ne("name", "ROLE_CLIENT"));
		criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

		criteria.addOrder(Order.asc("lastName")).addOrder(
				Order.asc("firstName"));

		return criteria.list();
	}

	public User loadUserByEmail(String email) {
		List users = getHibernateTemplate().find(
				"from User where email=?", email);
		if (users == null || users.isEmpty()) {
			log.debug("user with email '" + email + "' not found...");
			return null;
		} else {
			return (User) users.get(0);
		}

	}

	/**
	 * Counts only what getAll returns, so client-only users and users without roles are ignored;
	 * the result is true for zero such users as well as for two or more.
	 */
	public boolean isMoreThanOneUser() {
		return getAll().size() != 1;
	}

	public List<User> getAllRegularUsers() {
		Criteria criteria = getSession().createCriteria(User.class);
		// Keeps users with at least one role that is neither ROLE_CLIENT nor ROLE_ADMIN; unlike
		// getAll, no distinct-root transformer is set.
		criteria.createCriteria("roles").add(
				Expression.ne("name", "ROLE_CLIENT") ).add(
						Expression.ne("name", "ROLE_ADMIN") );

		criteria.addOrder(Order.asc("lastName")).addOrder(
				Order.asc("firstName"));

		return criteria.list();
	}

}
