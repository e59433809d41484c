/*
 * Hibernate implementation of CommentDao: GenericDaoHibernate supplies the CRUD for Comment, and
 * findByOwner queries comments by their user's id.
 */
package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.CommentDao;
import com.wellavel.fixx.model.Comment;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

public class CommentDaoHibernate extends GenericDaoHibernate<Comment, Long> implements CommentDao {

	public CommentDaoHibernate() {
		super(Comment.class);
	}

	/**
	 * The comments the user wrote.
	 */
	@SuppressWarnings("unchecked")
	public List<Comment> findByOwner(User user) {
		// The writer is matched through c.user rather than a createdBy field; the user must be
		// non-null since its id is read.
		return getHibernateTemplate().find("from Comment c where c.user.id = ?", user.getId());
	}
}
