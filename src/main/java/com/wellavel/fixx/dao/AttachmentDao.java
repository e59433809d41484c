/*
 * Declares the attachment lookup beyond GenericDao's CRUD, which AttachmentDaoHibernate answers by
 * creator id.
 */
package com.wellavel.fixx.dao;

import com.wellavel.fixx.model.Attachment;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.GenericDao;

/**
 * Finders for attachments.
 */
public interface AttachmentDao extends GenericDao<Attachment, Long> {

	List<Attachment> findByOwner(User user);
}
