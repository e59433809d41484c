/*
 * Declares issue queries by field, owner, project, sub-project, ad hoc criteria and saved filter,
 * with a result count for a filter.
 */
package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.syvetra.service.GenericManager;

/**
 * Issue finders; full-text search(query, pageSize, currentPage) comes from GenericManager.
 */
public interface IssueManager extends GenericManager<Issue, Long> {

	List<Issue> findByTitle(String title);

	List<Issue> findByComment(String comment);

	/**
	 * Overloaded to take either the user's id or the User itself; findByAssignedTo follows the
	 * same pairing.
	 */
	List<Issue> findByCreatedBy(Long userId);

	List<Issue> findByCreatedBy(User createdBy);

	List<Issue> findByAssignedTo(Long userId);

	List<Issue> findByAssignedTo(User assignedTo);

	/**
	 * Overloaded to take the Project, its id, or a String.
	 */
	List<Issue> findByProject(Project project);

	List<Issue> findByProject(Long projectId);

	List<Issue> findByProject(String project);

	List<Issue> findByResolution(String resolution);

	List<Issue> findBySubProject(SubProject subproject);

	List<Issue> findBySubProject(Long subProjectId);

	List<Issue> findByCriteria(DetachedCriteria detachedCriteria);

	List<Issue> findByIssueFilter(IssueFilter issueFilter);

	/**
	 * Takes the same IssueFilter as findByIssueFilter.
	 */
	int getResultsCount(IssueFilter issueFilter);

	List<Issue> getAllClientIssues(User currentUser);

	List<Issue> getOverdueIssues(User currentUser, int count);
}
