/*
 * Each public getter queries the Bugzilla tables through the inherited rows helper and turns the
 * result rows into new model objects, keyed by Bugzilla ids where a map is returned. getIssues
 * needs the user map from getUsers and the component map from getSubProjects to link reporter,
 * assignee and sub-project, and it uses the managers to turn Bugzilla values into fixx priorities,
 * types and resolutions. Each bug's text rows are read twice: getIssues takes the first as the
 * description and getComments returns the rest, so both rely on the one ordering in longdescs.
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Imports from a Bugzilla (3.x) database over JDBC: users (profiles), products with their versions and
 * components (as sub-projects), bugs, whose first comment (longdescs) is the description and the others
 * its comments, attachments with their data, and keywords as tags.
 */
public class BugzillaImporter extends AbstractImporter {

	/** The named priorities of newer Bugzillas, most urgent first; older ones use P1 to P5. */
	private static final List<String> PRIORITIES = Arrays.asList("Highest", "High", "Normal", "Low", "Lowest");

	/** fixx resolution scheme names of the Bugzilla resolutions; any other resolution counts as fixed. */
	private static final Map<String, String> RESOLUTIONS = new HashMap<String, String>();
	static {
		// Keys are matched exactly against bugs.resolution, so a value differing in case or
		// spelling falls through to the fixed scheme in getIssues.
		RESOLUTIONS.put("WONTFIX", "wontfix");
		RESOLUTIONS.put("INVALID", "notabug");
		RESOLUTIONS.put("WORKSFORME", "cannotreproduce");
		RESOLUTIONS.put("DUPLICATE", "duplicate");
	}

	/**
	 * Keyed by profiles.userid, the id that bugs and longdescs refer to; login_name fills both the
	 * first and the fourth argument of user (the fourth is the email slot, as in the Mantis
	 * importer), and the third is null.
	 */
	public Map<Long, User> getUsers() {
		Map<Long, User> users = new HashMap<Long, User>();
		for (Map<String, Object> row : rows("SELECT userid, login_name, realname FROM profiles")) {
			users.put(number(row, "userid"), user(string(row, "login_name"), string(row, "realname"), null, string(row, "login_name")));
		}
		return users;
	}

	public Map<Long, Project> getProjects() {
		return projects("SELECT id, name, description FROM products");
	}

	public List<Version> getVersions(Long projectKey) {
		List<Version> versions = new ArrayList<Version>();
		for (Map<String, Object> row : rows("SELECT value FROM versions WHERE product_id = ?", projectKey)) {
			Version version = new Version();
			version.setName(string(row, "value"));
			versions.add(version);
		}
		return versions;
	}

	/**
	 * Keyed by components.id so getIssues can look up a bug's component_id here.
	 */
	public Map<Long, SubProject> getSubProjects(Long projectKey) {
		Map<Long, SubProject> subProjects = new HashMap<Long, SubProject>();
		for (Map<String, Object> row : rows("SELECT id, name, description FROM components WHERE product_id = ?", projectKey)) {
			SubProject subProject = new SubProject();
			subProject.setName(string(row, "name"));
			subProject.setDescription(string(row, "description"));
			subProjects.put(number(row, "id"), subProject);
		}
		return subProjects;
	}

	public Map<Long, Issue> getIssues(Long projectKey, Map<Long, User> users, Map<Long, SubProject> subProjects, Project project,
			ResolutionManager resolutionManager, PriorityManager priorityManager, IssueTypeManager issueTypeManager) {
		Map<Long, Issue> issues = new HashMap<Long, Issue>();
		for (Map<String, Object> row : rows("SELECT bug_id, assigned_to, reporter, component_id, priority, bug_severity, bug_status, resolution,"
				+ " creation_ts, delta_ts, short_desc FROM bugs WHERE product_id = ?", projectKey)) {
			Long key = number(row, "bug_id");
			List<Map<String, Object>> texts = longdescs(key);
			// A bug with no longdescs rows gets a null description.
			Issue issue = issue(string(row, "short_desc"), texts.isEmpty() ? null : string(texts.get(0), "thetext"),
					users.get(number(row, "reporter")), (Date) row.get("creation_ts"));
			User assignee = users.get(number(row, "assigned_to"));
			issue.setAssignedTo(assignee);
			issue.setUpdatedOn((Date) row.get("delta_ts"));
			issue.setSubProject(subProjects.get(number(row, "component_id")));
			String priority = string(row, "priority");
			// Rank 0 is most urgent: P-names give their digit minus one (P1 → 0, P3 → 2), named
			// priorities their position in PRIORITIES (High → 1), and anything else gives -1,
			// including P10, since matches needs the whole string.
			int rank = priority.matches("P[1-9]") ? priority.charAt(1) - '1' : PRIORITIES.indexOf(priority);
			// A negative rank is replaced by Integer.MAX_VALUE, so the priority helper gets a rank
			// past every known one instead of -1.
			issue.setPriority(priority(priorityManager, rank < 0 ? Integer.MAX_VALUE : rank));
			// Only severity enhancement becomes a feature; every other severity is imported as a
			// bug.
			issue.setType(issueType(issueTypeManager, project, "enhancement".equals(string(row, "bug_severity")) ? "feature" : "bug"));
			String status = string(row, "bug_status");
			// Any other status leaves the issue without a resolution.
			if (status.equals("RESOLVED") || status.equals("VERIFIED") || status.equals("CLOSED")) {
				String scheme = RESOLUTIONS.get(string(row, "resolution"));
				// The assignee is passed as resolver and delta_ts, the last change time, as the
				// date; the last argument is true only for CLOSED.
				resolve(issue, resolutionManager, project, scheme == null ? "fixed" : scheme, assignee, (Date) row.get("delta_ts"), status.equals("CLOSED"));
			}
			issues.put(key, issue);
		}
		return issues;
	}

	/**
	 * The bug's comments, its description first.
	 */
	private List<Map<String, Object>> longdescs(Long issueKey) {
		// Sorting by time, then comment_id, keeps the order fixed when two texts share a
		// timestamp, so the first row is always the same one.
		return rows("SELECT who, bug_when, thetext FROM longdescs WHERE bug_id = ? ORDER BY bug_when, comment_id", issueKey);
	}

	public List<Comment> getComments(Long issueKey, Map<Long, User> users) {
		List<Comment> comments = new ArrayList<Comment>();
		List<Map<String, Object>> texts = longdescs(issueKey);
		// Math.min(1, size) starts the sublist at 0 for a bug without texts, giving an empty list
		// instead of an index error; a bug with one text yields no comments.
		for (Map<String, Object> row : texts.subList(Math.min(1, texts.size()), texts.size())) {
			Comment comment = new Comment();
			comment.setText(string(row, "thetext"));
			comment.setUser(users.get(number(row, "who")));
			comment.setDateAdded((Date) row.get("bug_when"));
			comments.add(comment);
		}
		return comments;
	}

	public List<Attachment> getAttachments(Long issueKey, Map<Long, User> users) {
		List<Attachment> attachments = new ArrayList<Attachment>();
		// The LEFT JOIN keeps attachments that have no attach_data row; their thedata is null and
		// is passed to blob as such.
		for (Map<String, Object> row : rows("SELECT a.filename, a.description, a.mimetype, d.thedata FROM attachments a"
				+ " LEFT JOIN attach_data d ON d.id = a.attach_id WHERE a.bug_id = ?", issueKey)) {
			Attachment attachment = new Attachment();
			attachment.setName(string(row, "filename"));
			attachment.setDescription(string(row, "description"));
			attachment.setContentType(string(row, "mimetype"));
			attachment.setContent(blob((byte[]) row.get("thedata")));
			attachments.add(attachment);
		}
		return attachments;
	}

	public List<Tag> getTags(Long issueKey) {
		List<Tag> tags = new ArrayList<Tag>();
		for (Map<String, Object> row : rows("SELECT k.name FROM keyworddefs k, keywords kw WHERE k.id = kw.keywordid AND kw.bug_id = ?", issueKey)) {
			Tag tag = new Tag();
			// Lower-cased and trimmed, so keywords differing only in case or surrounding spaces
			// give equal labels; duplicates are kept.
			tag.setLabel(string(row, "name").toLowerCase().trim());
			tags.add(tag);
		}
		return tags;
	}
}
