package com.wellavel.fixx.model.enums;

/**
 * Status criterion of an IssueFilter. The constant names are the qStatus request values, and
 * IssueFilter stores the ordinal, so the order of the constants must not change.
 */
public enum IssueFilterStatusField {
	Open,
	Closed,
	Resolved
}
