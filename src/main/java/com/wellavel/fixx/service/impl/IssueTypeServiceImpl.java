/*
 * Answers issue-type and project lookups by delegating to the two managers. Both must be set
 * through their setters before any lookup. Text ids are parsed with Long.valueOf.
 */
package com.wellavel.fixx.service.impl;

import com.wellavel.fixx.managers.IssueTypeManager;
import com.wellavel.fixx.managers.ProjectManager;
import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.service.IssueTypeService;

import java.util.List;

/**
 * Issue-type lookups over the issue-type and project managers, which are injected through their
 * setters.
 */
public class IssueTypeServiceImpl implements IssueTypeService {
	private IssueTypeManager issueTypeManager;
	private ProjectManager projectManager;

	public IssueType getById(String id) {
		// Long.valueOf throws NumberFormatException for a null or non-numeric id. Checking exists
		// first makes a missing id return null.
		if (issueTypeManager.exists(Long.valueOf(id))) {
			return issueTypeManager.get(Long.valueOf(id));
		}
		return null;
	}

	public List<IssueType> getAll(Project project) {
		return issueTypeManager.getList(project);
	}

	/**
	 * Uses the same pattern as getById, but against the project manager.
	 */
	public Project getProject(String id) {
		if (projectManager.exists(Long.valueOf(id))) {
			return projectManager.get(Long.valueOf(id));
		}
		return null;
	}

	public void setIssueTypeManager(IssueTypeManager issueTypeManager) {
		this.issueTypeManager = issueTypeManager;
	}

	public void setProjectManager(ProjectManager projectManager) {
		this.projectManager = projectManager;
	}
}
