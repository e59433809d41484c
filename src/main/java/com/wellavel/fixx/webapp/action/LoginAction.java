package com.wellavel.fixx.webapp.action;

import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.webapp.action.BaseAction;

/**
 * The sign-in page at /login; the form posts to Spring Security's /j_spring_security_check.
 */
public class LoginAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	public HttpHeaders index() {
		return new DefaultHttpHeaders("index").disableCaching();
	}
}
