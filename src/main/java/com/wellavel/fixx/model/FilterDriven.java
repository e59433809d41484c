package com.wellavel.fixx.model;

/**
 * Implemented by actions whose issue list is driven by an IssueFilter built from the request
 * parameters (the q* parameters written by IssueFilter.toString and the DisplayTag ones).
 */
public interface FilterDriven {

    IssueFilter getIssueFilter();

    void setIssueFilter(IssueFilter issueFilter);
}
