package org.syvetra.dao.hibernate;

import java.beans.Introspector;
import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.search.FullTextQuery;
import org.hibernate.search.FullTextSession;
import org.hibernate.search.Search;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.annotations.Indexed;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.syvetra.dao.GenericDao;

/**
 * Hibernate implementation of the generic DAO. Subclasses pass their entity class to the
 * constructor and add their own finders.
 *
 * @param <T> the entity type
 * @param <PK> the primary key type
 */
public class GenericDaoHibernate<T, PK extends Serializable> extends HibernateDaoSupport implements GenericDao<T, PK> {

	/**
	 * Log for this class and its subclasses.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * The fields full-text search looks in. Filled in the constructor with the entity's
	 * Hibernate Search fields; subclasses may add paths into embedded objects.
	 */
	protected Collection<String> annotatedFields = new ArrayList<String>();

	private Class<T> persistentClass;

	/**
	 * Sets the entity type and collects its searchable fields.
	 */
	public GenericDaoHibernate(final Class<T> persistentClass) {
		this.persistentClass = persistentClass;
		collectAnnotatedFields(persistentClass);
	}

	/**
	 * Adds the index name of every field and getter carrying @Field (or @Fields), walking up the
	 * class hierarchy. The name is the annotation's name, or the property name when none is given.
	 */
	private void collectAnnotatedFields(Class<?> clazz) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (java.lang.reflect.Field field : c.getDeclaredFields()) {
				addFieldNames(field, field.getName());
			}
			for (Method method : c.getDeclaredMethods()) {
				String property = propertyName(method);
				if (property != null) {
					addFieldNames(method, property);
				}
			}
		}
	}

	private void addFieldNames(AccessibleObject member, String property) {
		Field field = member.getAnnotation(Field.class);
		if (field != null) {
			addFieldName(field.name(), property);
		}
		Fields fields = member.getAnnotation(Fields.class);
		if (fields != null) {
			for (Field f : fields.value()) {
				addFieldName(f.name(), property);
			}
		}
	}

	private void addFieldName(String name, String property) {
		String fieldName = (name == null || name.length() == 0) ? property : name;
		if (!annotatedFields.contains(fieldName)) {
			annotatedFields.add(fieldName);
		}
	}

	private static String propertyName(Method method) {
		if (method.getParameterTypes().length != 0) {
			return null;
		}
		String name = method.getName();
		if (name.startsWith("get") && name.length() > 3) {
			return Introspector.decapitalize(name.substring(3));
		}
		if (name.startsWith("is") && name.length() > 2) {
			return Introspector.decapitalize(name.substring(2));
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public List<T> getAll() {
		return getHibernateTemplate().loadAll(this.persistentClass);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public T get(PK id) {
		T entity = (T) getHibernateTemplate().get(this.persistentClass, id);

		if (entity == null) {
			log.warn("'" + this.persistentClass + "' object with id '" + id + "' not found...");
			throw new ObjectRetrievalFailureException(this.persistentClass, id);
		}

		return entity;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean exists(PK id) {
		if (id == null) {
			return false;
		}
		return getHibernateTemplate().get(this.persistentClass, id) != null;
	}

	/**
	 * A new object (no id yet) is saved in place, so the caller's instance gets its id. An object
	 * that has an id is merged, which also accepts detached copies, and the persistent instance is
	 * returned.
	 */
	@SuppressWarnings("unchecked")
	public T save(T object) {
		ClassMetadata metadata = getSessionFactory().getClassMetadata(this.persistentClass);
		Serializable id = (metadata == null) ? null : metadata.getIdentifier(object, EntityMode.POJO);

		if (id == null) {
			getHibernateTemplate().saveOrUpdate(object);
			return object;
		}
		return (T) getHibernateTemplate().merge(object);
	}

	/**
	 * {@inheritDoc}
	 */
	public void remove(PK id) {
		getHibernateTemplate().delete(this.get(id));
	}

	/**
	 * {@inheritDoc}
	 */
	public List<T> search(String query) {
		return search(query, 0, 0);
	}

	/**
	 * Parses the query over the annotated fields with the standard analyzer. A query that does not
	 * parse is searched again as plain text, and a blank query finds nothing.
	 */
	@SuppressWarnings("unchecked")
	public List<T> search(final String query, final int pageSize, final int currentPage) {
		if (query == null || query.trim().length() == 0 || annotatedFields.isEmpty()) {
			return new ArrayList<T>();
		}
		if (!this.persistentClass.isAnnotationPresent(Indexed.class)) {
			log.warn("'" + this.persistentClass + "' is not indexed; full-text search finds nothing");
			return new ArrayList<T>();
		}

		final org.apache.lucene.search.Query luceneQuery = parseQuery(query);
		if (luceneQuery == null) {
			return new ArrayList<T>();
		}

		return (List<T>) getHibernateTemplate().executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				FullTextSession fullTextSession = Search.getFullTextSession(session);
				FullTextQuery fullTextQuery = fullTextSession.createFullTextQuery(luceneQuery, persistentClass);
				if (pageSize > 0) {
					fullTextQuery.setFirstResult(pageSize * currentPage);
					fullTextQuery.setMaxResults(pageSize);
				}
				return fullTextQuery.list();
			}
		});
	}

	private org.apache.lucene.search.Query parseQuery(String query) {
		String[] fields = annotatedFields.toArray(new String[annotatedFields.size()]);
		MultiFieldQueryParser parser = new MultiFieldQueryParser(fields, new StandardAnalyzer());
		try {
			return parser.parse(query);
		} catch (ParseException e) {
			log.debug("query '" + query + "' does not parse, searching it as plain text: " + e.getMessage());
		}
		try {
			return parser.parse(QueryParser.escape(query));
		} catch (ParseException e) {
			log.warn("query '" + query + "' cannot be searched: " + e.getMessage());
			return null;
		}
	}
}
