/*
 * Version finders beyond GenericDao: a project's versions, or only its released or unreleased
 * ones, the open and closed issues fixed for a version, and its issue count.
 */
package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Version;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for versions.
 */
public interface VersionDao extends GenericDao<Version, Long> {

	List<Version> getVersionsByProjectID(Long projectId);

	List<Version> getVersionsByProjectID(Long projectId, boolean released);

	List<Issue> getOpenIssues(Version version);

	List<Issue> getClosedIssues(Version version);

	int getIssueCount(Version version);
}
