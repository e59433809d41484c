package com.wellavel.fixx.dao.importer;

import com.wellavel.fixx.managers.IssueTypeManager;
import com.wellavel.fixx.managers.PriorityManager;
import com.wellavel.fixx.managers.ResolutionManager;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueType;
import com.wellavel.fixx.model.Priority;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.Resolution;
import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.User;

import java.sql.Blob;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * What the importers share: for the JDBC sources (Mantis, Bugzilla) the connection, a JdbcTemplate on a
 * DriverManagerDataSource, so that a bad connection, an unknown driver or a database without the expected
 * tables raise the exceptions MigrationAction catches; and for every source the mapping of its users,
 * priorities, types and resolutions onto fixx's. Issue types and resolutions are found by the names
 * ProjectServiceImpl.saveProject gives a new project's defaults (the text.scheme.* messages).
 */
public abstract class AbstractImporter implements Importer {

	protected final Log log = LogFactory.getLog(getClass());

	protected JdbcTemplate jdbcTemplate;

	public void setDataSource(String url, String username, String password, String driver) throws ClassNotFoundException {
		Class.forName(driver);
		jdbcTemplate = new JdbcTemplate(new DriverManagerDataSource(url, username, password));
		log.info("Reading " + url);
	}

	/**
	 * The rows of a query, as maps from column name (in any case) to value.
	 */
	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> rows(String sql, Object... args) {
		return jdbcTemplate.queryForList(sql, args);
	}

	/** The projects a query gives, by their id column, with their name and description. */
	protected Map<Long, Project> projects(String sql) {
		Map<Long, Project> projects = new HashMap<Long, Project>();
		for (Map<String, Object> row : rows(sql)) {
			Project project = new Project();
			project.setName(string(row, "name"));
			project.setDescription(string(row, "description"));
			projects.put(number(row, "id"), project);
		}
		return projects;
	}

	protected static Long number(Map<String, Object> row, String column) {
		Object value = row.get(column);
		return value == null ? null : ((Number) value).longValue();
	}

	protected static String string(Map<String, Object> row, String column) {
		Object value = row.get(column);
		return value == null ? null : value.toString();
	}

	/**
	 * A date stored as seconds since 1970 (Mantis).
	 */
	protected static Date seconds(Map<String, Object> row, String column) {
		Long value = number(row, column);
		return value == null ? null : new Date(value * 1000);
	}

	/**
	 * Attachment content; an attachment whose content is kept outside the database gets an empty one.
	 */
	protected static Blob blob(byte[] content) {
		try {
			return new SerialBlob(content == null ? new byte[0] : content);
		} catch (SQLException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * A new, enabled user without a password (it is set through the password reset); a real name is
	 * split into first and last name at its last space.
	 */
	protected static User user(String username, String firstName, String lastName, String email) {
		User user = new User(username);
		if (lastName == null && firstName != null && firstName.trim().lastIndexOf(' ') > 0) {
			String name = firstName.trim();
			firstName = name.substring(0, name.lastIndexOf(' '));
			lastName = name.substring(name.lastIndexOf(' ') + 1);
		}
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setEmail(email);
		user.setEnabled(true);
		return user;
	}

	/**
	 * A new issue with an empty tag list, which MigrationAction adds the imported tags to.
	 */
	protected static Issue issue(String title, String description, User createdBy, Date createdOn) {
		Issue issue = new Issue();
		issue.setTitle(title);
		issue.setDescription(description == null ? "" : description);
		issue.setCreatedBy(createdBy);
		issue.setCreatedOn(createdOn);
		issue.setUpdatedOn(createdOn);
		issue.setTags(new ArrayList<Tag>());
		return issue;
	}

	/**
	 * Marks the issue resolved with the project's resolution of that scheme name (fixed, wontfix,
	 * notabug, cannotreproduce, duplicate), and closed when asked.
	 */
	protected static void resolve(Issue issue, ResolutionManager resolutionManager, Project project, String scheme,
			User by, Date on, boolean closed) {
		String name = schemeName("text.scheme.resolutions." + scheme);
		for (Resolution resolution : resolutionManager.getResolutionList(project)) {
			if (resolution.getName().equals(name)) {
				issue.setResolution(resolution);
			}
		}
		issue.setResolvedBy(by);
		issue.setResolvedOn(on);
		if (closed) {
			issue.setClosed(true);
			issue.setClosedOn(on);
		}
	}

	/**
	 * The project's issue type of that scheme name (bug, feature, improvement, task), else its first.
	 */
	protected static IssueType issueType(IssueTypeManager issueTypeManager, Project project, String scheme) {
		String name = schemeName("text.scheme.issuetypes." + scheme);
		List<IssueType> types = issueTypeManager.getList(project);
		for (IssueType type : types) {
			if (type.getName().equals(name)) {
				return type;
			}
		}
		return types.isEmpty() ? null : types.get(0);
	}

	/**
	 * The priority at that rank, 0 being the most urgent; a rank past the end gives the least urgent.
	 */
	protected static Priority priority(PriorityManager priorityManager, int rank) {
		List<Priority> priorities = priorityManager.getPriorityList();
		return priorities.get(Math.max(0, Math.min(rank, priorities.size() - 1)));
	}

	/**
	 * A message as the actions' getText gives it (formatted, so '' reads ').
	 */
	private static String schemeName(String key) {
		String pattern = ResourceBundle.getBundle("ApplicationResources", LocaleContextHolder.getLocale()).getString(key);
		return new MessageFormat(pattern).format(new Object[0]);
	}
}
