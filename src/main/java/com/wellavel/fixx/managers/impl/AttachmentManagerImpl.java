/*
 * Wraps the attachment DAO as a manager: the superclass gets the same DAO for the generic
 * operations, and the owner lookup hands the user straight to the DAO's query.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.AttachmentDao;
import com.wellavel.fixx.managers.AttachmentManager;
import com.wellavel.fixx.model.Attachment;
import com.wellavel.fixx.model.User;

import java.util.List;

public class AttachmentManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<Attachment, Long> implements AttachmentManager {

	AttachmentDao attachmentDao;

	public AttachmentManagerImpl(AttachmentDao attachmentDao) {
		super(attachmentDao);
		this.attachmentDao = attachmentDao;
	}

	public List<Attachment> findByOwner(User user) {
		return attachmentDao.findByOwner(user);
	}
}
