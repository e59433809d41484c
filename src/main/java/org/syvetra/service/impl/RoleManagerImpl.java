package org.syvetra.service.impl;

import com.wellavel.fixx.model.Role;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;
import org.syvetra.service.RoleManager;

/**
 * Role lookups over a plain generic DAO for Role; the finders run their HQL through that DAO's
 * Hibernate template.
 */
public class RoleManagerImpl extends GenericManagerImpl<Role, Long> implements RoleManager {

	private GenericDaoHibernate<Role, Long> roleDao;

	public RoleManagerImpl(GenericDaoHibernate<Role, Long> roleDao) {
		super(roleDao);
		this.roleDao = roleDao;
	}

	@SuppressWarnings("unchecked")
	public Role getRole(String name) {
		List<Role> roles = roleDao.getHibernateTemplate().find("from Role r where r.name = ?", name);
		if (roles.isEmpty()) {
			log.debug("role '" + name + "' not found...");
			return null;
		}
		return roles.get(0);
	}

	/**
	 * Returns every role, ordered by id; the example does not narrow the result.
	 */
	@SuppressWarnings("unchecked")
	public List<Role> getRoles(Role example) {
		return roleDao.getHibernateTemplate().find("from Role r order by r.id");
	}
}
