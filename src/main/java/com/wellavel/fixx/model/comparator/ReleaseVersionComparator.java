/*
 * Orders versions by release date ascending, with versions lacking a release date placed before
 * every dated one; two undated versions compare as equal.
 */
package com.wellavel.fixx.model.comparator;

import com.wellavel.fixx.model.Version;

import java.util.Comparator;

public class ReleaseVersionComparator implements Comparator<Version> {

	public int compare(Version source, Version destination) {
		if (source.getRelease() == null && destination.getRelease() != null) {
			return -1;
		} else if (source.getRelease() != null && destination.getRelease() == null) {
			return 1;
		} else if (source.getRelease() == null && destination.getRelease() != null) {
			return -1;
		} else if (source.getRelease() != null && destination.getRelease() == null) {
			return 1;
		} else if (source.getRelease() == null || source.getRelease().equals(destination.getRelease())) {
			return 0;
		} else if (source.getRelease().before(destination.getRelease())) {
			return -1;
		} else if (source.getRelease().after(destination.getRelease())) {
			return 1;
		} else {
			return 0;
		}
	}

}
