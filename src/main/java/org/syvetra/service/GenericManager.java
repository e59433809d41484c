package org.syvetra.service;

import java.io.Serializable;
import java.util.List;

/**
 * Generic manager with the CRUD operations and full-text search shared by every entity. Each
 * operation goes to the manager's DAO.
 *
 * @param <T> the entity type
 * @param <PK> the primary key type
 */
public interface GenericManager<T, PK extends Serializable> {

	List<T> getAll();

	/**
	 * Throws org.springframework.orm.ObjectRetrievalFailureException when there is no such entity.
	 */
	T get(PK id);

	boolean exists(PK id);

	T save(T object);

	void remove(PK id);

	List<T> search(String query);

	/**
	 * One page of full-text hits: a page size of 0 returns every hit, otherwise page currentPage
	 * (0-based) of pageSize hits.
	 */
	List<T> search(String query, int pageSize, int currentPage);
}
