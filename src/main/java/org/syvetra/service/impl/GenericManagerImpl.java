package org.syvetra.service.impl;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syvetra.dao.GenericDao;
import org.syvetra.service.GenericManager;

/**
 * Generic manager that hands every operation to its DAO. Subclasses keep the DAO with its
 * specific type for their own finders.
 *
 * @param <T> the entity type
 * @param <PK> the primary key type
 */
public class GenericManagerImpl<T, PK extends Serializable> implements GenericManager<T, PK> {

	protected final Log log = LogFactory.getLog(getClass());

	protected GenericDao<T, PK> genericDao;

	public GenericManagerImpl(GenericDao<T, PK> genericDao) {
		this.genericDao = genericDao;
	}

	public List<T> getAll() {
		return genericDao.getAll();
	}

	public T get(PK id) {
		return genericDao.get(id);
	}

	public boolean exists(PK id) {
		return genericDao.exists(id);
	}

	public T save(T object) {
		return genericDao.save(object);
	}

	public void remove(PK id) {
		genericDao.remove(id);
	}

	public List<T> search(String query) {
		return genericDao.search(query);
	}

	public List<T> search(String query, int pageSize, int currentPage) {
		return genericDao.search(query, pageSize, currentPage);
	}
}
