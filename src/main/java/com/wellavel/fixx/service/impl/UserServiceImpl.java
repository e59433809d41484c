/*
 * User service that wraps user and role lookups and saving, and supports removing users safely.
 * Before a user is removed, callers can check whether any issues, projects, comments, attachments
 * or time logs still point at them, and move issues or projects over to another user by id.
 * Managers are injected through setters. deleteUser removes the user's change logs before the
 * user.
 */
package com.wellavel.fixx.service.impl;

import com.wellavel.fixx.managers.AttachmentManager;
import com.wellavel.fixx.managers.ChangeLogManager;
import com.wellavel.fixx.managers.CommentManager;
import com.wellavel.fixx.managers.IssueManager;
import com.wellavel.fixx.managers.ProjectManager;
import com.wellavel.fixx.managers.TimeLogManager;
import com.wellavel.fixx.managers.UserManager;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Role;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.service.UserService;

import java.util.List;

import org.syvetra.service.RoleManager;
import org.syvetra.service.UserExistsException;

public class UserServiceImpl implements UserService {
    private UserManager userManager;
    private RoleManager roleManager;
    private ProjectManager projectManager;
    private IssueManager issueManager;
    private ChangeLogManager changeLogManager;

    private AttachmentManager attachmentManager;
    private CommentManager commentManager;
    private TimeLogManager timeLogManager;

    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    public CommentManager getCommentManager() {
        return commentManager;
    }

    public void setCommentManager(CommentManager commentManager) {
        this.commentManager = commentManager;
    }

    public TimeLogManager getTimeLogManager() {
        return timeLogManager;
    }

    public void setTimeLogManager(TimeLogManager timeLogManager) {
        this.timeLogManager = timeLogManager;
    }

    /**
     * Change logs are removed before the user, in that order. The method always returns true when
     * it completes, so any failure shows up only as an exception thrown by a manager.
     */
    public boolean deleteUser(User user) {
        changeLogManager.removeAllForUser(user);
        userManager.remove(user.getId());
        return true;
    }

    public List<User> getAllUsers() {
        return userManager.getAll();
    }

    public User getUserById(String id) {
        return userManager.getUser(id);
    }

    /**
     * A UserExistsException raised by the user manager is passed on to the caller unchanged.
     */
    public User save(User user) throws UserExistsException {
        return userManager.save(user);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public RoleManager getRoleManager() {
        return roleManager;
    }

    public void setRoleManager(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    public ProjectManager getProjectManager() {
        return projectManager;
    }

    public void setProjectManager(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    public Role getRoleByName(String roleName) {
        return roleManager.getRole(roleName);
    }

    public List<Role> getAllRoles() {
        return roleManager.getRoles(new Role());
    }

    public IssueManager getIssueManager() {
        return issueManager;
    }

    public void setIssueManager(IssueManager issueManager) {
        this.issueManager = issueManager;
    }

    /**
     * True when at least one issue is assigned to the user. The full list is loaded just to test
     * whether it is empty.
     */
    public boolean isUserAssignedToIssues(User user) {
        List<Issue> issues = getIssuesAssignedToUser(user);
        return issues.size() != 0;
    }

    /**
     * id names the user who takes over, and user is the current assignee. The new assignee is
     * looked up again for each issue, and each issue is saved on its own. With no assigned issues
     * nothing is saved.
     */
    public void reAssignIssuesToUser(String id, User user) {
        List<Issue> issues = getIssuesAssignedToUser(user);
        for (Issue issue : issues) {
            issue.setAssignedTo(userManager.getUser(id));
            issueManager.save(issue);
        }
    }

    public List<Issue> getIssuesAssignedToUser(User user) {
        return issueManager.findByAssignedTo(user);
    }

    public List<Issue> getIssuesCreatedByUser(User user) {
        return issueManager.findByCreatedBy(user);
    }

    public boolean isUserCreatorOfIssues(User user) {
        List<Issue> issues = getIssuesCreatedByUser(user);
        return issues.size() != 0;
    }

    public List<Project> getProjectsOwnedByUser(User user) {
        return projectManager.findByOwner(user);
    }

    public boolean isUserOwnerOfProjects(User user) {
        List<Project> projects = getProjectsOwnedByUser(user);
        return projects.size() != 0;
    }

    /**
     * Same pattern as reAssignIssuesToUser, but it replaces the creator of each issue the user
     * created.
     */
    public void reAssignCreatorOfIssuesToUser(String id, User user) {
        List<Issue> issues = getIssuesCreatedByUser(user);
        for (Issue issue : issues) {
            issue.setCreatedBy(userManager.getUser(id));
            issueManager.save(issue);
        }
    }

    /**
     * Each project owned by user gets the user with the given id as owner and is saved one at a
     * time.
     */
    public void reAssignProjectOwnerToUser(String id, User user) {
        List<Project> projects = getProjectsOwnedByUser(user);
        for (Project project : projects) {
            project.setOwner(userManager.getUser(id));
            projectManager.save(project);
        }
    }

    public List<User> search(String query) {
        return userManager.search(query);
    }

    public List<User> getAllClients() {
        return userManager.getAllClients();
    }

    public User getUserByUsername(String username) {
        return userManager.getUserByUsername(username);
    }

    /**
     * The checks run in the order written and stop at the first true. Later managers are queried
     * only when every earlier check finds nothing, so all six managers are consulted only for a
     * user with no links.
     */
    public boolean hasRelationShips(User model) {
        return isUserAssignedToIssues(model) || isUserCreatorOfIssues(model) || isUserOwnerOfProjects(model)
                || isUserCreatorOfComments(model) || isUserCreatorOfAttachments(model) || isUserCreatorOfTimeLogs(model);
    }

    /**
     * This and the two checks below need commentManager, attachmentManager and timeLogManager to
     * be set. Each one loads the full list of owned records just to test for emptiness.
     */
    public boolean isUserCreatorOfComments(User model) {
        return commentManager.findByOwner(model).size() != 0;
    }

    public boolean isUserCreatorOfAttachments(User model) {
        return attachmentManager.findByOwner(model).size() != 0;
    }

    public boolean isUserCreatorOfTimeLogs(User model) {
        return timeLogManager.findByOwner(model).size() != 0;
    }

    public void setChangeLogManager(ChangeLogManager changeLogManager) {
        this.changeLogManager = changeLogManager;
    }
}
