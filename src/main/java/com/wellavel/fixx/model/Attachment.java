/*
 * Holds an issue attachment's name, content type, description and Blob content as a JPA entity in
 * the attachment table, optionally tied to one comment. The name and description are indexed for
 * Hibernate Search, while the issue and comment links are left out of XStream XML output. Identity
 * rests on the generated id alone, and hashCode is a constant so that it stays consistent with
 * that. The Blob is marked transient, so the JPA mapping does not persist it.
 */
package com.wellavel.fixx.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.sql.Blob;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.search.annotations.Boost;
import org.hibernate.search.annotations.ContainedIn;
import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;

@Entity
@Table(name = "attachment")
@XStreamAlias("attachment")
@Boost(70.0f)
public class Attachment extends BaseObject {

    private static final long serialVersionUID = 4316155416525613833L;

    @XStreamOmitField
    private Comment comment;
    private String contentType;
    private User createdBy;
    @Field(index=Index.TOKENIZED)
    @Boost(2.0f)
    private String description;
    @DocumentId
    private Long id;
    @XStreamOmitField
    @ContainedIn
    private Issue issue;
    @Field(index=Index.TOKENIZED)
    private String name;
    private Blob content;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Attachment)) {
            return false;
        }
        // Two attachments are equal only when both carry the same non-null id. An unsaved
        // attachment with a null id equals nothing but itself.
        return getId() != null && getId().equals(((Attachment) object).getId());
    }

    /**
     * Nullable, so an attachment can belong to an issue without any comment; the creator and issue
     * join columns below are required.
     */
    @ManyToOne
    @JoinColumn(name = "comment_id", nullable = true)
    public Comment getComment() {
        return this.comment;
    }

    public String getContentType() {
        return this.contentType;
    }

    @ManyToOne
    @JoinColumn(name = "createdby_id", nullable = false)
    public User getCreatedBy() {
        return this.createdBy;
    }

    public String getDescription() {
        return this.description;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return this.id;
    }
    
    @ManyToOne
    @JoinColumn(name = "issue_id", nullable = false)
    public Issue getIssue() {
        return issue;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // A constant keeps hash codes equal for equal objects even when the id is assigned on save
        // after the object has entered a HashSet. The cost is that every attachment shares one
        // bucket.
        return 0;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
    	return "";
    }

	@Transient
	public Blob getContent() {
		return content;
	}

	public void setContent(Blob content) {
		this.content = content;
	}
}
