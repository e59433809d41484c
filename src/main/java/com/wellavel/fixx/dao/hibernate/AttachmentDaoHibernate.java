/*
 * Hibernate implementation of AttachmentDao; GenericDaoHibernate supplies the CRUD for Attachment,
 * bound through the constructor, and the one finder is an HQL query on the creator's id.
 */
package com.wellavel.fixx.dao.hibernate;

import com.wellavel.fixx.dao.AttachmentDao;
import com.wellavel.fixx.model.Attachment;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.dao.hibernate.GenericDaoHibernate;

public class AttachmentDaoHibernate extends GenericDaoHibernate<Attachment, Long> implements AttachmentDao {

	public AttachmentDaoHibernate() {
		super(Attachment.class);
	}

	/**
	 * The attachments the user uploaded.
	 */
	@SuppressWarnings("unchecked")
	public List<Attachment> findByOwner(User user) {
		// Only the user's id is read, so the user must not be null.
		return getHibernateTemplate().find("from Attachment a where a.createdBy.id = ?", user.getId());
	}
}
