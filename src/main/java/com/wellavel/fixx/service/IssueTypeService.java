package com.wellavel.fixx.service;

import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Project;

import java.util.List;

/**
 * Issue-type lookups for the issue-type pages. Ids are given as text.
 */
public interface IssueTypeService {

	/**
	 * Returns null when there is no issue type with this id.
	 */
	IssueType getById(String id);

	/**
	 * The project's issue types; every issue type when the project is null.
	 */
	List<IssueType> getAll(Project project);

	/**
	 * Returns null when there is no project with this id.
	 */
	Project getProject(String id);
}
