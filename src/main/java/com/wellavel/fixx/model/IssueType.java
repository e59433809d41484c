/*
 * Persisted issue type that belongs to one project. Its name and description are indexed for
 * search, and it is exported as XML under the alias "type" without its project. JPA reads the
 * mapping from the getters, because @Id is on getId; the Hibernate Search @Field annotations sit
 * on the fields. Identity is the database id, so unsaved instances stay distinct.
 */
package com.wellavel.fixx.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;

/**
 * An issue type of a project ("type.name" and "type.description" in the issue's search
 * document).
 */
@Entity
@Table(name = "type")
@XStreamAlias("type")
public class IssueType extends BaseObject {

    /**
     * Fixed so the serialized form required by Serializable in BaseObject stays stable.
     */
    private static final long serialVersionUID = 8127395517464291570L;

    @Field(index = Index.TOKENIZED)
    private String description;
    private Long id;
    @Field(index = Index.TOKENIZED)
    private String name;
    /**
     * XStream leaves the project out, so a type's XML carries no project.
     */
    @XStreamOmitField
    private Project project;

    public String getDescription() {
        return description;
    }

    /**
     * The id is generated on save, so it is null before then; equals and hashCode depend on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The owning side of Project.issueTypes.
     */
    @ManyToOne
    public Project getProject() {
        return project;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Issue types are equal by id; unsaved types are equal only to themselves.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof IssueType)) {
            return false;
        }
        IssueType issueType = (IssueType) object;
        // A null id gives false here, so an unsaved type matches only itself through the identity
        // check above.
        return getId() != null && getId().equals(issueType.getId());
    }

    @Override
    public int hashCode() {
        // Every unsaved type hashes to 0, and the hash changes to the id's hash once the id is
        // assigned.
        return (getId() != null) ? getId().hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns the text "null" for a missing name instead of null, so display code always gets
        // a string.
        return (getName() != null) ? getName() : "null";
    }
}
