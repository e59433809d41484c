/*
 * Serves a project's versions as a Struts REST action: prepare loads the project named by the
 * project request parameter and puts its versions, sorted by ReleaseVersionComparator, into the
 * list. getModel hands over that list unless it is null, so show clears it to expose the single
 * version that setId loaded, while fixfor swaps in the service's version list for the project.
 * show and fixfor both render the edit view.
 */
package com.wellavel.fixx.webapp.action;

import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Version;
import com.wellavel.fixx.model.comparator.ReleaseVersionComparator;
import com.wellavel.fixx.service.ProjectService;
import com.wellavel.fixx.service.VersionService;
import com.opensymphony.xwork2.ModelDriven;
import com.opensymphony.xwork2.Preparable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.webapp.action.BaseAction;

@Results({
	@Result(name = "success", type = ServletActionRedirectResult.class, value = "versions")
})
public class VersionsAction extends BaseAction implements ModelDriven<Object>, Preparable {
	
	private VersionService versionService;
	private ProjectService projectService;
	private Project project = null;
  private Version model = new Version();
  // Starts as an empty list rather than null, so without a project getModel returns this empty
  // list, not the version.
  private List<Version> list = new ArrayList<Version>();
    
  public VersionService getVersionService() {
		return versionService;
	}

	public void setVersionService(VersionService versionService) {
		this.versionService = versionService;
	}
	
	public Long getId() {
		return model.getId();
	}
	
	// setId has a Long and a String overload; both load the version by its id as a string and
	// ignore null.
	public void setId(Long id) {
    if (id != null) {
      this.model = versionService.getVersionById(id.toString());
    }
  }
	
	public Object getModel() {
    return (this.list != null ? this.list : this.model);
	}
	
  public HttpHeaders index() {
		return new DefaultHttpHeaders("index").disableCaching();
	}
	
  public HttpHeaders show() {
		// the version asked for is the model, not the list
		this.list = null;
		return new DefaultHttpHeaders("edit").disableCaching();
	}
	
	public HttpHeaders fixfor() {
		// With no project the list set up in prepare stays in place.
		if (this.project != null) this.list = versionService.getVersions(this.project.getId(), false);
		return new DefaultHttpHeaders("edit").disableCaching();
  	}
  
  public void setId(String id) {
    if (id != null) {
      this.model = versionService.getVersionById(id);
    }
  }
  
  public void validate() {
		
	}
  
  public void prepare() throws Exception {
  	if (this.getRequest().getParameter("project") != null && this.getRequest().getParameter("project").length() > 0) {
  		this.project = projectService.getProjectById(this.getRequest().getParameter("project"));
  	}
  	// without a project there is no list of versions
  	if (this.project != null) {
  		this.list = this.project.getVersions();
  		// Sorts in place the list that the project's getVersions returned.
  		Collections.sort(list, new ReleaseVersionComparator());
  	}
	}
  
	public ProjectService getProjectService() {
		return projectService;
	}

	public void setProjectService(ProjectService projectService) {
		this.projectService = projectService;
	}

  }
