/*
 * Extends the generic DAO for saved issue filters with a per-user lookup, which
 * IssueFilterDaoHibernate returns oldest first.
 */
package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for saved issue filters.
 */
public interface IssueFilterDao extends GenericDao<IssueFilter, Long> {

	List<IssueFilter> getAllByUser(User user);
}
