/*
 * Runs the one-time web setup: it writes the application's properties file, checks an uploaded
 * license, recreates the database schema and seeds it with data and an administrator account. Both
 * entry points first call isSetupAllowed, which loads fixxConfig and configFile through
 * loadFixxConfig and returns true only while that properties file is absent, so once create has
 * written it both index and create return the "redirect" result. create works in a fixed order:
 * license upload, email checks, license verification unless singleUser is set, properties file,
 * then schema and data.
 */
package com.wellavel.fixx.webapp.action.setup;

import com.wellavel.fixx.licensetool.FixxLicense;
import com.wellavel.fixx.utils.FileUploadUtils;
import com.wellavel.fixx.utils.LicenseUtils;
import com.opensymphony.xwork2.ActionSupport;

import de.schlichtherle.license.LicenseManager;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.validator.EmailValidator;
import org.apache.ddlutils.DdlUtilsException;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformFactory;
import org.apache.ddlutils.io.DataReader;
import org.apache.ddlutils.io.DatabaseDataIO;
import org.apache.ddlutils.io.DatabaseIO;
import org.apache.ddlutils.model.Database;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.util.StringUtil;
import org.springframework.context.ApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Every named string result, including input and both editNew variants, redirects back to the "do"
 * action.
 */
@Results( { @Result(name = "success", type = ServletActionRedirectResult.class, value = "do"),
    @Result(name = "editNew-error", type = ServletActionRedirectResult.class, value = "do"),
    @Result(name = "editNew", type = ServletActionRedirectResult.class, value = "do"),
    @Result(name = "input", type = ServletActionRedirectResult.class, value = "do") })
public class DoAction extends ActionSupport {

    // Instance logger named after the runtime class, so a subclass logs under its own name.
    protected final transient Log log = LogFactory.getLog(getClass());

    // Semicolon-separated HSQLDB statements sent as one batch after the tables are recreated,
    // restarting the id counter of each listed table at 1; they run only when the data source uses
    // the HSQLDB driver.
    private String HSQLDB_IDENTITY_FIX = "ALTER TABLE area ALTER COLUMN id RESTART WITH 1;"
        + "ALTER TABLE attachment ALTER COLUMN id RESTART WITH 1;"
        + "ALTER TABLE changelog ALTER COLUMN id RESTART WITH 1;"
        + "ALTER TABLE comment ALTER COLUMN id RESTART WITH 1;"
        + "ALTER TABLE filter ALTER COLUMN id RESTART WITH 1;"
        + "ALTER TABLE issue ALTER COLUMN id RESTART WITH 1;"
        + "ALTER TABLE priority ALTER COLUMN id RESTART WITH 1;"
        + "ALTER TABLE project ALTER COLUMN id RESTART WITH 1;" + "ALTER TABLE resolution ALTER COLUMN id RESTART WITH 1;"
        + "ALTER TABLE role ALTER COLUMN id RESTART WITH 1;" + "ALTER TABLE tag ALTER COLUMN id RESTART WITH 1;"
        + "ALTER TABLE timelog ALTER COLUMN id RESTART WITH 1;" + "ALTER TABLE type ALTER COLUMN id RESTART WITH 1;"
        + "ALTER TABLE user ALTER COLUMN id RESTART WITH 1;" + "ALTER TABLE version ALTER COLUMN id RESTART WITH 1;";

    // Both are filled by loadFixxConfig on each isSetupAllowed call; fixxConfig saves back to
    // configFile, and configFile stays null if the resource cannot be resolved to a file.
    private PropertiesConfiguration fixxConfig = null;
    private File configFile = null;

    // Uploaded license file; create copies it to license.bin only when it is non-null, otherwise a
    // license.bin left by an earlier request is the one checked.
    private File license = null;
    private String licenseFileName = null;
    private String licenseContentType = null;

    // Set by create from the license manager's verify result, then compared with this server's key
    // and version.
    FixxLicense fixxLicense = null;

    // When true, create skips the license presence, server key and version checks entirely.
    private boolean singleUser = false;
    
    public boolean isSingleUser() {
        return singleUser;
    }

    public void setSingleUser(boolean singleUser) {
        this.singleUser = singleUser;
    }
    
    public String getLicenseFileName() {
        return licenseFileName;
    }

    public void setLicenseFileName(String licenseFileName) {
        this.licenseFileName = licenseFileName;
    }

    public String getLicenseContentType() {
        return licenseContentType;
    }

    public void setLicenseContentType(String licenseContentType) {
        this.licenseContentType = licenseContentType;
    }

    public File getLicense() {
        return license;
    }

    public void setLicense(File license) {
        this.license = license;
    }

    // Shows the setup form only while no properties file exists; afterwards it returns the
    // "redirect" result.
    public HttpHeaders index() {
        if (isSetupAllowed() == false) {
            return new DefaultHttpHeaders("redirect").disableCaching();
        }
        return new DefaultHttpHeaders("index").disableCaching();
    }

    public HttpServletRequest getRequest() {
        return ServletActionContext.getRequest();
    }

    // Empty and missing parameters are treated alike: a blank fixx.mail.port field stores the
    // default "25", while a submitted "2525" is stored as the string typed.
    private void setProperty(String property, Object defaultValue) {
        // Set the value according to the form input if there is some, if not
        // use the default
        if (getRequest().getParameter(property) != null && getRequest().getParameter(property).length() > 0) {
            fixxConfig.setProperty(property, getRequest().getParameter(property));
        } else {
            fixxConfig.setProperty(property, defaultValue);
        }
    }

    // Returns "complete" only if every step succeeds; each validation or license failure returns
    // "index" with field or action errors, and a DDL failure returns "index" after the properties
    // file has already been written.
    public HttpHeaders create() {

        DynaBean bean;

        if (isSetupAllowed() == false) {
            return new DefaultHttpHeaders("redirect").disableCaching();
        }

        // Save the license file
        String uploadDir = getText("path.config.license");
        // Fixed target path; the existence check further down reads this same file, whether it
        // came from this request or an earlier one.
        File licenseFile = new File(uploadDir + System.getProperty("file.separator") + "license.bin");
        if (license != null) {
            // The old license.bin is deleted before the upload so the new file takes its place.
            if (licenseFile.exists()) {
                licenseFile.delete();
            }
            FileUploadUtils.upload(license, "license.bin", uploadDir);
        }

        // Validate email address from admin account section
        if (getRequest().getParameter("email") == null || getRequest().getParameter("email").length() == 0) {
            List args = new ArrayList();
            args.add(getText("label.user.admin.email"));
            addFieldError("email", getText("errors.required", args));
            addActionError(getText("errors.general"));
            return new DefaultHttpHeaders("index").disableCaching();
        }

        // Runs only after the presence check, so the parameter here is non-null and non-empty.
        if (EmailValidator.getInstance().isValid(getRequest().getParameter("email")) == false) {
            List args = new ArrayList();
            args.add(getText("label.user.admin.email"));
            addFieldError("email", getText("errors.format", args));
            return new DefaultHttpHeaders("index").disableCaching();
        }

        // Verify that the license file exists and is valid
        if (singleUser == false) {
	        // For multi-user setups the license must be on disk, either just uploaded or left from
	        // an earlier attempt.
	        if (licenseFile.exists() == false) {
	            List<String> errArgs = new ArrayList<String>();
	            errArgs.add(getText("label.setup.license"));
	            addFieldError("license", getText("errors.required", new ArrayList<Object>(errArgs)));
	            addActionError(getText("errors.setup.licensenotfound"));
	            return new DefaultHttpHeaders("index").disableCaching();
	        }
	
	        // Verify the license
	        try {
	            // install and verify both use the parameters from LicenseUtils; any exception from
	            // either, including a failed cast to FixxLicense, lands in the catch below and
	            // gives the generic license problem error.
	            LicenseManager lm = new LicenseManager(LicenseUtils.getLicenseParam());
	            lm.install(licenseFile); // Verify is done internally
	            fixxLicense = (FixxLicense) lm.verify(); // Verify it
	
	            // Verify that the server key matches
	            if (fixxLicense.getServerKey().equals(LicenseUtils.getServerKey(getRequest())) == false) {
	                addActionError(getText("errors.setup.licenseinvalid"));
	                return new DefaultHttpHeaders("index").disableCaching();
	            }
	            // Verify version
	            if (fixxLicense.getVersion().equals(LicenseUtils.getVersion()) == false) {
	                addActionError(getText("errors.setup.licenseinvalidversion"));
	                return new DefaultHttpHeaders("index").disableCaching();
	            }
	
	        } catch (Exception e) {
	            e.printStackTrace();
	            addActionError(getText("errors.setup.licenseproblem"));
	            return new DefaultHttpHeaders("index").disableCaching();
	        }
        }
        
        // Creates the initial fixx.properties

        try {
            // Creating the file is what later makes isSetupAllowed return false; an IOException
            // here is only logged and setup continues.
            configFile.createNewFile();
        } catch (IOException e) {
            log.error(e.getMessage());
        }

        // Name and version come from the message resources unless the form overrides them; the
        // other settings fall back to the defaults shown.
        setProperty("fixx.config.name", getText("webapp.name"));
        setProperty("fixx.config.version", getText("webapp.version"));
        // Stored as a boolean: true only when the type parameter is exactly "public".
        fixxConfig.setProperty("fixx.config.public", getRequest().getParameter("type").equals("public"));
        setProperty("fixx.config.twitter_id", "");
        setProperty("fixx.config.twitter_password", "");
        setProperty("fixx.mail.host", "localhost");
        setProperty("fixx.mail.port", "25");
        setProperty("fixx.mail.username", "");
        setProperty("fixx.mail.password", "");
        setProperty("fixx.mail.from", "fixx@localhost");

        try {
            // Saved to configFile and reloaded; a failure here stops setup before the database is
            // touched.
            fixxConfig.save();
            fixxConfig.load();
        } catch (ConfigurationException e1) {
            log.error(e1.getMessage());
            addActionError(getText("errors.general"));
            return new DefaultHttpHeaders("index").disableCaching();
        }

        // The Spring bean named dataSource is cast to the DBCP BasicDataSource so its driver class
        // name can be read below.
        ApplicationContext ctx = WebApplicationContextUtils
                .getWebApplicationContext(ServletActionContext.getServletContext());
        BasicDataSource dataSource = (BasicDataSource) ctx.getBean("dataSource");

        // Test the connection
        try {
            // Opens and closes one connection as a probe; an SQLException is only logged and setup
            // goes on to the schema steps.
            dataSource.getConnection().close();
        } catch (SQLException e) {
            log.error(e.getMessage());
        }

         // Create the initial data
        Platform platform = PlatformFactory.createNewPlatformInstance(dataSource);

        Database ddlModel;
        try {
            // Create or recreate the data in the database
            ddlModel = new DatabaseIO().read(ServletActionContext.getServletContext().getRealPath(
                    getText("path.config.setupschema")));
            // dropTables is told to continue on errors, so missing tables on a fresh database do
            // not stop setup; createTables neither drops first nor continues on errors.
            platform.dropTables(ddlModel, true);
            platform.createTables(ddlModel, false, false);

            // Fix HSQLDB
            if (dataSource.getDriverClassName().equals("org.hsqldb.jdbcDriver")) {
                try {
                    Connection connection = dataSource.getConnection();
                    try {
                        connection.createStatement().execute(HSQLDB_IDENTITY_FIX);
                    } finally {
                        connection.close();
                    }
                } catch (SQLException e) {
                    log.error(e.getMessage());
                }
            }

            // Create the requisite data (again)
            DatabaseDataIO dataIO = new DatabaseDataIO();

            // The reader is configured for the same model and writes through the platform; its
            // sink is started before the setup data file is loaded into the new tables.
            DataReader dataReader = dataIO.getConfiguredDataReader(platform, ddlModel);
            dataReader.getSink().start();
            dataIO.writeDataToDatabase(dataReader,
                    ServletActionContext.getServletContext().getRealPath(getText("path.config.setupdata")));

            // Let's do the admin account here
            bean = ddlModel.createDynaBeanFor("user", false);
            // The administrator gets id 1 explicitly, the user_id the role row below refers to,
            // with username administrator and the SHA hash of the literal default password.
            bean.set("id", new Integer(1));
            bean.set("username", "administrator");
            bean.set("password", StringUtil.encodePassword("password", "SHA"));
            bean.set("email", getRequest().getParameter("email"));
            bean.set("first_name", "fixx");
            bean.set("last_name", "administrator");
            bean.set("account_expired", new Boolean(false));
            bean.set("account_locked", new Boolean(false));
            bean.set("credentials_expired", new Boolean(false));
            bean.set("account_enabled", new Boolean(true));

            platform.insert(ddlModel, bean);
            // now for his role
            bean = ddlModel.createDynaBeanFor("user_role", false);
            // Links user 1 to role id 1; the user row is inserted first so the link refers to an
            // existing user.
            bean.set("user_id", new Integer(1));
            bean.set("role_id", new Integer(1));

            platform.insert(ddlModel, bean);

        } catch (DdlUtilsException e) {
            log.error(e.getMessage());
            addActionError(getText("errors.setup.invalidconnection"));
            return new DefaultHttpHeaders("index").disableCaching();
        }
        return new DefaultHttpHeaders("complete").disableCaching();
    }

    // Exposes to the view the same key create compares with the license's server key.
    public String getServerKey() {
        return LicenseUtils.getServerKey(getRequest());
    }

    // Resolves path.config.fixx from the ApplicationResources bundle for the current locale into a
    // file through the Spring context; if that resolution fails configFile keeps its previous
    // value, null on first use.
    private void loadFixxConfig() {
        Locale locale = LocaleContextHolder.getLocale();
        String configPath = ResourceBundle.getBundle("ApplicationResources", locale).getString("path.config.fixx");

        ApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(getRequest().getSession()
                .getServletContext());
        try {
            configFile = ctx.getResource(configPath).getFile();
        } catch (IOException e) {
            log.error(e.getMessage());
        }

        try {
            fixxConfig = new PropertiesConfiguration(configFile);
            // Reloads the properties whenever the file on disk changes.
            fixxConfig.setReloadingStrategy(new FileChangedReloadingStrategy());
        } catch (ConfigurationException c1) {
            LOG.error(c1.getMessage());
        }
    }

    // Reloads the configuration on every call so the answer reflects the file as it is now: true
    // while it is missing, false once it exists.
    private boolean isSetupAllowed() {

        loadFixxConfig();

        if (configFile.exists()) {
            return false;
        } else {
            return true;
        }
    }

}
