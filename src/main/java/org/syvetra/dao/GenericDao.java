package org.syvetra.dao;

import java.io.Serializable;
import java.util.List;

/**
 * Generic DAO with the CRUD operations and full-text search shared by every entity.
 *
 * @param <T> the entity type
 * @param <PK> the primary key type
 */
public interface GenericDao<T, PK extends Serializable> {

	/**
	 * Returns every row of the entity type.
	 */
	List<T> getAll();

	/**
	 * Returns the entity with this id. Throws
	 * org.springframework.orm.ObjectRetrievalFailureException when there is none.
	 */
	T get(PK id);

	/**
	 * Tells whether an entity with this id exists.
	 */
	boolean exists(PK id);

	/**
	 * Inserts or updates the object and returns the saved (persistent) instance.
	 */
	T save(T object);

	/**
	 * Deletes the entity with this id.
	 */
	void remove(PK id);

	/**
	 * Full-text search over the entity's indexed fields; every hit is returned.
	 */
	List<T> search(String query);

	/**
	 * Full-text search over the entity's indexed fields, one page of hits. A page size of 0
	 * returns every hit; otherwise the page currentPage (0-based) of pageSize hits.
	 */
	List<T> search(String query, int pageSize, int currentPage);
}
