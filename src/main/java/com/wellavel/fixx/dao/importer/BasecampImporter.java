/*
 * Reads a Basecamp account through HTTP GET requests: setDataSource must run first, since it
 * stores the base URL and the basic-authentication header that get sends with each request. get
 * parses the response as XML and returns every element of one tag name, and text, number and date
 * read single child values from those elements. The maps are keyed by Basecamp ids that later
 * calls take as input: to-do list ids from getSubProjects drive getIssues, item ids drive comment
 * requests, and the users map resolves creator, assignee, completer and author ids, so getUsers
 * should come before them.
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Imports from a Basecamp (classic) account over its XML API, with HTTP basic authentication: people,
 * projects, their milestones (as versions) and to-do lists (as sub-projects), to-do items as tasks (a
 * completed one is resolved as fixed) and their comments. Basecamp has no priorities, attachments on
 * to-do items or tags. The driver is unused. A failed request is reported as a bad connection and a
 * document that is not XML as a source of the wrong form, the errors MigrationAction shows.
 */
public class BasecampImporter extends AbstractImporter {

	/**
	 * Base URL with no trailing slash, so the paths, which all start with a slash, join without a
	 * double slash; null until setDataSource runs.
	 */
	private String url;
	/**
	 * The full Authorization header value, built once and sent with every request.
	 */
	private String authorization;

	public void setDataSource(String url, String username, String password, String driver) {
		// Only one trailing slash is cut: a URL ending in two slashes keeps one.
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		// getBytes uses the platform default charset, so non-ASCII credentials encode by the JVM's
		// setting. Example: user a with password b encodes a:b as YTpi, giving the header Basic
		// YTpi.
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes());
		log.info("Reading " + this.url);
	}

	/**
	 * The elements of that name in the document at the path of the account's URL.
	 */
	private List<Element> get(String path, String name) {
		List<Element> elements = new ArrayList<Element>();
		try {
			// Each call opens its own connection and makes one request.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
			connection.setRequestProperty("Accept", "application/xml");
			connection.setRequestProperty("Authorization", authorization);
			// For an HTTP error status such as 401 or 404, getInputStream throws an IOException,
			// which ends in the connection branch below.
			InputStream in = connection.getInputStream();
			try {
				// getElementsByTagName searches the whole document in document order, so
				// same-named elements at any depth are collected.
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName(name);
				for (int i = 0; i < nodes.getLength(); i++) {
					elements.add((Element) nodes.item(i));
				}
			} finally {
				// The stream is closed even when parsing fails.
				in.close();
			}
		} catch (IOException e) {
			throw new CannotGetJdbcConnectionException(url + path + ": " + e, new SQLException(e.getMessage()));
		} catch (SAXException e) {
			throw new BadSqlGrammarException("Basecamp import", url + path, new SQLException(e.getMessage()));
		} catch (ParserConfigurationException e) {
			// A parser that cannot be set up is a JVM configuration problem rather than a problem
			// with the source, so it is not mapped to a data-access exception.
			throw new IllegalStateException(e.getMessage(), e);
		}
		return elements;
	}

	/**
	 * The text of the element's child of that name; null when it is missing or empty.
	 */
	private static String text(Element element, String name) {
		// Only direct children are searched, and the first non-blank child of that name wins, so a
		// blank earlier sibling is skipped.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals(name) && child.getTextContent().trim().length() > 0) {
				// Trimming removes surrounding whitespace, including the newlines of indented XML.
				return child.getTextContent().trim();
			}
		}
		return null;
	}

	private static Long number(Element element, String name) {
		String text = text(element, name);
		// Long.valueOf throws NumberFormatException on non-numeric text.
		return text == null ? null : Long.valueOf(text);
	}

	private static Date date(Element element, String name) {
		String text = text(element, name);
		try {
			// Accepts the XML Schema date and dateTime text forms and honours a zone offset when
			// one is given.
			return text == null ? null : DatatypeFactory.newInstance().newXMLGregorianCalendar(text).toGregorianCalendar().getTime();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Keys are Basecamp person ids, later used to resolve creator, assignee, completer and author
	 * ids.
	 */
	public Map<Long, User> getUsers() {
		Map<Long, User> users = new HashMap<Long, User>();
		for (Element person : get("/people.xml", "person")) {
			String email = text(person, "email-address");
			String username = text(person, "user-name");
			// Without a user-name the email address becomes the username; the name split in user()
			// only applies when last-name is missing.
			users.put(number(person, "id"), user(username == null ? email : username, text(person, "first-name"), text(person, "last-name"), email));
		}
		return users;
	}

	public Map<Long, Project> getProjects() {
		Map<Long, Project> projects = new HashMap<Long, Project>();
		for (Element element : get("/projects.xml", "project")) {
			Project project = new Project();
			// Only the name is read; the description stays unset.
			project.setName(text(element, "name"));
			projects.put(number(element, "id"), project);
		}
		return projects;
	}

	/**
	 * Versions are returned in a list, not keyed by id.
	 */
	public List<Version> getVersions(Long projectKey) {
		List<Version> versions = new ArrayList<Version>();
		for (Element milestone : get("/projects/" + projectKey + "/calendar_entries/milestones.xml", "calendar-entry")) {
			Version version = new Version();
			version.setName(text(milestone, "title"));
			version.setRelease(date(milestone, "deadline"));
			// Only the exact text true marks a milestone released; any other or missing value
			// leaves it unreleased.
			version.setReleased("true".equals(text(milestone, "completed")));
			versions.add(version);
		}
		return versions;
	}

	/**
	 * Keys are to-do list ids, and getIssues sends one request per key.
	 */
	public Map<Long, SubProject> getSubProjects(Long projectKey) {
		Map<Long, SubProject> subProjects = new HashMap<Long, SubProject>();
		for (Element list : get("/projects/" + projectKey + "/todo_lists.xml", "todo-list")) {
			SubProject subProject = new SubProject();
			subProject.setName(text(list, "name"));
			subProject.setDescription(text(list, "description"));
			subProjects.put(number(list, "id"), subProject);
		}
		return subProjects;
	}

	public Map<Long, Issue> getIssues(Long projectKey, Map<Long, User> users, Map<Long, SubProject> subProjects, Project project,
			ResolutionManager resolutionManager, PriorityManager priorityManager, IssueTypeManager issueTypeManager) {
		Map<Long, Issue> issues = new HashMap<Long, Issue>();
		// A project with n to-do lists costs n requests here.
		for (Long listKey : subProjects.keySet()) {
			for (Element item : get("/todo_lists/" + listKey + "/todo_items.xml", "todo-item")) {
				// The item's content serves as both title and description.
				Issue issue = issue(text(item, "content"), text(item, "content"), users.get(number(item, "creator-id")), date(item, "created-on"));
				// Only a responsible party of type Person becomes the assignee; any other type
				// leaves the issue unassigned.
				if ("Person".equals(text(item, "responsible-party-type"))) {
					issue.setAssignedTo(users.get(number(item, "responsible-party-id")));
				}
				issue.setSubProject(subProjects.get(listKey));
				// Every item gets the lowest-weight priority, which is null when no priority
				// exists.
				issue.setPriority(priorityManager.getLowestPriority());
				// Every item takes the task issue type, or the project's first type when no type
				// has that scheme name.
				issue.setType(issueType(issueTypeManager, project, "task"));
				if ("true".equals(text(item, "completed"))) {
					// A completed item is resolved as fixed by its completer at completed-at but
					// is not closed.
					resolve(issue, resolutionManager, project, "fixed", users.get(number(item, "completer-id")), date(item, "completed-at"), false);
				}
				// Keys are to-do item ids, the issueKey that getComments expects.
				issues.put(number(item, "id"), issue);
			}
		}
		return issues;
	}

	public List<Comment> getComments(Long issueKey, Map<Long, User> users) {
		List<Comment> comments = new ArrayList<Comment>();
		for (Element element : get("/todo_items/" + issueKey + "/comments.xml", "comment")) {
			Comment comment = new Comment();
			comment.setText(text(element, "body"));
			// An author missing from the users map gives a comment with a null user.
			comment.setUser(users.get(number(element, "author-id")));
			comment.setDateAdded(date(element, "created-at"));
			comments.add(comment);
		}
		return comments;
	}

	public List<Attachment> getAttachments(Long issueKey, Map<Long, User> users) {
		// A new empty list on each call, so callers may add to it.
		return new ArrayList<Attachment>();
	}

	public List<Tag> getTags(Long issueKey) {
		// Likewise a new empty list each time.
		return new ArrayList<Tag>();
	}
}
