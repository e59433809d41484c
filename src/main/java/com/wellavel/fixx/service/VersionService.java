package com.wellavel.fixx.service;

import com.wellavel.fixx.model.Version;

import java.util.List;

/**
 * Version lookups for the version pages.
 */
public interface VersionService {

	/**
	 * Returns null when there is no version with this id (given as text).
	 */
	Version getVersionById(String id);

	/**
	 * The project's released versions (released true) or unreleased ones (released false).
	 */
	List<Version> getVersions(Long projectId, boolean released);
}
