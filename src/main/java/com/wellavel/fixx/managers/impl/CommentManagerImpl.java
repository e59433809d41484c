/*
 * Wraps the comment DAO as a manager: generic operations go through the superclass given the same
 * DAO, and findByOwner passes the user straight to the DAO.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.CommentDao;
import com.wellavel.fixx.managers.CommentManager;
import com.wellavel.fixx.model.Comment;
import com.wellavel.fixx.model.User;

import java.util.List;

public class CommentManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<Comment, Long> implements CommentManager {

	CommentDao commentDao;

	public CommentManagerImpl(CommentDao commentDao) {
		super(commentDao);
		this.commentDao = commentDao;
	}

	public List<Comment> findByOwner(User user) {
		return commentDao.findByOwner(user);
	}
}
