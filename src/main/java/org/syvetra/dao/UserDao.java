/*
 * Declares persistence operations for users on top of the generic DAO: lookups by username or
 * email, project-related user and open-issue queries, saving, and role-filtered user lists.
 */
package org.syvetra.dao;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UsernameNotFoundException;
import org.springframework.transaction.annotation.Transactional;

public interface UserDao extends GenericDao<User, Long> {
	
	/**
	 * Transactional applies to this lookup only, and it is declared to throw
	 * UsernameNotFoundException when no user matches.
	 */
	@Transactional
    UserDetails loadUserByUsername(String name)
            throws UsernameNotFoundException;
	
	
	public List<User> getUsers();
	
	public List<User> getUsersForProject(Project project);
	
	public List<User> getAssigneesForProject(Project project);
	
	public List<Issue> getOpenIssues(User user, Project project);
	
	public User saveUser(User user);
	
	public List<User> getAllClients();
	
	public User loadUserByEmail(String email);
	
	public boolean isMoreThanOneUser();
	
	public List<User> getAllRegularUsers();
}
