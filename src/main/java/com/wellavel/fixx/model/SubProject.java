/*
 * Persisted sub-project stored in the table "area" and exported by XStream as "subproject",
 * without its project. Unlike IssueType and Resolution, none of its fields carries a Hibernate
 * Search annotation. JPA reads the mapping from the getters, as @Id is on getId. Two sub-projects
 * are equal only when both are saved with the same generated id.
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

/**
 * A sub-project (area) of a project; every issue belongs to one.
 */
@Entity
@Table(name = "area")
@XStreamAlias("subproject")
public class SubProject extends BaseObject {

    /**
     * Fixed so the serialized form, required through BaseObject, stays stable.
     */
    private static final long serialVersionUID = -6838472951390812734L;

    private String description;
    private Long id;
    private String name;
    /**
     * Left out of the XML export, so a sub-project's XML carries no project.
     */
    @XStreamOmitField
    private Project project;

    public String getDescription() {
        return description;
    }

    /**
     * Generated when the sub-project is first saved; it stays null until then, which equals and
     * hashCode depend on.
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
     * The owning side of Project.subprojects.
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
     * Sub-projects are equal by id; unsaved sub-projects are equal only to themselves.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SubProject)) {
            return false;
        }
        SubProject subProject = (SubProject) object;
        // A null id gives false, so an unsaved sub-project equals only itself.
        return getId() != null && getId().equals(subProject.getId());
    }

    @Override
    public int hashCode() {
        // All unsaved sub-projects hash to 0 until an id is assigned.
        return (getId() != null) ? getId().hashCode() : 0;
    }

    @Override
    public String toString() {
        // A null name prints as the text "null".
        return (getName() != null) ? getName() : "null";
    }
}
