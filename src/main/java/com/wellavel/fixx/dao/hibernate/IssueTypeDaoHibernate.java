/*
 * Hibernate implementation of IssueTypeDao: it lists issue types by case-insensitive name and
 * counts the issues of a type with an HQL aggregate.
 */
package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.IssueTypeDao;
import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Project;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

public class IssueTypeDaoHibernate extends GenericDaoHibernate<IssueType, Long> implements IssueTypeDao {

	public IssueTypeDaoHibernate() {
		super(IssueType.class);
	}

	/**
	 * The project's issue types by name; every issue type when the project is null.
	 */
	@SuppressWarnings("unchecked")
	public List<IssueType> getList(Project project) {
		if (project == null) {
			// Lowercasing sorts names such as bug and Bug together, and the id settles equal names
			// so the order is fixed.
			return getHibernateTemplate().find("from IssueType t order by lower(t.name), t.id");
		}
		return getHibernateTemplate().find("from IssueType t where t.project.id = ? order by lower(t.name), t.id", project.getId());
	}

	public int getIssueCount(IssueType issueType) {
		// A count query yields exactly one row, holding zero when no issue has the type, so get(0)
		// always has a value to read.
		List<?> result = getHibernateTemplate().find("select count(i) from Issue i where i.type.id = ?", issueType.getId());
		// The count comes back as a Number and is narrowed to int.
		return ((Number) result.get(0)).intValue();
	}
}
