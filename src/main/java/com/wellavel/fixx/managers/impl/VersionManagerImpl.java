package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.VersionDao;
import com.wellavel.fixx.managers.VersionManager;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Version;

import java.util.List;

public class VersionManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<Version, Long> implements VersionManager {

	VersionDao versionDao;

	public VersionManagerImpl(VersionDao versionDao) {
		super(versionDao);
		this.versionDao = versionDao;
	}

	public List<Version> getVersionsByProjectID(Long projectId) {
		return versionDao.getVersionsByProjectID(projectId);
	}

	/**
	 * released true gives the released versions (release notes), false the unreleased ones
	 * (roadmap, fix-for choices).
	 */
	public List<Version> getVersionsByProjectID(Long projectId, boolean released) {
		return versionDao.getVersionsByProjectID(projectId, released);
	}

	public List<Issue> getOpenIssues(Version version) {
		return versionDao.getOpenIssues(version);
	}

	public List<Issue> getClosedIssues(Version version) {
		return versionDao.getClosedIssues(version);
	}

	/**
	 * A version can be deleted only when no issue is fixed for it or affects it.
	 */
	public boolean canDelete(Version version) {
		return versionDao.getIssueCount(version) == 0;
	}
}
