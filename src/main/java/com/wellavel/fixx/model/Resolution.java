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
 * A resolution of a project's issues ("resolution.name" in the search document).
 */
@Entity
@Table(name = "resolution")
@XStreamAlias("resolution")
public class Resolution extends BaseObject {

    private static final long serialVersionUID = 5419012834657213041L;

    private Long id;
    @Field(index = Index.TOKENIZED)
    private String name;
    @XStreamOmitField
    private Project project;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The owning side of Project.resolutions.
     */
    @ManyToOne
    public Project getProject() {
        return project;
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
     * Resolutions are equal by id; unsaved resolutions are equal only to themselves.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Resolution)) {
            return false;
        }
        Resolution resolution = (Resolution) object;
        return getId() != null && getId().equals(resolution.getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null) ? getId().hashCode() : 0;
    }

    @Override
    public String toString() {
        return (getName() != null) ? getName() : "null";
    }
}
