/*
 * Adds a lookup of comments by their writing user to the generic comment DAO, which
 * CommentDaoHibernate implements.
 */
package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.Comment;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for comments.
 */
public interface CommentDao extends GenericDao<Comment, Long> {

	List<Comment> findByOwner(User user);
}
