/*
 * Hibernate implementation of IssueFilterDao: GenericDaoHibernate supplies the CRUD for
 * IssueFilter, and getAllByUser runs one HQL query on the creator's id.
 */
package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.IssueFilterDao;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

public class IssueFilterDaoHibernate extends GenericDaoHibernate<IssueFilter, Long> implements IssueFilterDao {

	public IssueFilterDaoHibernate() {
		super(IssueFilter.class);
	}

	/**
	 * The filters the user saved, oldest first.
	 */
	@SuppressWarnings("unchecked")
	public List<IssueFilter> getAllByUser(User user) {
		// Sorting by id keeps the order the same between calls; the user must be non-null.
		return getHibernateTemplate().find("from IssueFilter f where f.createdBy.id = ? order by f.id", user.getId());
	}
}
