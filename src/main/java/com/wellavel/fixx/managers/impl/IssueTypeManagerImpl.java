/*
 * Manager for issue types: lists a project's types through the DAO and decides whether a type may
 * be deleted from its issue count. The superclass gets the same DAO.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.IssueTypeDao;
import com.wellavel.fixx.managers.IssueTypeManager;
import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Project;

import java.util.List;

public class IssueTypeManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<IssueType, Long> implements IssueTypeManager {

	IssueTypeDao issueTypeDao;

	public IssueTypeManagerImpl(IssueTypeDao issueTypeDao) {
		super(issueTypeDao);
		this.issueTypeDao = issueTypeDao;
	}

	public List<IssueType> getList(Project project) {
		return issueTypeDao.getList(project);
	}

	/**
	 * An issue type can be deleted only when no issue uses it.
	 */
	public boolean canDelete(IssueType issueType) {
		// A count of 0 gives true; any positive count, for example 3 issues, gives false.
		return issueTypeDao.getIssueCount(issueType) == 0;
	}
}
