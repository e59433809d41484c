/*
 * Coordinates issue-tracker work over issues, comments, attachments, tags, time logs, saved
 * filters and change logs, delegating all storage to the fourteen manager fields. Lookups that
 * take a string id parse it with Long.valueOf or Long.parseLong, and most of them ask the manager
 * whether the id exists before fetching, returning null when it does not. logChanges compares a
 * stored issue with its edited form and saves the differences as one audit entry.
 * getPermissionedProjects decides which projects a user may see, and getPermissionedIssues,
 * getOverdueIssues and the user-aware search filter their issues through it. The managers must be
 * set through the setters before use, since nothing else assigns them.
 */
package com.wellavel.fixx.service.impl;

import com.wellavel.fixx.managers.AttachmentManager;
import com.wellavel.fixx.managers.ChangeLogManager;
import com.wellavel.fixx.managers.CommentManager;
import com.wellavel.fixx.managers.IssueFilterManager;
import com.wellavel.fixx.managers.IssueManager;
import com.wellavel.fixx.managers.IssueTypeManager;
import com.wellavel.fixx.managers.PriorityManager;
import com.wellavel.fixx.managers.ProjectManager;
import com.wellavel.fixx.managers.ResolutionManager;
import com.wellavel.fixx.managers.SubProjectManager;
import com.wellavel.fixx.managers.TagManager;
import com.wellavel.fixx.managers.TimeLogManager;
import com.wellavel.fixx.managers.UserManager;
import com.wellavel.fixx.managers.VersionManager;
import com.wellavel.fixx.model.Attachment;
import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Comment;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.TagCloudEntry;
import com.wellavel.fixx.model.TimeLog;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.Version;
import com.wellavel.fixx.model.enums.AuditableEvent;
import com.wellavel.fixx.model.enums.AuditableObject;
import com.wellavel.fixx.service.IssueService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.syvetra.util.StringUtil;
import org.syvetra.webapp.action.BaseAction;
import org.springframework.dao.DataIntegrityViolationException;

/**
 * Keeps no state of its own beyond the manager references, so every result comes from what those
 * managers load, save or report.
 */
public class IssueServiceImpl implements IssueService {

	//Managers
	private AttachmentManager attachmentManager;
	/**
	 * Each manager below stays null until its setter runs; a method that uses an unset manager
	 * throws NullPointerException.
	 */
	private ChangeLogManager changeLogManager;
	private CommentManager commentManager;
	private IssueFilterManager issueFilterManager;
	private IssueManager issueManager;
	private IssueTypeManager issueTypeManager;
	private PriorityManager priorityManager;
	private ProjectManager projectManager;
	private ResolutionManager resolutionManager;
	private SubProjectManager subProjectManager;
	private TagManager tagManager;
	private TimeLogManager timeLogManager;
	private UserManager userManager;
	private VersionManager versionManager;
	
	

       /**
        * Links the attachment to the issue before saving so the stored record carries the issue
        * reference, then returns the instance the manager hands back rather than the argument.
        */
       public Attachment addAttachmentToIssue(Issue model, Attachment attachment) {
            
            attachment.setIssue(model);
       		     		
          	attachment = attachmentManager.save(attachment);
                 
            return attachment;
    	 			
	}
	
	
	
	
	
	
		
	/**
	 * Builds an audit entry of type ISSUE keyed by the issue's id and stamped with the current
	 * time; a null comment throws at the length check.
	 */
	public ChangeLog addChangeLogToIssue(String comment, AuditableEvent event, Issue model, User user) {		
     	ChangeLog changeLog = new ChangeLog();		
        changeLog.setCreated(new Date());
        // Comments longer than 250 characters keep their first 250 and get four dots appended, so
        // a 300-character comment is stored as 254 characters; exactly 250 passes unchanged.
        if(comment.length() > 250)
        	changeLog.setComment( comment.substring(0, 250).concat("....") );
        else
        	changeLog.setComment(comment);
        changeLog.setObject_reference(model.getId());
        changeLog.setObject_type(AuditableObject.ISSUE);
        changeLog.setUser(user);
        changeLog.setEvent(event);
        // The user's full name is stored as plain text next to the user reference, keeping the
        // name as it was when the entry was written.
        changeLog.setStaticUserName(user.getFullName());
        
        changeLog = changeLogManager.save(changeLog);
	    	
        return changeLog; 
		
	}
	
	
	
	
	

	
	/**
	 * Overwrites the comment's issue and author with the arguments before saving, whatever the
	 * form supplied for them.
	 */
	public Comment addCommentToIssue(Issue model, Comment comment, User user){
            
		//update all the required info.                 
		comment.setIssue(model);
		comment.setUser(user);
		
    	comment = commentManager.save(comment);
                 
        return comment;
    }
                        
	
	
	
	

	
	/**
	 * Saves only when isEmpty() is false, recording the user as creator; an empty filter is
	 * returned unsaved and with no creator set.
	 */
	public IssueFilter addIssueFilter(IssueFilter issueFilter, User user) { 
			
		if(!issueFilter.isEmpty()) {
			issueFilter.setCreatedBy(user);
			issueFilter = issueFilterManager.save(issueFilter);
		}
		return issueFilter;
	}

	

	
	

	
	/**
	 * Splits the text on commas, lowercases and trims each piece, and tries to save it as a new
	 * tag; a DataIntegrityViolationException is taken to mean the label is already stored, so that
	 * stored tag is fetched by label instead. For example ' Bug,UI ' yields the labels 'bug' and
	 * 'ui'. Interior empty pieces such as the middle of 'a,,b' are not skipped and are passed on
	 * as empty labels.
	 */
	public Issue addTags(Issue model, String frmTags) {
		String[] tags = frmTags.split(",");
		
		List<Tag> newTags = new ArrayList<Tag>();  

    	for (int i = 0; i < tags.length; i++) {
    		Tag tmpTag = new Tag();
    		tmpTag.setLabel(tags[i].toLowerCase().trim());
    		try {
    			Tag returnedTag = tagManager.save(tmpTag);
    			newTags.add(returnedTag);
    		} catch (DataIntegrityViolationException e) {
    			// tag already exists, use the stored one
    			Tag returnedTag = tagManager.getByTagLabel(tmpTag.getLabel());
    			newTags.add(returnedTag);
    		}		
		}
		// The issue is saved once after every label is resolved; an exception other than the
		// integrity one escapes before this point, leaving the issue's tags untouched though
		// earlier tags may already be stored.
		model.getTags().addAll(newTags);
		model = issueManager.save(model);
		
		return model;
	}
	

	
	
	
	/**
	 * Reloads the creator through userManager from the id on the incoming time log, so the log
	 * must arrive with a createdBy whose id is set; the loaded user's full name is then copied
	 * into createdByUser.
	 */
	public TimeLog addTimeLogToIssue(TimeLog timeLog, Issue owner){
		timeLog.setCreatedBy( userManager.getUser( timeLog.getCreatedBy().getId().toString()) );
		timeLog.setCreatedByUser( timeLog.getCreatedBy().getFullName() );
		timeLog.setOwner(owner);
		
		return timeLogManager.save(timeLog);
	}
	

	
	
	
	/**
	 * Changes the passed-in issue in place and only persists the new watcher through the save that
	 * follows.
	 */
	public void addWatchedIssue(Issue model, User user) {
        model.getWatchers().add(user);		
		issueManager.save(model);
	}
	

	
	

	
	public boolean canEditIssue(Issue model, User u) {
		return false;
	}
	
	
	
	/**
	 * Removes the issue by id only, exactly as removeIssue does.
	 */
	public void deleteIssue(Issue model) {
        issueManager.remove(model.getId());
	}
	

	
	public List<Issue> findByIssueFilter(IssueFilter issueFilter) {
		return issueManager.findByIssueFilter(issueFilter);
	}


	
	
		
	
	
	
	/**
	 * Matches entries on object type ISSUE and this issue's id, the same key that
	 * addChangeLogToIssue and logChanges write.
	 */
	public List<ChangeLog> getAllChangeLogs(Issue model) {
		return changeLogManager.getLogsForSpecificObject(AuditableObject.ISSUE, model.getId());
	}
	

	/**
	 * Call to get a list of filters created by the current user.
	 * @param  User
	 * @return java.util.List
	 */
	public List<IssueFilter> getAllIssueFiltersByUser(User user) {
		return issueFilterManager.getAllByUser(user);
	}
	
		
	public List<Issue> getAllIssues() {
		return issueManager.getAll();
	}


	
	public List<IssueType> getAllIssueTypes(Project p) {
		return issueTypeManager.getList(p);
	}


	
	public List<Priority> getAllPriorities() {
		return priorityManager.getPriorityList();
	}


	
	
	public List<Project> getAllProjects() {
		return projectManager.getProjects();
	}

	
	
	public List<Resolution> getAllResolutions(Project p) {
		return resolutionManager.getResolutionList(p); 
	}


	
	
	public List<TimeLog> getAllTimeLogs(Issue model) {
		return timeLogManager.getTimeLogsByIssue(model);
	}

	

	/**
	 * Call to get a list of users.
	 * @return java.util.List
	 */
	public List<User> getAllUsers() {
		return userManager.getUsers(new User());		
	}
	

	
	/**
	 * The id text must be numeric or new Long throws NumberFormatException; unlike the other
	 * lookups, no existence check precedes the get.
	 */
	public Issue getById(String id) {
		return issueManager.get(new Long(id));
	}

	/**
	 * Parses the id, asks whether it exists and returns null for an unknown one; the other ...ById
	 * lookups below follow the same exists-then-get pattern.
	 */
	public Comment getCommentById(String parameter) {
       	if( commentManager.exists(Long.valueOf(parameter)) ) {
       		return commentManager.get(Long.valueOf(parameter));
    	}
		return null;
	}


	/**
	 * Returns the first Project in the project list.
	 * @return
	 */
	public Project getFirstProject() {
		// An empty project list gives null; otherwise the order returned by getProjects decides
		// which project counts as first.
		List<Project> projects = projectManager.getProjects();
		if (projects.size() > 0 ) {
			 return projects.get(0);
		}
		return null;
	}
	
	
	/**
	 * Returns the Comments related to the Issue passed in.
	 * @param model
	 * @return
	 */	
	public List<Comment> getIssuesComments(Issue model) {
		// Delegates with reverseOrder set to true, so this one-argument form always returns the
		// reversed list.
		return getIssuesComments(model, true);			
	}

	
	/**
	 * Returns the Comments related to the Issue passed in. set order to true, to reverse the order... newest at top.
	 * @param model
	 * @return
	 */	
	public List<Comment> getIssuesComments(Issue model, boolean reverseOrder) {
		//refresh the model for the comment list.
		model = issueManager.get(model.getId());
		//need to reverse the order
		if(reverseOrder){
			// Copies the reloaded issue's comments into a new list before reversing it, so the
			// reversal touches only this copy and never the issue's own collection.
			List<Comment> reverseList = new ArrayList<Comment>();
			Iterator it = model.getComments().listIterator();
			while (it.hasNext()) {
			   Comment item = (Comment) it.next();
			   reverseList.add( item );
			}		
			Collections.reverse(reverseList);
			return reverseList;
		} else {
			// Here the list comes straight from the reloaded issue, with no copy made in this
			// method.
			return model.getComments();
		}
	}

	
	/**
	 * Matches the label as given; addTags(String) stores labels lowercased and trimmed, so a tag
	 * added that way is found by its lowercase form.
	 */
	public List<Issue> getIssuesForTag(String tag) {
		return tagManager.getByTagLabel(tag).getIssues();				
	}	
	

	
	/**
	 * Returns the assignee's issues with no permission filtering, unlike getOverdueIssues and the
	 * user-aware search.
	 */
	public List<Issue> getIssuesForUser(User user) {
		return issueManager.findByAssignedTo(user);
	}
	
	
	public IssueType getIssueTypeById(String parameter) {
		if( issueTypeManager.exists( Long.valueOf(parameter) )) {
			return issueTypeManager.get( Long.valueOf(parameter) );
       	}
		return null;
	}



	
	/**
	 * Returns the Priority of lowest number.
	 * @return
	 */	
	public Priority getLowestPriority() {
		return priorityManager.getLowestPriority();
	}


	
	
    public int getPageResultsCount(IssueFilter issueFilter) {
		return issueManager.getResultsCount(issueFilter);
	}
	

	
	
	public Priority getPriorityById(String id) {
		if( priorityManager.exists( Long.valueOf( id ))) {
			return priorityManager.get( Long.valueOf( id ));
		}
		return null;
	}


	
	public Project getProjectById(String id) {
		if( projectManager.exists( Long.valueOf(id) )) {
			return projectManager.get( Long.valueOf(id) );
    	}
		return null;
	}


	
	/**
	 * Takes the id as a Long already, so no parsing happens here, unlike the string-based lookups.
	 */
	public Resolution getResolution(Long resId) {
		if( resolutionManager.exists( resId )) {
			return resolutionManager.get( resId );
    	}
		return null;
	}


	
	
	
	public SubProject getSubProjectById(String id) {

		if( subProjectManager.exists( Long.valueOf(id) ) ) {
			return subProjectManager.get( Long.valueOf(id) );
       	}
		return null;
	}
	
	
	
	
	/**
	 * A null project yields null rather than an empty list, so callers must check the result.
	 */
	public List<SubProject> getSubProjectsByProject(Project p) {

		if( p != null ) {
			return  subProjectManager.getSubProjectsByProjectID(p.getId());
		}
		return null;
	}

	
	
	public Tag getTagById(String id) {
		if( tagManager.exists( Long.valueOf(id) )) {
			return tagManager.get( Long.valueOf(id) );
       	}
		return null;

	}	

	
	
	public List<TagCloudEntry> getTagCloud() {	
		return tagManager.getTagCloud();
	
	}

	
	

	
	/**
	 * Checks existence with the parsed number but fetches with the original text, since getUser
	 * takes the id as a string.
	 */
	public User getUserById(String id) {
		if( userManager.exists( Long.valueOf(id) )) {
			return userManager.getUser( id );
	     }
		return null;

	}


	
	public List<Version> getVersionsByProjectID(Long projectId) {
		return versionManager.getVersionsByProjectID(projectId);
	}
	

	
	/**
	 * Accepts only text that parses as a positive long naming a stored issue: '42' is checked
	 * against the store, while '0', '-3', 'abc' and null return false with no lookup.
	 */
	public boolean isValidIssue(String query) {
		try{
			Long possibleId = Long.parseLong(query);
			
			if( possibleId <= 0 ){
				return false;
			}
			return issueManager.exists(possibleId);
		}catch(NumberFormatException n){
			return false;
		}
	}
	

	
	/**
	 * Compares the issue as stored with its edited form field by field, adding one message per
	 * changed field built from the 'text.changelog.modified' resource with the field label, old
	 * value and new value as arguments. All messages are joined into a single ISSUE_MODIFIED entry
	 * attributed to the action's current user, and the message list is also returned to the
	 * caller.
	 */
	public List<String> logChanges(Issue oldIssue, Issue newIssue, BaseAction baseAction) {		
		
		List<String> changes = new ArrayList<String>();
		ChangeLog master = new ChangeLog();
		master.setCreated( new Date() );
		master.setObject_reference(oldIssue.getId());
		master.setObject_type(AuditableObject.ISSUE);
		master.setUser(baseAction.getCurrentUser());
		master.setStaticUserName(baseAction.getCurrentUser().getFullName());
		master.setEvent(AuditableEvent.ISSUE_MODIFIED);
			
		/////////////////////////////
		Priority oldPriority = priorityManager.get( oldIssue.getPriority().getId() );
		// Both issues must carry a priority, type, sub-project and assignee, since each is
		// dereferenced without a null check; every one is reloaded by id so only ids need be
		// bound, and equality of the loaded objects decides whether a message is added.
		Priority newPriority = priorityManager.get( newIssue.getPriority().getId() );
		
		if(!oldPriority.equals(newPriority)){//id is different
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.priority"));
			args.add(oldPriority.getName());
			args.add(newPriority.getName());
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		}
		
		/////////////////////////////
		IssueType oldIssueType = issueTypeManager.get(oldIssue.getType().getId());
		IssueType newIssueType = issueTypeManager.get(newIssue.getType().getId());
		
		
		if(!oldIssueType.equals(newIssueType)){//id is different
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.issueType"));
			args.add(oldIssueType.getName());
			args.add(newIssueType.getName());
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		}
		
		
		//*******************************
        // SUB_PROJECT
        //*******************************
		
		SubProject oldSubProject = subProjectManager.get(oldIssue.getSubProject().getId());
		SubProject newSubProject = subProjectManager.get(newIssue.getSubProject().getId());
		
		if(!oldSubProject.equals(newSubProject)){//id is different
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.subProject"));
			args.add(oldSubProject.getName());
			args.add(newSubProject.getName());
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		}
		
		
		//*******************************
		//	ASSIGNED TO 
		//*******************************				
		
		User oldAssignedTo = userManager.getUser(oldIssue.getAssignedTo().getId().toString()); 
		// Assignees are reloaded through getUser with the id as text; the message shows their full
		// names rather than ids.
		User newAssignedTo = userManager.getUser(newIssue.getAssignedTo().getId().toString());  
		
		if(!oldAssignedTo.equals(newAssignedTo)){//id is different
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.assignedto"));
			args.add(oldAssignedTo.getFullName());
			args.add(newAssignedTo.getFullName());
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		}

		
		
		//*******************************
		//	TITLE 
		//*******************************	
		
		if(!oldIssue.getTitle().equals(newIssue.getTitle())) {
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.title"));
			args.add(oldIssue.getTitle());
			args.add(newIssue.getTitle());
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		}
		
		
		//*******************************
		//	DUE ON
		//*******************************	
		SimpleDateFormat spFormat = new SimpleDateFormat( baseAction.getText("i18n.date.key") );

        // Due dates are compared as text in the localized pattern from 'i18n.date.key', so two
        // times on the same day under a date-only pattern count as unchanged. A due date that is
        // newly set or cleared, with the other side null, is not recorded.
        if(oldIssue.getDueOn() != null && newIssue.getDueOn() != null && !spFormat.format(oldIssue.getDueOn()).equals( spFormat.format(newIssue.getDueOn())) ) {
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.dueOn"));
			args.add(spFormat.format(oldIssue.getDueOn()));
			args.add(spFormat.format(newIssue.getDueOn()));
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		}
		
		
		//*******************************
		//	ESTIMATED TIME
		//*******************************	
		
		if(!oldIssue.getEstimatedTime().equals(newIssue.getEstimatedTime())){
			// Reached only when the estimates differ by equals, which needs a non-null old
			// estimate.
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.estimated"));
			args.add(oldIssue.getEstimatedTime().toString());
			args.add(newIssue.getEstimatedTime().toString());
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		}

			
		//*******************************
		//	AFFECTED VERSION
		//*******************************		
		
		Version oldAffected = oldIssue.getAffected() == null ? null : versionManager.get(oldIssue.getAffected().getId());
		// A missing version stays null instead of being loaded. The branches below record a
		// changed version, a newly set one with the old side shown as the 'text.undecided' text,
		// and a cleared one with the new side shown that way; two nulls record nothing.
		Version newAffected = newIssue.getAffected() == null ? null : versionManager.get(newIssue.getAffected().getId());
		
		if(oldAffected != null && newAffected != null && !oldAffected.equals(newAffected)){//id is different
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.affectedVersion"));
			args.add(oldAffected.getName());
			args.add(newAffected.getName());
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		} else if(oldAffected == null && newAffected != null ) {
			
			List<String> args = new ArrayList<String>();
			args.add( baseAction.getText("label.issue.affectedVersion") );
			args.add( baseAction.getText("text.undecided") );

			args.add(newAffected.getName());
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		} else if( oldAffected != null && newAffected == null ) {
			List<String> args = new ArrayList<String>();
			args.add( baseAction.getText("label.issue.affectedVersion") );
			args.add(oldAffected.getName());
			args.add( baseAction.getText("text.undecided") );
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		}

		
		
		//*******************************
		//	FIXFOR VERSION
		//*******************************		
		
		Version oldFixfor = oldIssue.getFixfor() == null ? null : versionManager.get( oldIssue.getFixfor().getId() );
		// Same three-way handling as the affected version, applied to the fix-for version.
		Version newFixfor = newIssue.getFixfor() == null ? null : versionManager.get(newIssue.getFixfor().getId());
		
		if(oldFixfor != null && newFixfor != null && !oldFixfor.equals(newFixfor)){//id is different
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.fixforVersion"));
			args.add(oldFixfor.getName());
			args.add(newFixfor.getName());
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		} else if(oldFixfor == null && newFixfor != null  ) {
			
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.fixforVersion"));
			args.add( baseAction.getText("text.undecided") );
			args.add(newFixfor.getName());
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		}  else if( oldFixfor != null && newFixfor == null ){
			List<String> args = new ArrayList<String>();
			args.add(baseAction.getText("label.issue.fixforVersion"));
			args.add(oldFixfor.getName());
			args.add( baseAction.getText("text.undecided") );
			changes.add(baseAction.getText("text.changelog.modified", new ArrayList<Object>(args)) );
		}
		
		
		// The messages are joined with newlines into one comment; unlike addChangeLogToIssue, this
		// text is not cut at 250 characters.
		master.setComment(StringUtil.join(changes, "\n"));					
		// The entry is saved whether or not any field changed.
		changeLogManager.save( master );
		
		return changes;
	}
	
	
	

	/**
	 * Call to remove an existing issue's changelog in the database.
	 * 
	 * @param model The issue to delete changelogs for.
	 */
	public void removeChangeLogsForIssue(Issue model) {
		changeLogManager.removeAllForIssue(model);
	}


	
	/**
	 * Ids of zero or less and unknown ids are ignored silently; non-numeric text throws
	 * NumberFormatException from Long.valueOf.
	 */
	public void removeComment(String parameter) {
       	if( Long.valueOf(parameter) > 0 ) {
            if( commentManager.exists( Long.valueOf(parameter) )) {
    			commentManager.remove( Long.valueOf(parameter) );
	    	}
       	} 		
	}	

	

	
	/**
	 * Call to remove an existing issue in the database.
	 * 
	 * @param model The issue to delete.
	 */
	public void removeIssue(Issue model) {
		issueManager.remove(model.getId());
	}
	
	

    /**
     * Removal relies on the watchers collection matching the user by equals, then persists through
     * the save.
     */
    public void removeWatchedIssue(Issue model, User u) {
        model.getWatchers().remove(u);		
		issueManager.save(model);
	}


    /**
	 * Send an update to the database of the existing issue.
	 * 
	 * @param model Input of the details of the issue to be saved.
	 * 
	 */
	public Issue saveIssue(Issue model) {		
		return issueManager.save(model); 
	}
	
	
	
		
	/**
	 * Swaps each non-null reference argument for the stored entity loaded by its id, except
	 * assignedTo, which is set as given; a null argument leaves the issue's current value alone,
	 * and a version id of -1 clears that field. A null issue id marks a new issue, which also gets
	 * its creator, closed set to false and the current date before the one-argument saveIssue
	 * stores it. Any exception is printed and rethrown unchanged.
	 */
	public Issue saveIssue(Issue model, SubProject subProject, IssueType issueType, Priority priority, Version affectedVersion, Version fixForVersion, User assignedTo, User createdBy) {
		
		try {
			// The form binds references that hold only an id: store the loaded ones.
			boolean isNew = (model.getId() == null);		
            
			if( priority != null ) {
	        	model.setPriority( priorityManager.get(priority.getId()) );
	        }
			
			if( assignedTo != null ) {
	        	model.setAssignedTo( assignedTo );
	        }
			
			if( subProject != null ) {
	        	model.setSubProject( subProjectManager.get(subProject.getId()) );
	        }
	        
	        if( issueType != null ) {
	        	model.setType( issueTypeManager.get(issueType.getId()) );
	        }
	        
            // an id of -1 clears the version
            if( affectedVersion != null ) {
            	if(affectedVersion.getId() == -1) {
            		model.setAffected( null );
            	}else{
            		model.setAffected( versionManager.get(affectedVersion.getId()) );
            	}
	        }
	        
            if( fixForVersion != null ) {
            	if(fixForVersion.getId() == -1) {
            		model.setFixfor( null );
            	}else{
            		model.setFixfor( versionManager.get(fixForVersion.getId()) );
            	}
	        }
            
	        // Creation fields are set only here, so saving an existing issue through this method
	        // leaves its creator and creation date as they were.
	        if( isNew ) {
	        	model.setCreatedBy(createdBy);
	        	model.setClosed(false);
	        	model.setCreatedOn(new Date());
	        }
			
			model = saveIssue(model);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return model;
	}

	
	
	/**   
	 *
	 * Used for searching issues.
	 * @param query, pageSize, currentPage
	 * @return List<Issue>
	 *
	 */
	
	public List<Issue> search(String query, int pageSize, int currentPage) {
		return issueManager.search(query, pageSize, currentPage);
	}


	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}


	public void setChangeLogManager(ChangeLogManager changeLogManager) {
		this.changeLogManager = changeLogManager;
	}
	
		
	public void setCommentManager(CommentManager commentManager) {
		this.commentManager = commentManager;
	}


	public void setIssueFilterManager(IssueFilterManager issueFilterManager) {
		this.issueFilterManager = issueFilterManager;
	}
	

	public void setIssueManager(IssueManager issueManager) {
		this.issueManager = issueManager;
	}

	
	public void setIssueTypeManager(IssueTypeManager issueTypeManager) {
		this.issueTypeManager = issueTypeManager;
	}

	
	
	public void setPriorityManager(PriorityManager priorityManager) {
		this.priorityManager = priorityManager;
	}

	
	
	public void setProjectManager(ProjectManager projectManager) {
		this.projectManager = projectManager;
	}


	public void setResolutionManager(ResolutionManager resolutionManager) {
		this.resolutionManager = resolutionManager;
	}
	

	
	public void setSubProjectManager(SubProjectManager subProjectManager) {
		this.subProjectManager = subProjectManager;
	}



	public void setTagManager(TagManager tagManager) {
		this.tagManager = tagManager;
	}


	
    
	public void setTimeLogManager(TimeLogManager timeLogManager) {
		this.timeLogManager = timeLogManager;
	}



	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}


	public void setVersionManager(VersionManager versionManager) {
		this.versionManager = versionManager;
	}


	
	/**
	 * Loads the stored comment and copies only the text across, so any other field on the form's
	 * comment is ignored; null or empty text saves nothing and returns null.
	 */
	public Comment updateComment(Comment frmComment) {
        if( frmComment.getText() != null && frmComment.getText().length() > 0) {
    		Comment tmpComment = commentManager.get(frmComment.getId());
    		tmpComment.setText(frmComment.getText());

        	return commentManager.save(tmpComment);
	    }
		return null;
	}
	


	
		
	/**
	 * Resolves the tag only for a positive id that exists; otherwise the issue is returned
	 * unchanged and unsaved.
	 */
	public Issue removeTag(String id, Issue model) {
		Tag tmpTag = null;
       	if( Long.valueOf(id) > 0 ) {
            if( tagManager.exists( Long.valueOf(id) )) {
            	tmpTag = tagManager.get( Long.valueOf(id) );
	    	}
       	}
		if( tmpTag != null ) {
			model.getTags().remove(tmpTag);
			model = issueManager.save(model); 
			
			// drop the tag once no issue uses it
        	if( tmpTag.getIssues().isEmpty() ) {
        		tagManager.remove(tmpTag.getId());
        	}
			
		}
		return model;

	}

	
	

	/**
	 * Get a list of issues relevant to the client currently logged in.
	 * 
	 * @return list of issues
	 * 
	 */
	@SuppressWarnings("unchecked")
	public List<Issue> getAllClientIssues(User currentUser) {
		return issueManager.getAllClientIssues(currentUser);
	}




	public Version getVersionById(String id) {

		if( versionManager.exists( Long.valueOf(id) ) ) {
			return versionManager.get( Long.valueOf(id) );
       	}
		return null;
	}



	/**
	 * Remove an existing issuefilter in the database, when the user saved it.
	 * 
	 * @param user Input the currently logged in user.
	 */
	public void removeFilter(IssueFilter issueFilter, User currentUser) {
		// Removes the filter only when its creator equals the given user, otherwise doing nothing;
		// the filter must have a creator, which addIssueFilter sets on every filter it saves.
		if (issueFilter.getCreatedBy().equals(currentUser)) issueFilterManager.remove(issueFilter.getId());
	}


	
	
	public IssueFilter getIssueFilterById(String id) {
		// No existence check: the text must parse with Long.parseLong, and the result is whatever
		// issueFilterManager.get returns for that id.
		return issueFilterManager.get(Long.parseLong(id));
	}
	

	
	/**
	 * Same save-or-fetch-by-label handling as the comma-separated overload, but the labels are
	 * used exactly as given, without lowercasing or trimming.
	 */
	public Issue addTags(Issue i, List<Tag> tags) {

		List<Tag> newTags = new ArrayList<Tag>();
		for (Tag tmpTag : tags) {
			try {
				Tag returnedTag = tagManager.save(tmpTag);
				newTags.add(returnedTag);
			} catch (DataIntegrityViolationException e) {
				Tag returnedTag = tagManager.getByTagLabel(tmpTag.getLabel());
				newTags.add(returnedTag);
			}
		}
		i.getTags().addAll(newTags);
		i = issueManager.save(i);
		return i;
    }


	
	
	/**
	 * Gets a list of changelogs for the issue, excluding time log entries.
	 * 
	 * @param model The issue.
	 * @return java.util.List
	 * 
	 */
	public List<ChangeLog> getChangeLogsWithoutTime(Issue model) {
		return changeLogManager.getLogsForSpecificObjectExcludingTime(AuditableObject.ISSUE, model.getId());
	}
	
	

	
	/**
	 * Deletes the time log only when it exists and the permission test below passes, otherwise
	 * keeping it silently; either way the issue is reloaded by id so the caller receives its
	 * stored state rather than the passed-in object.
	 */
	public Issue removeTime(String id, Issue model, User currentUser) {
		TimeLog tmpTimeLog = null;
       	if( Long.valueOf(id) > 0 ) {
            if( timeLogManager.exists( Long.valueOf(id) )) {
            	tmpTimeLog = timeLogManager.get( Long.valueOf(id) );
	    	}
       	}
		// only the creator, the project owner or an administrator may remove time
		if ( tmpTimeLog != null && (tmpTimeLog.getCreatedBy().equals(currentUser) 
				|| ( model.getSubProject().getProject().getOwner().equals(currentUser)) 
					||  currentUser.isAdministrator()) ) {
			timeLogManager.remove(tmpTimeLog.getId());
		}
		
		return issueManager.get(model.getId());
	}



	/**
	 * Moves the issue only to an existing sub-project with a positive id whose project is not
	 * archived; in every other case the issue comes back unchanged and unsaved.
	 */
	public Issue moveIssue(Issue model, String subProjectId) {
		SubProject subProject = null;
       	if( Long.valueOf(subProjectId) > 0 ) {

       		if( subProjectManager.exists(Long.valueOf(subProjectId) ) ) {
            	subProject = subProjectManager.get(Long.valueOf(subProjectId) );
	    	}
           	
			if ( subProject != null && !subProject.getProject().isArchived() ) {
				model.setSubProject(subProject);
				model = issueManager.save(model);
			}   
		}
		return model;
	}



	public List<Version> getVersionsByProjectID(Long projectId,
			boolean released) {
		return versionManager.getVersionsByProjectID(projectId, released);		
	}



	/**
	 * The manager's list passes through getPermissionedIssues, so fewer than limit issues may
	 * return when some belong to projects the user cannot see.
	 */
	public List<Issue> getOverdueIssues(User currentUser, int limit) {
		List<Issue> tmpIssues = issueManager.getOverdueIssues(currentUser, limit);
		return getPermissionedIssues(currentUser, tmpIssues);
	}




	/**
	 * Get list of projects, current user has access to view. 
	 * @param currentUser is the currently logged in user.
	 * @return list of permitted projects 
	 */
	public List<Project> getPermissionedProjects(User currentUser) {
		// Handles four cases: a client gets their client project list, an administrator gets every
		// project, any other logged-in user gets unrestricted projects plus restricted ones that
		// list them as a user, and a null user gets unrestricted projects only. The client test
		// comes first, so a user who is both client and administrator gets only the client list.
		// For example, with project A open and B restricted to user u, u sees A and B while an
		// anonymous visitor sees A.
		List<Project> tmpProjects = getAllProjects();
		List<Project> projects = new ArrayList<Project>();
		if( currentUser != null ) {
			if( currentUser.isClient() ) {
				//restricted projects would be restricted already so return straight away
				return currentUser.getClientProjects();
			} else {
				if(currentUser.isAdministrator()) {
					// Admins see all projects
					return tmpProjects;
				} else {
					for (Project p : tmpProjects) {//we only want to add what the user is allowed to see
						if( p.isRestricted() ) {
							if(p.getUsers().contains(currentUser)) {
								projects.add(p);
							}
						} else {
							projects.add(p); //not restricted, add it
						}
					}
				}
			}
		} else {
			//not restricted should be fine for everyone even if not logged in
			for (Project p : tmpProjects) {//we only want to add what the user is allowed to see
				if( !p.isRestricted() ) {
					projects.add(p);
				}
			}
		}
		return projects;
	}
	
	
	/**
	 * The permission filter runs after paging, so a page may hold fewer than searchPageSize
	 * issues.
	 */
	public List<Issue> search(User currentUser, String query, int searchPageSize, int searchCurrentPage) {
	 		
		List<Issue> tmpIssues = issueManager.search(query, searchPageSize, searchCurrentPage);
		return getPermissionedIssues(currentUser, tmpIssues);
	}


	
	/**
	 * Get list of issues, current user has access to view. 
	 * @param currentUser is the currently logged in user.
	 * @param issues is a list of all issues before filtering the restricted ones
	 * @return list of permitted issues 
	 */
	public List<Issue> getPermissionedIssues(User currentUser, List<Issue> tmpIssues) {
		// Computes the permitted projects once, then keeps each issue whose sub-project's project
		// is among them, matched by contains and so by equals; every issue needs a sub-project
		// with a project, and input order is kept.
		List<Issue> issues = new ArrayList<Issue>();
		List<Project> allowedProjects = getPermissionedProjects(currentUser);
		for (Issue i : tmpIssues) {
			if(allowedProjects.contains(i.getSubProject().getProject())) {
				issues.add(i);
			}
		}
		return issues;
	}


	

}
