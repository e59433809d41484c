package com.wellavel.fixx.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.hibernate.search.annotations.ContainedIn;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;

/**
 * A tag on issues ("tags.label" in the issue's search document). Labels are unique: saving a
 * second tag with an existing label raises a data integrity error.
 */
@Entity
@Table(name = "tag")
@XStreamAlias("tag")
public class Tag extends BaseObject {

    private static final long serialVersionUID = 2905123762416582113L;

    private Long id;
    @XStreamOmitField
    @ContainedIn
    private List<Issue> issues;
    @Field(index = Index.TOKENIZED)
    private String label;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    /**
     * The issues carrying this tag; the other side of Issue.tags, which owns the link.
     */
    @ManyToMany(mappedBy = "tags")
    public List<Issue> getIssues() {
        return issues;
    }

    @Column(nullable = false, unique = true)
    public String getLabel() {
        return label;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Tags are equal by label, so Issue.setTags drops a second tag with the same label.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Tag)) {
            return false;
        }
        Tag tag = (Tag) object;
        return (getLabel() != null) ? getLabel().equals(tag.getLabel()) : tag.getLabel() == null;
    }

    @Override
    public int hashCode() {
        return (getLabel() != null) ? getLabel().hashCode() : 0;
    }

    @Override
    public String toString() {
        return (getLabel() != null) ? getLabel() : "null";
    }
}
