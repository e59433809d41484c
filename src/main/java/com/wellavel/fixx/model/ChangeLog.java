package com.wellavel.fixx.model;

import com.wellavel.fixx.model.enums.AuditableEvent;
import com.wellavel.fixx.model.enums.AuditableObject;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One entry of the activity log: an event on an object (object_type, with its id in
 * object_reference), by a user, with a description. The user's full name is copied into
 * staticUserName so the entry still reads well when the user is gone.
 */
@Entity
@Table(name = "changelog")
@XStreamAlias("changelog")
public class ChangeLog extends BaseObject {

    private static final long serialVersionUID = 6516946409012387235L;

    private String comment;
    private Date created;
    private AuditableEvent event;
    private Long id;
    private Long object_reference;
    private AuditableObject object_type;
    private String staticUserName;
    @XStreamOmitField
    private User user;

    /**
     * Stored as a large object: the entry of an issue update holds every changed field, one per
     * line, uncut.
     */
    @Lob
    public String getComment() {
        return comment;
    }

    public Date getCreated() {
        return created;
    }

    @Enumerated(EnumType.STRING)
    public AuditableEvent getEvent() {
        return event;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    /**
     * The id of the object the entry is about (for ISSUE, the issue id). Not a foreign key, so
     * entries can outlive their object.
     */
    public Long getObject_reference() {
        return object_reference;
    }

    @Enumerated(EnumType.STRING)
    public AuditableObject getObject_type() {
        return object_type;
    }

    public String getStaticUserName() {
        return staticUserName;
    }

    @ManyToOne
    public User getUser() {
        return user;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setEvent(AuditableEvent event) {
        this.event = event;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setObject_reference(Long object_reference) {
        this.object_reference = object_reference;
    }

    public void setObject_type(AuditableObject object_type) {
        this.object_type = object_type;
    }

    public void setStaticUserName(String staticUserName) {
        this.staticUserName = staticUserName;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ChangeLog)) {
            return false;
        }
        ChangeLog changeLog = (ChangeLog) object;
        return getId() != null && getId().equals(changeLog.getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null) ? getId().hashCode() : 0;
    }

    @Override
    public String toString() {
        return event + " " + object_type + " " + object_reference + ": " + comment;
    }
}
