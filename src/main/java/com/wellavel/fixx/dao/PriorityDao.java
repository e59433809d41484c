package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for priorities. A higher weight is more urgent.
 */
public interface PriorityDao extends GenericDao<Priority, Long> {

	List<Priority> getPriorityList();

	Priority getLowestPriority();

	List<Issue> getOpenIssues(Priority priority, Project project);
}
