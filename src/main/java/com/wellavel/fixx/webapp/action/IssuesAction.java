/*
 * Serves the web actions for a single issue and for the issue list: listing and searching,
 * showing, creating, editing, resolving, closing, reopening, moving and deleting, plus comments,
 * attachments, time logs, tags and watching. setId loads the stored issue into model and keeps a
 * clone in loadedIssue, taken before form values are applied to the model; update later compares
 * that clone with the saved issue to build its change list. Most actions run
 * canPerformGenericAction, then the license check, then an archived-project check, and fall back
 * to edit() when one of them blocks. Otherwise they end with a redirect header. Loading and saving
 * go through IssueService, while the frm* fields carry the form's selections into it.
 */
package com.wellavel.fixx.webapp.action;

import com.wellavel.fixx.model.Attachment;
import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Comment;
import com.wellavel.fixx.model.FilterDriven;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.TagCloudEntry;
import com.wellavel.fixx.model.TimeLog;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.Version;
import com.wellavel.fixx.model.comparator.CommentAgeComparator;
import com.wellavel.fixx.model.enums.AuditableEvent;
import com.wellavel.fixx.model.enums.IssueFilterStatusField;
import com.wellavel.fixx.service.IssueService;
import com.wellavel.fixx.utils.Day;
import com.wellavel.fixx.utils.FileUploadUtils;
import com.wellavel.fixx.utils.ImageUtils;
import com.opensymphony.xwork2.ModelDriven;
import com.opensymphony.xwork2.Preparable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.DateValidator;
import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.interceptor.validation.SkipValidation;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.util.DateUtil;
import org.syvetra.webapp.action.BaseAction;
import org.springframework.orm.ObjectRetrievalFailureException;

/**
 * Maps result names to redirects: "success" goes back to the issue list, "editNew-error" to the
 * new-issue form, and both "edit-error" and "input" to the issue page built from ${id}, so failed
 * validation lands back on the issue.
 */
@Results({
    @Result(name = "success", type = ServletActionRedirectResult.class, value = "issues"),
    @Result(name = "editNew-error", type = ServletActionRedirectResult.class, value = "issues/new"),
    @Result(name = "edit-error", type = ServletActionRedirectResult.class, value = "issues/${id}"),
    @Result(name = "input", type = ServletActionRedirectResult.class, value = "issues/${id}")
	})
public class IssuesAction extends BaseAction implements ModelDriven<Object>, Preparable, FilterDriven {
   
	private static final long serialVersionUID = -7507868030744887664L;
	// Set through setIssueService; every lookup, save, change log and search in this action goes
	// through it.
	private IssueService issueService;	
    // Starts as an empty Issue, which setId replaces with the stored one; getModel exposes it
    // unless index has filled list.
    private Issue model = new Issue();	
    // Set only by index; once non-null, getModel returns this collection instead of the single
    // issue.
    private Collection<Issue> list;     
    // The frm* fields hold form selections as objects carrying ids; create and update hand them to
    // IssueService, and an id of -1 on priority, type or a version means that nothing was chosen.
    private Project frmProject;
    private SubProject frmSubProject;
    private User frmAssignedTo;
    private Priority frmPriority;
    private IssueType frmIssueType;
    // New comment from the form; edit resets it to an empty Comment, and addComment, close and
    // resolve attach it only when its text is non-empty, while the notifications pass it on
    // whenever it is non-null.
    private Comment frmComment;    
    // Filled by editComment only when the current user wrote the requested comment, so the edit
    // view offers only the user's own comments for editing.
    private Comment editableComment;    
    private Comment updatedComment;    
    private Resolution frmResolution;
    private TimeLog frmTimeLog;
    private Version frmFixFor;
    private Version frmFixIn;    
    // Filled by edit and editNew with the project's versions for the version choices.
    private List<Version> versionList;
    // List criteria bound from the request; index dereferences it directly, so it must be bound
    // before index runs, including when editNew falls back to index.
    private IssueFilter issueFilter;
    // frmFile, frmFileName and frmFileContentType are parallel arrays: addAttachment reads all
    // three at the same index, so the name and type arrays need at least as many entries as
    // frmFile.
    private File[] frmFile;
    private String[] frmFileName;
    private String[] frmFileContentType;
    // Checkbox flags read by create and update: notifyAssignee sends a notification to the
    // assignee, and watchIssue adds the creator as a watcher.
    private boolean notifyAssignee;
    private boolean watchIssue;
    // Copied from the filter's current page in prepare, and reset to 1 when reading that page
    // throws NumberFormatException.
    private int qSearchCurrentPage = 1;
    private List<Comment> comments;
    private List<Attachment> attachments;
    // Due date as typed text; create and update convert it only when it matches DateUtil's date
    // pattern, and edit writes the stored date back as dd/MM/yyyy.
    private String frmDueOn;
    private String frmTags;     
    private String query;
    // Names the panel the redirect should show (panelComments, panelAttachments or panelTime);
    // prepare clears it on each request, so a panel chosen earlier never leaks into the next
    // request.
    private String redirectView;
    // Clone of the issue as setId loaded it, used by update as the before-state for logChanges.
    private Issue loadedIssue;
 
    public String getRedirectView() {
		return redirectView;
	}
	public void setRedirectView(String redirectView) {
		this.redirectView = redirectView;
	}
	public String getQuery() {
		return query;
	}	
	public void setQuery(String query) {
		this.query = query;
	}
    
    // True only for a logged-in public user or client; an anonymous user gives false. Actions use
    // it to refuse state changes, and create uses it to drop priority and version choices and to
    // force the project owner as assignee.
    public boolean isNotNormalUser(){
    	return getCurrentUser() != null && (getCurrentUser().isPublicUser() || getCurrentUser().isClient());    	
    }
    
    // Administrators always pass. A non-administrator is refused on a restricted project unless
    // listed among its users, and a client is refused unless listed among its clients. For
    // example, a client on an unrestricted project who is missing from getClients() gets false.
    // The checks read the project through model.getSubProject(), so the model must have a
    // sub-project before this runs.
    public boolean canPerformGenericAction(){
    	
    	if(getCurrentUser() != null && getCurrentUser().isAdministrator()) return true;     	
    	if(model.getSubProject().getProject().isRestricted() && !model.getSubProject().getProject().getUsers().contains(getCurrentUser())) return false;
    	if(getCurrentUser() != null && getCurrentUser().isClient() && !model.getSubProject().getProject().getClients().contains(getCurrentUser())) return false;
    	return true;
    } 

    // Streams every attachment of the issue to the client as one zip, read from the attachments
    // directory by attachment id. It returns 200 after writing, 500 on an IO error, "destroy"
    // headers when the issue has no attachments and "notfound" headers when there is no issue id.
    // An invalid license shows the edit view instead.
    public HttpHeaders downloadZip(){    	
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(model != null && model.getId() != null){              
    		if(!isValidLicense()){
                addAlertMessage(getText("errors.license.invalid.issueedit"));
                return edit();
            }
            HttpServletResponse response = getResponse();
            try {
                    String uploadDir = getText("path.config.attachments");                   
                    // The copy buffer only limits how much of each file is read per call; every
                    // file is copied chunk by chunk until read returns no more bytes.
                    byte[] buffer = new byte[18024];                    

                    if(model.getAttachments().size() > 0){
                        // the output stream is taken only for a zip, so the destroy view can still be shown
                        getResponse().getOutputStream();
                        // Entries go straight to the response stream as they are compressed, so no
                        // whole file or whole zip is held in memory.
                        ZipOutputStream out = new ZipOutputStream(getResponse().getOutputStream());
                        response.setContentType("application/zip");
                        response.addHeader("Content-Disposition","filename=" + "Issue_" + model.getId() + "_Attachments.zip");

                        for(Attachment attachment: model.getAttachments()){                        
                            // The level applies to the entries that follow, so setting it inside
                            // the loop still covers every entry with default compression.
                            out.setLevel(Deflater.DEFAULT_COMPRESSION);
                            // The stored file name is the attachment id, as addAttachment uploads
                            // it; attachment 42 is read from the upload directory's file named 42.
                            FileInputStream in = new FileInputStream(new File(uploadDir + System.getProperty("file.separator") +  attachment.getId().toString()));                            
                            try {
                                // Each entry is named after the attachment's original name; two
                                // attachments with the same name make putNextEntry throw a
                                // ZipException, an IOException, which ends in the 500 branch.
                                out.putNextEntry(new ZipEntry(attachment.getName()));
                                int len;
                                while ((len = in.read(buffer)) > 0)    out.write(buffer, 0, len);
                                out.closeEntry();
                            } finally {
                                // Closing in finally releases each input file even when writing
                                // its entry fails.
                                in.close();                        
                            }
                        }                
                        // Closing the zip writes its central directory; without it the client
                        // receives an archive it cannot open.
                        out.close();
                        return new DefaultHttpHeaders().withStatus(HttpServletResponse.SC_OK);
                    }                   
            } catch (IOException e) {
                // By this point part of the zip may already have reached the client; the 500
                // status only covers what is left.
                LOG.error(e.getMessage());
                return new DefaultHttpHeaders().withStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            return new DefaultHttpHeaders("destroy").disableCaching();
		}else{
    		return new DefaultHttpHeaders("notfound").disableCaching();
		}
    }
    
    // Builds the issue list. A client is limited to their client projects, or sent to the
    // dashboard when they have none. With a query, the list comes from a paged full-text search
    // unless the query is accepted as an issue reference. Without one, the list comes from the
    // filter.
    public HttpHeaders index(){
    	
    	// Setting list here makes getModel return the collection for the index view, even when it
    	// stays empty.
    	list = new ArrayList<Issue>();
    	// if client and part of a project, show only their projects    	
    	if(getCurrentUser() != null && getCurrentUser().isClient()){
    		if(getCurrentUser().getClientProjects().size() > 0) issueFilter.setProject(getCurrentUser().getClientProjects());
    		else return new DefaultHttpHeaders("dashboard-redirect").disableCaching();
    	}    	
    	if(query != null){
    		// When issueService.isValidIssue accepts the query, the "specific" result is returned
    		// and list stays empty.
    		if(issueService.isValidIssue(query)) return new DefaultHttpHeaders("specific").disableCaching(); 
    		else list = issueService.search(getCurrentUser(), query, issueFilter.getPageSize(), issueFilter.getCurrentPage());
		} else {			
			list = issueService.findByIssueFilter(issueFilter);
		}
		// Runs after the listing so its warning appears alongside the results.
		checkIssueFilterCriteria();
    	return new DefaultHttpHeaders("index").disableCaching();
    }
    
    // Warns when the filter asks for resolver or resolution dates while the status is unset, Open
    // or Closed. For example, a non-empty resolvedBy with status Open raises the alert, while the
    // same resolvedBy with any other status value does not.
    private void checkIssueFilterCriteria(){
    	if(issueFilter != null && ((issueFilter.getResolvedBy() != null && !issueFilter.getResolvedBy().isEmpty())
    			|| issueFilter.getResolvedOnLowerRange() != null ||  issueFilter.getResolvedOnUpperRange() != null)
    			&& (issueFilter.getStatus() == null || issueFilter.getStatus().equals(IssueFilterStatusField.Open)  || issueFilter.getStatus().equals(IssueFilterStatusField.Closed))){
    			addAlertMessage(getText("text.filter.status.resolutionneeded"));
    	}
    }

    // Showing and editing use the same view and the same preparation.
    public HttpHeaders show() {
        return edit();
    }

    // Prepares the edit view. An invalid license only adds an alert here rather than blocking, and
    // an anonymous user gets an alert carrying a login link. A request without an issue id returns
    // "notFound".
    public HttpHeaders edit(){    
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(!isValidLicense()) addAlertMessage(getText("errors.license.invalid.issueedit"));
    	if(getCurrentUser() == null){
    		List<String> args = new ArrayList<String>();
    		args.add(getRequest().getContextPath() + "/login");
    		// The context path plus /login is passed as the message argument, so the alert links
    		// to the login page under whatever path the application is deployed.
    		addAlertMessage(getText("text.issue.edit.anonymous", new ArrayList<Object>(args)));
    	}
    	
    	// The comment box starts empty; editComment and updateComment return through here, so
    	// their frmComment is also reset before rendering.
    	frmComment = new Comment();    	
    	
        if (model.getId() == null) {
            return new DefaultHttpHeaders("notFound").disableCaching();//error.
        } else {
        	// When a due date exists, the block further down overwrites this with the dd/MM/yyyy
        	// form, which is the form the view receives.
        	if(model.getDueOn() != null) frmDueOn = model.getDueOn().toString();
            frmProject = model.getSubProject().getProject();
            // default to the first issue type
            frmIssueType = issueService.getAllIssueTypes(frmProject).get(0);
            // The assignee choice defaults to the current user, read through the user manager.
            frmAssignedTo = getCurrentUser(getUserManager());
            // default to the first sub project
            frmSubProject = issueService.getSubProjectsByProject(frmProject).get(0);
            // The time-log form is pre-stamped with now and the current user; logTime later
            // requires createdBy to be set and replaces createdAt with the submitted date.
            frmTimeLog = new TimeLog();
            frmTimeLog.setCreatedAt(new Date());
            frmTimeLog.setCreatedBy(getCurrentUser());
            versionList = issueService.getVersionsByProjectID(frmProject.getId());
            if(model.getDueOn() != null){
            	Format formatter = new SimpleDateFormat("dd/MM/yyyy");
            	frmDueOn = formatter.format(model.getDueOn());
            }
        }
        return new DefaultHttpHeaders("edit").disableCaching();
    }

    // Prepares the new-issue form. An invalid license or an anonymous user falls back to the list.
    // The project is the requested one when its id is positive and it exists; otherwise the first
    // project is used. With no project at all, an alert explains how to create one, with a link
    // for administrators.
    public HttpHeaders editNew(){
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issuecreate"));    	
        	return index();
    	}
    	if(getCurrentUser() == null) return index();
        model = new Issue();
        if(issueService.getFirstProject() != null){
        	// An id of 0 or below picks the first project; an unknown positive id throws
        	// ObjectRetrievalFailureException, which also falls back to the first project.
        	if(frmProject != null && frmProject.getId() > 0){
        		try{
        			frmProject = issueService.getProjectById(frmProject.getId().toString());
        		}catch(ObjectRetrievalFailureException o){
        			frmProject = issueService.getFirstProject();
        		}
        	}else{
        		frmProject = issueService.getFirstProject();
        	}        
        	// Versions, issue types and sub-projects are all read for the chosen project, so they
        	// match the project the form opens with.
        	versionList = issueService.getVersionsByProjectID(frmProject.getId());
            //default to the first issue type
        	frmIssueType = issueService.getAllIssueTypes(frmProject).get(0);
            frmAssignedTo = getCurrentUser(getUserManager());            
            // Only a null list is guarded; an empty sub-project list still makes get(0) throw.
            if(issueService.getSubProjectsByProject(frmProject) != null) frmSubProject = issueService.getSubProjectsByProject(frmProject).get(0);
            // set default sub project to first in the list
            setCurrentController("newissue");
        }else{        	
        	// The current user is known to be logged in here, because anonymous requests returned
        	// at the start.
        	String message = getText("errors.noprojectsexist") + " ";
        	if(getCurrentUser().isAdministrator()){
        		List<String> args = new ArrayList<String>();
        		args.add(getRequest().getContextPath() + "/admin/projects/new?from=newissue");
        		message += getText("text.create.project.from.issue.admin", new ArrayList<Object>(args));
        	}else{
        		message += getText("text.create.project.from.issue");
        	}
			addAlertMessage(message);
			return index();
        }
    	return new DefaultHttpHeaders("editNew").disableCaching();    	
    }
            

    // Returns plain result names. The issue is deleted only when a confirm parameter is present
    // and the user is an administrator; otherwise "edit" is returned to ask for confirmation. The
    // issue is removed first and its change logs after.
    public String destroy() {
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));    	
    		return "destroy";
    	} 
    	if(getRequest().getParameter("confirm") != null && getCurrentUser().isAdministrator()){ //final confirmation     
    		issueService.removeIssue(model);
    		issueService.removeChangeLogsForIssue(model);
    		return "destroy";
    	} else {
    		return "edit"; //ask for confirmation    
    	}    	
    }

    // Framework validation is skipped, so this method cleans up the form choices itself before
    // saving the issue. It then records the creation, adds tags, attachments and the creator's
    // watch, notifies the assignee, fills defaults and redirects.
    @SkipValidation
    public HttpHeaders create() {
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issuecreate"));
    		return new DefaultHttpHeaders("destroy").disableCaching();
    	}
    	
    	User assignedTo = null;    
    	// The requested assignee is looked up only when an id was sent; an empty selection leaves
    	// it null for the fallback below.
    	if (frmAssignedTo != null && frmAssignedTo.getId() != null) {
    		assignedTo = issueService.getUserById(frmAssignedTo.getId().toString());
        }
    	// must be owner of the project to assign issue to someone else
    	if(assignedTo == null || isNotNormalUser()) assignedTo = issueService.getProjectById(frmProject.getId().toString()).getOwner();
    	    	    
    	// prevent creation if project is archived
    	if(issueService.getSubProjectById(frmSubProject.getId().toString()).getProject().isArchived()){
    		// Nothing is saved for an archived project; the list view is shown instead.
    		return index();
    	}
    	// or if the user may not work on the sub-project's project
    	model.setSubProject(issueService.getSubProjectById(frmSubProject.getId().toString()));
    	// The access check has to follow setSubProject, because canPerformGenericAction reads the
    	// project through model.getSubProject() and a fresh Issue has none.
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	// default priority if none is selected
    	if(frmPriority == null || frmPriority.getId() == null || frmPriority.getId() == -1L || isNotNormalUser()) frmPriority = issueService.getLowestPriority();
    	
    	//default issue type - the first one
    	if (frmIssueType == null || frmIssueType.getId() == null || frmIssueType.getId() == -1L) {
    		// The fallback type comes from frmProject as sent by the form, not from the
    		// sub-project's project.
    		frmIssueType = issueService.getAllIssueTypes(frmProject).get(0);            
        }
    	
    	// -1 is the "no version" choice and becomes null; public users and clients never set
    	// versions, whatever they send.
    	if((frmFixIn != null && frmFixIn.getId() == -1) || isNotNormalUser()) frmFixIn=null;
    	if((frmFixFor != null && frmFixFor.getId() == -1) || isNotNormalUser()) frmFixFor=null;    	
    	    	
    	// Text that fails the strict pattern check leaves the due date unset, and setDefaults
    	// later fills it from the fix-for release or a week ahead.
    	if(frmDueOn != null && frmDueOn.length() > 0 && DateValidator.getInstance().isValid(frmDueOn, DateUtil.getDatePattern(),true)){
    		Date dtTmp = null;
    		try {
				dtTmp = DateUtil.convertStringToDate(frmDueOn);
			} catch (ParseException e) {
				// If conversion still fails, the error is logged and dtTmp stays null, so the due
				// date is set to null.
				this.log.error(e.getMessage());
			}
    		model.setDueOn(dtTmp);
    	}
    	
    	model.setCreatedOn(new Date());
    	// Reads the estimate straight from the request parameter, not from a bound field.
    	parseEstimatedEffort();
    	
    	// saveIssue resolves the form selections and returns the persisted issue; model is
    	// replaced so the change log, tags, attachments and watch all use the saved issue and its
    	// id.
    	model = issueService.saveIssue(model,frmSubProject,frmIssueType,frmPriority,frmFixIn,frmFixFor,assignedTo,getCurrentUser());
    	issueService.addChangeLogToIssue(model.getTitle(), AuditableEvent.ISSUE_CREATED, model, getCurrentUser());
    	
    	if(frmTags != null && frmTags.length() > 0 ) model = issueService.addTags(model, frmTags);        	
    	
    	// The headers addAttachment returns are ignored; it repeats the access, license and
    	// archived checks, and when one blocks, only the files are skipped.
    	addAttachment();
    	if(watchIssue) issueService.addWatchedIssue(model, getCurrentUser());
    	// The assignee is notified only when requested, when one is set, and when the creator is
    	// neither a public user nor a client.
    	if(notifyAssignee && model.getAssignedTo() != null && !isNotNormalUser()) notifyAssignee(AuditableEvent.ISSUE_CREATED);    	
    	// Fills any missing due date, estimate, title or description and saves again, so the
    	// stored issue never keeps these empty.
    	setDefaults();
    	
        return new DefaultHttpHeaders("redirect").disableCaching();
    }
    
    // Reads estimated_time, first as a plain long and then with the locale's integer parser. For
    // example, "2.5" fails Long.valueOf, the integer parser stops at the dot and gives 2, and a
    // rounding message is saved. Text such as "abc" fails both, raises an alert and keeps the
    // previous estimate. A missing or empty parameter changes nothing.
    private void parseEstimatedEffort(){
    	// an estimate that cannot be read keeps the one the issue has
    	Long tmpEffort = model.getEstimatedTime();
    	if(getRequest().getParameter("estimated_time") != null && getRequest().getParameter("estimated_time").length() > 0 ){    				
			try {				
				tmpEffort = Long.valueOf(getRequest().getParameter("estimated_time"));									
			} catch (NumberFormatException n) {				
				log.error(n.getMessage());
    			try {    				
					tmpEffort = NumberFormat.getIntegerInstance().parse(getRequest().getParameter("estimated_time")).longValue();
					saveMessage(getText("text.issue.estimatedtime.rounded"));
					} catch (ParseException p) {
						log.error(p.getMessage());
						addAlertMessage(getText("errors.issue.estimatedtime.parse"));
						} 							
				}
			// Runs even after both parses fail, in which case it writes back the estimate the
			// issue already had.
			model.setEstimatedTime(tmpEffort);								
		}
    }
    
    // Reopening clears the closed flag, resolution, closed date and resolved date, and stamps
    // reopenedOn. Archived projects, public users and clients get the edit view instead.
    @SkipValidation
    public HttpHeaders reopen() {    	
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
        if(!isValidLicense()){
            addActionError(getText("errors.license.invalid.issueedit"));
            return edit();
        } 
        if(model.getSubProject().getProject().isArchived() || isNotNormalUser()){
            return edit();
        }
        
    	// The change log is written before the fields are cleared, while the model still holds its
    	// closed state.
    	issueService.addChangeLogToIssue("", AuditableEvent.ISSUE_REOPENED, model, getCurrentUser());
    	model.setClosed(false);
    	model.setResolution(null);
        model.setClosedOn(null);        
        model.setResolvedOn(null);
        model.setReopenedOn(new Date());

    	model = issueService.saveIssue(model);
    	return new DefaultHttpHeaders("redirect").disableCaching();
    }

    // Only an administrator or the project owner may close; anyone else is simply redirected. An
    // issue is closed only when it already has both a resolution and a resolved date, otherwise
    // the redirect leaves it unchanged.
    @SkipValidation
    public HttpHeaders close() {
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
        if(!isValidLicense()){
            addActionError(getText("errors.license.invalid.issueedit"));
            return edit();
        }  
        if(model.getSubProject().getProject().isArchived() || isNotNormalUser()){
            return edit();
        }
        if(!getCurrentUser().isAdministrator() && !getCurrentUser().equals(model.getSubProject().getProject().getOwner())) {
            return new DefaultHttpHeaders("redirect").disableCaching();
        }
        
        if(model.getResolvedOn() != null && model.getResolution() != null){
        	Date closedOn = new Date();
        	model.setClosed(true);        	
        	model.setClosedOn(closedOn);
        	model = issueService.saveIssue(model);
        	// The change log carries the closing comment's text, or an empty string when no
        	// comment was typed.
        	String comment = "";        	   
        	if(frmComment != null && frmComment.getText() != null && frmComment.getText().length() > 0){    			
        		// The comment shares the close timestamp, so it sorts with the close event.
        		frmComment.setDateAdded(closedOn);
        		issueService.addCommentToIssue(model, frmComment, getCurrentUser());
        		// The issue is saved again so that it stores the comment it now carries.
        		issueService.saveIssue(model);
        		comment = frmComment.getText();
        	}	
        	issueService.addChangeLogToIssue(comment, AuditableEvent.ISSUE_CLOSED, model, getCurrentUser());
        } 
    	return new DefaultHttpHeaders("redirect").disableCaching();
    }  
    
       
    // Sets the resolution, resolved date and resolver only when a resolution was chosen; otherwise
    // it only redirects. When the project forces time logging and chkNoTimeToLog is not "true", a
    // time entry must be logged first. Without one, nothing is saved and an error is shown.
    @SkipValidation
    public HttpHeaders resolve() {
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
        if(!isValidLicense()){
            addActionError(getText("errors.license.invalid.issueedit"));
            return edit();
        } 
        if(model.getSubProject().getProject().isArchived() || isNotNormalUser()){
            return edit();
        }
        
    	if(frmResolution != null){
    		Date resolvedOn = new Date();
    		model.setResolution(frmResolution);
    		model.setResolvedOn(resolvedOn);
    		model.setResolvedBy(getCurrentUser());
    		    		    		
    		// check if project is configured to log time when resolving an issue
    		if(model.getSubProject().getProject().isForceLogTime() && 
    		(getRequest().getParameter("chkNoTimeToLog") == null || !Boolean.parseBoolean(getRequest().getParameter("chkNoTimeToLog")))){    			
    			// logTime repeats its own checks and parses the submitted time; success shows as
    			// frmTimeLog carrying an id from addTimeLogToIssue.
    			if(frmTimeLog != null) logTime();
    			// if user included some time journal and it was logged
    			if(frmTimeLog != null && frmTimeLog.getId() != null){
	    			model = issueService.saveIssue(model);
	    	    	List<String> args = new ArrayList<String>();
	    	    	// The resolution's name is looked up by id, both for the change-log message
	    	    	// and as the change passed to the watchers.
	    	    	args.add(issueService.getResolution(frmResolution.getId()).getName());
	    			issueService.addChangeLogToIssue(getText("text.changelog.resolved", new ArrayList<Object>(args)), AuditableEvent.ISSUE_RESOLVED, model, getCurrentUser());	    			    	    	
	    			// if user has chosen to also close the issue
		        	if(getRequest().getParameter("chkCloseWhileResolve")!= null && getRequest().getParameter("chkCloseWhileResolve").equals("true")){
		        		// Closing from this path goes through close(), which still requires an
		        		// administrator or the project owner and adds the comment with the close
		        		// date.
		        		close();            		
		        	}else{
		        		//add comment if text is provided + regardless of reopen/close issue
		        		if(frmComment != null && frmComment.getText() != null && frmComment.getText().length() > 0){    			
				    		frmComment.setDateAdded(resolvedOn);
				    		issueService.addCommentToIssue(model, frmComment, getCurrentUser());
				    	}
		        	}
		        	// Watchers get the resolution name as the change, and frmComment whenever it
		        	// is non-null.
		        	notifyWatchers(args, AuditableEvent.ISSUE_RESOLVED); 
    			}else{
    				// notify user to amend issue or enter time
    				addActionError(getText("error.issue.forceLogTime.noTimeLog"));
    			}
    		}else{    			
    	    	// Without forced time logging the resolution is saved straight away; closing here
    	    	// additionally requires the current user to be an administrator.
    	    	model = issueService.saveIssue(model);
    	    	List<String> args = new ArrayList<String>();
    	    	args.add(issueService.getResolution(frmResolution.getId()).getName());
    			issueService.addChangeLogToIssue(getText("text.changelog.resolved", new ArrayList<Object>(args)), AuditableEvent.ISSUE_RESOLVED, model, getCurrentUser());
    			// if user has chosen to also close the issue    			
    			if(getCurrentUser() != null && getCurrentUser().isAdministrator() && getRequest().getParameter("chkCloseWhileResolve") != null  
    					&& getRequest().getParameter("chkCloseWhileResolve").equals("true")){
            		close();            		
            	}else{
            		//add comment if text is provided + regardless of reopen/close issue
            		if(frmComment != null && frmComment.getText() != null && frmComment.getText().length() > 0){    			
			    		frmComment.setDateAdded(resolvedOn);
			    		issueService.addCommentToIssue(model, frmComment, getCurrentUser());
			    	}
            	}    
            	notifyWatchers(args, AuditableEvent.ISSUE_RESOLVED);
    		}
		}    	
    	return new DefaultHttpHeaders("redirect").disableCaching();
    }  

    // Clears the resolution, the resolved date and the resolver after logging the event, with the
    // same refusals as reopen.
    @SkipValidation
    public HttpHeaders unresolve() {
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
        if(!isValidLicense()){
            addActionError(getText("errors.license.invalid.issueedit"));
            return edit();
        }   
        if(model.getSubProject().getProject().isArchived() || isNotNormalUser()){
            return edit();
        }
    	issueService.addChangeLogToIssue("", AuditableEvent.ISSUE_UNRESOLVED, model, getCurrentUser());    	
    	model.setResolution(null);
        model.setResolvedOn(null);
        model.setResolvedBy(null);
        model = issueService.saveIssue(model);
        
    	return new DefaultHttpHeaders("redirect").disableCaching();
    }

    // Saves a comment only when its text is non-empty, then always continues into addAttachment,
    // so one request can add a comment, files or both. The headers returned are addAttachment's.
    // update also calls this before saving the issue.
    public HttpHeaders addComment() {
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching(); 
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}  
    	if(model.getSubProject().getProject().isArchived()){
            return edit();
        }
    	
    	if(frmComment != null && frmComment.getText() != null && frmComment.getText().length() > 0 && frmComment.getText().length() != 0){    			
    		frmComment.setDateAdded(new Date());
    		// frmComment is replaced by the stored comment; its excerpt feeds the change log, and
    		// its full text goes to the watchers.
    		frmComment = issueService.addCommentToIssue(model, frmComment, getCurrentUser());
    		model = issueService.saveIssue(model);
    		issueService.addChangeLogToIssue(frmComment.getExcerpt(), AuditableEvent.COMMENT_CREATED, model, getCurrentUser());
    		// Shows the comments panel, unless addAttachment then stores files and switches to
    		// panelAttachments.
    		redirectView = "panelComments";
    		List<String> args = new ArrayList<String>();
    		args.add(frmComment.getText());
    		notifyWatchers(args, AuditableEvent.COMMENT_CREATED);
    	}
    	return addAttachment(); //Chuck any attachments onto the comment.
    }
    
    // Removes a comment only when the commentId parameter names an existing comment whose author
    // is the current user; any other request just redirects.
    public HttpHeaders removeComment(){
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching(); 
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}
    	if(model.getSubProject().getProject().isArchived()){
            return edit();
        }    	
    	// only the comment's author may remove it
    	if(getRequest().getParameter("commentId") != null && issueService.getCommentById(getRequest().getParameter("commentId")) != null
    			&& issueService.getCommentById(getRequest().getParameter("commentId")).getUser().equals(getCurrentUser()))
    		issueService.removeComment(getRequest().getParameter("commentId"));
    	return new DefaultHttpHeaders("redirect").disableCaching();
    }    
    
    // Opens the edit view with the requested comment in editableComment, but only when the current
    // user wrote it.
    public HttpHeaders editComment(){
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}
    	
    	if(model.getSubProject().getProject().isArchived()){
            return edit();
        }
    	if(getRequest().getParameter("commentId") != null ){
    		Comment tmpComment = issueService.getCommentById(getRequest().getParameter("commentId"));
    		if(tmpComment != null &&tmpComment.getUser().equals(getCurrentUser()))
    		editableComment = tmpComment;
    	}
    	return edit();    	
    }
    // The author check uses the stored comment found by the submitted id, so the submitted text
    // replaces a comment only when its stored author is the current user.
    public HttpHeaders updateComment(){
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}
    	if(model.getSubProject().getProject().isArchived()){
            return edit();
        }
    	if(frmComment != null && frmComment.getText() != null && frmComment.getText().length() > 0 ){
    		Comment tmpComment = issueService.getCommentById(frmComment.getId().toString());
    		if(tmpComment != null &&tmpComment.getUser().equals(getCurrentUser()))
    		   frmComment = issueService.updateComment(frmComment);
    	}
    	return edit();    	
    }
    
    // Moves the issue to the sub-project named by subProject_id, only for an administrator or the
    // project owner and only when the parameter is non-empty.
    public HttpHeaders move(){
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}
    	if(model.getSubProject().getProject().isArchived() || isNotNormalUser()){
            return edit();
        }    
    	if((getCurrentUser().isAdministrator() || model.getSubProject().getProject().getOwner().equals(getCurrentUser())) && getRequest().getParameter("subProject_id") != null && getRequest().getParameter("subProject_id").length() > 0 ){
    		model = issueService.moveIssue(model, getRequest().getParameter("subProject_id"));
    		saveMessage(getText("text.issue.move.success"));    		
    	}
    	return new DefaultHttpHeaders("redirect").disableCaching();
    }
    
    // Each upload first becomes an Attachment record, then the file is stored under the record's
    // id. A change log is written, and gif, jpg, jpeg and png uploads also get a thumbnail stored
    // beside the file under the id plus "_thumb".
    public HttpHeaders addAttachment(){   
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}
    	if(model.getSubProject().getProject().isArchived()){
            return edit();
        }   
    	
        //check that at least one valid file
        if (frmFile != null && frmFile.length > 0) {        
        	int iIndex = 0; 
        	String uploadDir = getText("path.config.attachments"); //configurable upload directory
        	for(iIndex = 0; iIndex < frmFile.length; iIndex++) {                	
        		Attachment attachment = new Attachment();
        		attachment.setName(frmFileName[iIndex]);
        		attachment.setDescription(""); 
        		attachment.setContentType(frmFileContentType[iIndex]);
        		attachment.setCreatedBy(getCurrentUser());
        		
        		// The record must be saved first, because its generated id is the file name on
        		// disk, the name downloadZip later reads.
        		attachment = issueService.addAttachmentToIssue(model, attachment);
        		
                String storedFileName = attachment.getId().toString();        				
                FileUploadUtils.upload(frmFile[iIndex], storedFileName, uploadDir);
                
                issueService.addChangeLogToIssue(attachment.getName(), AuditableEvent.ATTACHMENT_CREATED, model, getCurrentUser());
                redirectView = "panelAttachments";
    			if(frmFileContentType[iIndex].equals("image/gif") || frmFileContentType[iIndex].equals("image/jpg") || frmFileContentType[iIndex].equals("image/jpeg") || frmFileContentType[iIndex].equals("image/png")){
    				
                    ImageUtils.resize(uploadDir + System.getProperty("file.separator") +storedFileName,uploadDir + System.getProperty("file.separator") +  storedFileName + "_thumb",96,96,100);
    			}    			
        	}   
        }
        return new DefaultHttpHeaders("redirect").disableCaching();
    }  
    
    // Logs time only when the form object and both request parameters are present, the effort
    // parses as a float above 0, createdBy is set and the date matches DateUtil's pattern. For
    // example, effort "0" or a malformed date raises the alert. Every failure sets one flag, which
    // shows a single alert at the end.
    public HttpHeaders logTime(){
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}
    	if(model.getSubProject().getProject().isArchived() || isNotNormalUser()){
            return edit();
        }   
		boolean logTimeError = false;
		// The comments panel is the default; only a saved time entry switches the redirect to
		// panelTime.
		redirectView = "panelComments";
		if(frmTimeLog != null && getRequest().getParameter("frmTimeLog_createdAt") != null && getRequest().getParameter("frmTimeLog_effort") != null){
			try{
				frmTimeLog.setEffort(Float.parseFloat(getRequest().getParameter("frmTimeLog_effort")));
			}catch(NumberFormatException n){
				this.log.error(n.getMessage());
				logTimeError = true;
			}if(frmTimeLog.getEffort() != null && frmTimeLog.getEffort() > 0f && frmTimeLog.getCreatedBy() != null && DateValidator.getInstance().isValid(getRequest().getParameter("frmTimeLog_createdAt"), DateUtil.getDatePattern(),true)){
				try {
					// The submitted date replaces the default createdAt set in edit, and
					// addTimeLogToIssue returns the stored entry, whose id resolve relies on.
					frmTimeLog.setCreatedAt(DateUtil.convertStringToDate(getRequest().getParameter("frmTimeLog_createdAt")));
					frmTimeLog = issueService.addTimeLogToIssue(frmTimeLog, model);
			    	issueService.addChangeLogToIssue(frmTimeLog.getDescription(), AuditableEvent.TIME_CREATED, model, getCurrentUser());
			        redirectView = "panelTime";
				} catch (ParseException e) {
					this.log.error(e.getMessage());
					logTimeError = true;
				}
			}else{
				logTimeError = true;
			}
		}else{
			logTimeError = true;
		}
		if(logTimeError){
			addAlertMessage(getText("errors.timelog.invaliddate"));
		}
        return new DefaultHttpHeaders("redirect").disableCaching();
    }
    
    // Removes the time entry named by the timelog parameter and shows the time panel; without the
    // parameter it returns to the comments panel.
    public HttpHeaders deleteTime(){
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}
    	redirectView = "panelComments";
    	if(model.getSubProject().getProject().isArchived() || isNotNormalUser()){
            return edit();
        }   
    	
    	if(getRequest().getParameter("timelog") != null && getRequest().getParameter("timelog").length() > 0){
    		model = issueService.removeTime(getRequest().getParameter("timelog"), model, getCurrentUser());
    		redirectView = "panelTime";
    	}
        return new DefaultHttpHeaders("redirect").disableCaching();
    }
    

    // Saves the edit form. It resolves the assignee, handles versions and the due date, adds any
    // comment and files, reads the estimate and saves the issue. Tags come next, then the change
    // list between the before and after states. Watchers and possibly the assignee are notified,
    // and defaults are filled.
    public HttpHeaders update() throws Exception {   
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}
    	
    	if(model.getSubProject().getProject().isArchived() || isNotNormalUser()){
            return edit();
        }
    	
    	// setId took this clone before the form values were applied to model, so it holds the
    	// issue as it was stored.
    	Issue oldIssue = loadedIssue;
    	User currentUser = getCurrentUser();
    	User assignedTo = model.getAssignedTo();
    	// A chosen assignee is looked up through the user manager; without one, the issue keeps
    	// its current assignee.
    	if(frmAssignedTo != null && frmAssignedTo.getId() != null) assignedTo = getUserManager().getUser(frmAssignedTo.getId().toString());
    	// Unlike create, the -1 choice is not turned into null: saveIssue receives a bare Version
    	// holding only id -1.
    	if(frmFixIn != null && frmFixIn.getId() == -1){
    		frmFixIn = new Version();
    		frmFixIn.setId(-1L);
    	}
    	if(frmFixFor != null && frmFixFor.getId() == -1){
    		frmFixFor = new Version();  
    		frmFixFor.setId(-1L);
    	}
    	if(frmDueOn != null && frmDueOn.length() > 0 && DateValidator.getInstance().isValid(frmDueOn, DateUtil.getDatePattern(),true)){
    		// Conversion runs only after the validator accepts the text; a ParseException would
    		// propagate out of update.
    		model.setDueOn(DateUtil.convertStringToDate(frmDueOn));
    	}
    	// The headers from addComment are ignored; it runs before saveIssue, so a new comment and
    	// its files are already attached to the issue being saved.
    	addComment();
    	parseEstimatedEffort();
    	    	
    	model = issueService.saveIssue(model, frmSubProject, frmIssueType, frmPriority, frmFixIn, frmFixFor, assignedTo, currentUser);
    	
    	if(frmTags != null && frmTags.length() > 0){
    		model = issueService.addTags(model, frmTags);
    		issueService.saveIssue(model);
    	}
    	
    	// The after-state is reloaded by id and cloned, so the comparison uses the stored issue
    	// rather than the form-bound model.
    	List<String> changes = issueService.logChanges(oldIssue, issueService.getById(model.getId().toString()).clone(), this);              	    
    	notifyWatchers(changes,AuditableEvent.ISSUE_MODIFIED);
    	// The assignee is notified separately only when not among the watchers, who were just
    	// notified, so a watching assignee gets one notification rather than two.
    	if(!model.getWatchers().contains(model.getAssignedTo()) && notifyAssignee) notifyAssignee(AuditableEvent.ISSUE_ASSIGNED); 
	    setDefaults();
    	
        return new DefaultHttpHeaders("redirect").disableCaching();
    }
    
    // Adds the current user as a watcher of the issue, under the same checks as the comment
    // actions.
    public HttpHeaders watch(){
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}
    	if(model.getSubProject().getProject().isArchived()){
            return edit();
        }
    	issueService.addWatchedIssue(model, getCurrentUser());
    	return new DefaultHttpHeaders("redirect").disableCaching();
    }
    
    // Removes the current user from the issue's watchers, under the same checks as watch.
    public HttpHeaders stopwatch(){
    	if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
    	
    	if(!isValidLicense()){
    		addActionError(getText("errors.license.invalid.issueedit"));
    		return edit();
    	}
    	if(model.getSubProject().getProject().isArchived()){
            return edit();
        }
    	issueService.removeWatchedIssue(model, getCurrentUser());  
    	return new DefaultHttpHeaders("redirect").disableCaching();
    }
    
    // Fills the gaps in a saved issue. A missing due date becomes the fix-for version's release
    // date, or seven days from now when there is none. A missing estimate becomes 0, and an empty
    // title or description gets placeholder text. The issue is then saved.
    public void setDefaults(){
    	//if no due date, use the fix-for release date, otherwise a week from now
    	if(model.getDueOn() == null) {
    		if(model.getFixfor() != null && model.getFixfor().getRelease() != null){
    			model.setDueOn(model.getFixfor().getRelease());  			
    		}
    		else{
    			Day aWeekOn  = new Day();
    			aWeekOn.addDays(7);
    			model.setDueOn(aWeekOn.getDate());
    		}
    	}
    	//default to no effort if none has been entered
    	if(model.getEstimatedTime() == null) model.setEstimatedTime(0L);    	    
    	if(model.getTitle() == null || model.getTitle().length() == 0) model.setTitle(getText("label.issue.title.empty"));
    	if(model.getDescription() == null || model.getDescription().length() == 0) model.setDescription(getText("label.issue.description.empty"));    	
    	model = issueService.saveIssue(model);
    }

    // A null id leaves the empty new Issue in place; a non-null id loads the stored issue and
    // keeps its clone for update.
    public void setId(String id) {
        if (id != null) {
            model = issueService.getById(id);
            loadedIssue = model.clone(); // as stored, before the params set the form's fields on the model
        }
    }


    // ModelDriven exposes this object for parameter binding and views; list wins once index has
    // set it, and the single issue is exposed otherwise.
    public Object getModel() {
        return list != null ? list : model;
    }
    public void setIssueService(IssueService issueService) {
        this.issueService = issueService;
    }

    public Issue getIssue() {
        return model;
    }
    
    // Returns the single issue, not the list built by index.
    public Object getAllIssues(){
    	return model;
    }
    
    public List<Issue> getIssuesForUser(){
    	return issueService.getIssuesForUser(getCurrentUser(getUserManager()));
    }


    public List<Project> getProjects() {    	
        // Offers only the projects the service returns as permitted for the current user.
        return issueService.getPermissionedProjects(getCurrentUser());
    }
    
    public List<SubProject> getSubProjects() {    	
        return issueService.getSubProjectsByProject(frmProject);
    }
    
    // Removes the current project from the list the service returns and hands that same list back.
    public List<Project> getProjectsToMove(){
    	List<Project> tmp = issueService.getAllProjects();
    	tmp.remove(model.getSubProject().getProject());
        return tmp;
    }
    
    // Takes the sub-projects of the first other project and drops the current one; with no other
    // project, get(0) throws IndexOutOfBoundsException.
    public List<SubProject> getSubProjectsToMove(){
    	List<SubProject> tmp = issueService.getSubProjectsByProject(getProjectsToMove().get(0));
    	tmp.remove(model.getSubProject());
    	return tmp;
    }

    public List<Priority> getPriorities() {    	
        return issueService.getAllPriorities();           
    }
    public List<User> getUsers() {    	
        return issueService.getAllUsers();
    }
    
    public List<IssueType> getIssueTypes() {
        // Types come from the issue's own project, while getIssueTypes(Project) takes any project.
        return issueService.getAllIssueTypes(model.getSubProject().getProject());    	
    }
    
    public List<IssueType> getIssueTypes(Project project) {
        return issueService.getAllIssueTypes(project);    	
    }
    
    public List<Comment> getIssuesComments(){    	
    	return issueService.getIssuesComments(model, true);
    }    
    

    public Project getFrmProject() {
        return frmProject;
    }

    public void setFrmProject(Project project) {
        this.frmProject = project;
    }
    
    public SubProject getFrmSubProject() {
        return frmSubProject;
    }

    public void setFrmSubProject(SubProject subProject) {
        this.frmSubProject = subProject;
    }
    
    public Comment getFrmComment() {
        return frmComment;
    }

    public void setFrmComment(Comment comment) {
        this.frmComment = comment;
    }

    public Priority getFrmPriority() {
        return frmPriority;
    }

    public void setFrmPriority(Priority priority) {
        this.frmPriority = priority;
    }
    
    public User getFrmAssignedTo() {
        return frmAssignedTo;
    }

    public void setFrmAssignedTo(User assignedTo) {
       this.frmAssignedTo = assignedTo;
    }
    
    public IssueType getFrmIssueType() {
        return frmIssueType;
    }

    public void setFrmIssueType(IssueType frmIssueType) {
        this.frmIssueType = frmIssueType;
    }
    
    // Sets the controller name and clears redirectView so each request starts without a panel
    // choice, then copies the filter's page when a filter is bound.
    public void prepare() throws Exception{
    	setCurrentController("issues"); 
    	redirectView = null;
    	if(issueFilter != null){
    		try{
    		qSearchCurrentPage = issueFilter.getCurrentPage();
    		}catch(NumberFormatException e){qSearchCurrentPage = 1;}
    	}
    }
    
    // The three setter names follow the Struts upload convention of property name plus FileName
    // and ContentType, which is how the parallel arrays get filled.
    public void setFrmFile(java.io.File[] frmFile){
    	this.frmFile =  frmFile;
    }
    public void setFrmFileFileName(String[] frmFileName){
    	this.frmFileName= frmFileName;
    }
    public void setFrmFileContentType(String[] frmFileContentType) {
		this.frmFileContentType = frmFileContentType;
	}    	

    
    public List<Resolution> getResolutionList(){
    	// Resolutions are offered per project, read through the issue's sub-project.
    	return issueService.getAllResolutions(model.getSubProject().getProject());    	
    }
    public Resolution getFrmResolution() {
        return frmResolution;
    }
    public void setFrmResolution(Resolution resolution) {
       this.frmResolution = resolution;
    }
    
    // Public users and clients get change logs without time entries when the project hides logged
    // time from clients; everyone else gets all entries.
    public List<ChangeLog> getChangeLogList(){
    	if(isNotNormalUser() && model.getSubProject().getProject().isHideLogTimeFromClient()){
    		return issueService.getChangeLogsWithoutTime(model);
    	}else{
    		return issueService.getAllChangeLogs(model);
    	}
    }
    public List<TimeLog> getTimeLogList(){
    	return issueService.getAllTimeLogs(model);
    }
    
    public TimeLog getFrmTimeLog() {
        return frmTimeLog;
    }
    public void setFrmTimeLog(TimeLog frmTimeLog) {
       this.frmTimeLog = frmTimeLog;
    }
    public String getFrmDueOn() {
        return frmDueOn;
    }
    public void setFrmDueOn(String frmDueOn) {
       this.frmDueOn = frmDueOn;
    }    
    // Reads the current user's watched issues, so it needs a logged-in user.
    public boolean getUserWatchingIssue(){
    	if(getCurrentUser().getWatchedIssues().contains(model)){
    		return true;
    	}
    	return false;
    }
    public User getUserByUserName(String userName){
    	return userManager.getUserByUsername(userName);
    }
    
    public Version getFrmFixFor() {
		return frmFixFor;
	}

	public void setFrmFixFor(Version frmFixFor) {
		this.frmFixFor = frmFixFor;
	}
	
	public Version getFrmFixIn() {
		return frmFixIn;
	}
	public void setFrmFixIn(Version frmFixIn) {
		this.frmFixIn = frmFixIn;
	}
	
	public List<Version> getVersionList(){
		return versionList;
	}
	
	public List<TagCloudEntry> getTagCloud(){
		return issueService.getTagCloud();
	}
	
	public String getFrmTags(){
		return frmTags;
	}
	public void setFrmTags(String frmTags){
		this.frmTags = frmTags;
	}
	
	// Counts by running the search with page size 0 and page 0 and taking the list size; the other
	// counters also set page size 0 and count the returned list.
	public int getIssuesSearchCount(){
		return issueService.search(getCurrentUser(), query, 0, 0).size();
	}

	public IssueFilter getIssueFilter() {
		return issueFilter;
	}

	public void setIssueFilter(IssueFilter issueFilter) {
		this.issueFilter = issueFilter;
	}
	public void setNotifyAssignee(boolean notifyAssignee){
		this.notifyAssignee = notifyAssignee;
	}
	public void setWatchIssue(boolean watchIssue){
		this.watchIssue = watchIssue;
	}
	// With a query, the count comes from the search overload that takes no user, unlike the search
	// in index; without one, it comes from the filter.
	public int getTotalFilterResults(){
		if(query != null){
			return issueService.search(query, 0, 0).size();
		}else{
			return issueService.getPageResultsCount(issueFilter);
		}
	}
	// Starts from all users and removes the current user, the project owner and the issue's
	// creator.
	public List<User> getFilteredUsers(){
		List<User> tmp = getUsers();
		// remove current user, project lead and creator
		tmp.remove(getCurrentUser());
		tmp.remove(model.getSubProject().getProject().getOwner());
		tmp.remove(model.getCreatedBy());
		return tmp;
	}
	public Comment getEditableComment() {
		return editableComment;
	}
	public void setEditableComment(Comment editableComment) {
		this.editableComment = editableComment;
	}
	public Comment getUpdatedComment() {
		return updatedComment;
	}
	public void setUpdatedComment(Comment updatedComment) {
		this.updatedComment = updatedComment;
	}
	// Counts issues assigned to the current user, with clients limited to their client projects;
	// the filter also carries the current user as createdBy.
	public int getMyIssuesCount(){		
		IssueFilter tmpFilter = new IssueFilter();
	    List<User> tmp = new ArrayList<User>();
	    tmp.add(this.getCurrentUser());
	    tmpFilter.setAssignedTo(tmp);
	    tmpFilter.setPageSize(0);
	    if(getCurrentUser().isClient()) tmpFilter.setProject(getCurrentUser().getClientProjects());
	    tmpFilter.setCreatedBy(this.getCurrentUser());
		return issueService.findByIssueFilter(tmpFilter).size();
	}
	// Same as getMyIssuesCount, but selects the issues the current user watches instead of those
	// assigned to them.
	public int getWatchingIssuesCount(){
		IssueFilter tmpFilter = new IssueFilter();
	    List<User> tmp = new ArrayList<User>();
	    tmp.add(this.getCurrentUser());
	    tmpFilter.setWatcher(tmp);
	    tmpFilter.setPageSize(0);
	    if(getCurrentUser().isClient()) tmpFilter.setProject(getCurrentUser().getClientProjects());
	    tmpFilter.setCreatedBy(this.getCurrentUser());
		return issueService.findByIssueFilter(tmpFilter).size();
	}
	// Counts with only page size, client projects and createdBy set, so no assignee or watcher
	// limits the result.
	public int getAllIssuesCount(){		
		IssueFilter tmpFilter = new IssueFilter();
	    tmpFilter.setPageSize(0);
	    if(getCurrentUser().isClient()) tmpFilter.setProject(getCurrentUser().getClientProjects());
	    tmpFilter.setCreatedBy(this.getCurrentUser());
		return issueService.findByIssueFilter(tmpFilter).size();
	}
	// Changes the caller's filter by setting its page size to 0 before counting.
	public int getIssueCountForFilter(IssueFilter filter){
		filter.setPageSize(0);
		return issueService.findByIssueFilter(filter).size();
	}
	// Compares the current user with the owner of the issue's project; it needs a logged-in user.
	public boolean isProjectLead(){
		return this.getCurrentUser().equals(model.getSubProject().getProject().getOwner());
	}

	// Sends one notification per watcher, each with its own map holding the model, the changes
	// when given and frmComment when non-null, even if its text is empty.
	public void notifyWatchers(List<String> changes, AuditableEvent event){
		for(User watcher: model.getWatchers()){
			Map<String, Object> notifyArgs = new HashMap<String, Object>();
			notifyArgs.put("model", model);
			if(changes != null){
				notifyArgs.put("changes", changes);
			}
			if(frmComment != null){
				notifyArgs.put("comment",frmComment);
			}					
			sendNotification(watcher, notifyArgs, event);							
		}
	}
	// Archived projects send nothing; otherwise the assignee gets the model, plus frmComment when
	// it is non-null.
	public void notifyAssignee(AuditableEvent event){
		if(model.getSubProject().getProject().isArchived()) return;
		Map<String, Object> notifyArgs = new HashMap<String, Object>();
		notifyArgs.put("model", model);
		if(frmComment != null){
			notifyArgs.put("comment",frmComment);
		}		
		sendNotification(model.getAssignedTo(), notifyArgs, event);
	}
	// Removes the tag named by the tag parameter, refused on archived projects and for public
	// users and clients.
	public HttpHeaders deleteTag(){
		if(!canPerformGenericAction()) return new DefaultHttpHeaders("accessdenied").disableCaching();
		
		if(model.getSubProject().getProject().isArchived() || isNotNormalUser()){
			return edit();
		}		
		if(getRequest().getParameter("tag") != null && getRequest().getParameter("tag").length() > 0){
			model = issueService.removeTag(getRequest().getParameter("tag"), model);
		}
		return new DefaultHttpHeaders("redirect").disableCaching();
	}
	
	// Sorts the issue's own comment list in place with CommentAgeComparator, then returns that
	// same list.
	public List<Comment> getCommentHistory(){
		List<Comment> comments = model.getComments();
		Collections.sort(comments, new CommentAgeComparator());
		return comments;		
	}
	
	// Splits the attachments by content type: gif, png and jpeg go under "images" and everything
	// else under "documents". Both keys are always present, even when their lists are empty.
	public Map<String,Object> getGroupedAttachments(){
		Map<String, Object> map = new HashMap<String, Object>();
		List images = new ArrayList();
		List documents = new ArrayList();		
		Iterator it = model.getAttachments().iterator();
		map.put("images",images);
		map.put("documents",documents);
		while(it.hasNext()){
			Attachment attachment = (Attachment)it.next();
			if(attachment.getContentType().equals("image/gif") || attachment.getContentType().equals("image/png") || attachment.getContentType().equals("image/jpeg")){
				images.add(attachment);
			}else{
				documents.add(attachment);
			}
		}
		return map;
	}
	
	// Reads the versions of frmProject, so it needs frmProject set, as edit and editNew do.
	public List<Version> getFixForVersions(){
		return  issueService.getVersionsByProjectID(frmProject.getId(),false);
	}
}
