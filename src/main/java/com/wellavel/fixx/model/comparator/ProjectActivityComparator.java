/*
 * Orders projects by the creation time of their latest change-log entry, newest first, with
 * projects that have no entry placed last. setChangeLogManager must be called before compare is
 * used.
 */
package com.wellavel.fixx.model.comparator;

import com.wellavel.fixx.managers.ChangeLogManager;
import com.wellavel.fixx.model.Project;

import java.util.Comparator;
import java.util.Date;

public class ProjectActivityComparator implements Comparator<Project> {

	private ChangeLogManager changeLogManager;


	public void setChangeLogManager(ChangeLogManager changeLogManager) {
		this.changeLogManager = changeLogManager;
	}


	public int compare(Project source, Project destination) {
		Date sourceDate = (changeLogManager.getLatest(source) != null) ? changeLogManager.getLatest(source).getCreated() : null;
		Date destinationDate = (changeLogManager.getLatest(destination) != null) ? changeLogManager.getLatest(destination).getCreated() : null;
		// Example: a project with an entry against one with none gives -1, so the project with
		// activity sorts ahead; two projects with no entry give 0.
		if ( sourceDate == null && destinationDate != null) {
			return 1;
		} else if (sourceDate != null && destinationDate == null) {
			return -1;
		} else if (sourceDate == null || sourceDate.equals(destinationDate)) {
			return 0;
		} else if (sourceDate.before(destinationDate)) {
			return 1;
		} else if (sourceDate.after(destinationDate)) {
			return -1;
		} else {
			return 0;
		}
	}

}
