/*
 * Contract for user administration: lookup by id, username or search text, role listing, saving,
 * which declares UserExistsException, and deletion. For each link a user can hold to issues or
 * projects (assigned issues, created issues, owned projects) there is a list method, a boolean
 * check and a reAssign method taking a String id and a User.
 */
package com.wellavel.fixx.service;

import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Role;
import com.wellavel.fixx.model.User;

import java.util.List;

import org.syvetra.service.UserExistsException;

public interface UserService {
	User getUserById(String id);
	List<User> getAllUsers();
	boolean deleteUser(User user);
	User save(User user) throws UserExistsException;
	List<Role> getAllRoles();
	Role getRoleByName(String name);
	List<Issue> getIssuesAssignedToUser(User user);
	boolean isUserAssignedToIssues(User user);
	void reAssignIssuesToUser(String id, User user);
	List<Issue> getIssuesCreatedByUser(User user);
	boolean isUserCreatorOfIssues(User user);
	List<Project> getProjectsOwnedByUser(User user);
	boolean isUserOwnerOfProjects(User user);
	void reAssignCreatorOfIssuesToUser(String id, User user);
	void reAssignProjectOwnerToUser(String id, User user);
	List<User> search(String query);
	List<User> getAllClients();
	User getUserByUsername(String name);
	boolean hasRelationShips(User user);

}
