package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Project;

import java.util.List;

import org.syvetra.service.GenericManager;

public interface IssueTypeManager extends GenericManager<IssueType, Long> {

	/**
	 * The project's issue types by name; every issue type when the project is null.
	 */
	List<IssueType> getList(Project project);

	/**
	 * True when no issue uses the type.
	 */
	boolean canDelete(IssueType issueType);
}
