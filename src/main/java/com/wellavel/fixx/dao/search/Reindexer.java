/*
 * The rebuild reads every stored entity of each indexed class in one transaction and hands it to
 * the full-text index in batches, so the session never holds them all at once. A SessionFactory
 * must be set before doReIndex; getIndexedClasses finds the classes from the factory's mapping
 * metadata, and reIndex purges and refills one class at a time. A runtime failure rolls the whole
 * transaction back and is rethrown, and the session is closed either way.
 */
package com.wellavel.fixx.dao.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.CacheMode;
import org.hibernate.EntityMode;
import org.hibernate.FlushMode;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.search.FullTextSession;
import org.hibernate.search.Search;
import org.hibernate.search.annotations.Indexed;

/**
 * Rebuilds the full-text indexes: for every @Indexed entity (Issue, Project) the index is purged
 * and every stored row is indexed again. Runs in its own session and transaction.
 */
public class Reindexer {

	/**
	 * Used both as the JDBC fetch size and as the number of entities indexed between flushes.
	 */
	private static final int BATCH_SIZE = 100;

	private final Log log = LogFactory.getLog(Reindexer.class);

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void doReIndex() {
		Session session = sessionFactory.openSession();
		try {
			FullTextSession fullTextSession = Search.getFullTextSession(session);
			// Manual flushing and an ignored second-level cache keep the bulk read from writing
			// entities back or filling the cache.
			fullTextSession.setFlushMode(FlushMode.MANUAL);
			fullTextSession.setCacheMode(CacheMode.IGNORE);
			Transaction transaction = fullTextSession.beginTransaction();
			try {
				for (Class<?> indexedClass : getIndexedClasses()) {
					reIndex(fullTextSession, indexedClass);
				}
				transaction.commit();
			} catch (RuntimeException e) {
				transaction.rollback();
				throw e;
			}
		} finally {
			session.close();
		}
	}

	private void reIndex(FullTextSession fullTextSession, Class<?> indexedClass) {
		fullTextSession.purgeAll(indexedClass);
		// Applies the purge before documents are added again, so the queued purge cannot remove
		// them.
		fullTextSession.flushToIndexes();

		int count = 0;
		ScrollableResults results = fullTextSession.createCriteria(indexedClass).setFetchSize(BATCH_SIZE)
				.scroll(ScrollMode.FORWARD_ONLY);
		try {
			while (results.next()) {
				fullTextSession.index(results.get(0));
				// With 250 rows, index work is flushed and the session cleared after 100 and 200;
				// the last 50 are flushed after the loop.
				if (++count % BATCH_SIZE == 0) {
					fullTextSession.flushToIndexes();
					fullTextSession.clear();
				}
			}
		} finally {
			results.close();
		}
		fullTextSession.flushToIndexes();
		fullTextSession.clear();
		log.info("Re-indexed " + count + " " + indexedClass.getName() + " object(s)");
	}

	@SuppressWarnings("unchecked")
	private List<Class<?>> getIndexedClasses() {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Iterator<ClassMetadata> it = sessionFactory.getAllClassMetadata().values().iterator(); it.hasNext();) {
			Class<?> mappedClass = it.next().getMappedClass(EntityMode.POJO);
			// getMappedClass can yield null, so such entries are skipped; only classes carrying
			// @Indexed are kept.
			if (mappedClass != null && mappedClass.isAnnotationPresent(Indexed.class)) {
				classes.add(mappedClass);
			}
		}
		return classes;
	}
}
