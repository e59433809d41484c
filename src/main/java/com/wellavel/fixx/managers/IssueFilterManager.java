/*
 * Saved issue filter service: generic CRUD from GenericManager plus a lookup of the filters one
 * user saved.
 */
package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.service.GenericManager;

public interface IssueFilterManager extends GenericManager<IssueFilter, Long> {

	/**
	 * The filters the user saved (IssueFilter.createdBy).
	 */
	List<IssueFilter> getAllByUser(User user);
}
