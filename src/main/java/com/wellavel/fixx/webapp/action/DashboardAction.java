/*
 * Backs the dashboard page by routing each index request and exposing getters that the view calls
 * for project, change log and issue-count data. index first checks for a Spring Security saved
 * request and the client type, and only then falls through to doIndex. Listing methods vary their
 * results by whether a user is logged in, whether that user is a client, and whether public mode
 * is on. The project and issue services and the change log manager are injected through setters
 * and are used by every data getter.
 */
package com.wellavel.fixx.webapp.action;

import com.wellavel.fixx.managers.ChangeLogManager;
import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.service.IssueService;
import com.wellavel.fixx.service.ProjectService;
import com.wellavel.fixx.utils.Day;
import com.opensymphony.xwork2.Preparable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.webapp.action.BaseAction;
import org.springframework.security.ui.savedrequest.SavedRequest;

@Results(
		{ @Result(name = "success", type=ServletActionRedirectResult.class, value="dashboard")
		})
public class DashboardAction extends BaseAction implements Preparable{

	// Maximum number of change log entries returned per project by the project log getters.
	private int CHANGELOG_ITEM_COUNT=6;
	ProjectService projectService;
	IssueService issueService;
	ChangeLogManager changeLogManager;
	Day today;
	Day lastweek;
	private String redirectUrl;
	private Object model = new Object();


	private static final long serialVersionUID = 1099657258466721653L;

	public HttpHeaders index() {
		return doCustomRouting();
	}

	// Checks apply in this order: a saved request to a single issue, then an iPhone User-Agent,
	// then "/admin" in the URI, and only then the normal dashboard.
	private HttpHeaders doCustomRouting() {
		SavedRequest savedRequest=(SavedRequest)getRequest().getSession().getAttribute("SPRING_SECURITY_SAVED_REQUEST_KEY");

		if (savedRequest!=null){
			redirectUrl=savedRequest.getFullRequestUrl();
			// saved requests pointing at a single issue are sent back there
			String tmpRedirectUrl=redirectUrl.replaceAll("issues/([0123456789]{1,})", "xyz123abc");
			if(tmpRedirectUrl.contains("xyz123abc")){
				// Clearing the saved request stops later dashboard visits from redirecting to the
				// same issue again; the URL stays available through getRedirectUrl.
				getRequest().getSession().setAttribute("SPRING_SECURITY_SAVED_REQUEST_KEY", null);
				return new DefaultHttpHeaders("redirect").disableCaching();
			}

		}
		if(getRequest().getHeader("User-Agent") != null && getRequest().getHeader("User-Agent").contains("iPhone")) return new DefaultHttpHeaders("iphone-redirect").disableCaching();
		else if(getRequest().getRequestURI().indexOf("/admin")>-1) return new DefaultHttpHeaders("admin-redirect").disableCaching();

		return doIndex();
	}

	// Sets today and lastweek, which is seven days before today, then renders the "index" view.
	public HttpHeaders doIndex() {
		today = new Day(new Date());
		lastweek = new Day(new Date());
		lastweek.subtractDays(7);

		return new DefaultHttpHeaders("index").disableCaching();
	}

	public List<Project> getAllActiveProjects() {
		// Anonymous visitors get public projects only in public mode; otherwise the permission
		// check receives the current user, even when that user is null.
		if(getCurrentUser()==null && isPublicMode()){
			return projectService.getPublicActiveProjects();
		}
		else{
			return projectService.getPermissionedActiveProjects(getCurrentUser());
		}
	}
	

	public List<Project> getActiveProjectsForUser() {

		// Client users see only their assigned client projects instead of the permission-based
		// list.
		if(getCurrentUser()!=null && getCurrentUser().isClient()){
			return getCurrentUser().getClientProjects();
		}

		else return projectService.getPermissionedActiveProjectsForUser(getCurrentUser());


	}

	public List<ChangeLog> getLogsForProject(Project p){
		List<ChangeLog> tmp = new ArrayList<ChangeLog>();
		// Log times are hidden only when the project hides them from clients and the viewer is
		// either anonymous or a client.
		if ((getCurrentUser()!=null && !getCurrentUser().isClient()) || !p.isHideLogTimeFromClient() ){
			tmp=projectService.getChangeLogsForProject(p, CHANGELOG_ITEM_COUNT);}
		else tmp=projectService.getChangeLogsForProjectWithoutTime(p, CHANGELOG_ITEM_COUNT);
		return tmp;
	}

	public List<ChangeLog> getUserLogsForProject(Project p){
		List<ChangeLog> tmp = new ArrayList<ChangeLog>();
		// Anonymous visitors get an empty list instead of a service call.
		if (getCurrentUser()!=null) tmp=projectService.getChangeLogsForProjectByUser(p, getCurrentUser(), CHANGELOG_ITEM_COUNT);
		return tmp;
	}

	public List<Issue> getMyOverdueIssues(){
		return this.issueService.getOverdueIssues(getCurrentUser(), 10);
	}

	// Counts issues matching both assignee and creator as the current user; page size is set to 0
	// before counting, as in each count method below.
	public int getMyIssuesCount() {
		IssueFilter tmpFilter = new IssueFilter();
		List<User> tmp=new ArrayList<User>();
		tmp.add(getCurrentUser());
		tmpFilter.setAssignedTo(tmp);
		tmpFilter.setPageSize(0);
		tmpFilter.setCreatedBy(getCurrentUser());

		return issueService.findByIssueFilter(tmpFilter).size();
	}
	
	public int getWatchingIssuesCount() {
		IssueFilter tmpFilter = new IssueFilter();
		List<User> tmp=new ArrayList<User>();
		tmp.add(getCurrentUser());
		tmpFilter.setWatcher(tmp);
		tmpFilter.setPageSize(0);
		tmpFilter.setCreatedBy(getCurrentUser());
		
		return issueService.findByIssueFilter(tmpFilter).size();
	}
		
	public int getAllIssuesCount(){
		IssueFilter tmpFilter = new IssueFilter();
		tmpFilter.setPageSize(0);
		tmpFilter.setCreatedBy(getCurrentUser());
		
		return issueService.findByIssueFilter(tmpFilter).size();
	}

	// This method changes the caller's filter by setting its page size to 0.
	public int getIssueCountForFilter(IssueFilter filter){
		filter.setPageSize(0);
		return issueService.findByIssueFilter(filter).size();
	}
	
	public void prepare() throws Exception {
		this.setCurrentController("dashboard");
	}

	public void setProjectService(ProjectService projectService) {
		this.projectService = projectService;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setChangeLogManager(ChangeLogManager changeLogManager) {
		this.changeLogManager = changeLogManager;
	}

	public void setIssueService(IssueService issueService) {
		this.issueService = issueService;
	}
	
	public List<ChangeLog> getLatestActivity(int size){
		return changeLogManager.getLatest(size);
	}
	
	// Like the two methods after it, this returns at most 20 entries filtered for the current
	// user.
	public List<ChangeLog> getRecentlyModified(boolean watching, boolean mine){
		return changeLogManager.getRecentlyModified(20, getCurrentUser(), watching, mine);
	}
	
	public List<ChangeLog> getRecentlyCreated(boolean mine){
		return changeLogManager.getRecentlyCreated(20, getCurrentUser(), mine);
	}
	
	public List<ChangeLog> getRecentlyResolved(boolean watching, boolean mine){
		return changeLogManager.getRecentlyResolved(20, getCurrentUser(), watching, mine);
	}
	

}
