/*
 * Servlet filter that, for each request outside static, setup and upgrade paths, reads the setup
 * info file and, when it has no version entry, migrates the database before any page runs. The
 * migration removes orphaned project_clients rows, dumps all data to XML, rewrites the dump with
 * an XSLT stylesheet, recreates the schema and loads the rewritten data back with its ids kept.
 * The instance caches the Spring context, setup file and request in fields and checks the version
 * inside a block synchronized on itself. After an attempted migration the request is redirected to
 * the upgrade page instead of continuing.
 */
package com.wellavel.fixx.webapp.filter;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.ddlutils.DdlUtilsException;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformFactory;
import org.apache.ddlutils.io.DataReader;
import org.apache.ddlutils.io.DatabaseDataIO;
import org.apache.ddlutils.io.DatabaseIO;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;
import org.springframework.context.ApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * This class checks to see if a fixx installation exists and, if it has no
 * recorded version, upgrades its database to 1.4.
 */

public class UpgradeFilter extends OncePerRequestFilter {

    /**
     * Same identity reset batch as the setup action, run after the tables are recreated and only
     * for the HSQLDB driver.
     */
    private String HSQLDB_IDENTITY_FIX = "ALTER TABLE area ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE attachment ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE changelog ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE comment ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE filter ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE issue ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE priority ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE project ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE resolution ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE role ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE tag ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE timelog ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE type ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE user ALTER COLUMN id RESTART WITH 1;" +
    "ALTER TABLE version ALTER COLUMN id RESTART WITH 1;";
    
    /**
     * Deletes project_clients rows whose client_id no longer exists in user; it runs before the
     * dump, so those rows are not carried into the reloaded data.
     */
    private String CLEANSE_SQL= "DELETE FROM project_clients WHERE client_id NOT IN (SELECT id FROM user);";
    
    /**
     * Resolved lazily on the first checked request and reused; if resolution fails it stays null
     * and is tried again on the next request.
     */
    File setupFile = null;
    
    /**
     * locale is fixed at init and ctx fetched on first use; request is set just before each
     * migration so upgradeFrom1_xTo1_4 can reach the servlet context, and is written only inside
     * the synchronized block.
     */
    Locale locale;
    ApplicationContext ctx;
    HttpServletRequest request;
  
    @Override
    protected void initFilterBean() throws ServletException {
        locale = LocaleContextHolder.getLocale();
        // The result is unused; the lookup only makes initialisation fail with
        // MissingResourceException when the bundle or key is absent.
        ResourceBundle.getBundle("ApplicationResources", locale).getString("path.config.fixx");
        super.initFilterBean();
    }
    
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
        throws ServletException, IOException {
        // trapped marks that a migration was attempted during this request, which replaces the
        // normal chain with a redirect; success records its result.
        boolean success = false;
        
        boolean trapped = false;
        
        // Static resources, setup and upgrade pages are never checked
        if (excluded(request) == false) {
     
            // Looked up from the session's servlet context the first time a checked request
            // arrives.
            if (ctx == null) {
                ctx = WebApplicationContextUtils.getWebApplicationContext(request.getSession().getServletContext());
            }
            
            if (setupFile == null) {
                try {
                    setupFile =
                    ctx.getResource(ResourceBundle.getBundle("ApplicationResources", locale).getString(
                            "path.config.setupinfo")).getFile();
                } catch (IOException e) {
                    super.logger.error(e.getMessage());
                }
            }
            
            // On a first run the setup file does not exist yet
            if (setupFile != null && setupFile.exists()) {
                // Read in current version config file; one request at a time, so that a second
                // request waits for the upgrade and then finds the version
                synchronized (this) {
                    // A fresh configuration is loaded from disk each time, so a version written by
                    // an earlier request is seen by the next one.
                    try {
                        // load setup configuration
                        PropertiesConfiguration setupInfo = new PropertiesConfiguration();
                        setupInfo.setFile(setupFile);
                        setupInfo.setReloadingStrategy(new FileChangedReloadingStrategy());
                        setupInfo.load();
                        // If the version number is blank we need to do a 1.4 upgrade
                        if (setupInfo.getString("version") == null) {
                            this.request = request;
                            success = upgradeFrom1_xTo1_4();
                            trapped = true;
                            if (success) {
                                // The version is written only on success, so a failed migration is
                                // tried again on the next checked request.
                                setupInfo.setProperty("version", "1.4");
                                setupInfo.save();
                                setupInfo.load();
                            }
                        }
                    } catch (ConfigurationException c1) {
                        super.logger.error(c1.getMessage());
                    }
                }
            }

        } // ~ if
        // Requests that attempted no migration continue down the chain; the redirect targets
        // contain /upgrade, which excluded lets through, so they do not trigger the check again.
        if (trapped == false) {
            chain.doFilter(request, response);
        } else {
            if (success) {
                response.sendRedirect(request.getContextPath() + "/upgrade?success=true");
            } else {
                response.sendRedirect(request.getContextPath() + "/upgrade");
            }
        }
    }
    /**
     * Compares the request URI, which carries no query string: "/" and "/favicon.ico" must match
     * exactly and the others match anywhere, so "/app/styles/site.css" is excluded while "/app/"
     * is not.
     */
    private boolean excluded(HttpServletRequest request) {
        if (request.getRequestURI().contains("/scripts/") == false && 
            request.getRequestURI().equals("/") == false && 
            request.getRequestURI().equals("/favicon.ico") == false &&
            request.getRequestURI().contains("/images/") == false && 
            request.getRequestURI().contains("/styles/") == false && 
            request.getRequestURI().contains("/setup/") == false &&
            request.getRequestURI().contains("/upgrade") == false) {
            return false;
        } else {
            return true;
        }
    }

            
    /**
     * Returns false on any caught failure; the schema is dropped only after the dump and the
     * stylesheet transform have succeeded, so an error in those leaves the tables as they were
     * apart from the cleanse.
     */
    private boolean upgradeFrom1_xTo1_4() {
        BasicDataSource dataSource = (BasicDataSource) ctx.getBean("dataSource");
        // A failure of the cleanse aborts before anything is dumped or dropped.
        try {
            // do a tiny cleanse of the database
            Connection connection = dataSource.getConnection();
            try {
                connection.createStatement().execute(CLEANSE_SQL);
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            super.logger.error(e.getMessage());
            return false;
        }
        Platform platform = PlatformFactory.createNewPlatformInstance(dataSource);
        try {
            Database ddlModel =
                    new DatabaseIO().read(request.getSession().getServletContext().getRealPath(
                            ResourceBundle.getBundle("ApplicationResources", locale).getString("path.config.setupschema")));
            
            // dump current data to xml
            DatabaseDataIO dataIO = new DatabaseDataIO();
            // Rows are written in foreign key order, so parent rows precede the rows referring to
            // them when the transformed file is loaded back.
            dataIO.setEnsureFKOrder(true);
            // The dump goes to tmpUpgradeFile.xml under the webapp's real path in UTF-8; the
            // transform reads it and writes upgradeFile.xml beside it.
            dataIO.writeDataToXML(platform, request.getSession().getServletContext().getRealPath("tmpUpgradeFile.xml"),"UTF-8");
            
            // Convert it using XSLT to convert
            File xmlFile = new File(request.getSession().getServletContext().getRealPath("tmpUpgradeFile.xml"));
            // The stylesheet is Upgrade1_xTo1_4.xsl inside the directory named by
            // path.config.upgradexsl.
            File xsltFile = new File(request.getSession().getServletContext().getRealPath(
                    ResourceBundle.getBundle("ApplicationResources", locale).getString("path.config.upgradexsl"))+"/Upgrade1_xTo1_4.xsl");
            
            // Transform the dump with the upgrade stylesheet
            Source xmlSource = new StreamSource(xmlFile);
            Source xsltSource = new StreamSource(xsltFile);
            TransformerFactory transFact = TransformerFactory.newInstance();
            Transformer trans = transFact.newTransformer(xsltSource);
            trans.transform(xmlSource, new StreamResult(request.getSession().getServletContext().getRealPath("upgradeFile.xml")));
            
            // Create or recreate the data in the database
            platform.dropTables(ddlModel, true);
            // Dropping continues past errors; creating neither drops first nor continues on
            // errors.
            platform.createTables(ddlModel, false, false);

            // Fix HSQLDB
            if (dataSource.getDriverClassName().equals("org.hsqldb.jdbcDriver")) {
                // Identity reset only for HSQLDB; its failure is logged without stopping the
                // migration.
                try {
                    Connection connection = dataSource.getConnection();
                    try {
                        connection.createStatement().execute(HSQLDB_IDENTITY_FIX);
                    } finally {
                        connection.close();
                    }
                } catch (SQLException e) {
                    super.logger.error(e.getMessage());
                }
            }
            
            // Create the requisite data (again)
            DataReader dataReader = dataIO.getConfiguredDataReader(platform, ddlModel);
            
            // Element and attribute names in the transformed file are matched to the model without
            // regard to case.
            dataReader.setCaseSensitive(false);
            
            dataReader.getSink().start();
            // Turn off autoincrement as we are putting in primary keys
            for(Table t: dataReader.getModel().getTables()) {
                // Every column named id, in any case, loses autoincrement in the reader's model so
                // the ids from the dump are inserted as they are.
                for (Column c : t.getColumns()) {
                    if (c.getName().equalsIgnoreCase("id")) c.setAutoIncrement(false);
                }
            }
            
            dataIO.writeDataToDatabase(dataReader, request.getSession().getServletContext().getRealPath("upgradeFile.xml"));
            // The sink started before loading is ended once the whole file is written; afterwards
            // only the temporary dump is deleted, and upgradeFile.xml stays on disk.
            dataReader.getSink().end();
            
            // Delete the temporary XML document
            (new File(request.getSession().getServletContext().getRealPath("tmpUpgradeFile.xml"))).delete();
            
        } catch (DdlUtilsException e) {
            // Each caught failure is logged and reported as false; other runtime exceptions are
            // not caught here.
            super.logger.error(e.getMessage());
            return false;
        } catch (TransformerConfigurationException e) {
            super.logger.error(e.getMessage());
            return false;
        } catch (TransformerException e) {
            super.logger.error(e.getMessage());
            return false;
        }
       
        return true;
    }
}
