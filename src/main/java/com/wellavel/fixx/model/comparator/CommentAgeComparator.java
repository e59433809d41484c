package com.wellavel.fixx.model.comparator;

import com.wellavel.fixx.model.Comment;

import java.util.Comparator;
import java.util.Date;

public class CommentAgeComparator implements Comparator<Comment> {

	/**
	 * Orders by the date the comment was added, oldest first; comments with no date (and null
	 * comments) sort before all dated ones, and two undated comments compare equal.
	 */
	public int compare(Comment source, Comment destination) {
		Date sourceDate = (source != null) ? source.getDateAdded() : null;
		Date destinationDate = (destination != null) ? destination.getDateAdded() : null;
		if (sourceDate == null && destinationDate == null) {
			return 0;
		} else if (sourceDate == null) {
			return -1;
		} else if (destinationDate == null) {
			return 1;
		} else {
			return sourceDate.compareTo(destinationDate);
		}
	}

}
