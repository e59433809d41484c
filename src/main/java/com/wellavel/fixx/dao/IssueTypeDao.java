/*
 * Issue type finders beyond GenericDao: the types of one project, or all types for a null project,
 * and how many issues use a type.
 */
package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Project;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for issue types.
 */
public interface IssueTypeDao extends GenericDao<IssueType, Long> {

	List<IssueType> getList(Project project);

	int getIssueCount(IssueType issueType);
}
