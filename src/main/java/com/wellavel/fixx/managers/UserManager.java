package com.wellavel.fixx.managers;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.springframework.security.userdetails.UsernameNotFoundException;
import org.syvetra.service.GenericManager;
import org.syvetra.service.UserExistsException;

public interface UserManager extends GenericManager<User, Long> {

	/**
	 * Looks a user up by id given as text.
	 */
	User getUser(String userId);

	/**
	 * Every user by username; the argument is not used.
	 */
	List<User> getUsers(User user);

	User saveUser(User user) throws UserExistsException;

	/**
	 * Matches the username or the openid.
	 */
	User getUserByUsername(String username) throws UsernameNotFoundException;

	/**
	 * Returns null when no user has this email.
	 */
	User getUserByEmail(String email);

	List<User> getUsersForProject(Project project);

	List<User> getAssigneesForProject(Project project);

	List<Issue> getOpenIssues(User user, Project project);

	List<User> getAllClients();

	List<User> getAllRegularUsers();

	boolean isMoreThanOneUser();
}
