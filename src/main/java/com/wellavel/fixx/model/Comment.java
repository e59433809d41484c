package com.wellavel.fixx.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.search.annotations.ContainedIn;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;

/**
 * A comment on an issue. Its text is indexed inside the issue's search document
 * ("comments.text"); through ContainedIn, changing a comment re-indexes its issue.
 */
@Entity
@Table(name = "comment")
@XStreamAlias("comment")
public class Comment extends BaseObject {

    private static final long serialVersionUID = -3052146325735383370L;

    /**
     * Number of characters of the text kept by getExcerpt.
     */
    public static final int EXCERPT_LENGTH = 200;

    private Date dateAdded;
    private Long id;
    @XStreamOmitField
    @ContainedIn
    private Issue issue;
    @Field(index = Index.TOKENIZED)
    private String text;
    @XStreamOmitField
    private User user;

    public Date getDateAdded() {
        return dateAdded;
    }

    /**
     * The start of the text, cut at EXCERPT_LENGTH characters with "..." appended when longer.
     */
    @Transient
    public String getExcerpt() {
        if (text == null) {
            return "";
        }
        if (text.length() > EXCERPT_LENGTH) {
            return text.substring(0, EXCERPT_LENGTH).concat("...");
        }
        return text;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    @ManyToOne
    @JoinColumn(name = "issue_id", nullable = false)
    public Issue getIssue() {
        return issue;
    }

    /**
     * Stored as a large object.
     */
    @Lob
    public String getText() {
        return text;
    }

    /**
     * The author of the comment.
     */
    @ManyToOne
    public User getUser() {
        return user;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Comments are equal by id; unsaved comments are equal only to themselves.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Comment)) {
            return false;
        }
        Comment comment = (Comment) object;
        return getId() != null && getId().equals(comment.getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null) ? getId().hashCode() : 0;
    }

    @Override
    public String toString() {
        return getExcerpt();
    }
}
