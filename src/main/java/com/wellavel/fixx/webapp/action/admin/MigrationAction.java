/*
 * Copies users, projects and their versions, areas, issues, comments, attachments and tags from an
 * external issue-tracker database into this application, then rebuilds the search index. doImport,
 * reached through create, requires non-empty url, username and password request parameters and
 * picks an importer by the type parameter. It then copies records in dependency order: users, then
 * per project its versions, sub-projects and issues, with each issue's children after the issue is
 * saved. Maps keyed by source id are updated in place with saved entities so later importer calls
 * resolve references to local records.
 */
package com.wellavel.fixx.webapp.action.admin;

import com.wellavel.fixx.dao.importer.BasecampImporter;
import com.wellavel.fixx.dao.importer.BugzillaImporter;
import com.wellavel.fixx.dao.importer.Importer;
import com.wellavel.fixx.dao.importer.MantisImporter;
import com.wellavel.fixx.dao.search.Reindexer;
import com.wellavel.fixx.managers.IssueTypeManager;
import com.wellavel.fixx.managers.PriorityManager;
import com.wellavel.fixx.managers.ResolutionManager;
import com.wellavel.fixx.managers.SubProjectManager;
import com.wellavel.fixx.managers.VersionManager;
import com.wellavel.fixx.model.Attachment;
import com.wellavel.fixx.model.Comment;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Role;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.Version;
import com.wellavel.fixx.service.IssueService;
import com.wellavel.fixx.service.ProjectService;
import com.wellavel.fixx.utils.FileUploadUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.webapp.action.BaseAction;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.security.userdetails.UsernameNotFoundException;

/**
 * Both named results redirect back to the migration action.
 */
@Results( { @Result(name = "success",type=ServletActionRedirectResult.class,value="migration"), 
            @Result(name = "editNew-error",type=ServletActionRedirectResult.class,value="migration")} )
public class MigrationAction extends BaseAction
{    
	private final Log log = LogFactory.getLog(getClass());
	// Chosen per request in doImport from the type parameter; the manager, service and reindexer
	// fields below are filled by their setters.
	Importer importerDao;
	ProjectService projectService;
	VersionManager versionManager;
	ResolutionManager resolutionManager;
	PriorityManager priorityManager;
	IssueService issueService;
	SubProjectManager subProjectManager;
	IssueTypeManager issueTypeManager;
	Reindexer reindexer;
		
	public void setSubProjectManager(SubProjectManager subProjectManager) {
		this.subProjectManager = subProjectManager;
	}
	
    public HttpHeaders index()
    {    	
    	return new DefaultHttpHeaders("index").disableCaching();
    }
    
    // Delegates straight to doImport, so a REST create on migration runs the import.
    public HttpHeaders create() {    	
        
        return doImport();
    }
    
    public HttpHeaders doImport() {
    	// url, username and password must each be present and non-empty; failing any one reaches
    	// the matching else branch, which adds the same invalid-connection error.
    	if (getRequest().getParameter("url")!=null && getRequest().getParameter("url").length()>0) {
    		if (getRequest().getParameter("username")!=null && getRequest().getParameter("username").length()>0) {
    			if (getRequest().getParameter("password")!=null && getRequest().getParameter("password").length()>0) {
    				// Types 1, 2 and 3 each select one of three importer classes; any other value
    				// returns index without an error message.
    				if (getRequest().getParameter("type").equals("1")) {
    					importerDao = new MantisImporter();
    				} else if (getRequest().getParameter("type").equals("2")) {
    					importerDao = new BugzillaImporter();
    				} else if (getRequest().getParameter("type").equals("3")) {
    					importerDao = new BasecampImporter();
    				} else {
    					return new DefaultHttpHeaders("index").disableCaching(); 
    				}    	    
    				// Deleted before each run so that getMigrationLog, which reads this same path,
    				// shows only the current import.
    				File logFile = new File(getText("path.config.log")+"/migration.log");   	
					if (logFile.exists()) {
						logFile.delete();
					}
					
    	    		try {
    	    			// The driver parameter is passed as given. ClassNotFoundException and
    	    			// IllegalStateException raised in this block are both reported as a driver
    	    			// error.
    	    			importerDao.setDataSource(getRequest().getParameter("url"), getRequest().getParameter("username"), getRequest().getParameter("password"),getRequest().getParameter("driver"));
    	    			long startTime = System.currentTimeMillis();
    	    			// Set only when the inner block hits BadSqlGrammarException; the import
    	    			// stops at that point and index is shown with an invalid-database error.
    	    			boolean invalidDatabaseFormat = false;
    	    			String startLogMessage = "Starting import from "; 
    	    			// Only builds the label for the first log line; the final else covers type
    	    			// 3, since other types already returned.
    	    			if (getRequest().getParameter("type").equals("1")) {
        					startLogMessage+="Mantis";
        				} else if (getRequest().getParameter("type").equals("2")) {
        					startLogMessage+="Bugzilla";
        				} else {
        					startLogMessage+="Basecamp";
        				}
    	    			
    	    			try {     
    	    				log.info(startLogMessage); 
    	    				// Source user id to user. Each entry is replaced by the saved or
    	    				// existing local user, so getIssues and getComments can map source
    	    				// authors to local accounts.
    	    				Map<Long,User> importedUsers = importerDao.getUsers();	    	    		    	    	
    	    	    		if (importedUsers.size()>0) {
    	        	    		log.info("Importing "+importerDao.getUsers().size()+" users(s)");
    	        	    		// Every imported user gets a Role whose id is set to 2 and nothing
    	        	    		// else.
    	        	    		Role defaultRole = new Role();
    	        	    		defaultRole.setId(2l);
    	        	    	    Iterator userIterator = importedUsers.entrySet().iterator();        	    	    	
    	        	    	    while ( userIterator.hasNext() ) {
    	        	    	    	Map.Entry userPairs = (Map.Entry)userIterator.next();
    	        	    	   		User u = (User)userPairs.getValue();
    	        	    	   		log.info("Importing user : "+u.getFullName());
    	        	    	   		u.addRole(defaultRole);
    	        	    	   		// A DataIntegrityViolationException means a matching account
    	        	    	   		// exists. The entry is pointed at that account, looked up by
    	        	    	   		// username first and by email when the username is not found.
    	        	    	   		try {
    	        	    	   			// Replacing the value under the current key is not a
    	        	    	   			// structural change, so the entrySet iterator stays valid.
    	        	    	   			importedUsers.put((Long)userPairs.getKey(),userManager.save(u));    	        	    	   			   	    	        	    	   		     	        	    	   			
        	        	        	} catch (DataIntegrityViolationException di) {
        	        	        		log.info("Not importing user "+u.getFullName()+" as similar account already exists in fixx");
        	        	        		User tmpUser;
        	        	        		try {
        	        	        			tmpUser = userManager.getUserByUsername(u.getUsername());
        	        	        		} catch (UsernameNotFoundException ux) {
        	        	        			tmpUser = userManager.getUserByEmail(u.getEmail());
        	        	        		}
        	        	        		importedUsers.put((Long)userPairs.getKey(),tmpUser); 
        	        	        	}
    	        	    	    }
    	    	    		}
    	        	    	Map<Long,Project> importedProjects = importerDao.getProjects();
    	    		    	if (importedProjects.size()>0) {
    	    		    		log.info("Importing "+importedProjects.size()+" project(s)");
    	    		    		
    	    		    	    Iterator projectIterator = importedProjects.entrySet().iterator();        	    	    	
    	    		    	    while ( projectIterator.hasNext() ) {
    	    		    	    	Map.Entry projectPairs = (Map.Entry)projectIterator.next();
    	    		    	    	Project p = (Project)projectPairs.getValue();
    	    		    	    	log.info("Importing project :"+p.getName());
    	    		    	    	// Each imported project is owned by the user running the
    	    		    	    	// import, not by its source owner.
    	    		    	    	p.setOwner(getCurrentUser(userManager));
    	    		    	    	p = projectService.saveProject(p,this);
    	    		    	    	importedProjects.put((Long)projectPairs.getKey(),p);
    	    		    	    	// import versions for project
    	    			    		if (importerDao.getVersions((Long)projectPairs.getKey()).size()>0) {
    	    			    			log.info("Importing "+importerDao.getVersions((Long)projectPairs.getKey()).size()+" version(s) for project.");
    	    			    			for (Version v : importerDao.getVersions((Long)projectPairs.getKey())) {
    	    			    				v.setProject(p);
    	    			    				versionManager.save(v);
    	    							}
    	    			    		}
    	    			    		
    	    			    		// import areas / subprojects for project
    	    			    		Map<Long,SubProject> importedSubProjects = importerDao.getSubProjects((Long)projectPairs.getKey());
    	    	    				if (importedSubProjects.size()>0) {
    	    	    					log.info("Importing "+importedSubProjects.size()+" areas(s) for project.");
    	    	        				
    	    	    					Iterator subProjectIterator = importedSubProjects.entrySet().iterator();
    	    	    					while (subProjectIterator.hasNext()) {
    	    	    						Map.Entry subProjectPairs = (Map.Entry)subProjectIterator.next();
    	    	    						SubProject s = (SubProject)subProjectPairs.getValue();
		    	    						s.setProject(p);
		    	    						s = subProjectManager.save(s);
		    	    						importedSubProjects.put((Long)subProjectPairs.getKey(),s);		    	    						
										}
    	        				    	}
    	    	    				
    	    	    				//import issues for this project	    	    				
    	    	    				Map<Long,Issue> importedIssues = importerDao.getIssues((Long)projectPairs.getKey(),importedUsers,importedSubProjects,p,resolutionManager,priorityManager,issueTypeManager);					    		    								    	    					    	    					
    	    	    				log.info("Importing "+importedIssues.size()+" issue(s) for project.");
    	    	    				
    	    	    				Iterator issueIterator = importedIssues.entrySet().iterator();        	    	    	
    	    	    	    	    	while ( issueIterator.hasNext() ) {
    	    	    	    	    		Map.Entry issuePairs = (Map.Entry)issueIterator.next();
    	    	    	    	    		Issue i = (Issue)issuePairs.getValue();
	    	    	    	    			// an issue of no imported area goes to the project's first sub-project
	    	    	    	    			if (i.getSubProject() == null) i.setSubProject(subProjectManager.getSubProjectsByProjectID(p.getId()).get(0));
    	    	    	    	    		// The issue is saved before its children so comments,
    	    	    	    	    		// attachments and tags attach to a persisted issue;
    	    	    	    	    		// the children are fetched by the source issue key.
    	    	    	    	    		i = issueService.saveIssue(i);    	    	    	    	    		
    	    	    	    	    		// import comments for issue	    	    					    	
    	    	    	    	    		List<Comment> importedComments = importerDao.getComments((Long)issuePairs.getKey(),importedUsers);			    						
    	    	        	    			log.info("Importing "+importedComments.size()+" comments(s) for issue");
    	    	        	    			for (Comment c : importedComments) {    	        	    							
    	    	        	    				// Each comment keeps its imported author, already
    	    	        	    				// mapped through importedUsers, unlike attachments
    	    	        	    				// below.
    	    	        	    				issueService.addCommentToIssue(i, c, c.getUser());
    	    	    							}
    	    	    				    // import attachments for issue	    	    					    	
    	    	    					List<Attachment> importedAttachments = importerDao.getAttachments((Long)issuePairs.getKey(),importedUsers);
    	    	        	    		log.info("Importing "+importedAttachments.size()+" attachment(s) for issue");
    	    	        	    		for (Attachment a : importedAttachments) {    	        	    								
    	    	        	    			// Attachments are credited to the user running the
    	    	        	    			// import.
    	    	        	    			a.setCreatedBy(getCurrentUser(userManager));		    	        	    							 
    	    	        	    			Attachment tmpAttachment = issueService.addAttachmentToIssue(i, a);
    	    	        	    			// The content is written to the attachments directory
    	    	        	    			// under the new attachment id, so the record must be
    	    	        	    			// saved first to obtain that id.
    	    	        	    			FileUploadUtils.uploadContent(a.getContent(),tmpAttachment.getId().toString(),getText("path.config.attachments"));
    	    	    						}
    	    	    					// import tags for issue
    	    	    					List<Tag> importedTags = importerDao.getTags((Long)issuePairs.getKey());
    	    	    					log.info("Importing "+importedTags.size()+" tag(s) for issue");
    	    	    					// All tags of the issue are added in one call.
    	    	    					issueService.addTags(i, importedTags);
    	    	    	    	    	}    	    	    					    	    					    	    					    	    					
    	    				    }
    	    		    	}
    	    		    	// Reindexing runs once after every project is done, and is skipped
    	    		    	// when a SQL grammar error ends the block early.
    	    		    	reindexer.doReIndex();
    	    		    	log.info(getText("text.reindex.success"));    	    	
        	    			} catch (BadSqlGrammarException e) {
        	    				invalidDatabaseFormat = true;        	    		    			
        	    				log.error(e.getMessage());
        	    			}
    	    			if (invalidDatabaseFormat) {
    	    				addActionError(getText("errors.migration.invaliddatabase"));
    	    				return new DefaultHttpHeaders("index").disableCaching();
    	    			} else {
    	    				// The elapsed time spans data-source setup through reindexing.
    	    				long endTime = System.currentTimeMillis();
    	    				log.info("Import finished successfully in "+(endTime-startTime)+" ms");    	    				
    	    			}
    	    		} catch (CannotGetJdbcConnectionException c) {
    	    			// A connection failure anywhere in the run, including part way through, is
    	    			// reported as an invalid connection.
    	    			log.error(c.getMessage());
    	    			addActionError(getText("errors.migration.invalidconnection"));
    	    			return new DefaultHttpHeaders("index").disableCaching();
    	    		} catch (ClassNotFoundException e) {
    	    			log.error(e.getMessage());
    	    			addActionError(getText("errors.migration.driver"));
    	    			return new DefaultHttpHeaders("index").disableCaching();
    	    		} catch (IllegalStateException i) {
    	    			// IllegalStateException is treated like a missing driver class.
    	    			log.error(i.getMessage());
    	    			addActionError(getText("errors.migration.driver"));
    	    			return new DefaultHttpHeaders("index").disableCaching();
    	    		}
    	    		
    			} else {
    				addActionError(getText("errors.migration.invalidconnection"));
    				return new DefaultHttpHeaders("index").disableCaching();
    			}
    		} else {
    			addActionError(getText("errors.migration.invalidconnection"));
    			return new DefaultHttpHeaders("index").disableCaching();
    		}
    	} else {
    		addActionError(getText("errors.migration.invalidconnection"));
			return new DefaultHttpHeaders("index").disableCaching();
    	}
    	// Reached only after a complete run; output renders instead of index.
    	return new DefaultHttpHeaders("output").disableCaching();    	
    }
    
    public void setVersionManager(VersionManager versionManager) {
		this.versionManager = versionManager;
	}
    
    public void setProjectService(ProjectService projectService) {
		this.projectService = projectService;
	}

	public void setResolutionManager(ResolutionManager resolutionManager) {
		this.resolutionManager = resolutionManager;
	}

	public void setPriorityManager(PriorityManager priorityManager) {
		this.priorityManager = priorityManager;
	}

	public void setIssueService(IssueService issueService) {
		this.issueService = issueService;
	}

	public void setIssueTypeManager(IssueTypeManager issueTypeManager) {
		this.issueTypeManager = issueTypeManager;
	}

	
	// Reads the whole migration.log into one string, ending each line with the platform separator.
	// If the file cannot be opened or read, the error is logged and the text read so far is
	// returned, empty when opening failed.
	public String getMigrationLog() {
		StringBuffer contents = new StringBuffer();		
	    try {
	    	BufferedReader input =  new BufferedReader(new FileReader(getText("path.config.log")+"/migration.log"));
	    	try {
	        String line = null; 
	        	while (( line = input.readLine()) != null){
	        		contents.append(line);
	        		contents.append(System.getProperty("line.separator"));
	        	}
	      	}
	    	finally {
	        	// Closes the reader even when a read fails part way through.
	        	input.close();
	      	}
	    }
	    catch (IOException ex){
	    	log.error(ex.getMessage());
	    }
	    
	   return contents.toString();	
	}   
    
    public void setReindexer(Reindexer reindexer) {
		this.reindexer = reindexer;
	}	
    
    
}
