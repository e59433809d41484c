/*
 * Serves issue lookups by handing each request straight to the IssueDao given at construction. No
 * method here adds filtering, sorting or caching, so every result is exactly what the DAO returns.
 * The same DAO is also passed to the generic base class, so the inherited operations and these
 * finders work against one data source.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.IssueDao;
import com.wellavel.fixx.managers.IssueManager;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

public class IssueManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<Issue, Long> implements IssueManager {
	
    /**
     * Typed as IssueDao so the issue-specific finders below can be called. It is the same instance
     * that is passed to super.
     */
    IssueDao issueDao;

    public IssueManagerImpl(IssueDao issueDao) {
        super(issueDao);
        this.issueDao = issueDao;
    }

    public List<Issue> findByTitle(String title) {
        return issueDao.findByTitle(title);
    }

    public List<Issue> findByComment(String comment) {
        return issueDao.findByComment(comment);
    }

    public List<Issue> findByCreatedBy(Long userId) {
        return issueDao.findByCreatedBy(userId);
    }

    public List<Issue> findByCreatedBy(User createdBy) {
        return issueDao.findByCreatedBy(createdBy);
    }

    public List<Issue> findByAssignedTo(Long userId) {
        return issueDao.findByAssignedTo(userId);
    }

    public List<Issue> findByAssignedTo(User assignedTo) {
        return issueDao.findByAssignedTo(assignedTo);
    }

    public List<Issue> findByProject(Project project) { 
        return issueDao.findByProject(project); 
    }

    public List<Issue> findByProject(Long projectId) {
        return issueDao.findByProject(projectId);
    }
    
    public List<Issue> findByProject(String project) {
        return issueDao.findByProject(project);
    }
    
    public List<Issue> findByResolution(String resolution) {
        return issueDao.findByResolution(resolution);
    }
    
    /**
     * Unwraps the subproject's id and uses the id-based query, so this overload and the Long
     * overload give the same result. A null subproject throws NullPointerException before the DAO
     * is reached.
     */
    public List<Issue> findBySubProject(SubProject subproject) {
        return issueDao.findBySubProject(subproject.getId());
    }

    public List<Issue> findBySubProject(Long subProjectId) {
        return issueDao.findBySubProject(subProjectId);
    }

    public List<Issue> findByCriteria(DetachedCriteria detachedCriteria) {
        return issueDao.findByCriteria(detachedCriteria);
    }
    
    public List<Issue> findByIssueFilter(IssueFilter issueFilter) {
        return issueDao.findByIssueFilter(issueFilter);
    }
    
    /**
     * Takes the same IssueFilter type as findByIssueFilter and passes it through unchanged, so the
     * count and the list come from the DAO's handling of one filter.
     */
    public int getResultsCount(IssueFilter issueFilter) {
    	return issueDao.getResultsCount(issueFilter);
    }
    
    public List<Issue> getAllClientIssues(User currentUser) {
    	return issueDao.getAllClientIssues(currentUser);
    }
    
    /**
     * The count argument is passed through unchanged; its meaning is set by the DAO.
     */
    public List<Issue> getOverdueIssues(User currentUser, int count) {
    	return issueDao.getOverdueIssues(currentUser, count);
    }
}
