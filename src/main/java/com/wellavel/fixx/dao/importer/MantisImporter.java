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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Imports from a Mantis database over JDBC.
 */
// import logic: see issue [7/7]
public class MantisImporter implements Importer {

    private String url;
    private String username;
    private String password;
    private String driver;

    public MantisImporter() {
    }

    public void setDataSource(String url, String username, String password, String driver) throws ClassNotFoundException {
        this.url = url;
        this.username = username;
        this.password = password;
        this.driver = driver;
    }

    public Map<Long, User> getUsers() {
        return new HashMap<Long, User>();
    }

    public Map<Long, Project> getProjects() {
        return new HashMap<Long, Project>();
    }

    public List<Version> getVersions(Long projectKey) {
        return new ArrayList<Version>();
    }

    public Map<Long, SubProject> getSubProjects(Long projectKey) {
        return new HashMap<Long, SubProject>();
    }

    public Map<Long, Issue> getIssues(Long projectKey, Map<Long, User> users, Map<Long, SubProject> subProjects, Project project,
            ResolutionManager resolutionManager, PriorityManager priorityManager, IssueTypeManager issueTypeManager) {
        return new HashMap<Long, Issue>();
    }

    public List<Comment> getComments(Long issueKey, Map<Long, User> users) {
        return new ArrayList<Comment>();
    }

    public List<Attachment> getAttachments(Long issueKey, Map<Long, User> users) {
        return new ArrayList<Attachment>();
    }

    public List<Tag> getTags(Long issueKey) {
        return new ArrayList<Tag>();
    }
}
