/*
 * Votes on any secured object whose attributes include PUBLIC_MODE: it grants read requests only
 * while the fixx properties file turns the public flag on, denies everything else carrying that
 * attribute, and abstains when the attribute is absent so that other voters decide. The flag is
 * read from the file again on every vote, through the Spring application context.
 */
package com.wellavel.fixx.webapp.filter;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.Authentication;
import org.springframework.security.ConfigAttribute;
import org.springframework.security.ConfigAttributeDefinition;
import org.springframework.security.intercept.web.FilterInvocation;
import org.springframework.security.vote.AccessDecisionVoter;

/**
 * Grants the PUBLIC_MODE access attribute when fixx.config.public is true in fixx.properties, so
 * that anonymous visitors may read (GET) a public installation and are sent to sign in on a private one.
 */
public class PublicModeVoter implements AccessDecisionVoter, ApplicationContextAware {

    public static final String PUBLIC_MODE = "PUBLIC_MODE";

    /**
     * Set by Spring; isPublicMode resolves the config path through it, so it must be set before
     * the first vote.
     */
    private ApplicationContext ctx;

    public void setApplicationContext(ApplicationContext ctx) {
        this.ctx = ctx;
    }

    public boolean supports(ConfigAttribute attribute) {
        return PUBLIC_MODE.equals(attribute.getAttribute());
    }

    public boolean supports(Class clazz) {
        return true;
    }

    public int vote(Authentication authentication, Object object, ConfigAttributeDefinition config) {
        for (Iterator it = config.getConfigAttributes().iterator(); it.hasNext();) {
            if (supports((ConfigAttribute) it.next())) {
                // An object that is not a web request counts as a read; a web request counts only
                // when its method is GET, so POST, PUT or HEAD are denied even in public mode.
                boolean read = !(object instanceof FilterInvocation)
                        || "GET".equals(((FilterInvocation) object).getHttpRequest().getMethod());
                // The first PUBLIC_MODE attribute decides the vote, and any later attributes are
                // not examined.
                return read && isPublicMode() ? ACCESS_GRANTED : ACCESS_DENIED;
            }
        }
        return ACCESS_ABSTAIN;
    }

    private boolean isPublicMode() {
        try {
            File file = ctx.getResource(ResourceBundle.getBundle("ApplicationResources").getString("path.config.fixx")).getFile();
            // A missing file, or a file without the key, leaves the installation private.
            return file.exists() && new PropertiesConfiguration(file).getBoolean("fixx.config.public", false);
        } catch (IOException e) {
            // A resource that cannot be opened as a file on disk also counts as private, so a
            // failure here denies access.
            return false;
        } catch (ConfigurationException e) {
            return false;
        }
    }
}
