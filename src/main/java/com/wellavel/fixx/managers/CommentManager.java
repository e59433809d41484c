/*
 * Comment persistence service: generic CRUD from GenericManager plus a lookup of one user's
 * comments.
 */
package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Comment;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.service.GenericManager;

public interface CommentManager extends GenericManager<Comment, Long> {

	/**
	 * The comments the user wrote (Comment.user).
	 */
	List<Comment> findByOwner(User user);
}
