/*
 * Delegates version lookups to the version manager, which must be set before use.
 */
package com.wellavel.fixx.service.impl;

import com.wellavel.fixx.managers.VersionManager;
import com.wellavel.fixx.model.Version;
import com.wellavel.fixx.service.VersionService;

import java.util.List;

/**
 * Version lookups over the version manager, which is injected through its setter.
 */
public class VersionServiceImpl implements VersionService {
	private VersionManager versionManager;

	public Version getVersionById(String id) {
		// A null or non-numeric id throws NumberFormatException. An unknown id returns null
		// because exists is checked before get.
		if (versionManager.exists(Long.valueOf(id))) {
			return versionManager.get(Long.valueOf(id));
		}
		return null;
	}

	public List<Version> getVersions(Long projectId, boolean released) {
		return versionManager.getVersionsByProjectID(projectId, released);
	}

	public void setVersionManager(VersionManager versionManager) {
		this.versionManager = versionManager;
	}
}
