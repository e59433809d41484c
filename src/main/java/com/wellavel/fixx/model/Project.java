/*
 * Persistent project entity mapped to the project table, full-text indexed on name and
 * description, and serialized to XML under the project alias with every relationship field left
 * out. The mapping annotations sit on the getters, so JPA reads and writes state through the
 * accessors rather than the fields. Issue types and resolutions start as empty lists, and clients
 * is created on first read. Users, subprojects and versions stay null until a setter or the
 * persistence layer fills them. Equality rests on name plus owner, not on the generated id.
 */
package com.wellavel.fixx.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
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
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;
import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Indexed;

@Entity
@Table(name = "project")
@Indexed(index = "indexes/projects")
@XStreamAlias("project")
public class Project extends BaseObject {
	/**
	 * Left out of XML output; stored through the project_clients join table declared on
	 * getClients.
	 */
	@XStreamOmitField
	private List<User> clients;

	/**
	 * This and the other three boolean flags are plain columns read through their is/set pairs,
	 * and a new Project starts with all four off.
	 */
	private boolean restricted = false;
	
	@XStreamOmitField
	private List<User> users;
	
	@Field(index = Index.TOKENIZED)
	private String description;

	private boolean forceLogTime = false;

	private boolean hideLogTimeFromClient = false;
	
	/**
	 * Null until the persistence layer assigns one; the generation strategy is declared on getId.
	 */
	private Long id;
	
	@XStreamOmitField
	private List<IssueType> issueTypes;
	
	@Field(index = Index.TOKENIZED)
	private String name;
	
	@XStreamOmitField
	private User owner;
	
	private boolean archived = false;
	
	@XStreamOmitField
	private List<Resolution> resolutions;
	
	@XStreamOmitField
	private List<SubProject> subprojects;
	
	@XStreamOmitField
	private List<Version> versions;
	
	/**
	 * Only issue types and resolutions get empty lists here, so reading subprojects, versions or
	 * users on a fresh instance returns null.
	 */
	public Project() {
		this.issueTypes = new ArrayList<IssueType>();
		this.resolutions = new ArrayList<Resolution>();
	}
	
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (!(object instanceof Project)) {
			return false;
		} else {
			Project project = (Project) object;
			// ObjectUtils.equals treats two nulls as equal, so two unsaved projects with no name
			// and no owner compare equal. A project named Web and another named Web with the same
			// owner are equal even if their ids differ.
			return (ObjectUtils.equals(this.getName(), project.getName()) && ObjectUtils.equals(this.getOwner(), project.getOwner()));
		}	
	}

	@ManyToMany
	@JoinTable(name = "project_clients", joinColumns = {@JoinColumn(name = "project_id", referencedColumnName = "id")}, inverseJoinColumns = {@JoinColumn(name = "client_id", referencedColumnName = "id")})
	public List<User> getClients() {
		// Lazy default so callers can add clients without a null check; even after
		// setClients(null), the next read returns a fresh empty list.
		if (this.clients == null)
			this.clients = new ArrayList<User>();
		return this.clients;
	}


    @Column(name = "description", length = 300)
	public String getDescription() {
		return this.description;
	}

	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	public Long getId() {
		return this.id;
	}
	
	/**
	 * Inverse side: the issue type's project property holds the foreign key, so adding to this
	 * list alone does not store the link.
	 */
	@OneToMany(mappedBy="project")
	public List<IssueType> getIssueTypes() {
		return this.issueTypes;
	}

	@Column(name = "project_name", length = 40)
	public String getName() {
		return this.name;
	}

	
	/**
	 * Saving, persisting or merging a project also does so to its owner, through both JPA and
	 * Hibernate cascades; removal is not cascaded, so deleting a project leaves the owner in
	 * place.
	 */
	@ManyToOne(cascade = {javax.persistence.CascadeType.PERSIST,
			javax.persistence.CascadeType.REFRESH,
			javax.persistence.CascadeType.MERGE})
	@org.hibernate.annotations.Cascade({
			org.hibernate.annotations.CascadeType.SAVE_UPDATE,
			org.hibernate.annotations.CascadeType.MERGE,
			org.hibernate.annotations.CascadeType.PERSIST})
	public User getOwner() {
		return this.owner;
	}
	
	@OneToMany(mappedBy="project")
	public List<Resolution> getResolutions() {
		return this.resolutions;
	}
	
	/**
	 * Cascade ALL: persisting, merging or removing the project does the same to each of its
	 * subprojects, and versions below behave alike.
	 */
	@OneToMany(mappedBy="project", cascade=javax.persistence.CascadeType.ALL)
	public List<SubProject> getSubprojects() {
		return this.subprojects;
	}
	
	@OneToMany(mappedBy="project", cascade=javax.persistence.CascadeType.ALL)
	public List<Version> getVersions() {
		return this.versions;
	}
	/**
	 * A constant keeps the contract with equals: equal projects always share a hash, and the hash
	 * does not shift when name or owner is edited while the project sits in a hashed collection.
	 */
	public int hashCode() {
		return 0;
	}

	public boolean isForceLogTime() {
		return forceLogTime;
	}

	public void setClients(List<User> clients) {
		this.clients = clients;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setForceLogTime(boolean forceLogTime) {
		this.forceLogTime = forceLogTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIssueTypes(List<IssueType> issueTypes) {
		this.issueTypes = issueTypes;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public void setResolutions(List<Resolution> resolutions) {
		this.resolutions = resolutions;
	}

	public void setSubprojects(List<SubProject> subprojects) {
		this.subprojects = subprojects;
	}

	public void setVersions(List<Version> versions) {
		this.versions = versions;
	}

	public String toString() {
		// Gives the text "null" for an unnamed project rather than a null reference.
		return (this.getName() != null) ? this.getName() : "null";
	}

	public boolean isArchived() {
		return this.archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public boolean isHideLogTimeFromClient() {
		return hideLogTimeFromClient;
	}

	public void setHideLogTimeFromClient(boolean hideLogTimeFromClient) {
		this.hideLogTimeFromClient = hideLogTimeFromClient;
	}
	
	/**
	 * Unlike getClients there is no lazy default, so this can return null.
	 */
	@ManyToMany
	@JoinTable(name = "project_users", joinColumns = {@JoinColumn(name = "project_id", referencedColumnName = "id")}, inverseJoinColumns = {@JoinColumn(name = "user_id", referencedColumnName = "id")})
	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

}
