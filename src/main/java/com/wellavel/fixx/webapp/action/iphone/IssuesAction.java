/*
 * Iphone variant of the issues actions that renders comments through the "comments" result with
 * caching disabled; addComment calls the inherited addComment and then the inherited show() before
 * rendering.
 */
package com.wellavel.fixx.webapp.action.iphone;

import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;

public class IssuesAction
    extends com.wellavel.fixx.webapp.action.IssuesAction {

    public HttpHeaders comments() {
        return new DefaultHttpHeaders("comments").disableCaching();
    }
    
    @Override
    public HttpHeaders addComment() {
        super.addComment();
        show();
        return new DefaultHttpHeaders("comments").disableCaching();
    }
}
