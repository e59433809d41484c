/*
 * Picks the success view only when the request parameter success equals the string true; any other
 * value, or none at all, gives the failure view.
 */
package com.wellavel.fixx.webapp.action;

import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.webapp.action.BaseAction;

public class UpgradeAction extends BaseAction {

	private static final long serialVersionUID = 8678542782920050083L;
    
  public HttpHeaders index() {
  	if (this.getRequest().getParameter("success") != null && this.getRequest().getParameter("success").equals("true")) {
  		return new DefaultHttpHeaders("success");
  	}else{
  		return new DefaultHttpHeaders("failure");
  	}
	}

  }
