package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.syvetra.dao.GenericDao;

/**
 * Finders for issues.
 */
public interface IssueDao extends GenericDao<Issue, Long> {

	List<Issue> findByTitle(String title);

	List<Issue> findByComment(String comment);

	List<Issue> findByCreatedBy(Long userId);

	List<Issue> findByCreatedBy(User createdBy);

	List<Issue> findByAssignedTo(Long userId);

	List<Issue> findByAssignedTo(User assignedTo);

	List<Issue> findByProject(Project project);

	List<Issue> findByProject(Long projectId);

	List<Issue> findByProject(String project);

	List<Issue> findByResolution(String resolution);

	List<Issue> findBySubProject(Long subProjectId);

	List<Issue> findByCriteria(DetachedCriteria detachedCriteria);

	List<Issue> findByIssueFilter(IssueFilter issueFilter);

	int getResultsCount(IssueFilter issueFilter);

	/**
	 * Returns null when the user has no client projects.
	 */
	List<Issue> getAllClientIssues(User currentUser);

	/**
	 * Overdue, open issues of the user (everyone's for null), earliest due first; count limits
	 * the result when positive.
	 */
	List<Issue> getOverdueIssues(User currentUser, int count);
}
