/*
 * Serves as the Struts 2 base action, giving subclasses the servlet request, session and current
 * user, session-scoped message and alert lists, and event notifications. An external properties
 * file, whose path comes from the ApplicationResources bundle, is loaded lazily into fixxConfig
 * with file-change reloading. Loading it also builds the mail sender and sender address, so
 * mailEngine and mailMessage stay null until loadFixxConfig succeeds. sendNotification renders a
 * FreeMarker template named after the event and delivers it by email and, when Twitter credentials
 * are configured, as a tweet.
 */
package org.syvetra.webapp.action;

import com.wellavel.fixx.managers.UserManager;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.enums.AuditableEvent;
import com.wellavel.fixx.utils.LicenseUtils;
import com.opensymphony.xwork2.ActionSupport;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;
import org.syvetra.service.MailEngine;
import org.syvetra.service.RoleManager;
import org.syvetra.webapp.util.RequestUtil;
import org.springframework.context.ApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.web.context.support.WebApplicationContextUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Implementation of ActionSupport that contains convenience methods for
 * subclasses. For example, getting the current user and saving messages/errors.
 * This class is intended to be a base class for all Action classes.
 */
public class BaseAction extends ActionSupport {

    private static final long serialVersionUID = 3525445612504421307L;
    public static final String CANCEL = "cancel";
    protected final transient Log log = LogFactory.getLog(getClass());
    protected UserManager userManager = null;
    protected RoleManager roleManager = null;
    protected String from = null;
    protected String cancel = null;
    protected String delete = null;
    protected String save = null;
    protected MailEngine mailEngine = null;
    protected SimpleMailMessage mailMessage = null;
    protected int errorCount;
    protected String currentController = "dashboard";
    /**
     * FreeMarker configurations for mail and Twitter templates, both built together by
     * setConfiguration on the first notification.
     */
    private Configuration ftlMailConfiguration = null;
    private Configuration ftlTwitterConfiguration = null;
    /**
     * Null until loadFixxConfig finds and parses the file; while it stays null, each call to
     * loadFixxConfig tries the load again.
     */
    protected PropertiesConfiguration fixxConfig;

    protected void loadFixxConfig() {
        // Loads at most once per action instance; after a successful load, the reloading strategy
        // picks up later edits to the file.
        if(fixxConfig == null) {
            Locale loc = LocaleContextHolder.getLocale();
		
            final ResourceBundle rb = ResourceBundle.getBundle("ApplicationResources", loc);

            String fixxConfigPath =  rb.getString("path.config.fixx");
            
            // Resolves the path as a Spring resource of the web application context; getFile
            // throws IOException when the resource cannot be resolved to a file, which is logged
            // and leaves fixxConfig null.
            ApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(getRequest().getSession().getServletContext());

            File file;
            try {
                file = ctx.getResource(fixxConfigPath).getFile();
                // A missing file is skipped without any log entry.
                if (file.exists())
                    try {
                            fixxConfig = new PropertiesConfiguration(file
                                            .getAbsolutePath());
                            fixxConfig.setReloadingStrategy(new FileChangedReloadingStrategy());
                            // Mail settings are built from the configuration only here, so the
                            // mail sender reflects the file as read at first load, not later
                            // reloads.
                            loadMailConfig();
                    } catch (ConfigurationException e2) {
                            log.error(e2.getMessage());
                    }
            } catch (IOException e1) {
                    log.error(e1.getMessage());
            }
        }
    }

    public boolean isValidLicense() {
        // A single user needs no license; with zero users or more than one, the license check
        // decides.
        if(userManager.isMoreThanOneUser()) {
            return LicenseUtils.isValidLicense(getRequest());
        } else {//a single user needs no license
            return true;
        }
    }

    public boolean isLicenseExists() {
        // Unlike isValidLicense, this runs the license check whatever the user count.
        return LicenseUtils.isValidLicense(getRequest());
    }
    protected void loadMailConfig() {
        final JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        // Missing keys fall back to localhost on port 25 with empty credentials.
        mailSender.setHost(fixxConfig.getString("fixx.mail.host", "localhost"));
        mailSender.setPort(fixxConfig.getInt("fixx.mail.port", 25));
        mailSender.setUsername(fixxConfig.getString("fixx.mail.username", ""));
        mailSender.setPassword(fixxConfig.getString("fixx.mail.password", ""));
        // SMTP authentication and STARTTLS are switched on only when a username is configured;
        // with an empty username, the sender connects without them.
        if(fixxConfig.getString("fixx.mail.username", "").length() > 0) {
            Properties javaMailProperties = new Properties();
            javaMailProperties.setProperty("mail.smtp.auth","true");
            javaMailProperties.setProperty("mail.smtp.starttls.enable","true");
            mailSender.setJavaMailProperties(javaMailProperties);

        } 
        // A fresh MailEngine and message replace any earlier ones; only the from address is set
        // here, while the recipient, subject and text are set per notification.
        mailEngine = new MailEngine();
        mailEngine.setMailSender(mailSender);
        
        mailMessage = new SimpleMailMessage();
        mailMessage.setFrom(fixxConfig.getString("fixx.mail.from", "fixx@localhost"));
    }
    public String getActionBasedAppname(){
        // Returns null when the configuration file could not be loaded, and getString also yields
        // null when the name key is absent.
        loadFixxConfig();
        if (fixxConfig != null)
            return fixxConfig.getString(
                            "fixx.config.name");
        else 
            return null;
    }
    public boolean isPublicMode(){
        loadFixxConfig();
        // With no file loaded the answer is false; otherwise the key's boolean value decides.
        if (fixxConfig != null ? fixxConfig.getBoolean("fixx.config.public") : false) 
            return true;
        else 
            return false;
    }
    public boolean isTwitterEnabled(){
        loadFixxConfig();
        // Twitter counts as enabled only when both twitter_id and twitter_password are present and
        // non-empty; sendTwitterNotification applies the same test.
        if (fixxConfig == null || fixxConfig.getString("fixx.config.twitter_id") == null || fixxConfig.getString("fixx.config.twitter_id").length() == 0 || fixxConfig
                        .getString("fixx.config.twitter_password") == null
                        || fixxConfig.getString("fixx.config.twitter_password").length() == 0) 
            return false;
        else
            return true;
    }
    public String getAttachmentPath(String filePath) {
        // Joins the attachments directory from the message resources to the given relative path
        // with the platform separator; for example, /data/att and 12/a.txt give /data/att/12/a.txt
        // on Unix.
        return getText("path.config.attachments") +System.getProperty("file.separator") + filePath;
    }
    private void setConfiguration() {
        ftlMailConfiguration = new Configuration();
        ftlTwitterConfiguration = new Configuration();
        try {
            // Template directories come from message resources and are mapped to filesystem paths
            // under the web application; an IOException is logged, and any setup after the failing
            // step is skipped.
            String path = ServletActionContext.getServletContext().getRealPath(
            getText("path.template.mail"));
            ftlMailConfiguration.setDirectoryForTemplateLoading(new File(path));
            ftlMailConfiguration.setObjectWrapper(new DefaultObjectWrapper());


            path = ServletActionContext.getServletContext().getRealPath(
                            getText("path.template.twitter"));
            ftlTwitterConfiguration.setDirectoryForTemplateLoading(new File(path));
            ftlTwitterConfiguration.setObjectWrapper(new DefaultObjectWrapper());
                    
        } catch (IOException e) {  
        log.error(e.getMessage());
        }
    }

    /**
     * Returns the cancel outcome.
     * 
     * @return the cancel outcome.
     */
    public String cancel() {
        return CANCEL;
    }

    /**
     * Convenience method for subclasses - saves a message to session scope.
     * Hint: Use ${messages} in JSPs to retrieve the messages.
     * 
     * @param msg
     *                the message to save.
     */
    protected void saveMessage(String msg) {
        // Messages accumulate in one session-wide list until the attribute is removed; the list is
        // stored back so that a newly created one is kept.
        List messages = (List) getRequest().getSession().getAttribute("messages");
        if (messages == null) {
            messages = new ArrayList();
        }
        messages.add(msg);
        getRequest().getSession().setAttribute("messages", messages);
    }

    protected void addAlertMessage(String msg) {

    	// Follows the same pattern as saveMessage, under the alerts attribute.
    	List alerts = (List) getRequest().getSession().getAttribute("alerts");
        if (alerts == null) {
            alerts = new ArrayList();
        }
        alerts.add(msg);
        getRequest().getSession().setAttribute("alerts", alerts);

    }

    protected Map<?, ?> getConfiguration() {
        // Reads the appConfig map from the servlet context and returns an empty map when it is
        // absent.
        Map config = (HashMap) getSession().getServletContext().getAttribute(
                "appConfig");
        // so unit tests don't puke when nothing's been set
        if (config == null) {
            return new HashMap();
        }
        return config;
    }

    public HttpServletRequest getRequest() {
        return ServletActionContext.getRequest();
    }

    public HttpServletResponse getResponse() {
        return ServletActionContext.getResponse();
    }

    public HttpSession getSession() {
        return getRequest().getSession();
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public UserManager getUserManager() {
        return this.userManager;
    }

    public void setRoleManager(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public void setSave(String save) {
        this.save = save;
    }

    /**
     * Convenience message to get the user Form the session
     * 
     * @param userManager
     *                currentUser's userManager
     * @return User
     */
    public User getCurrentUser(UserManager userManager) {
        // Any NullPointerException, including the one from a missing principal on an
        // unauthenticated request, yields null; this overload uses the passed manager instead of
        // the injected field.
        try {
            return userManager.getUserByUsername(getRequest()
                            .getUserPrincipal().getName());
        } catch (NullPointerException n) {
            return null;
        }

    }
    /**
     * Convenience message to get the user Form the session
     * @return User
     */
    public User getCurrentUser() {
        try {
            return userManager.getUserByUsername(getRequest()
                            .getUserPrincipal().getName());
        } catch (NullPointerException n) {
            return null;
        }

    }

    public void setErrorHeader() {
        // Adds the general error text as an action error only when field or action errors already
        // exist.
        if(hasErrors()) {
            this.addActionError(getText("errors.general"));
        }
    }
    public String getUserAvatar(String userIdToGet){

        // A null id means the signed-in user; otherwise the user is loaded by that id.
        User avatarUser = userIdToGet == null ? getCurrentUser() : userManager.getUser(userIdToGet);
        // no one signed in: the default image
        if (avatarUser == null)
            return getRequest().getContextPath() + getText("path.avatar.default");
        // Retrieve the whole path
        String avatarPath = getText("path.config.avatars") 
        + System.getProperty("file.separator")+avatarUser.getId().toString();


        // The avatar exists when a file named after the user id sits in the avatars directory;
        // otherwise, as when there is no user, the default image path under the context path is
        // returned. For user 7 with the file present, the result is <context>/profile/7/avatar.
        if (!(new File(avatarPath)).exists()) 
            return getRequest().getContextPath() + getText("path.avatar.default");
        
        return getRequest().getContextPath() + "/profile/" + avatarUser.getId().toString() +"/avatar";
    }
    public String getCurrentController() {
        return currentController;
    }
    public void setCurrentController(String currentController) {
        this.currentController = currentController;
    }
    public void sendNotification(User user, Object object,AuditableEvent event) {
        //don't notify yourself, default action
        if( getCurrentUser() != null && getCurrentUser().equals(user)){
            log.debug("Not sending a notification as user to be notified is current");
            return;
        }
        // Mail goes first; each channel catches and logs its listed exceptions, so those failures
        // in mail do not stop the Twitter attempt.
        sendEmailNotification(user, object, event);
        sendTwitterNotification(user, object, event);
    }
    private void sendTwitterNotification(User user, Object object,
            AuditableEvent event) {
        if(ftlTwitterConfiguration == null) setConfiguration();
        // The file must be loaded for the credential check below.
        loadFixxConfig();
        if (fixxConfig != null && fixxConfig.getString("fixx.config.twitter_id") != null
                && fixxConfig.getString("fixx.config.twitter_id").length() > 0 && fixxConfig
                        .getString("fixx.config.twitter_password") != null
                        && fixxConfig.getString("fixx.config.twitter_password").length() > 0) {
            final Map<String, Object> model = new HashMap<String, Object>();
            if(getCurrentUser() != null) 
                model.put("currentUser", getCurrentUser());
            
            model.put("user", user);
            model.put("object", object);
            final Writer result = new StringWriter();
            try {
                // Now use the template to create the message
                Template ftlTemplate = ftlTwitterConfiguration.getTemplate(event.toString().toLowerCase()
                                + ".ftl");
                ftlTemplate.process(model, result);
                // The rendered text is posted as a status update from the configured account and,
                // when the recipient has a Twitter id, is also sent to them as a direct message.
                final Twitter twitter = new Twitter(fixxConfig.getString("fixx.config.twitter_id"),
                             fixxConfig.getString("fixx.config.twitter_password"));
                twitter.setSource("fixx");

                twitter.update(result.toString());
                if(user.getTwitterid() != null && user.getTwitterid().length() > 0 ) {
                    twitter.sendDirectMessage(user.getTwitterid(), result.toString());
                }
                
            } catch (TemplateException e) {
                log.error(e.getMessage());
            } catch (IOException e) {
                log.error(e.getMessage());
            } catch (TwitterException e) {
                log.error(e.getMessage());
            }
        }

        
    }
    private void sendEmailNotification(User user, Object object,
            AuditableEvent event) {
        if(ftlMailConfiguration == null) setConfiguration();
        // Loading the file here also creates mailEngine and mailMessage, which are otherwise null.
        loadFixxConfig();
        final Map<String, Object> model = new HashMap<String, Object>();
        if(getCurrentUser() != null) model.put("currentUser", getCurrentUser());
        model.put("user", user);
        model.put("object", object);
        // The model holds the recipient, the changed object, the application URL and, when someone
        // is signed in, the current user.
        model.put("applicationUrl", RequestUtil.getAppURL(getRequest()));
        final Writer result = new StringWriter();
        try {
            // Now use the template to create the email
            Template ftlTemplate = ftlMailConfiguration.getTemplate(event.toString().toLowerCase()
                            + ".ftl");
            ftlTemplate.process(model, result);

            // The shared mailMessage is reused, so its recipient, subject and text are overwritten
            // on every send; the recipient takes the form Full Name<email>.
            mailMessage.setTo(user.getFullName() + "<" + user.getEmail() + ">");
            List<String> args = new ArrayList<String>();
            args.add( getActionBasedAppname() );
            // The subject comes from the message key text.event. plus the lower-cased event name,
            // with the configured application name as its argument.
            mailMessage.setSubject(getText("text.event." + event.toString().toLowerCase(), new ArrayList<Object>(args)));
            mailMessage.setText(result.toString());

            mailEngine.send(mailMessage);
        } catch (IOException e) {
            log.error(e.getMessage());
        } catch (TemplateException e) {
            log.error(e.getMessage());
        } catch (NullPointerException n) {
            // A NullPointerException, such as one caused by mailEngine or mailMessage still being
            // null because the file did not load, is logged and the mail is dropped.
            log.error(n.getMessage());
        }
    }
    public String getApplicationUrl() {
        return RequestUtil.getAppURL(getRequest());
    }
    public PropertiesConfiguration getFixxConfig() {
        return fixxConfig;
    }
    public void setFixxConfig(PropertiesConfiguration fixxConfig) {
        this.fixxConfig = fixxConfig;
    }

}
