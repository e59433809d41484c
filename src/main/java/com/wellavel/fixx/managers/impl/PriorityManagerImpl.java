/*
 * Priority manager: the priority list, the lowest priority and the open issues of one priority
 * within a project all come straight from the DAO. Generic operations go through the superclass,
 * which is given the same DAO.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.PriorityDao;
import com.wellavel.fixx.managers.PriorityManager;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;

import java.util.List;

public class PriorityManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<Priority, Long> implements PriorityManager {

	PriorityDao priorityDao;

	public PriorityManagerImpl(PriorityDao priorityDao) {
		super(priorityDao);
		this.priorityDao = priorityDao;
	}

	public List<Priority> getPriorityList() {
		return priorityDao.getPriorityList();
	}

	public Priority getLowestPriority() {
		return priorityDao.getLowestPriority();
	}

	public List<Issue> getOpenIssues(Priority priority, Project project) {
		return priorityDao.getOpenIssues(priority, project);
	}
}
