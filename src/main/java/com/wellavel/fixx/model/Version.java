package com.wellavel.fixx.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A version (release) of a project. Issues name it as the affected version or the fix-for
 * version. The released flag separates released versions (release notes) from the ones still
 * to come (roadmap).
 */
@Entity
@Table(name = "version")
@XStreamAlias("version")
public class Version extends BaseObject {

    private static final long serialVersionUID = 7718236409517392275L;

    private String description;
    private Long id;
    private String name;
    @XStreamOmitField
    private Project project;
    private Date release;
    private boolean released = false;

    public String getDescription() {
        return description;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The owning side of Project.versions.
     */
    @ManyToOne
    public Project getProject() {
        return project;
    }

    /**
     * The (planned) release date.
     */
    public Date getRelease() {
        return release;
    }

    public boolean isReleased() {
        return released;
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

    public void setRelease(Date release) {
        this.release = release;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    /**
     * Versions are equal by id; unsaved versions are equal only to themselves.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Version)) {
            return false;
        }
        Version version = (Version) object;
        return getId() != null && getId().equals(version.getId());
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
