/*
 * Handles user accounts by delegating to a UserDao. On top of that it lowercases usernames on save
 * and turns duplicate-entity failures into UserExistsException. Lookups by id, name, email and
 * project, and the client and regular-user lists, go straight through to the DAO.
 */
package com.wellavel.fixx.managers.impl;

import com.wellavel.fixx.managers.UserManager;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;

import java.util.List;

import javax.persistence.EntityExistsException;

import org.syvetra.dao.UserDao;
import org.syvetra.service.UserExistsException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.security.userdetails.UsernameNotFoundException;

public class UserManagerImpl extends org.syvetra.service.impl.GenericManagerImpl<User, Long> implements UserManager {
    private UserDao dao;

    public UserManagerImpl(UserDao dao) {
        super(dao);
        this.dao = dao;
    }

    /**
     * @see com.wellavel.fixx.managers.UserManager#getUser(java.lang.String)
     */
    public User getUser(String userId) {
        // The id arrives as text and is parsed with new Long, so a non-numeric string such as
        // "abc" throws NumberFormatException before the DAO is called.
        return dao.get(new Long(userId));
    }

    /**
     * @see com.wellavel.fixx.managers.UserManager#getUsers(com.wellavel.fixx.model.User)
     */
    public List<User> getUsers(User user) {
        return dao.getUsers();
    }

    /**
     * @see com.wellavel.fixx.managers.UserManager#saveUser(com.wellavel.fixx.model.User)
     */
    public User saveUser(User user) throws UserExistsException {
        // Lowercasing first means names that differ only in case are saved in the same form, so
        // "Alice" is stored as "alice". A null username throws NullPointerException here.
        user.setUsername(user.getUsername().toLowerCase());
        try {
            return dao.saveUser(user);
        } catch (DataIntegrityViolationException e) {
            throw new UserExistsException("User '" + user.getUsername() + "' already exists!");
        } catch (EntityExistsException e) {
            throw new UserExistsException("User '" + user.getUsername() + "' already exists!");
        }
    }
    
    public User getUserByUsername(String username) throws UsernameNotFoundException  {
    	// The DAO's result is cast to User, so any other returned type would raise
    	// ClassCastException. A name that is not found surfaces as the declared
    	// UsernameNotFoundException.
    	return (User) dao.loadUserByUsername(username);      	
    }
    
    public List<User> getUsersForProject(Project project) {
        return dao.getUsersForProject(project);      	
    }
    
    public List<Issue> getOpenIssues(User user, Project project){
    	return dao.getOpenIssues(user,project);
    }
 
    public List<User> getAssigneesForProject(Project project) {
        return dao.getAssigneesForProject(project);      	
    }
    
    public List<User> getAllClients()
    {
    	return dao.getAllClients();  
    }
    
    public User getUserByEmail(String email)
    {
    	return dao.loadUserByEmail(email);
    }
    
    public boolean isMoreThanOneUser()
    {
    	return dao.isMoreThanOneUser();
    }
    
    public List<User> getAllRegularUsers()
    {
    	return dao.getAllRegularUsers(); 
    }
}
