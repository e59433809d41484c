/*
 * JPA entity holding a saved issue search: lists of users, projects, sub-projects, tags,
 * priorities, types and versions, created/due/resolved date ranges, a sort setting, a title and a
 * transient paging window. Each list criterion is held in its own join table keyed by filter_id,
 * and its getter returns a fresh empty list when the field is null, so callers can test emptiness
 * without a null check. isEmpty reports whether every criterion still has its default value.
 * toString turns the criteria into a query string that the issue-list display table can read.
 * equals and hashCode compare the raw fields and leave out id.
 */
package com.wellavel.fixx.model;

import com.wellavel.fixx.model.enums.IssueFilterStatusField;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.syvetra.util.DateUtil;
import org.displaytag.util.ParamEncoder;

@Entity
@Table(name = "filter")
public class IssueFilter extends BaseObject {

	private static final int PAGESIZE = 50;
	private static final long serialVersionUID = 3441213285133107848L;

	/**
	 * Stored in sortOrder and written to the query string as the raw number, so 1 means ascending
	 * and 2 means descending.
	 */
	public static final int SORT_ASCENDING = 1;
	public static final int SORT_DESCENDING = 2;

	private List<User> assignedTo;
	private User createdBy;
	private Date createdOnLowerRange;
	private Date createdOnUpperRange;
	/**
	 * Zero-based page index; getFirstResult multiplies it by pageSize, and toString writes it
	 * one-based.
	 */
	private int currentPage = 0;
	private Date dueOnLowerRange;
	private Date dueOnUpperRange;
	private Date resolvedOnUpperRange;
	private Date resolvedOnLowerRange;	
	private Long id;
	private List<IssueType> issueType;
	private List<User> owner;
	private List<User> resolvedBy;
	private int pageSize = PAGESIZE;
	private List<Priority> priority;
	private List<Project> project;

	/**
	 * These defaults count as "no criterion" in isEmpty, which matches "priority" exactly, while
	 * toString skips the sort parameter for "priority" in any letter case.
	 */
	private String sortBy = "priority";
	private int sortOrder = SORT_DESCENDING;
	private List<SubProject> subProject;
	private List<Tag> tag;
	private String title;
	private List<User> watcher;

	private IssueFilterStatusField status;
	private List<Version> fixfor;	
	private List<Version> affected;

	public IssueFilterStatusField getStatus() {
		return status;
	}

	public void setStatus(IssueFilterStatusField status) {
		this.status = status;
	}

	/**
	 * Join table filter_fixfor links filter_id to fixfor_id. When the field is null the returned
	 * list is new and detached, so adding to it changes nothing; call setFixfor instead. The same
	 * holds for every list getter below.
	 */
	@ManyToMany
	@JoinTable(name = "filter_fixfor", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "fixfor_id", referencedColumnName = "id") })
	public List<Version> getFixfor() {
		if (fixfor==null) return new ArrayList<Version>();
		return fixfor;
	}

	public void setFixfor(List<Version> fixfor) {
		this.fixfor = fixfor;
	}

	/**
	 * Join table filter_affected; toString writes it as qAffected.
	 */
	@ManyToMany
	@JoinTable(name = "filter_affected", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "affected_id", referencedColumnName = "id") })
	public List<Version> getAffected() {
		if (affected==null) return new ArrayList<Version>();		
		return affected;
	}

	public void setAffected(List<Version> affected) {
		this.affected = affected;
	}
	
	/**
	 * Join table filter_assignedto; toString writes it as qAssignedTo.
	 */
	@ManyToMany
	@JoinTable(name = "filter_assignedto", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "assignedto_id", referencedColumnName = "id") })
	public List<User> getAssignedTo() {
		if (assignedTo == null)
			return new ArrayList<User>();
		return assignedTo;
	}

	@Column(nullable = true)
	public Date getCreatedOnLowerRange() {
		return createdOnLowerRange;
	}

	@Column(nullable = true)
	public Date getCreatedOnUpperRange() {
		return createdOnUpperRange;
	}

	@Transient
	public int getCurrentPage() {
		return currentPage;
	}

	@Column(nullable = true)
	public Date getDueOnLowerRange() {
		return dueOnLowerRange;
	}

	@Column(nullable = true)
	public Date getDueOnUpperRange() {
		return dueOnUpperRange;
	}

	/**
	 * Row offset for a paged query, for example pageSize 50 and currentPage 2 give 100. A zero or
	 * negative page gives 0.
	 */
	@Transient
	public int getFirstResult() {
		if (currentPage > 0) {
			return pageSize * (currentPage);
		} else {
			return 0;
		}
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Long getId() {
		return id;
	}

	/**
	 * Always equals pageSize; together with getFirstResult it forms the window for a paged query.
	 */
	@Transient
	public int getMaxResults() {
		return pageSize;
	}

	@Transient
	public int getPageSize() {
		return pageSize;
	}

	@Column(nullable = true)
	public String getSortBy() {
		return sortBy;
	}

	@Column(nullable = true)
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Must be set before the filter is persisted, since the column is not nullable.
	 */
	@Column(nullable = false)
	public String getTitle() {
		return title;
	}

	/**
	 * Tests every criterion against its default. List fields are read through their getters, so a
	 * null list and an empty list both count as empty. The checks skip title, createdBy, id and
	 * pageSize, so a named filter with no criteria is still empty.
	 */
	@Transient
	public boolean isEmpty() {
		return (this.getAssignedTo().isEmpty()
				&& this.createdOnLowerRange == null
				&& this.createdOnUpperRange == null
				&& currentPage == 0
				&& this.dueOnLowerRange == null
				&& this.dueOnUpperRange == null
				&& this.resolvedOnLowerRange == null
				&& this.resolvedOnUpperRange == null
				&& this.getIssueType().isEmpty() && this.getOwner().isEmpty()
				&& this.getResolvedBy().isEmpty() && this.getPriority().isEmpty()
				&& this.getProject().isEmpty()
				&& "priority".equals(this.sortBy) && this.sortOrder == SORT_DESCENDING
				&& this.currentPage == 0 && this.getSubProject().isEmpty()
				&& this.getTag().isEmpty() && this.getWatcher().isEmpty()
				&& this.status == null && this.getFixfor().isEmpty() && this.getAffected().isEmpty());
	}

	public void setAssignedTo(List<User> assignedTo) {
		this.assignedTo = assignedTo;
	}

	public void setCreatedOnLowerRange(Date createdOnLowerRange) {
		this.createdOnLowerRange = createdOnLowerRange;
	}

	public void setCreatedOnUpperRange(Date createdOnUpperRange) {
		this.createdOnUpperRange = createdOnUpperRange;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setDueOnLowerRange(Date dueOnLowerRange) {
		this.dueOnLowerRange = dueOnLowerRange;
	}

	public void setDueOnUpperRange(Date dueOnUpperRange) {
		this.dueOnUpperRange = dueOnUpperRange;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setSortBy(String sort) {
		this.sortBy = sort;
	}

	public void setSortOrder(int order) {
		this.sortOrder = order;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The filter's creator, required through user_id. The owner list, not this field, is what
	 * toString writes as qCreatedBy.
	 */
	@ManyToOne
	@JoinColumn(name = "user_id", nullable = false)	
	public User getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(User createdByUser) {
		this.createdBy = createdByUser;
	}

	/**
	 * Join table filter_type; toString writes it as qType.
	 */
	@ManyToMany
	@JoinTable(name = "filter_type", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "type_id", referencedColumnName = "id") })
	public List<IssueType> getIssueType() {
		if (issueType == null)
			return new ArrayList<IssueType>();
		return issueType;
	}

	public void setIssueType(List<IssueType> issueType) {
		this.issueType = issueType;
	}

	/**
	 * Join table filter_owner, written to the query string under the key qCreatedBy.
	 */
	@ManyToMany
	@JoinTable(name = "filter_owner", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "owner_id", referencedColumnName = "id") })
	public List<User> getOwner() {
		if (owner == null)
			return new ArrayList<User>();
		return owner;
	}

	public void setOwner(List<User> owner) {
		this.owner = owner;
	}

	@ManyToMany
	@JoinTable(name = "filter_priority", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "priority_id", referencedColumnName = "id") })
	public List<Priority> getPriority() {
		if (priority == null)
			return new ArrayList<Priority>();
		return priority;
	}

	public void setPriority(List<Priority> priority) {
		this.priority = priority;
	}

	@ManyToMany
	@JoinTable(name = "filter_project", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "project_id", referencedColumnName = "id") })
	public List<Project> getProject() {
		if (project == null)
			return new ArrayList<Project>();
		return project;
	}

	public void setProject(List<Project> project) {
		this.project = project;
	}

	/**
	 * Join table filter_area with column area_id, written to the query string as qArea.
	 */
	@ManyToMany
	@JoinTable(name = "filter_area", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "area_id", referencedColumnName = "id") })
	public List<SubProject> getSubProject() {
		if (subProject == null)
			return new ArrayList<SubProject>();
		return subProject;
	}

	public void setSubProject(List<SubProject> area) {
		this.subProject = area;
	}

	/**
	 * Join table filter_tag; toString writes it as qTag.
	 */
	@ManyToMany
	@JoinTable(name = "filter_tag", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "tag_id", referencedColumnName = "id") })
	public List<Tag> getTag() {
		if (tag == null)
			return new ArrayList<Tag>();		
		return tag;
	}

	public void setTag(List<Tag> tag) {
		this.tag = tag;
	}

	/**
	 * Join table filter_watcher; toString writes it as qWatcher.
	 */
	@ManyToMany
	@JoinTable(name = "filter_watcher", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "watcher_id", referencedColumnName = "id") })
	public List<User> getWatcher() {
		if (watcher == null)
			return new ArrayList<User>();
		return watcher;
	}

	public void setWatcher(List<User> watcher) {
		this.watcher = watcher;
	}

	/**
	 * Renders this object as a URL query string.
	 * 
	 * @return A URL query string.
	 */
	@Override
	public String toString() {
		// Each list becomes "&key=" followed by each element's id and a comma, for example
		// assignedTo ids 3 and 7 give "&qAssignedTo=3,7,". The result starts with "&", so the
		// caller supplies the "?" or a leading parameter.
		StringBuffer queryString = new StringBuffer();

		// The first three lists are checked through their getters, so a null or empty list leaves
		// out its key altogether.
		if (!this.getAssignedTo().isEmpty()) {
			queryString.append("&qAssignedTo=");
			for (User u : assignedTo) {
				queryString.append(u.getId() + ",");
			}
		}
		if (!this.getSubProject().isEmpty()) {
			queryString.append("&qArea=");
			for (SubProject u : subProject) {
				queryString.append(u.getId() + ",");
			}
		}
		if (!this.getWatcher().isEmpty()) {
			queryString.append("&qWatcher=");
			for (User u : watcher) {
				queryString.append(u.getId() + ",");
			}
		}
		// Dates are formatted by DateUtil.convertDateToString and added without URL encoding.
		if (this.createdOnLowerRange != null) {
			queryString.append("&qCreatedOnLowerRange=").append(
					DateUtil.convertDateToString(createdOnLowerRange));
		}
		if (this.createdOnUpperRange != null) {
			queryString.append("&qCreatedOnUpperRange=").append(
					DateUtil.convertDateToString(createdOnUpperRange));
		}
		if (this.dueOnLowerRange != null) {
			queryString.append("&qDueOnLowerRange=").append(
					DateUtil.convertDateToString(dueOnLowerRange));
		}
		if (this.dueOnUpperRange != null) {
			queryString.append("&qDueOnUpperRange=").append(
					DateUtil.convertDateToString(dueOnUpperRange));
		}
		if (this.resolvedOnLowerRange != null) {
			queryString.append("&qResolvedOnLowerRange=").append(
					DateUtil.convertDateToString(resolvedOnLowerRange));
		}
		if (this.resolvedOnUpperRange != null) {
			queryString.append("&qResolvedOnUpperRange=").append(
					DateUtil.convertDateToString(resolvedOnUpperRange));
		}		
		// From here on the lists are tested only for null, so an empty but non-null list still
		// writes its bare key, such as "&qPriority=".
		if (priority != null) {
			queryString.append("&qPriority=");
			for (Priority u : priority) {
				queryString.append(u.getId() + ",");
			}
		}
		if (project != null) {
			queryString.append("&qProject=");
			for (Project u : project) {
				queryString.append(u.getId() + ",");
			}
		}
		if (tag != null) {
			queryString.append("&qTag=");
			for (Tag u : tag) {
				queryString.append(u.getId() + ",");
			}
		}
		if (owner != null) {
			queryString.append("&qCreatedBy=");
			for (User u : owner) {
				queryString.append(u.getId() + ",");
			}
		}
		if (resolvedBy != null) {
			queryString.append("&qResolvedBy=");
			for (User u : resolvedBy) {
				queryString.append(u.getId() + ",");
			}
		}		
		if (issueType != null) {
			queryString.append("&qType=");
			for (IssueType u : issueType) {
				queryString.append(u.getId() + ",");
			}
		}
		if (fixfor != null) {
			queryString.append("&qFixFor=");
			for (Version v : fixfor) {
				queryString.append(v.getId() + ",");
			}		
		}
		if (affected != null) {
			queryString.append("&qAffected=");
			for (Version v : affected) {
				queryString.append(v.getId() + ",");
			}		
		}
		// Uses the enum's toString, so the value matches whatever IssueFilterStatusField renders.
		if (status != null) {
			queryString.append("&qStatus=" + status.toString());
		}

		// ParamEncoder("issueList") builds displaytag's table-specific parameter name, so only a
		// table with id issueList reacts to it. The sort key is left out when it is the default,
		// priority.
		if (sortBy != null && !sortBy.equalsIgnoreCase("priority")) {
			queryString.append("&"
					+ new ParamEncoder("issueList").encodeParameterName("s")
					+ "=" + sortBy);
		}

		// Always written, with the value 1, whatever the filter's own state.
		queryString.append("&"
				+ new ParamEncoder("issueList").encodeParameterName("n") + "="
				+ SORT_ASCENDING);
		// Carries sortOrder as its number, 1 or 2, so the table's order follows the filter.
		queryString.append("&"
				+ new ParamEncoder("issueList").encodeParameterName("o") + "="
				+ sortOrder);

		// displaytag pages are one-based, so currentPage 2 writes 3. Page 0 writes nothing, and
		// the table shows its first page.
		if (currentPage > 0) {
			queryString.append("&"
					+ new ParamEncoder("issueList").encodeParameterName("p")
					+ "=" + (currentPage + 1));
		}
		// Title is the only value URL-encoded here; UTF-8 encoding turns spaces into '+' and
		// escapes '&' so it cannot split the query string.
		if (title != null) {
			try {
				queryString.append("&qTitle=" + URLEncoder.encode(title, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// every Java platform supports UTF-8
			}
		}
		return queryString.toString();
	}

	/**
	 * Folds each field into a running total with multiplier 31, in a fixed order. It reads raw
	 * fields, so a null list and an empty list hash differently, matching equals. Because
	 * currentPage and pageSize are included, changing the page changes the hash, so a filter
	 * should not be changed while it sits in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((affected == null) ? 0 : affected.hashCode());
		result = prime * result
				+ ((assignedTo == null) ? 0 : assignedTo.hashCode());
		result = prime * result + ((createdBy == null) ? 0 : createdBy.hashCode());
		result = prime
				* result
				+ ((createdOnLowerRange == null) ? 0 : createdOnLowerRange
						.hashCode());
		result = prime
				* result
				+ ((createdOnUpperRange == null) ? 0 : createdOnUpperRange
						.hashCode());
		result = prime
				* result
				+ ((resolvedOnLowerRange == null) ? 0 : resolvedOnLowerRange
						.hashCode());
		result = prime
				* result
				+ ((resolvedOnUpperRange == null) ? 0 : resolvedOnUpperRange
						.hashCode());
		// Paging state is part of equality, so the same criteria on different pages give different
		// filters.
		result = prime * result + currentPage;
		result = prime * result
				+ ((dueOnLowerRange == null) ? 0 : dueOnLowerRange.hashCode());
		result = prime * result
				+ ((dueOnUpperRange == null) ? 0 : dueOnUpperRange.hashCode());
		result = prime * result + ((fixfor == null) ? 0 : fixfor.hashCode());
		result = prime * result
				+ ((issueType == null) ? 0 : issueType.hashCode());
		result = prime * result + ((owner == null) ? 0 : owner.hashCode());
		result = prime * result
				+ ((resolvedBy == null) ? 0 : resolvedBy.hashCode());		
		// pageSize is included even though it is transient and never persisted.
		result = prime * result + pageSize;
		result = prime * result + ((priority == null) ? 0 : priority.hashCode());
		result = prime * result + ((project == null) ? 0 : project.hashCode());
		result = prime * result + ((sortBy == null) ? 0 : sortBy.hashCode());
		result = prime * result + sortOrder;
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result
				+ ((subProject == null) ? 0 : subProject.hashCode());
		result = prime * result + ((tag == null) ? 0 : tag.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((watcher == null) ? 0 : watcher.hashCode());
		return result;
	}

	/**
	 * Compares every field except id, so two saved filters with identical criteria are equal. The
	 * instanceof test lets subclasses compare equal. Lists use List.equals, which depends on
	 * element order and on each element's equals. A null list does not equal an empty one, even
	 * though isEmpty treats them alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IssueFilter))
			return false;
		IssueFilter other = (IssueFilter) obj;
		if (affected == null) {
			if (other.affected != null)
				return false;
		} else if (!affected.equals(other.affected))
			return false;
		if (assignedTo == null) {
			if (other.assignedTo != null)
				return false;
		} else if (!assignedTo.equals(other.assignedTo))
			return false;
		if (createdBy == null) {
			if (other.createdBy != null)
				return false;
		} else if (!createdBy.equals(other.createdBy))
			return false;
		if (createdOnLowerRange == null) {
			if (other.createdOnLowerRange != null)
				return false;
		} else if (!createdOnLowerRange.equals(other.createdOnLowerRange))
			return false;
		if (createdOnUpperRange == null) {
			if (other.createdOnUpperRange != null)
				return false;
		} else if (!createdOnUpperRange.equals(other.createdOnUpperRange))
			return false;
		// A page mismatch alone makes two filters unequal.
		if (currentPage != other.currentPage)
			return false;
		if (dueOnLowerRange == null) {
			if (other.dueOnLowerRange != null) {
				return false;
			}
		} else if (!dueOnLowerRange.equals(other.dueOnLowerRange)) {
			return false;
		}
		if (dueOnUpperRange == null) {
			if (other.dueOnUpperRange != null) {
				return false;
			}
		} else if (!dueOnUpperRange.equals(other.dueOnUpperRange)) {
			return false;
		}
		if (resolvedOnLowerRange == null) {
			if (other.resolvedOnLowerRange != null)
				return false;
		} else if (!resolvedOnLowerRange.equals(other.resolvedOnLowerRange))
			return false;
		if (resolvedOnUpperRange == null) {
			if (other.resolvedOnUpperRange != null)
				return false;
		} else if (!resolvedOnUpperRange.equals(other.resolvedOnUpperRange))
			return false;
		if (fixfor == null) {
			if (other.fixfor != null)
				return false;
		} else if (!fixfor.equals(other.fixfor))
			return false;
		if (issueType == null) {
			if (other.issueType != null)
				return false;
		} else if (!issueType.equals(other.issueType))
			return false;
		if (owner == null) {
			if (other.owner != null)
				return false;
		} else if (!owner.equals(other.owner))
			return false;
		if (resolvedBy == null) {
			if (other.resolvedBy != null)
				return false;
		} else if (!resolvedBy.equals(other.resolvedBy))
			return false;
		if (pageSize != other.pageSize)
			return false;
		if (priority == null) {
			if (other.priority != null)
				return false;
		} else if (!priority.equals(other.priority))
			return false;
		if (project == null) {
			if (other.project != null)
				return false;
		} else if (!project.equals(other.project))
			return false;
		// sortBy is compared case-sensitively, unlike the check in toString.
		if (sortBy == null) {
			if (other.sortBy != null)
				return false;
		} else if (!sortBy.equals(other.sortBy))
			return false;
		if (sortOrder != other.sortOrder)
			return false;
		if (status == null) {
			if (other.status != null)
				return false;
		} else if (!status.equals(other.status))
			return false;
		if (subProject == null) {
			if (other.subProject != null)
				return false;
		} else if (!subProject.equals(other.subProject))
			return false;
		if (tag == null) {
			if (other.tag != null)
				return false;
		} else if (!tag.equals(other.tag))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (watcher == null) {
			if (other.watcher != null)
				return false;
		} else if (!watcher.equals(other.watcher))
			return false;
		return true;
	}


	/**
	 * Upper bound of the resolved-date range; null means no bound, and isEmpty then ignores it.
	 */
	@Column(nullable = true)
	public Date getResolvedOnUpperRange() {
		return resolvedOnUpperRange;
	}

	public void setResolvedOnUpperRange(Date resolvedOnUpperRange) {
		this.resolvedOnUpperRange = resolvedOnUpperRange;
	}

	/**
	 * Lower bound of the resolved-date range, nullable like the created and due bounds.
	 */
	@Column(nullable = true)
	public Date getResolvedOnLowerRange() {
		return resolvedOnLowerRange;
	}

	public void setResolvedOnLowerRange(Date resolvedOnLowerRange) {
		this.resolvedOnLowerRange = resolvedOnLowerRange;
	}

	/**
	 * Join table filter_resolvedby; toString writes it as qResolvedBy.
	 */
	@ManyToMany
	@JoinTable(name = "filter_resolvedby", joinColumns = {
			@JoinColumn(name = "filter_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "resolvedby_id", referencedColumnName = "id") })
	public List<User> getResolvedBy() {
		if (resolvedBy == null) return new ArrayList<User>();
		return resolvedBy;
	}

	public void setResolvedBy(List<User> resolvedBy) {
		this.resolvedBy = resolvedBy;
	}

}
