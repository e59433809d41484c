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
 * Time spent on an issue. The owner is the issue; the user who did the work is createdBy, whose
 * full name is copied into createdByUser.
 */
@Entity
@Table(name = "timelog")
@XStreamAlias("timelog")
public class TimeLog extends BaseObject {

    private static final long serialVersionUID = -4470563815238101437L;

    private Date createdAt;
    @XStreamOmitField
    private User createdBy;
    private String createdByUser;
    private String description;
    private Float effort;
    private Long id;
    @XStreamOmitField
    private Issue owner;

    /**
     * The day the work was done.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    @ManyToOne
    public User getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByUser() {
        return createdByUser;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The time spent, in hours.
     */
    public Float getEffort() {
        return effort;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    /**
     * The issue; the owning side of Issue.timelogs.
     */
    @ManyToOne
    public Issue getOwner() {
        return owner;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedByUser(String createdByUser) {
        this.createdByUser = createdByUser;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEffort(Float effort) {
        this.effort = effort;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOwner(Issue owner) {
        this.owner = owner;
    }

    /**
     * Time logs are equal by id; unsaved time logs are equal only to themselves.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TimeLog)) {
            return false;
        }
        TimeLog timeLog = (TimeLog) object;
        return getId() != null && getId().equals(timeLog.getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null) ? getId().hashCode() : 0;
    }

    @Override
    public String toString() {
        return effort + " " + description;
    }
}
