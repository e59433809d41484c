/*
 * Delegates subproject queries to a SubProjectDao and adds one rule of its own: deciding whether a
 * subproject may be deleted, based on the issues still linked to it.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.dao.SubProjectDao;
import com.wellavel.fixx.managers.SubProjectManager;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.SubProject;

import java.util.List;

public class SubProjectManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<SubProject, Long> implements SubProjectManager {

	SubProjectDao subprojectDao;

	public SubProjectManagerImpl(SubProjectDao subprojectDao) {
        super(subprojectDao);
        this.subprojectDao = subprojectDao;
    }
	
    public List<SubProject> getSubProjectsByProjectID(Long projectId){
       return subprojectDao.getSubProjectsByProjectID(projectId);
    }
    
    @Override
    public List<SubProject> search(String query) {
        return subprojectDao.search(query);
    }
    
    public List<Issue> getClosedIssues(SubProject subproject){
    	return subprojectDao.getClosedIssues(subproject);
    }
    
    public List<Issue> getOpenIssues(SubProject subproject){
    	return subprojectDao.getOpenIssues(subproject);
    }
    
    /**
     * Returns true only when the subproject has neither closed nor open issues. The ||
     * short-circuits, so if closed issues exist the open-issue query is skipped; otherwise two DAO
     * queries run. For example, 0 closed and 2 open issues give false.
     */
    public boolean canDelete(SubProject subproject){
    	boolean deletable = true;
    	
    	if(getClosedIssues(subproject).size() > 0  || getOpenIssues(subproject).size() > 0){
    		deletable = false;
    	}
    	
    	return deletable;
    }
}
