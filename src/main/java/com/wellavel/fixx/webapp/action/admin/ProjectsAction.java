/*
 * Handles the admin screens that list, create, edit, archive and manage members of projects
 * through REST-style action methods. prepare clears the list, and setId replaces model with the
 * stored project when an id is given, so show, edit, update and the archive and member actions
 * work on that loaded project. getModel returns the list after index and the single project
 * otherwise. Form values for a new sub-project, version, owner and the overview checkboxes are
 * bound beside the model and applied by prepareForSave and update before saving through
 * ProjectService. Mutating methods render the redirect result, whose target redirectView can
 * steer.
 */
package com.wellavel.fixx.webapp.action.admin;

import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.Version;
import com.wellavel.fixx.service.ProjectService;
import com.opensymphony.xwork2.ModelDriven;
import com.opensymphony.xwork2.Preparable;
import com.opensymphony.xwork2.Validateable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.ListUtils;
import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.webapp.action.BaseAction;

/**
 * success redirects to the project list and editNew-error back to the new-project form.
 */
@Results( { @Result(name = "success",type=ServletActionRedirectResult.class, value="projects"), 
        	@Result(name = "editNew-error",type=ServletActionRedirectResult.class,value="projects/new") } )
public class ProjectsAction extends BaseAction implements ModelDriven<Object>, Validateable, Preparable
{
	private static final long serialVersionUID = 7166586856418746260L;
	private SubProject frmSubProject;
	private Version frmVersion;
	// Filled only by index; while it is non-null, getModel returns it instead of model.
	private Collection<Project> list;
	// Starts as an empty Project and is replaced by setId or editNew; each save reassigns it to
	// the entity that saveProject returns.
	private Project model = new Project();
	// Owner id as raw form text; prepareForSave parses it.
	private String owner_id;
	private Project project;
	private List projects;
	private ProjectService projectService;
	// Names the view for the redirect; the member actions set it to manageClients or manageUsers.
	private String redirectView;
	
	/**
	 * @return the redirectView
	 */
	public String getRedirectView() {
		return redirectView;
	}

	/**
	 * @param redirectView the redirectView to set
	 */
	public void setRedirectView(String redirectView) {
		this.redirectView = redirectView;
	}

	public HttpHeaders activate() {
		// Clears the archived flag on the loaded project and saves it; archive below does the same
		// with true.
		model.setArchived(false);
		model = projectService.saveProject(model, this);
		return new DefaultHttpHeaders("redirect").disableCaching();
	}
	
	public HttpHeaders archive() {
		model.setArchived(true);
		model = projectService.saveProject(model, this);
		return new DefaultHttpHeaders("redirect").disableCaching();
	}
	
	public HttpHeaders create() {    
        // Owner and overview flags are applied to model before it is saved.
        prepareForSave();
        model = projectService.saveProject(model, this);
        return new DefaultHttpHeaders("redirect").disableCaching();
    }
	
	public HttpHeaders deleteClient() {    
        // The client is removed only if client_id names an existing user who is already a client
        // of the project; otherwise nothing is saved and redirectView is left unchanged.
        if (getRequest().getParameter("client_id")!=null && getRequest().getParameter("client_id").length()>0) {
        	User tmpUser = projectService.getUser(Long.valueOf(getRequest().getParameter("client_id")));
        	if (tmpUser!=null && model.getClients().contains(tmpUser)) {
        		model.getClients().remove(tmpUser);        		
        		model = projectService.saveProject(model,this);
        		redirectView="manageClients";
        	}
        }
        return new DefaultHttpHeaders("redirect").disableCaching();
    }
	
	public HttpHeaders deleteUser() {    
        // Same as deleteClient, but for the project's users and the user_id parameter.
        if (getRequest().getParameter("user_id")!=null && getRequest().getParameter("user_id").length()>0) {
        	User tmpUser = projectService.getUser(Long.valueOf(getRequest().getParameter("user_id")));
        	if (tmpUser!=null && model.getUsers().contains(tmpUser)) {
        		model.getUsers().remove(tmpUser);        		
        		model = projectService.saveProject(model,this);
        		redirectView="manageUsers";
        	}
        }
        return new DefaultHttpHeaders("redirect").disableCaching();
    }	
	
	public HttpHeaders edit()
	{
		return new DefaultHttpHeaders("edit").disableCaching();
	}
	
	public HttpHeaders editNew()
	{        
        // prepare a new, empty model
        model = new Project();
        
        return new DefaultHttpHeaders("editNew").disableCaching();
    }
	
	public SubProject getFrmSubProject() {
		return frmSubProject;
	}

	public Version getFrmVersion() {
		return frmVersion;
	}

	public List<Project> getList() {
		return (List<Project>) list;
	}

	public Object getModel() {
		// The same action serves both the list and the single-project views, chosen by whether
		// index filled list.
		return (list != null) ? list : model;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public Project getProject() {
		return project;
	}

	public List getProjectList() {
		return projects;
	}

	public HttpHeaders index() {
		list = projectService.getProjects();
		return new DefaultHttpHeaders("index").disableCaching();
	}

	/**
	 * Clears the project list and marks the admin section as the current controller.
	 *
	 * @throws java.lang.Exception
	 */
	public void prepare() throws Exception {
		// Drops any list left from an earlier call so getModel falls back to the single project.
		list = null;
    	this.setCurrentController("admin");		
	}
	
	/**
     * Convenience method to make sure the owner is correct and set the overview tab checkboxes
     */
    
    public void prepareForSave()
    {
    	// The owner changes only when owner_id parses to a positive id of an existing user. A null
    	// value keeps the current owner, and "0" is ignored.
    	if (owner_id!=null) {
	    	Long ownerId = Long.valueOf(owner_id);
	    	if (ownerId>0l && projectService.userExists(ownerId)) {
	    		model.setOwner(projectService.getUser(ownerId));
	    	}
    	}
    	// Unchecked boxes send no parameter, so the flags are read only when _overview shows the
    	// overview tab was submitted. For example, a missing forceLogTime then sets it false.
    	// Submissions from other tabs leave all three flags as they were.
    	if (this.getRequest().getParameter("_overview")!=null) {
	    	if (getRequest().getParameter("forceLogTime")!=null) {
	    		model.setForceLogTime(true);    		
	    	} else {
	    		model.setForceLogTime(false);
	    	}
	    	if (getRequest().getParameter("hideLogTimeFromClient")!=null) {
	    		model.setHideLogTimeFromClient(true);
	    	} else {
	    		model.setHideLogTimeFromClient(false);
	    	}
	    	if (getRequest().getParameter("restricted")!=null) {
	    		model.setRestricted(true);
	    	} else {
	    		model.setRestricted(false);
	    	}
    	}
    }
    
    
	public void setFrmSubProject(SubProject frmSubProject) {
		this.frmSubProject = frmSubProject;
	}

	public void setFrmVersion(Version frmVersion) {
		this.frmVersion = frmVersion;
	}

	public void setId(String id) {
		// A null id keeps the current model, so editNew and create work on a fresh Project.
		if (id != null) {
			model = projectService.getProjectById(id);			
		}
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public void setProjectService(ProjectService projectService) {
		this.projectService = projectService;
	}

	public HttpHeaders show() {
		return new DefaultHttpHeaders("show").disableCaching();
	}

	public HttpHeaders update() {
        prepareForSave();
        model = projectService.saveProject(model, null);
        // A sub-project or version is added only if its name is non-empty; the form object is then
        // set to null.
        if (getFrmSubProject()!=null && getFrmSubProject().getName().length()>0) {
        	projectService.addSubProjectToProject(getFrmSubProject(), model);
        	setFrmSubProject(null);
        }
        if (getFrmVersion()!=null && getFrmVersion().getName().length()>0) {
        	projectService.addVersionToProject(getFrmVersion(), model);
        	setFrmVersion(null);
        }
        // Adding a client or a user saves again and sets redirectView. If both parameters arrive
        // in one request, both are added and manageUsers wins.
        if (getRequest().getParameter("client_id")!=null && getRequest().getParameter("client_id").length()>0) {
        	User tmpUser = projectService.getUser(Long.valueOf(getRequest().getParameter("client_id")));
        	if (tmpUser!=null) {
        		model.getClients().add(tmpUser);
        		projectService.saveProject(model,this);
        		setRedirectView("manageClients");
        	}
        }
        if (getRequest().getParameter("user_id")!=null && getRequest().getParameter("user_id").length()>0) {
        	User tmpUser = projectService.getUser(Long.valueOf(getRequest().getParameter("user_id")));
        	if (tmpUser!=null) {
        		model.getUsers().add(tmpUser);
        		projectService.saveProject(model,this);
        		setRedirectView("manageUsers");
        	}
        }
        return new DefaultHttpHeaders("redirect").disableCaching();
	}

	public void validate() {			
		// Only the project name is required; an empty name adds a field error on name.
		if (model.getName()==null || model.getName().length()==0) {
			List<String> args = new ArrayList<String>();
			args.add(getText("label.project.name"));
			addFieldError("name", getText("errors.required", new ArrayList<Object>(args)));
		}
	}
	
	public List<User> getAllClients() {
		List<User> users = projectService.getAllClients();
		// ListUtils.subtract removes each current client once from all clients, leaving those not
		// yet on this project.
		return (List<User>)ListUtils.subtract(users, model.getClients());
	}
	
	public List<User> getAllUsers() {
		List<User> users = projectService.getAllRegularUsers();
		// Same subtraction for regular users who are not yet members.
		return (List<User>)ListUtils.subtract(users, model.getUsers());
	}
	
	public boolean canDelete(SubProject subproject) {
		return projectService.canDelete(subproject);
	}
	
	public boolean canDelete(Version version) {
		return projectService.canDelete(version);
	}
	
	public boolean canDelete(Resolution resolution) {
		return projectService.canDelete(resolution);
	}
	
	public boolean canDelete(IssueType type) {
		return projectService.canDelete(type);
	}
	
	public List<Version> getOrderedVersions() {
		// The order comes from projectService.getVersions for the loaded model.
		return projectService.getVersions(model);
	}
	
	public List<User> getUserList() {
		return getUserManager().getUsers(null);
	}
	
	public List<User> getUsers() {
		return projectService.getAllRegularUsers();
	}
}
