/*
 * Manager for issue filters: the superclass does the generic work through the DAO passed to its
 * constructor, and getAllByUser hands the user to the DAO's query unchanged, keeping nothing
 * itself.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.IssueFilterDao;
import com.wellavel.fixx.managers.IssueFilterManager;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.User;

import java.util.List;

public class IssueFilterManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<IssueFilter, Long> implements IssueFilterManager {

	IssueFilterDao issueFilterDao;

	public IssueFilterManagerImpl(IssueFilterDao issueFilterDao) {
		super(issueFilterDao);
		this.issueFilterDao = issueFilterDao;
	}

	public List<IssueFilter> getAllByUser(User user) {
		return issueFilterDao.getAllByUser(user);
	}
}
