/*
 * Serves a list view and a single-item view of issue types, optionally limited to one project.
 * prepare resolves the project from the request, index loads the list for it, and setId loads a
 * single type. The list or the single type is then exposed as the model.
 */
package com.wellavel.fixx.webapp.action;

import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.service.IssueTypeService;
import com.opensymphony.xwork2.ModelDriven;
import com.opensymphony.xwork2.Preparable;
import com.opensymphony.xwork2.Validateable;

import java.util.Collection;

import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.webapp.action.BaseAction;

@Results({
	@Result(name="success", type=ServletActionRedirectResult.class, value="issuetypes")
})
public class IssuetypesAction extends BaseAction implements ModelDriven<Object>, Validateable, Preparable{

	private static final long serialVersionUID = 6608959732479758584L;

	// After index has run the list is the model; otherwise it is the single issue type loaded by
	// setId, or null.
	public Object getModel() {
		return list != null ? list : model;
	}
	
	private IssueType model;
	private Collection<IssueType> list;
	private String id;
	private IssueTypeService issueTypeService;
	private Project project;
	
	public Collection<IssueType> getList(){
		return list;
	}
	
	// Loads the issue type right away, so issueTypeService must be injected before the id
	// parameter is bound.
	public void setId(String id) {
		if (id!=null) {
			this.model = this.issueTypeService.getById(id);
		}
		this.id = id;
	}
	
	public String getId(){
		return this.id;
	}
	
	public HttpHeaders index() {
		// The project is null when no "project" parameter was given, and it is passed to the
		// service as null.
		this.list = this.issueTypeService.getAll(project);
	    return new DefaultHttpHeaders("index")
    	  .disableCaching();
	}
	
	public HttpHeaders show() {
    return new DefaultHttpHeaders("edit")
      .disableCaching();
  }
	
	public void setIssueTypeService(IssueTypeService issueTypeService) {
		this.issueTypeService = issueTypeService;
	}

	public void prepare() throws Exception {
		// Only a non-empty "project" parameter is resolved; a missing or blank one leaves the
		// project unset.
		if (getRequest().getParameter("project")!=null && getRequest().getParameter("project").length()>0){
			project= issueTypeService.getProject(getRequest().getParameter("project"));
		}
		
	}

}
