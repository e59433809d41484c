package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.VersionDao;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Version;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

public class VersionDaoHibernate extends GenericDaoHibernate<Version, Long> implements VersionDao {

	public VersionDaoHibernate() {
		super(Version.class);
	}

	/**
	 * By release date (undated first, as ReleaseVersionComparator orders them), then name.
	 */
	@SuppressWarnings("unchecked")
	public List<Version> getVersionsByProjectID(Long projectId) {
		return getHibernateTemplate().find("from Version v where v.project.id = ? order by v.release, v.name", projectId);
	}

	/**
	 * Only the versions whose released flag equals the argument.
	 */
	@SuppressWarnings("unchecked")
	public List<Version> getVersionsByProjectID(Long projectId, boolean released) {
		return getHibernateTemplate().find("from Version v where v.project.id = ? and v.released = ? order by v.release, v.name",
				new Object[] { projectId, Boolean.valueOf(released) });
	}

	/**
	 * Issues to be fixed for the version that are not closed and unresolved.
	 */
	@SuppressWarnings("unchecked")
	public List<Issue> getOpenIssues(Version version) {
		return getHibernateTemplate().find("from Issue i where i.fixfor.id = ? and i.closed = false and i.resolution is null order by i.id",
				version.getId());
	}

	/**
	 * Issues to be fixed for the version that are closed or resolved, the opposite of getOpenIssues.
	 */
	@SuppressWarnings("unchecked")
	public List<Issue> getClosedIssues(Version version) {
		return getHibernateTemplate().find("from Issue i where i.fixfor.id = ? and (i.closed = true or i.resolution is not null) order by i.id",
				version.getId());
	}

	/**
	 * Issues that are fixed for or affect the version.
	 */
	public int getIssueCount(Version version) {
		List<?> result = getHibernateTemplate().find("select count(i) from Issue i where i.fixfor.id = ? or i.affected.id = ?",
				new Object[] { version.getId(), version.getId() });
		return ((Number) result.get(0)).intValue();
	}
}
