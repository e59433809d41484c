/*
 * Maps a tracked issue as a JPA entity in the issue table and as a Hibernate Search document. The
 * title and description are indexed along with embedded attachments, comments, tags, priority,
 * resolution and type. Most relations are omitted from XStream XML output, leaving the scalar
 * fields, the dates, resolvedBy and watchers. JPA mappings sit on the getters because @Id is on
 * getId, while the search and XML annotations sit on the fields. Equality compares content rather
 * than the id, hashCode is a constant to stay consistent with that, the tag and watcher getters
 * never return null, and setTags removes duplicates from the list it is given.
 */
package com.wellavel.fixx.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.ObjectUtils;
import org.hibernate.search.annotations.Boost;
import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.IndexedEmbedded;

@Entity
@Table(name = "issue")
@Indexed(index="indexes/issues")
@XStreamAlias("issue")
@Boost(90.0f)
public class Issue extends BaseObject implements Cloneable {
	
    private static final long serialVersionUID = -8309234102420544272L;
    
    @XStreamOmitField
    private Version affected;
    @XStreamOmitField
    private User assignedTo;
    @XStreamOmitField
    @IndexedEmbedded
    private List<Attachment> attachments;
    private boolean closed;
    private Date closedOn;
    @XStreamOmitField
    @IndexedEmbedded
    private List<Comment> comments;
    @XStreamOmitField
    private User createdBy;
    private Date createdOn;
    @Field(index=Index.TOKENIZED)
    private String description;
    private Date dueOn;
    private Long estimatedTime;
    @XStreamOmitField
    private Version fixfor;
    private Long id;
    @XStreamOmitField
    @IndexedEmbedded
    private Priority priority;
    private Date reopenedOn;
    @XStreamOmitField
    @IndexedEmbedded
    private Resolution resolution;
    private Date resolvedOn;
    private User resolvedBy;
    @XStreamOmitField
    private SubProject subproject;
    @XStreamOmitField
    @IndexedEmbedded
    private List<Tag> tags;
    @XStreamOmitField
    private List<TimeLog> timelogs;
    @Field(index=Index.TOKENIZED)
    @Boost(2.0f)
    private String title;
    @XStreamOmitField
    @IndexedEmbedded
    private IssueType type;
    private Date updatedOn;
    private List<User> watchers;
    
    /**
     * Builds a new Issue carrying the id, closed, createdOn, dueOn, estimatedTime and title, plus
     * the affected and fixfor versions, assignedTo, createdBy, priority, resolution, subproject
     * and type. These references are shared with this issue, not copied. Description, the other
     * dates, resolvedBy and all collections are not set, so the copy's getTags and getWatchers
     * return fresh empty lists.
     */
    @Override
	public Issue clone(){
    	Issue newIssue = new Issue();
    	newIssue.setId(this.id);
    	newIssue.setAffected(this.affected);
    	newIssue.setAssignedTo(this.assignedTo);
    	newIssue.setClosed(this.closed);
    	newIssue.setCreatedBy(this.createdBy);
    	newIssue.setCreatedOn(this.createdOn);
    	newIssue.setDueOn(this.dueOn);
    	newIssue.setEstimatedTime(this.estimatedTime);
    	newIssue.setFixfor(this.fixfor);
    	newIssue.setPriority(this.priority);
    	newIssue.setResolution(this.resolution);
    	newIssue.setSubProject(this.subproject);
    	newIssue.setTitle(this.title);
    	newIssue.setType(this.type);
    	return (newIssue);
    }
    
    /**
     * Matches on label text with String.equals rather than on Tag identity, so a different Tag
     * object with the same label counts as contained. A stored tag with a null label throws
     * NullPointerException. With no tags the loop body never runs and false is returned.
     */
    @Transient
    public boolean containsTag(Tag tag) {
        for(int i=0;i<getTags().size();i++) {
            if (getTags().get(i).getLabel().equals(tag.getLabel())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Issue)) {
            return false;
        }
        final Issue issue = (Issue) object;
        // Compares title, assignedTo, createdBy, resolvedBy, attachments, comments, createdOn,
        // description, priority, resolution, subproject, tags and type through the null-safe
        // ObjectUtils.equals. The id is not compared, so two stored issues with identical content
        // are equal, and a saved issue can equal an unsaved copy. The list comparisons rely on the
        // element types' own equals.
        return ObjectUtils.equals(getTitle(), issue.getTitle())
                && ObjectUtils.equals(getAssignedTo(), issue.getAssignedTo())
                && ObjectUtils.equals(getAttachments(), issue.getAttachments())
                && ObjectUtils.equals(getComments(), issue.getComments())
                && ObjectUtils.equals(getCreatedBy(), issue.getCreatedBy())
                && ObjectUtils.equals(getResolvedBy(), issue.getResolvedBy())
                && ObjectUtils.equals(getCreatedOn(), issue.getCreatedOn())
                && ObjectUtils.equals(getDescription(), issue.getDescription())
                && ObjectUtils.equals(getPriority(), issue.getPriority())
                && ObjectUtils.equals(getResolution(), issue.getResolution())
                && ObjectUtils.equals(getSubProject(), issue.getSubProject())
                && ObjectUtils.equals(getTitle(), issue.getTitle())
                && ObjectUtils.equals(getTags(), issue.getTags())
                && ObjectUtils.equals(getType(), issue.getType());
    }

    @ManyToOne
    @JoinColumn(name = "affected_id")
    public Version getAffected() {
        return affected;
    }

    @ManyToOne
    public User getAssignedTo() {
        return assignedTo;
    }

    /**
     * mappedBy leaves the foreign key to Attachment's issue property, and REMOVE cascades deletion
     * of the issue to its attachments. The comments and timelogs mappings below work the same way,
     * the timelogs through TimeLog's owner property.
     */
    @OneToMany(mappedBy = "issue", cascade = {CascadeType.REMOVE})
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public Date getClosedOn() {
        return closedOn;
    }

    @OneToMany(mappedBy = "issue", cascade = CascadeType.REMOVE)
    public List<Comment> getComments() {
        return comments;
    }

    @ManyToOne
    public User getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    /**
     * Stored as a large object and required, as is the title below.
     */
    @Column(nullable = false)
    @Lob
    public String getDescription() {
        return description;
    }

    public Date getDueOn() {
        return dueOn;
    }

    public Long getEstimatedTime() {
        return estimatedTime;
    }

    @ManyToOne
    @JoinColumn(name = "fixfor_id")
    public Version getFixfor() {
        return fixfor;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    @ManyToOne
    public Priority getPriority() {
        return priority;
    }

    public Date getReopenedOn() {
        return reopenedOn;
    }

    @ManyToOne
    @JoinColumn(name = "resolution_id")
    public Resolution getResolution() {
        return resolution;
    }

    public Date getResolvedOn() {
        return resolvedOn;
    }

    /**
     * Every issue must belong to a subproject, because this join column is not nullable.
     */
    @JoinColumn(name = "subproject_id", nullable = false)
    @ManyToOne
    public SubProject getSubProject() {
        return subproject;
    }
    
    @Transient
    public String getTagList() {
        // Joins the tag labels in list order, each followed by a space. For example, labels "ui"
        // and "bug" give "ui bug ", and no tags give an empty string.
        StringBuffer strTags = new StringBuffer();
        for(int i=0;i<getTags().size();i++) {
            strTags.append(getTags().get(i).getLabel()).append(" ");
        }
        return strTags.toString();
    }
    
    @ManyToMany
    @JoinTable(name = "issue_tag", 
            joinColumns = { @JoinColumn(name = "issue_id", referencedColumnName="id") }, 
            inverseJoinColumns = { @JoinColumn(name = "tag_id", referencedColumnName = "id") })
    public List<Tag> getTags() { 
    	// A missing list is replaced by a new empty one that is not stored on the issue, so adding
    	// to it changes nothing persisted; setTags must be used instead.
    	if(tags == null){
    		return new ArrayList<Tag>();
    	}
        return tags;
    }

    @OneToMany(mappedBy = "owner", cascade = CascadeType.REMOVE)
    public List<TimeLog> getTimelogs() {
        return timelogs;
    }

    @Column(nullable = false)
    public String getTitle() {
        return title;
    }

    @ManyToOne
    @JoinColumn(name = "issuetype_id")
    public IssueType getType() {
        return type;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }
    
    @ManyToMany
    @JoinTable(name = "issue_watchers", 
            joinColumns = { @JoinColumn(name = "issue_id", referencedColumnName="id") }, 
            inverseJoinColumns = { @JoinColumn(name = "watcher_id", referencedColumnName = "id") })
    public List<User> getWatchers() {
    	// Same null handling as getTags: the empty list returned here is detached from the field.
    	if(watchers == null){
    		return new ArrayList<User>();
    	}
        return watchers;
    }

    @Override
    public int hashCode() {
        // Constant so that issues equal by content always share a hash code, even after their
        // fields change while held in a hash-based collection. All issues fall into one bucket.
        return 0;
    }
  
    public boolean isClosed() {
        return closed;
    }

    public void setAffected(Version affected) {
        this.affected = affected;
    }

    public void setAssignedTo(User assignedTo) {
        this.assignedTo = assignedTo;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setClosedOn(Date closedOn) {
        this.closedOn = closedOn;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueOn(Date dueOn) {
        this.dueOn = dueOn;
    }

    public void setEstimatedTime(Long estimatedTime) {
        this.estimatedTime = estimatedTime;
    }
    
    public void setFixfor(Version fixfor) {
        this.fixfor = fixfor;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setReopenedOn(Date reopenedOn) {
        this.reopenedOn = reopenedOn;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public void setResolvedOn(Date resolvedOn) {
        this.resolvedOn = resolvedOn;
    }

    public void setSubProject(SubProject subproject) {
        this.subproject = subproject;
    }

    public void setTags(List<Tag> tags) {
    	// Copies the tags into a HashSet to drop duplicates, as judged by Tag's equals and
    	// hashCode, then refills the caller's own list, which is kept as the field. For example,
    	// [a, b, a] becomes two entries. The copy must be taken before clear, or the tags would be
    	// lost. The resulting order follows the set's iteration, and a null argument throws
    	// NullPointerException.
    	HashSet<Tag> h = new HashSet<Tag>(tags);
     	tags.clear();
     	tags.addAll(h);
         this.tags = tags;
    }

    public void setTimelogs(List<TimeLog> timelogs) {
        this.timelogs = timelogs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(IssueType type) {
        this.type = type;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setWatchers(List<User> watchers) {
        this.watchers = watchers;
    }

    @Override
    public String toString() {
        // Returns the title alone, which is null until a title has been set.
        return getTitle();
    }

	/**
	 * Mapped as a many-to-one with the default join column. Unlike createdBy and assignedTo, its
	 * field is not omitted from XStream output.
	 */
	@ManyToOne
	public User getResolvedBy() {
		return resolvedBy;
	}

	public void setResolvedBy(User resolvedBy) {
		this.resolvedBy = resolvedBy;
	}
}
