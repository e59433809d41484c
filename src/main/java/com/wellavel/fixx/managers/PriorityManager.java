package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;

import java.util.List;

import org.syvetra.service.GenericManager;

public interface PriorityManager extends GenericManager<Priority, Long> {

	/**
	 * Every priority, most urgent (highest weight) first.
	 */
	List<Priority> getPriorityList();

	/**
	 * The least urgent priority (lowest weight), or null when there is none.
	 */
	Priority getLowestPriority();

	/**
	 * Open issues (not closed, no resolution) of the project with this priority.
	 */
	List<Issue> getOpenIssues(Priority priority, Project project);
}
