/*
 * Attachment persistence service: generic CRUD from GenericManager plus a lookup of one user's
 * uploads.
 */
package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Attachment;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.service.GenericManager;

public interface AttachmentManager extends GenericManager<Attachment, Long> {

	/**
	 * The attachments the user uploaded (Attachment.createdBy).
	 */
	List<Attachment> findByOwner(User user);
}
