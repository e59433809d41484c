/*
 * Each getter queries the Mantis tables through the inherited rows helper and builds new model
 * objects, keyed by Mantis ids where a map is returned, so getIssues can resolve reporter, handler
 * and category through the maps from getUsers and getSubProjects. Second-count columns go through
 * the seconds helper, and numeric enumerations become fixx priorities, types and resolutions by
 * arithmetic and the RESOLUTIONS table. The description comes from the bug text table, so every
 * note is returned as a comment.
 */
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
 * Imports from a Mantis (1.2) database over JDBC: users, projects, their versions and categories (as
 * sub-projects), bugs with their text, notes, attached files kept in the database, and tags. Mantis keeps
 * dates as seconds since 1970 and its enumerations as numbers (priority 10 none to 60 immediate, severity
 * 10 feature, status 80 resolved and 90 closed, resolution 20 fixed to 90 won't fix).
 */
public class MantisImporter extends AbstractImporter {

	/** fixx resolution scheme names by Mantis resolution / 10; null where Mantis means not resolved. */
	private static final String[] RESOLUTIONS = { null, null, "fixed", null, "cannotreproduce", "wontfix", "duplicate",
			"notabug", null, "wontfix" };

	public Map<Long, User> getUsers() {
		Map<Long, User> users = new HashMap<Long, User>();
		for (Map<String, Object> row : rows("SELECT id, username, realname, email FROM mantis_user_table")) {
			// The fourth argument of user is the Mantis email; the third is passed as null.
			users.put(number(row, "id"), user(string(row, "username"), string(row, "realname"), null, string(row, "email")));
		}
		return users;
	}

	public Map<Long, Project> getProjects() {
		return projects("SELECT id, name, description FROM mantis_project_table");
	}

	public List<Version> getVersions(Long projectKey) {
		List<Version> versions = new ArrayList<Version>();
		for (Map<String, Object> row : rows("SELECT version, description, released, date_order FROM mantis_project_version_table WHERE project_id = ?", projectKey)) {
			Version version = new Version();
			version.setName(string(row, "version"));
			version.setDescription(string(row, "description"));
			// Only a stored 1 marks the version released; any other value leaves it unreleased.
			version.setReleased(number(row, "released") == 1);
			// date_order holds seconds since 1970 and becomes the release date.
			version.setRelease(seconds(row, "date_order"));
			versions.add(version);
		}
		return versions;
	}

	public Map<Long, SubProject> getSubProjects(Long projectKey) {
		Map<Long, SubProject> subProjects = new HashMap<Long, SubProject>();
		// Categories are keyed by their id, the value bugs hold in category_id.
		for (Map<String, Object> row : rows("SELECT id, name FROM mantis_category_table WHERE project_id = ?", projectKey)) {
			SubProject subProject = new SubProject();
			subProject.setName(string(row, "name"));
			subProjects.put(number(row, "id"), subProject);
		}
		return subProjects;
	}

	public Map<Long, Issue> getIssues(Long projectKey, Map<Long, User> users, Map<Long, SubProject> subProjects, Project project,
			ResolutionManager resolutionManager, PriorityManager priorityManager, IssueTypeManager issueTypeManager) {
		Map<Long, Issue> issues = new HashMap<Long, Issue>();
		// The inner join on bug_text_id leaves out any bug whose text row is missing.
		for (Map<String, Object> row : rows("SELECT b.id, b.reporter_id, b.handler_id, b.priority, b.severity, b.status, b.resolution,"
				+ " b.category_id, b.date_submitted, b.last_updated, b.summary, t.description"
				+ " FROM mantis_bug_table b, mantis_bug_text_table t WHERE t.id = b.bug_text_id AND b.project_id = ?", projectKey)) {
			Issue issue = issue(string(row, "summary"), string(row, "description"), users.get(number(row, "reporter_id")), seconds(row, "date_submitted"));
			User handler = users.get(number(row, "handler_id"));
			issue.setAssignedTo(handler);
			issue.setUpdatedOn(seconds(row, "last_updated"));
			issue.setSubProject(subProjects.get(number(row, "category_id")));
			// Maps 60 immediate to rank 0 and 10 none to rank 5; for example 30 gives (60 - 30) /
			// 10 = 3, and 35 gives 25 / 10 = 2, as integer division drops the remainder.
			issue.setPriority(priority(priorityManager, (int) (60 - number(row, "priority")) / 10));
			// Only severity 10 becomes a feature; every other severity is imported as a bug.
			issue.setType(issueType(issueTypeManager, project, number(row, "severity") == 10 ? "feature" : "bug"));
			long status = number(row, "status");
			// Status 80 and above counts as resolved; lower statuses leave the issue without a
			// resolution.
			if (status >= 80) {
				// Dividing by 10 indexes RESOLUTIONS: 20 → 2 fixed, 90 → 9 wontfix; a null slot
				// such as 10 → 1, or an index past the table, falls back to fixed below.
				int resolution = (int) (number(row, "resolution") / 10);
				String scheme = resolution < RESOLUTIONS.length ? RESOLUTIONS[resolution] : null;
				// The handler is passed as resolver with last_updated as the date; the last
				// argument is true only for status 90.
				resolve(issue, resolutionManager, project, scheme == null ? "fixed" : scheme, handler, seconds(row, "last_updated"), status == 90);
			}
			issues.put(number(row, "id"), issue);
		}
		return issues;
	}

	public List<Comment> getComments(Long issueKey, Map<Long, User> users) {
		List<Comment> comments = new ArrayList<Comment>();
		// Ordered by note id, so comments come back in the order they were added.
		for (Map<String, Object> row : rows("SELECT n.reporter_id, n.date_submitted, t.note FROM mantis_bugnote_table n, mantis_bugnote_text_table t"
				+ " WHERE t.id = n.bugnote_text_id AND n.bug_id = ? ORDER BY n.id", issueKey)) {
			Comment comment = new Comment();
			comment.setText(string(row, "note"));
			comment.setUser(users.get(number(row, "reporter_id")));
			comment.setDateAdded(seconds(row, "date_submitted"));
			comments.add(comment);
		}
		return comments;
	}

	public List<Attachment> getAttachments(Long issueKey, Map<Long, User> users) {
		List<Attachment> attachments = new ArrayList<Attachment>();
		for (Map<String, Object> row : rows("SELECT filename, description, file_type, content FROM mantis_bug_file_table WHERE bug_id = ?", issueKey)) {
			Attachment attachment = new Attachment();
			attachment.setName(string(row, "filename"));
			attachment.setDescription(string(row, "description"));
			attachment.setContentType(string(row, "file_type"));
			attachment.setContent(blob((byte[]) row.get("content")));
			attachments.add(attachment);
		}
		return attachments;
	}

	public List<Tag> getTags(Long issueKey) {
		List<Tag> tags = new ArrayList<Tag>();
		for (Map<String, Object> row : rows("SELECT t.name FROM mantis_tag_table t, mantis_bug_tag_table bt WHERE t.id = bt.tag_id AND bt.bug_id = ?", issueKey)) {
			Tag tag = new Tag();
			// Lower-cased and trimmed like the Bugzilla keywords; duplicates are kept.
			tag.setLabel(string(row, "name").toLowerCase().trim());
			tags.add(tag);
		}
		return tags;
	}
}
