/*
 * Lists and loads subprojects as a Struts REST action marked as part of the admin area: index
 * fills the list with the subprojects of the projectId parameter, or with all of them when none is
 * given, and setId loads one subproject into the model through SubProjectManager. prepare clears
 * the list and the subproject list, so getModel gives the single subproject unless index has
 * filled the list.
 */
package com.wellavel.fixx.webapp.action;

import com.wellavel.fixx.managers.SubProjectManager;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.service.SubProjectService;
import com.opensymphony.xwork2.ModelDriven;
import com.opensymphony.xwork2.Preparable;

import java.util.Collection;
import java.util.List;

import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.webapp.action.BaseAction;

@Results({
	@Result(name = "success", type = ServletActionRedirectResult.class, value = "subproject")
})
public class SubprojectsAction extends BaseAction implements ModelDriven<Object>, Preparable {

  private static final long serialVersionUID = 3427929932424425240L;
	private SubProject frmSubProject;
	private Collection<SubProject> list;
  private SubProject model = new SubProject();
	private String projectId;
  private List<SubProject> subProjectList = null;
  private SubProjectManager subProjectManager;

  public SubProject getFrmSubProject() {
		return this.frmSubProject;
	}
	
	public Object getModel() {
    return (this.list != null ? this.list : this.model);
	}
	
  public String getProjectId() {
    return projectId;
  }

  public List<SubProject> getSubProjectList() {
    return subProjectList;
  }
  
  public SubProjectManager getSubProjectManager() {
    return this.subProjectManager;
  }
	
  public HttpHeaders index() {
    if (getProjectId() != null) {
      // projectId is parsed as a Long, so a non-numeric value throws NumberFormatException.
      list = subProjectManager.getSubProjectsByProjectID(new Long(getProjectId()));
    } else {
      list = subProjectManager.getAll();
    }
    return new DefaultHttpHeaders("index").disableCaching();
	}
	
	public void prepare() throws Exception {
		this.list = null;
    this.subProjectList = null;
		this.setCurrentController("admin");
	}
	
	public void setFrmSubProject(SubProject frmSubProject) {
		this.frmSubProject = frmSubProject;
	}
  
  // The id is parsed as a Long as well; a null id keeps the empty SubProject the field was created
  // with.
  public void setId(String id) {
    if (id != null) {
      this.model = subProjectManager.get(new Long(id));
    }
  }
  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }
  
  public void setSubProjectManager(SubProjectManager subProjectManager) {
    this.subProjectManager = subProjectManager;
  }
  
  public void setSubProjectService(SubProjectService subProjectService) {
    
  }

	public void validate() {
		
	}

}
