package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Version;

import java.util.List;

import org.syvetra.service.GenericManager;

/**
 * Versions of a project, by release date then name.
 */
public interface VersionManager extends GenericManager<Version, Long> {

	List<Version> getVersionsByProjectID(Long projectId);

	/**
	 * Only the released versions (released true, release notes) or only the unreleased ones
	 * (released false, roadmap and fix-for lists).
	 */
	List<Version> getVersionsByProjectID(Long projectId, boolean released);

	/**
	 * Open issues (not closed, no resolution) to be fixed for the version.
	 */
	List<Issue> getOpenIssues(Version version);

	/**
	 * Closed or resolved issues fixed for the version.
	 */
	List<Issue> getClosedIssues(Version version);

	/**
	 * True when no issue is fixed for or affects the version.
	 */
	boolean canDelete(Version version);
}
