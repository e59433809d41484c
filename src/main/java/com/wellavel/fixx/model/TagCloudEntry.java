package com.wellavel.fixx.model;

import java.io.Serializable;

/**
 * One tag of the tag cloud: the tag label and the number of issues carrying it. Not an entity;
 * the tag cloud query builds it with
 * <code>select new com.wellavel.fixx.model.TagCloudEntry(t.label, count(i)) ...</code>.
 */
public class TagCloudEntry implements Serializable {

	private static final long serialVersionUID = -2716523375893740227L;

	private String label;
	private Long count;

	public TagCloudEntry(String label, Long count) {
		this.label = label;
		this.count = count;
	}

	public String getLabel() {
		return label;
	}

	public Long getCount() {
		return count;
	}

	@Override
	public String toString() {
		return label + " (" + count + ")";
	}
}
