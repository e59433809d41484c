package com.wellavel.fixx.dao.importer;

import com.wellavel.fixx.managers.IssueTypeManager;
import com.wellavel.fixx.managers.PriorityManager;
import com.wellavel.fixx.managers.ResolutionManager;
import com.wellavel.fixx.model.Attachment;
import com.wellavel.fixx.model.Comment;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.Version;

import java.util.List;
import java.util.Map;

/**
 * Reads another tracker's data (MigrationAction). Maps are keyed by the source system's ids;
 * the returned objects are new, unsaved entities.
 */
public interface Importer {

    /**
     * Points the importer at its source.
     *
     * @param url the JDBC URL (Mantis, Bugzilla) or the account URL (Basecamp)
     * @param username the user name at the source
     * @param password the password at the source
     * @param driver the JDBC driver class name (unused for Basecamp)
     * @throws ClassNotFoundException when the driver class cannot be loaded
     */
    void setDataSource(String url, String username, String password, String driver) throws ClassNotFoundException;

    Map<Long, User> getUsers();

    Map<Long, Project> getProjects();

    List<Version> getVersions(Long projectKey);

    Map<Long, SubProject> getSubProjects(Long projectKey);

    Map<Long, Issue> getIssues(Long projectKey, Map<Long, User> users, Map<Long, SubProject> subProjects, Project project,
            ResolutionManager resolutionManager, PriorityManager priorityManager, IssueTypeManager issueTypeManager);

    List<Comment> getComments(Long issueKey, Map<Long, User> users);

    List<Attachment> getAttachments(Long issueKey, Map<Long, User> users);

    List<Tag> getTags(Long issueKey);
}
