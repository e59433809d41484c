/*
 * Serves project pages as a Struts REST action: index fills a list of all projects for the index
 * view, sending clients to the dashboard instead, while setId loads one project into the model for
 * show, whose view value picks roadmap, changelog, release notes or the plain show page. prepare
 * clears the list and the view, so getModel hands over the single project unless index has filled
 * the list. The remaining getters are read by the views and pass through to ProjectService for
 * issue counts, versions, change logs and project lists, choosing public or permission-filtered
 * active and inactive lists by whether a user is logged in.
 */
package com.wellavel.fixx.webapp.action;

import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;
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

import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.webapp.action.BaseAction;

@Results({
	@Result(name = "success", type = ServletActionRedirectResult.class, value = "projects")
})
public class ProjectsAction extends BaseAction implements ModelDriven<Object>, Validateable, Preparable {
	
	private ProjectService projectService;
	private User frmOwner;
	private Project model = new Project();
	private Collection<Project> list;
	private SubProject frmSubProject;
	private String view;
	private List projects;
	private Project project;

  public String getView() {
  	return this.view;
  }

  public void setView(String view) {
  	this.view = view;
  }

	// Returns the project list after index and the single project otherwise; getModel2 always
	// gives the single project.
	public Object getModel() {
		return (this.list != null ? this.list : this.model);
	}
	
	public Object getModel2() {
		return this.model;
	}
	
	public List<Project> getList() {
		return (List)this.list;
	}
	
  public HttpHeaders index() {
    if (getCurrentUser() != null && getCurrentUser().isClient()) {
      // Clients are sent to the dashboard instead
      return new DefaultHttpHeaders("dashboard-redirect").disableCaching();
    }
		list = this.projectService.getProjects();
    return new DefaultHttpHeaders("index").disableCaching();
	}
	
  public HttpHeaders show() {
  	// prepare sets view to an empty string, so a request that never sets a view reaches the plain
  	// show page rather than failing on equals.
  	if (this.view.equals("roadmap")) {
  		return new DefaultHttpHeaders("roadmap").disableCaching();
  	} else if (this.view.equals("changelog")) {
  		return new DefaultHttpHeaders("changelog").disableCaching();
  	} else if (this.view.equals("releasenotes")) {
  		return new DefaultHttpHeaders("releasenotes").disableCaching();
  	}
    return new DefaultHttpHeaders("show").disableCaching();
  }
	
	public HttpHeaders edit() {
    // Editing falls back to the show view
    return new DefaultHttpHeaders("show").disableCaching();
	}

  public void setProjectService(ProjectService projectService) {
    this.projectService = projectService;
  }

  public List getProjectList() {
    return projects;
  }

  // A null id keeps the empty Project the field was created with.
  public void setId(String id) {
    if (id != null) {
      this.model = projectService.getProjectById(id);
    }
  }

  public Project getProject() {
    return project;
  }

  public void setProject(Project project) {
    this.project = project;
  }
	
	public void validate() {
		
	}
	
	// Resets per-request state and marks projects as the current controller.
	public void prepare() throws Exception {
		this.list = null;
		this.view = "";
		this.setCurrentController("projects");
	}
	
	public List<User> getUsers() {
		return getUserManager().getUsers(null);
	}
	
	public void setFrmOwner(User owner) {
		this.frmOwner = owner;
	}
	
	public User getFrmOwner() {
		return this.frmOwner;
	}
	
	public SubProject getFrmSubProject() {
		return this.frmSubProject;
	}
	
	public void setFrmSubProject(SubProject frmSubProject) {
		this.frmSubProject = frmSubProject;
	}

  public ProjectService getProjectService() {
		return projectService;
	}
	
	public int getOpenIssueCount(Project project) {
    return this.projectService.getOpenIssueCount(project);
	}
	
	public int getClosedIssueCount(Project project) {
    return this.projectService.getClosedIssueCount(project);
	}
	
	// A null project means the model. The result is open divided by open plus closed, times 100,
	// rounded: 3 open and 1 closed give 75; with no issues the division is 0/0, which is NaN, and
	// Math.round turns that into 0.
	public float getOpenIssuePercentage(Project project) {
		if(project == null) {
			project = this.model;
		}
		return Math.round((double)this.projectService.getOpenIssueCount(project) / ((double)this.projectService.getOpenIssueCount(project) + (double)this.projectService.getClosedIssueCount(project)) * 100);
	}
	
	// Looks the project up by id and gives 0 when none is found.
	public float getOpenIssuePercentageById(String id) {
		Project tmpProject = projectService.getProjectById(id);
		if (tmpProject != null) {
			return this.getOpenIssuePercentage(tmpProject);
		}else{
			return 0;
		}
	}
	
	public int getOpenIssueCount(SubProject subproject) {
		return this.projectService.getOpenIssueCount(subproject);
	}
	
	public int getOpenIssueCount(Version version) {
		return this.projectService.getOpenIssueCount(version);
	}
	
	public int getClosedIssueCount(Version version) {
		return this.projectService.getClosedIssueCount(version);
	}
	
	// Sum of the open and closed counts, each fetched from the service separately.
	public int getTotalIssueCount(Version version) {
		return this.projectService.getOpenIssueCount(version) + this.projectService.getClosedIssueCount(version);
	}
	
	public int getOpenIssueCount(Priority priority, Project project) {
		return this.projectService.getOpenIssueCount(priority, project);
	}
	
	public int getOpenIssueCount(User user, Project project) {
		return this.projectService.getOpenIssueCount(user, project);
	}
  
  public List<Priority> getPriorities() {
    return this.projectService.getPriorities();
  }
  
  public List<User> getAssignees() {
  	return this.projectService.getAssignees(this.model);
  }
	
	// Anonymous visitors see only public active projects; logged-in users see those their
	// permissions allow.
	public List<Project> getActiveProjects() {
		if (this.getCurrentUser() == null) {
			return this.projectService.getPublicActiveProjects();
		}else{
			return this.projectService.getPermissionedActiveProjects(this.getCurrentUser());
		}
	}

	public List<Project> getInactiveProjects() {
		if (this.getCurrentUser() == null) {
			return this.projectService.getPublicInactiveProjects();
		}else{
			return this.projectService.getPermissionedInactiveProjects(this.getCurrentUser());
		}
	}

	// Unlike the active and inactive lists there is no public branch; the current user is passed
	// even when it is null.
	public List<Project> getArchivedProjects() {
		return this.projectService.getPermissionedArchivedProjects(this.getCurrentUser());
	}
	
	public List<Issue> getOpenIssues(Version version) {
		return this.projectService.getOpenIssues(version);
	}
	
	public List<Issue> getClosedIssues(Version version) {
		return this.projectService.getClosedIssues(version);
	}
	
  // Up to 50 entries; anonymous users and clients get entries without logged time when the project
  // hides time from clients.
  public List<ChangeLog> getChangeLogs() {
    List<ChangeLog> tmp = new ArrayList<ChangeLog>();
    if ((getCurrentUser() == null || getCurrentUser().isClient()) && this.model.isHideLogTimeFromClient()) {
      tmp = this.projectService.getChangeLogsForProjectWithoutTime(this.model, 50);
    } else {
      tmp = this.projectService.getChangeLogsForProject(this.model, 50);
    }
    return tmp;
  }
  
	// Every project but the current model; remove relies on Project equality and changes the list
	// the service returned.
	public List<Project> getAllProjects() {
		List<Project> projects = this.projectService.getProjects();
		if (this.model != null) {
			projects.remove(this.model);
		}
		return projects;
	}
	
	// The view decides the flag passed to getVersions: false for roadmap, true for release notes,
	// and the one-argument form for any other view.
	public List<Version> getOrderedVersions() {
		if (this.view.equals("roadmap")) {
			return this.projectService.getVersions(this.model, false);
			
		} else if (this.view.equals("releasenotes")) {
			return this.projectService.getVersions(this.model, true);
			
		}else{
			return this.projectService.getVersions(this.model);
		}
	}

}
