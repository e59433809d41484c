/*
 * Service layer for projects that hands persistence and queries to injected managers, each of
 * which must be set through its setter before the matching method is used. Saving a new project
 * also seeds it with one default sub project, one version, four issue types and five resolutions,
 * with names taken from the calling action's localized texts. Lists of active, inactive and
 * archived projects go through one of two filters: one keeps only unrestricted projects, the other
 * applies client, administrator and membership rules for a given user. Active-project lists are
 * sorted by an activity comparator that is handed the change log manager.
 */
package com.wellavel.fixx.service.impl;

import com.wellavel.fixx.managers.ChangeLogManager;
import com.wellavel.fixx.managers.IssueTypeManager;
import com.wellavel.fixx.managers.PriorityManager;
import com.wellavel.fixx.managers.ProjectManager;
import com.wellavel.fixx.managers.ResolutionManager;
import com.wellavel.fixx.managers.SubProjectManager;
import com.wellavel.fixx.managers.UserManager;
import com.wellavel.fixx.managers.VersionManager;
import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.Version;
import com.wellavel.fixx.model.comparator.ProjectActivityComparator;
import com.wellavel.fixx.service.ProjectService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.syvetra.webapp.action.BaseAction;

public class ProjectServiceImpl implements ProjectService {
    private ProjectManager projectManager;
    private SubProjectManager subProjectManager;
    private VersionManager versionManager;
    private PriorityManager priorityManager;
    private UserManager userManager;
    private ChangeLogManager changeLogManager;
    private IssueTypeManager issueTypeManager;
    private ResolutionManager resolutionManager;

    public void setVersionManager(VersionManager versionManager) {
        this.versionManager = versionManager;
    }

    /**
     * Returns the instance produced by the last save, so callers should use the return value
     * rather than the argument. isNew is read before any save, so the seeding below runs only when
     * the id was null on entry. For a new project, action must be non-null because every default
     * name is read from it with getText.
     */
    public Project saveProject(Project project, BaseAction action) {
        boolean isNew = project.getId() == null;

        // For an existing project, save once without the owner, then reattach the loaded owner
        if (!isNew) {
            // For an existing project the owner and its id must be non-null here, or this lookup
            // fails. The owner is replaced by the copy loaded from the user manager, not the one
            // that came in on the argument.
            User tmpUser = userManager.get(project.getOwner().getId());
            project.setOwner(null);
            project = projectManager.save(project);
            project.setOwner(tmpUser);
        }

        // For an existing project this is the second save, now with the loaded owner reattached.
        // For a new project it is the only save. Its result is the instance the default children
        // are linked to below.
        project = projectManager.save(project);

        // A new project gets a default sub project, version, issue types and resolutions
        if (isNew) {
            // Each child is saved only after the project save above, so each one references the
            // project instance the manager returned.
            SubProject subProject = new SubProject();
            subProject.setName(action.getText("text.subproject.default.name"));
            subProject.setDescription(action.getText("text.subproject.default.description"));
            subProject.setProject(project);
            subProjectManager.save(subProject);

            Version version = new Version();
            version.setName(action.getText("text.version.default.name"));
            version.setDescription(action.getText("text.version.default.description"));
            version.setProject(project);
            versionManager.save(version);
            
            // A new IssueType is built before each call, so four separate objects reach the issue
            // type manager: bug, feature, improvement and task.
            IssueType tmpType = new IssueType();
            tmpType.setName(action.getText("text.scheme.issuetypes.bug"));
            addIssueTypeToProject(tmpType, project);
            tmpType = new IssueType();
            tmpType.setName(action.getText("text.scheme.issuetypes.feature"));
            addIssueTypeToProject(tmpType, project);
            tmpType = new IssueType();
            tmpType.setName(action.getText("text.scheme.issuetypes.improvement"));
            addIssueTypeToProject(tmpType, project);
            tmpType = new IssueType();
            tmpType.setName(action.getText("text.scheme.issuetypes.task"));
            addIssueTypeToProject(tmpType, project);

            // Five resolutions follow the same pattern, each a fresh object: fixed, won't fix, not
            // a bug, cannot reproduce and duplicate.
            Resolution tmpResolution = new Resolution();
            tmpResolution.setName(action.getText("text.scheme.resolutions.fixed"));
            addResolutionToProject(tmpResolution, project);
            tmpResolution = new Resolution();
            tmpResolution.setName(action.getText("text.scheme.resolutions.wontfix"));
            addResolutionToProject(tmpResolution, project);
            tmpResolution = new Resolution();
            tmpResolution.setName(action.getText("text.scheme.resolutions.notabug"));
            addResolutionToProject(tmpResolution, project);
            tmpResolution = new Resolution();
            tmpResolution.setName(action.getText("text.scheme.resolutions.cannotreproduce"));
            addResolutionToProject(tmpResolution, project);
            tmpResolution = new Resolution();
            tmpResolution.setName(action.getText("text.scheme.resolutions.duplicate"));
            addResolutionToProject(tmpResolution, project);
        }
        
        return project;
    }

    public List<Project> getProjects() {
        return projectManager.getAll();
    }

    public Project getProjectById(String id) {
        return projectManager.get(id);
    }

    public List<SubProject> getSubProjectsForProject(Project project) {
        return subProjectManager.getSubProjectsByProjectID(project.getId());
    }

    public SubProject addSubProjectToProject(SubProject subProject, Project project) {
        subProject.setProject(project);
        subProject = subProjectManager.save(subProject);
        return subProject;
    }

    public Version addVersionToProject(Version version, Project project) {
        version.setProject(project);
        version = versionManager.save(version);
        return version;
    }

    public void setProjectManager(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    public void setSubProjectManager(SubProjectManager subProjectManager) {
        this.subProjectManager = subProjectManager;
    }

    /**
     * Project-level counts come straight from the project manager. The counts for sub projects,
     * versions, priorities and users below are instead the size of the issue list the matching
     * manager returns.
     */
    public int getClosedIssueCount(Project project) {
        return projectManager.getClosedIssueCount(project);
    }

    public int getOpenIssueCount(Project project) {
        return projectManager.getOpenIssueCount(project);
    }

    /**
     * The whole list of open issues is loaded just to take its size.
     */
    public int getOpenIssueCount(SubProject subproject) {
        return subProjectManager.getOpenIssues(subproject).size();
    }

    public int getOpenIssueCount(Version version) {
        return versionManager.getOpenIssues(version).size();
    }

    public int getOpenIssueCount(Priority priority, Project project) {
        return priorityManager.getOpenIssues(priority, project).size();
    }

    public void setPriorityManager(PriorityManager priorityManager) {
        this.priorityManager = priorityManager;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public List<Priority> getPriorities() {
        return priorityManager.getAll();
    }

    public List<User> getAssignees(Project project) {
        return userManager.getAssigneesForProject(project);
    }

    public int getOpenIssueCount(User user, Project project) {
        return userManager.getOpenIssues(user, project).size();
    }

    /**
     * The list returned by the manager is sorted in place and then returned. The comparator gets
     * changeLogManager before sorting, so that manager must already be injected.
     */
    public List<Project> getActiveProjects() {
        List<Project> projects = projectManager.getActiveProjects();
        ProjectActivityComparator comparator = new ProjectActivityComparator();
        comparator.setChangeLogManager(changeLogManager);
        Collections.sort(projects, comparator);
        return projects;
    }

    /**
     * Starts from every active project and narrows it to what currentUser may see.
     */
    public List<Project> getPermissionedActiveProjects(User currentUser) {
        return getProjectsFilteredByPermission(getActiveProjects(), currentUser);
    }

    /**
     * Unlike the method above, this starts from the active projects the manager returns for
     * currentUser, which are sorted the same way, and then applies the same permission filter.
     */
    public List<Project> getPermissionedActiveProjectsForUser(User currentUser) {
        return getProjectsFilteredByPermission(getActiveProjects(currentUser), currentUser);
    }

    public List<Project> getPermissionedInactiveProjects(User currentUser) {
        return getProjectsFilteredByPermission(getInactiveProjects(), currentUser);
    }

    public List<Project> getPermissionedArchivedProjects(User currentUser) {
        return getProjectsFilteredByPermission(getArchivedProjects(), currentUser);
    }

    public List<Project> getPublicActiveProjects() {
        return getPublicProjectsFilteredByPermission(getActiveProjects());
    }

    public List<Project> getPublicInactiveProjects() {
        return getPublicProjectsFilteredByPermission(getInactiveProjects());
    }

    /**
     * Builds a new list holding only unrestricted projects, in input order. An empty input gives
     * an empty list.
     */
    public List<Project> getPublicProjectsFilteredByPermission(List<Project> tmpProjects) {
        List<Project> projects = new ArrayList<Project>();

        for (Project p : tmpProjects) {
            if(!p.isRestricted()) {
                projects.add(p);
            }
        }
        return projects;
    }

    /**
     * Checks run in a fixed order and currentUser must be non-null. A client gets their own client
     * project list whatever tmpProjects holds, so the active, inactive and archived variants all
     * return the same list for a client. An administrator gets tmpProjects itself, the same list
     * instance. Anyone else gets a new list with every unrestricted project, plus each restricted
     * project whose users contain currentUser. Example: A unrestricted, B restricted with the user
     * as a member, C restricted without them gives [A, B].
     */
    public List<Project> getProjectsFilteredByPermission(List<Project> tmpProjects, User currentUser) {
        List<Project> projects = new ArrayList<Project>();

        if(currentUser.isClient()) {
            return currentUser.getClientProjects();
        }
        if(currentUser.isAdministrator()) {
            return tmpProjects;
        }

        for (Project p : tmpProjects) {
            if(p.isRestricted()) {
                if(p.getUsers().contains(currentUser)) {
                    projects.add(p);
                }
            } else {
                projects.add(p);
            }
        }
        return projects;
    }

    public List<User> getAllRegularUsers() {
        return userManager.getAllRegularUsers();
    }

    public List<Project> getInactiveProjects() {
        return projectManager.getInactiveProjects();
    }

    public int getClosedIssueCount(Version version) {
        return versionManager.getClosedIssues(version).size();
    }

    public List<Issue> getOpenIssues(Version version) {
        return versionManager.getOpenIssues(version);
    }

    public List<ChangeLog> getChangeLogsForProject(Project model, int size) {
        return changeLogManager.getLogsForProject(model, size);
    }

    public void setChangeLogManager(ChangeLogManager changeLogManager) {
        this.changeLogManager = changeLogManager;
    }

    /**
     * id must be non-null. It is turned into a string because the user manager looks users up by
     * string id.
     */
    public User getUser(Long id) {
        return userManager.getUser(id.toString());
    }

    public boolean userExists(Long owner_id) {
        return userManager.exists(owner_id);
    }

    /**
     * Links the type to the project before saving and returns the saved instance, the same pattern
     * addResolutionToProject follows.
     */
    public IssueType addIssueTypeToProject(IssueType tmpType, Project model) {
        tmpType.setProject(model);
        tmpType = issueTypeManager.save(tmpType);
        return tmpType;
    }

    public void setIssueTypeManager(IssueTypeManager issueTypeManager) {
        this.issueTypeManager = issueTypeManager;
    }

    public void setResolutionManager(ResolutionManager resolutionManager) {
        this.resolutionManager = resolutionManager;
    }

    public Resolution addResolutionToProject(Resolution tmpResolution, Project model) {
        tmpResolution.setProject(model);
        tmpResolution = resolutionManager.save(tmpResolution);
        return tmpResolution;
    }

    public List<User> getAllClients() {
        return userManager.getAllClients();
    }

    public List<Project> getArchivedProjects() {
        return projectManager.getArchivedProjects();
    }

    public List<ChangeLog> getChangeLogsForProjectByUser(Project model, User user, int size) {
        return changeLogManager.getLogsForProjectByUser(model, user, size);
    }

    /**
     * Same sorting as getActiveProjects(), but over the manager's active projects for the given
     * user.
     */
    public List<Project> getActiveProjects(User currentUser) {
        List<Project> projects = projectManager.getActiveProjects(currentUser);
        ProjectActivityComparator comparator = new ProjectActivityComparator();
        comparator.setChangeLogManager(changeLogManager);
        Collections.sort(projects, comparator);
        return projects;
    }

    public List<ChangeLog> getChangeLogsForProjectWithoutTime(Project p, int size) {
        return changeLogManager.getLogsForProjectWithoutTime(p, size);
    }

    public List<Version> getVersions(Project model) {
        return versionManager.getVersionsByProjectID(model.getId());
    }

    /**
     * Whether each kind of entity may be deleted is decided entirely by its own manager.
     */
    public boolean canDelete(SubProject subproject) {
        return subProjectManager.canDelete(subproject);
    }

    public boolean canDelete(Version version) {
        return versionManager.canDelete(version);
    }

    public boolean canDelete(Resolution resolution) {
        return resolutionManager.canDelete(resolution);
    }

    public boolean canDelete(IssueType type) {
        return issueTypeManager.canDelete(type);
    }

    public List<Issue> getClosedIssues(Version version) {
        return versionManager.getClosedIssues(version);
    }

    /**
     * The released flag is passed to the version manager, which selects versions by project id and
     * that flag.
     */
    public List<Version> getVersions(Project model, boolean released) {
        return versionManager.getVersionsByProjectID(model.getId(), released);
    }
}
