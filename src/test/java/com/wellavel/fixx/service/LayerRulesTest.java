/*
 * Checks the manager and service rules end to end against a real database. A one-time setup starts
 * the DAO and service Spring contexts, creates the tables and seed rows from the setup files
 * through DdlUtils, and adds an administrator linked to role 1. The tests then cover issue
 * filters, counts, change logs, tags and search, saved filters, entity equality and sign-in
 * lookups. All tests share one database and JUnit sets no order between them, so each test creates
 * its own projects and users under distinct names and checks only what it made. The static helpers
 * build a project with one sub-project, an issue with a named priority, a filter scoped to
 * projects for a viewer, and a user with named roles.
 */
package com.wellavel.fixx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellavel.fixx.managers.ChangeLogManager;
import com.wellavel.fixx.managers.IssueManager;
import com.wellavel.fixx.managers.PriorityManager;
import com.wellavel.fixx.managers.ProjectManager;
import com.wellavel.fixx.managers.SubProjectManager;
import com.wellavel.fixx.managers.TagManager;
import com.wellavel.fixx.managers.UserManager;
import com.wellavel.fixx.managers.VersionManager;
import com.wellavel.fixx.model.ChangeLog;
import com.wellavel.fixx.model.Issue;
import com.wellavel.fixx.model.IssueFilter;
import com.wellavel.fixx.model.Project;
import com.wellavel.fixx.model.SubProject;
import com.wellavel.fixx.model.Tag;
import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.Version;
import com.wellavel.fixx.model.enums.AuditableEvent;
import com.wellavel.fixx.model.enums.AuditableObject;
import com.wellavel.fixx.model.enums.IssueFilterStatusField;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import javax.sql.DataSource;

import org.apache.commons.beanutils.DynaBean;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformFactory;
import org.apache.ddlutils.io.DataReader;
import org.apache.ddlutils.io.DatabaseDataIO;
import org.apache.ddlutils.io.DatabaseIO;
import org.apache.ddlutils.model.Database;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.userdetails.UserDetailsService;
import org.springframework.security.userdetails.UsernameNotFoundException;

/**
 * The rules below the web pages, through the real Spring and Hibernate wiring on a database built
 * from the setup schema and seed data the way the setup wizard builds it.
 */
public class LayerRulesTest {

    /**
     * Built once in buildDatabase and shared by every test, together with the beans fetched from
     * it below.
     */
    static ClassPathXmlApplicationContext ctx;
    static IssueService issueService;
    static IssueManager issueManager;
    static ProjectManager projectManager;
    static SubProjectManager subProjectManager;
    static VersionManager versionManager;
    static ChangeLogManager changeLogManager;
    static UserManager userManager;
    /**
     * The administrator inserted directly in buildDatabase and reloaded through the user manager;
     * the helpers make it the owner and creator of every project and issue.
     */
    static User admin;

    @BeforeClass
    public static void buildDatabase() throws Exception {
        // The old data directory is removed and the property is set before the context is created,
        // so any bean that reads fixx.data.dir at startup finds an empty directory.
        File dir = new File("target/rules-data");
        deleteTree(dir);
        System.setProperty("fixx.data.dir", dir.getPath());
        ctx = new ClassPathXmlApplicationContext(new String[] { "applicationContext-dao.xml", "applicationContext-service.xml" });
        Platform platform = PlatformFactory.createNewPlatformInstance((DataSource) ctx.getBean("dataSource"));
        Database model = new DatabaseIO().read("src/main/webapp/WEB-INF/setup/schema.xml");
        // Creates the tables without dropping any first and stops at the first error instead of
        // continuing.
        platform.createTables(model, false, false);
        // As the wizard does: HSQLDB identities start at 0, the seed data expects 1
        java.sql.Statement st = ((DataSource) ctx.getBean("dataSource")).getConnection().createStatement();
        for (org.apache.ddlutils.model.Table t : model.getTables()) {
            if (t.findColumn("id") != null) st.execute("ALTER TABLE " + t.getName() + " ALTER COLUMN id RESTART WITH 1");
        }
        DatabaseDataIO dataIO = new DatabaseDataIO();
        DataReader reader = dataIO.getConfiguredDataReader(platform, model);
        // The data sink is started before the seed file is written through the reader.
        reader.getSink().start();
        dataIO.writeDataToDatabase(reader, "src/main/webapp/WEB-INF/setup/data.xml");
        // The administrator is inserted as a raw row after the seed data. The user_role row below
        // uses user_id 1, so it relies on this being the first user row once the identities
        // restart at 1.
        DynaBean bean = model.createDynaBeanFor("user", false);
        bean.set("username", "administrator");
        bean.set("password", "x");
        bean.set("email", "admin@example.com");
        bean.set("first_name", "fixx");
        bean.set("last_name", "administrator");
        bean.set("account_enabled", Boolean.TRUE);
        platform.insert(model, bean);
        bean = model.createDynaBeanFor("user_role", false);
        bean.set("user_id", 1);
        bean.set("role_id", 1);
        platform.insert(model, bean);

        issueService = (IssueService) ctx.getBean("issueService");
        issueManager = (IssueManager) ctx.getBean("issueManager");
        projectManager = (ProjectManager) ctx.getBean("projectManager");
        subProjectManager = (SubProjectManager) ctx.getBean("subProjectManager");
        versionManager = (VersionManager) ctx.getBean("versionManager");
        changeLogManager = (ChangeLogManager) ctx.getBean("changeLogManager");
        userManager = (UserManager) ctx.getBean("userManager");
        // Reloaded through the manager so that the tests hold a mapped entity rather than the raw
        // row.
        admin = userManager.getUserByUsername("administrator");
    }

    /**
     * Deletes depth first, because a directory can only be deleted once it is empty. A path that
     * does not exist has no children (null), and the failed delete is ignored.
     */
    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /**
     * Saves a project owned by the administrator with the given flags and member list, then adds a
     * sub-project named General and returns it; callers reach the project through getProject().
     */
    static SubProject newProject(String name, boolean restricted, boolean archived, User... members) {
        Project p = new Project();
        p.setName(name);
        p.setOwner(admin);
        p.setRestricted(restricted);
        p.setArchived(archived);
        p.setUsers(new ArrayList<User>(Arrays.asList(members)));
        // Reassigned because save may return a different persistent instance (a merge), and the
        // sub-project must point at that instance.
        p = projectManager.save(p);
        SubProject sp = new SubProject();
        sp.setName("General");
        sp.setProject(p);
        return subProjectManager.save(sp);
    }

    /**
     * Picks the priority by name from all priorities; an unknown name leaves the issue without a
     * priority. Tags and watchers start as empty lists.
     */
    static Issue newIssue(SubProject sp, String title, String priority) {
        Issue i = new Issue();
        i.setTitle(title);
        i.setDescription("about " + title);
        i.setSubProject(sp);
        i.setCreatedBy(admin);
        i.setCreatedOn(new Date());
        i.setTags(new ArrayList<Tag>());
        i.setWatchers(new ArrayList<User>());
        for (com.wellavel.fixx.model.Priority p : issueService.getAllPriorities()) {
            if (p.getName().equals(priority)) i.setPriority(p);
        }
        return issueManager.save(i);
    }

    /**
     * The viewer goes into createdBy, and the projects are taken from the given sub-projects in
     * order.
     */
    static IssueFilter filter(User viewer, SubProject... in) {
        IssueFilter f = new IssueFilter();
        f.setCreatedBy(viewer);
        List<Project> projects = new ArrayList<Project>();
        for (SubProject sp : in) projects.add(sp.getProject());
        f.setProject(projects);
        return f;
    }

    /**
     * Keeps the result order, so callers can compare ordered lists or wrap the result in a set
     * when order does not matter.
     */
    static List<String> titles(List<Issue> issues) {
        List<String> titles = new ArrayList<String>();
        for (Issue i : issues) titles.add(i.getTitle());
        return titles;
    }

    @Test
    public void filtersHideArchivedProjectsAndRestrictedOnesFromNonMembers() {
        User member = user("member", "ROLE_USER");
        SubProject plain = newProject("Plain", false, false), restricted = newProject("Restricted", true, false),
                archived = newProject("Archived", false, true), membersOnly = newProject("Members", true, false, member);
        newIssue(plain, "plain issue", "Major");
        newIssue(restricted, "restricted issue", "Major");
        newIssue(archived, "archived issue", "Major");
        newIssue(membersOnly, "members issue", "Major");

        // The administrator sees every issue except the archived one. The member sees the plain
        // project and the restricted project it belongs to, but not the restricted project it is
        // not a member of. TreeSet makes the check ignore order.
        assertEquals(new TreeSet<String>(Arrays.asList("plain issue", "restricted issue", "members issue")),
                new TreeSet<String>(titles(issueService.findByIssueFilter(filter(admin, plain, restricted, archived, membersOnly)))));
        assertEquals(new TreeSet<String>(Arrays.asList("plain issue", "members issue")),
                new TreeSet<String>(titles(issueService.findByIssueFilter(filter(member, plain, restricted, archived, membersOnly)))));
    }

    @Test
    public void filtersSelectByStatusSortByPriorityAndPage() {
        SubProject sp = newProject("Statuses", false, false);
        newIssue(sp, "b trivial", "Trivial");
        newIssue(sp, "c blocker", "Blocker");
        Issue resolved = newIssue(sp, "a resolved", "Minor");
        com.wellavel.fixx.model.Resolution fixed = new com.wellavel.fixx.model.Resolution();
        fixed.setName("Fixed");
        fixed.setProject(sp.getProject());
        // The resolution is saved first, so the issue refers to a persistent row.
        resolved.setResolution(((com.wellavel.fixx.managers.ResolutionManager) ctx.getBean("resolutionManager")).save(fixed));
        issueManager.save(resolved);
        Issue closed = newIssue(sp, "d closed", "Major");
        closed.setClosed(true);
        issueManager.save(closed);
        IssueFilter f = filter(admin, sp);
        // With no status set, the three issues that are not closed come back, ordered Blocker,
        // Minor, Trivial; a resolved issue still counts here.
        assertEquals(Arrays.asList("c blocker", "a resolved", "b trivial"), titles(issueService.findByIssueFilter(f)));
        f.setStatus(IssueFilterStatusField.Closed);
        assertEquals(Arrays.asList("d closed"), titles(issueService.findByIssueFilter(f)));
        f.setStatus(IssueFilterStatusField.Resolved);
        assertEquals(Arrays.asList("a resolved"), titles(issueService.findByIssueFilter(f)));
        f.setStatus(IssueFilterStatusField.Open);
        f.setSortBy("title");
        f.setSortOrder(1);
        f.setPageSize(1);
        f.setCurrentPage(1);
        // Two open issues, "b trivial" and "c blocker", remain. Sorting by title with order 1 at
        // one issue per page puts "b trivial" on page 0 and "c blocker" on page 1.
        assertEquals(Arrays.asList("c blocker"), titles(issueService.findByIssueFilter(f)));
        // With two open issues at one per page, both the number of hits and the number of pages
        // are 2.
        assertEquals(2, issueService.getPageResultsCount(f));
    }

    @Test
    public void openAndClosedIssuesAndChangeLogsAreCountedPerProjectAndVersion() {
        SubProject sp = newProject("Counted", false, false);
        Version v = new Version();
        v.setName("1.0");
        v.setProject(sp.getProject());
        v = versionManager.save(v);
        Issue open = newIssue(sp, "open", "Major");
        open.setFixfor(v);
        issueManager.save(open);
        Issue closed = newIssue(sp, "closed", "Major");
        closed.setFixfor(v);
        closed.setClosed(true);
        issueManager.save(closed);
        // The project counts its one open issue and its one closed issue separately; the version
        // lists split the same way.
        assertEquals(1, projectManager.getOpenIssueCount(sp.getProject()));
        assertEquals(1, projectManager.getClosedIssueCount(sp.getProject()));
        assertEquals(Arrays.asList("open"), titles(versionManager.getOpenIssues(v)));
        assertEquals(Arrays.asList("closed"), titles(versionManager.getClosedIssues(v)));

        // A new project has no change log yet, so getLatest returns null.
        assertNull(changeLogManager.getLatest(sp.getProject()));
        for (AuditableEvent event : new AuditableEvent[] { AuditableEvent.ISSUE_CREATED, AuditableEvent.TIME_CREATED }) {
            ChangeLog log = new ChangeLog();
            log.setCreated(new Date());
            log.setEvent(event);
            log.setObject_type(AuditableObject.ISSUE);
            log.setObject_reference(open.getId());
            log.setUser(admin);
            changeLogManager.save(log);
        }
        // Both logs refer to the open issue. The ExcludingTime and WithoutTime variants drop the
        // TIME_CREATED entry, leaving 1; 10 caps the number of project logs returned.
        assertEquals(2, changeLogManager.getLogsForSpecificObject(AuditableObject.ISSUE, open.getId()).size());
        assertEquals(1, changeLogManager.getLogsForSpecificObjectExcludingTime(AuditableObject.ISSUE, open.getId()).size());
        assertEquals(2, changeLogManager.getLogsForProject(sp.getProject(), 10).size());
        assertEquals(1, changeLogManager.getLogsForProjectWithoutTime(sp.getProject(), 10).size());
        // TIME_CREATED was saved last, so it is the latest entry.
        assertEquals(AuditableEvent.TIME_CREATED, changeLogManager.getLatest(sp.getProject()).getEvent());
    }

    @Test
    public void anExistingTagLabelIsReusedAndSearchFindsIndexedFields() {
        SubProject sp = newProject("Tagged", false, false);
        // The label list is split at commas, and "Alpha" and "alpha" resolve to the same tag row,
        // as the two id checks below show.
        Issue first = issueService.addTags(newIssue(sp, "zeppelin lands", "Major"), "Alpha, beta");
        Issue second = issueService.addTags(newIssue(sp, "quiet one", "Major"), "alpha");
        TagManager tagManager = (TagManager) ctx.getBean("tagManager");
        Tag alpha = tagManager.getByTagLabel("alpha");
        assertEquals(alpha.getId(), first.getTags().get(0).getId());
        assertEquals(alpha.getId(), second.getTags().get(0).getId());
        assertEquals(Arrays.asList("zeppelin lands"), titles(issueService.search("zeppelin", 0, 0)));
        // Neither the titles nor the descriptions contain "alpha", so both hits come through the
        // indexed tag. With a page size of 1, page 1 holds the second hit.
        assertEquals(2, issueService.search("alpha", 0, 0).size());
        assertEquals(1, issueService.search("alpha", 1, 1).size());
    }

    static User user(String name, String... roles) {
        User u = new User();
        u.setUsername(name);
        u.setEmail(name + "@example.com");
        u.setPassword("x");
        // Each role is looked up by its name; the user is saved and the persistent instance is
        // returned.
        for (String role : roles) u.addRole(((org.syvetra.service.RoleManager) ctx.getBean("roleManager")).getRole(role));
        return userManager.save(u);
    }

    @Test
    public void findersByCommentSubProjectAndSeveralTagsOrWatchers() {
        SubProject sp = newProject("Found", false, false), other = newProject("Elsewhere", false, false);
        Issue found = issueService.addTags(newIssue(sp, "found", "Major"), "red, blue"), single = issueService.addTags(newIssue(other, "single", "Major"), "red");
        com.wellavel.fixx.model.Comment c = new com.wellavel.fixx.model.Comment();
        c.setText("a Wobbly wheel");
        issueService.addCommentToIssue(found, c, admin);
        // The comment text is searched for the word, and findBySubProject returns only the issue
        // in that sub-project.
        assertEquals(Arrays.asList("found"), titles(issueManager.findByComment("Wobbly")));
        assertEquals(Arrays.asList("found"), titles(issueManager.findBySubProject(sp)));

        IssueFilter f = filter(admin, sp, other);
        f.setTag(new ArrayList<Tag>(found.getTags()));
        // Both red and blue must match: "single" carries only red, so it is left out.
        assertEquals(Arrays.asList("found"), titles(issueService.findByIssueFilter(f)));
        User watcher = user("watcher", "ROLE_USER");
        issueService.addWatchedIssue(found, admin);
        issueService.addWatchedIssue(found, watcher);
        issueService.addWatchedIssue(single, admin);
        f = filter(admin, sp, other);
        f.setWatcher(Arrays.asList(admin, watcher));
        // Every listed watcher must watch the issue: "single" is watched by the administrator
        // alone, so it is left out.
        assertEquals(Arrays.asList("found"), titles(issueService.findByIssueFilter(f)));
    }

    @Test
    public void aSavedFilterIsRemovedByItsOwnerOnly() {
        IssueFilter f = filter(admin, newProject("Filtered", false, false));
        f.setTitle("mine");
        f = issueService.addIssueFilter(f, admin);
        // A user who does not own the filter cannot remove it; the count below stays 1 until the
        // owner removes it.
        issueService.removeFilter(f, user("stranger", "ROLE_USER"));
        assertEquals(1, issueService.getAllIssueFiltersByUser(admin).size());
        issueService.removeFilter(f, admin);
        assertEquals(0, issueService.getAllIssueFiltersByUser(admin).size());
    }

    @Test
    public void aFailedIssueSaveIsReported() {
        try {
            // an affected version that was never saved
            issueService.saveIssue(newIssue(newProject("Failed", false, false), "kept", "Major"), null, null, null, new Version(), null, null, admin);
            // fail() raises an AssertionError, which the RuntimeException catch does not take, so
            // the test fails when saveIssue returns normally.
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void issuesAndAttachmentsCompareWithoutFailingOnMissingFields() {
        Issue a = new Issue(), b = new Issue();
        a.setTitle("same");
        b.setTitle("same");
        b.setDescription("other");
        // Two issues with the same title but different descriptions are not equal.
        assertFalse(a.equals(b));
        com.wellavel.fixx.model.Attachment attachment = new com.wellavel.fixx.model.Attachment();
        // An attachment with every field unset must compare with itself without throwing.
        assertTrue(attachment.equals(attachment));
    }

    @Test
    public void subProjectsAreSearchedInTheirDescriptionWhateverTheCase() {
        SubProject sp = newProject("Searched", false, false);
        sp.setDescription("Handles the Zeppelin fleet");
        // The sub-project is saved again after the description changes. The lower-case query then
        // finds the capitalised word, because the standard analyzer lower-cases both sides.
        subProjectManager.save(sp);
        assertEquals(1, subProjectManager.search("zeppelin").size());
    }

    @Test
    public void aUserWithSeveralRolesIsCountedOnce() {
        User both = user("both", "ROLE_ADMIN", "ROLE_USER");
        int listed = 0;
        for (User u : userManager.getAll()) if (u.equals(both)) listed++;
        // A user who holds two roles is listed once by getAll, not once per role.
        assertEquals(1, listed);
    }

    @Test
    public void aFilterWritesItsDatesAlikeAndItsTitleEncoded() throws Exception {
        IssueFilter f = new IssueFilter();
        Date day = org.syvetra.util.DateUtil.convertStringToDate("02/01/2030");
        f.setDueOnLowerRange(day);
        f.setDueOnUpperRange(day);
        f.setTitle("a b&c=d");
        String query = f.toString();
        // Both bounds are written in the DateUtil pattern, next to each other in the query string.
        assertTrue(query, query.contains("qDueOnLowerRange=02/01/2030&qDueOnUpperRange=02/01/2030"));
        // The title comes last and is form-encoded: the space becomes +, & becomes %26 and =
        // becomes %3D.
        assertTrue(query, query.endsWith("&qTitle=a+b%26c%3Dd"));
    }

    @Test
    public void usersSignInByUsernameOrOpenid() {
        // The user DAO resolves a sign-in name as either a username or an OpenID; an unknown name
        // throws UsernameNotFoundException.
        UserDetailsService users = (UserDetailsService) ctx.getBean("userDao");
        User u = userManager.getUserByUsername("administrator");
        u.setOpenid("http://admin.example.com/");
        userManager.save(u);
        assertEquals("administrator", users.loadUserByUsername("http://admin.example.com/").getUsername());
        assertEquals("administrator", users.loadUserByUsername("administrator").getUsername());
        try {
            users.loadUserByUsername("nobody");
            fail();
        } catch (UsernameNotFoundException expected) {
        }
    }
}
