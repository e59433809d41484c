/*
 * Integration tests that drive the webapp's admin migration form through three importers and three
 * refusals. For the JDBC importers, db builds an HSQLDB file database from SQL statements and
 * shuts it down, and importFrom posts its URL with the fixx/secret login. Each result is checked
 * three ways: by the log text on the returned page, by finding the imported titles through the
 * issue search, and by a stored attachment's bytes. The run suffix U goes into user names, project
 * names, titles and search words, so that searches match this run's imports.
 */
package com.wellavel.fixx.webapp;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import stubs.BasecampStub;

/**
 * Job 25: imports from Mantis and Bugzilla (small HSQLDB databases of their form, which the webapp's JVM
 * opens as files) and from Basecamp (the stand-in serving src/test/resources/basecamp). Imported users are
 * regular users, after which issue changes need a licence; the class is named to run last (failsafe's
 * runOrder is alphabetical) so that the other job tests share a single-user instance.
 */
public class ZMigrationIT {

    /**
     * Reducing modulo 10^8 keeps the magnitude below 10^8, so the base-36 text is at most six
     * characters, short enough for the VARCHAR columns and the search words built from it.
     */
    private static final String U = Long.toString(System.nanoTime() % 100000000, 36);

    /** A database under target/ with the user fixx / secret, shut down so that the webapp can open it. */
    private static String db(String name, String... sql) throws Exception {
        File dir = new File("target/migration/" + name);
        // A database left by an earlier run would keep its tables, and the CREATE TABLE statements
        // below would then fail.
        Webapp.deleteTree(dir);
        // The path is absolute, so the URL names the same files whatever working directory the
        // webapp's JVM has.
        String url = "jdbc:hsqldb:file:" + dir.getAbsolutePath() + "/db";
        // Loading the class registers the HSQLDB driver with DriverManager before the connection
        // is opened.
        Class.forName("org.hsqldb.jdbcDriver");
        // A new HSQLDB file database has the user sa with an empty password, which creates the
        // tables and so owns them.
        try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
            for (String q : sql) {
                s.execute(q);
            }
            // The login is created after the tables, with ADMIN rights so that it can read sa's
            // tables when the webapp connects as fixx.
            s.execute("CREATE USER fixx PASSWORD \"secret\" ADMIN");
            // SHUTDOWN closes the database and releases its file lock, without which the webapp
            // could not open the same files while this JVM holds them.
            s.execute("SHUTDOWN");
        }
        return url;
    }

    /** Posts the migration form; returns the page, after checking it shows one import's log at most. */
    private static String importFrom(String type, String url, String driver) throws Exception {
        String page = Webapp.Browser.admin().post("/admin/migration", "type", type, "url", url, "username", "fixx",
                "password", "secret", "driver", driver).body();
        // Splitting on the marker gives one piece when no import started, two for one import, and
        // three or more if the page holds a second import's log.
        assertTrue(page, page.split("Starting import from").length <= 2);
        return page;
    }

    /** The imported issue is found by the search, whose index the import rebuilt. */
    private static void assertFound(String title, String word) throws Exception {
        String page = Webapp.Browser.admin().get("/issues?query=" + word).body();
        assertTrue(page, page.contains(title));
    }

    private static void assertStored(String content) throws Exception {
        // Each file's whole content is compared with the text, and the first match ends the
        // search; the text only has to be in some file, whatever its name.
        for (File f : Webapp.get().data("attachments").listFiles()) {
            if (new String(Files.readAllBytes(f.toPath())).equals(content)) return;
        }
        throw new AssertionError("no attachment holds " + content);
    }

    @Test
    public void importsMantis() throws Exception {
        // The rows are linked by ids: bug 5 is in project 3 and category 4, with description row
        // 6, note 9 (text row 10), the attachment crash.log and tag 11. Bug 7 is reported by user
        // 1. Attachment content is given as a hex literal built by hex.
        String page = importFrom("1", db("mantis",
                "CREATE TABLE mantis_user_table(id INT, username VARCHAR(50), realname VARCHAR(50), email VARCHAR(50))",
                "INSERT INTO mantis_user_table VALUES(1, 'administrator', 'Mantis Admin', 'root@localhost')",
                "INSERT INTO mantis_user_table VALUES(2, 'mia" + U + "', 'Mia Dev', 'm" + U + "@example.com')",
                "CREATE TABLE mantis_project_table(id INT, name VARCHAR(50), description VARCHAR(50))",
                "INSERT INTO mantis_project_table VALUES(3, 'Mantis " + U + "', 'From Mantis')",
                "CREATE TABLE mantis_project_version_table(project_id INT, version VARCHAR(9), description VARCHAR(9), released INT, date_order INT)",
                "INSERT INTO mantis_project_version_table VALUES(3, '2.0', 'Second', 1, 1262304000)",
                "CREATE TABLE mantis_category_table(id INT, project_id INT, name VARCHAR(50))",
                "INSERT INTO mantis_category_table VALUES(4, 3, 'Backend')",
                "CREATE TABLE mantis_bug_table(id INT, project_id INT, reporter_id INT, handler_id INT, priority INT, severity INT, status INT,"
                        + " resolution INT, category_id INT, date_submitted INT, last_updated INT, bug_text_id INT, summary VARCHAR(99))",
                "INSERT INTO mantis_bug_table VALUES(5, 3, 2, 2, 40, 60, 80, 20, 4, 1262304000, 1262390400, 6, 'Crash m" + U + "')",
                "INSERT INTO mantis_bug_table VALUES(7, 3, 1, 0, 30, 10, 10, 10, 4, 1262304000, 1262304000, 8, 'Export m" + U + "')",
                "CREATE TABLE mantis_bug_text_table(id INT, description VARCHAR(99))",
                "INSERT INTO mantis_bug_text_table VALUES(6, 'It crashes')",
                "INSERT INTO mantis_bug_text_table VALUES(8, 'Export to CSV')",
                "CREATE TABLE mantis_bugnote_table(id INT, bug_id INT, reporter_id INT, bugnote_text_id INT, date_submitted INT)",
                "INSERT INTO mantis_bugnote_table VALUES(9, 5, 1, 10, 1262390400)",
                "CREATE TABLE mantis_bugnote_text_table(id INT, note VARCHAR(99))",
                "INSERT INTO mantis_bugnote_text_table VALUES(10, 'Fixed in 2.0')",
                "CREATE TABLE mantis_bug_file_table(bug_id INT, filename VARCHAR(50), description VARCHAR(50), file_type VARCHAR(50), content LONGVARBINARY)",
                "INSERT INTO mantis_bug_file_table VALUES(5, 'crash.log', 'Log', 'text/plain', '" + hex("mantis log " + U) + "')",
                "CREATE TABLE mantis_tag_table(id INT, name VARCHAR(50))",
                "INSERT INTO mantis_tag_table VALUES(11, 'Crash')",
                "CREATE TABLE mantis_bug_tag_table(bug_id INT, tag_id INT)",
                "INSERT INTO mantis_bug_tag_table VALUES(5, 11)"), "org.hsqldb.jdbcDriver");
        // The user row named administrator is reported as not imported.
        assertTrue(page, page.contains("Not importing user Mantis Admin"));
        assertTrue(page, page.contains("Importing project :Mantis " + U));
        assertTrue(page, page.contains("Import finished successfully"));
        // Both titles end with the word "m" + U, so one search finds both issues.
        assertFound("Crash m" + U, "m" + U);
        assertFound("Export m" + U, "m" + U);
        // Each issue goes to the sub-project of its category.
        String crash = IssuesIT.match("href=\"/issues/(\\d+)\">Crash m" + U, Webapp.Browser.admin().get("/issues?query=m" + U).body());
        // The project cell shows the project, then the category, as a sub-project path.
        assertTrue(Webapp.Browser.admin().get("/issues/" + crash).body().contains("Mantis " + U + "</a> / Backend</td>"));
        assertStored("mantis log " + U);
    }

    @Test
    public void importsBugzilla() throws Exception {
        // Bugzilla is type 2. Bug 4 links to product 2, component 3 and user 1, and has two
        // comments, attachment 7, whose bytes sit in attach_data under the same id, and keyword 8.
        // Its resolution is an empty string.
        String page = importFrom("2", db("bugzilla",
                "CREATE TABLE profiles(userid INT, login_name VARCHAR(50), realname VARCHAR(50))",
                "INSERT INTO profiles VALUES(1, 'b" + U + "@example.com', 'Bo Zilla')",
                "CREATE TABLE products(id INT, name VARCHAR(50), description VARCHAR(50))",
                "INSERT INTO products VALUES(2, 'Bugzilla " + U + "', 'From Bugzilla')",
                "CREATE TABLE versions(value VARCHAR(50), product_id INT)",
                "INSERT INTO versions VALUES('unspecified', 2)",
                "CREATE TABLE components(id INT, product_id INT, name VARCHAR(50), description VARCHAR(50))",
                "INSERT INTO components VALUES(3, 2, 'UI', 'User interface')",
                "CREATE TABLE bugs(bug_id INT, product_id INT, assigned_to INT, reporter INT, component_id INT, priority VARCHAR(9), bug_severity VARCHAR(9),"
                        + " bug_status VARCHAR(9), resolution VARCHAR(9), creation_ts TIMESTAMP, delta_ts TIMESTAMP, short_desc VARCHAR(99))",
                "INSERT INTO bugs VALUES(4, 2, 1, 1, 3, 'P1', 'critical', 'NEW', '', '2010-01-01 10:00:00', '2010-01-02 10:00:00', 'Button b" + U + "')",
                "CREATE TABLE longdescs(comment_id INT, bug_id INT, who INT, bug_when TIMESTAMP, thetext VARCHAR(99))",
                "INSERT INTO longdescs VALUES(5, 4, 1, '2010-01-01 10:00:00', 'Clicking does nothing')",
                "INSERT INTO longdescs VALUES(6, 4, 1, '2010-01-02 10:00:00', 'Still broken')",
                "CREATE TABLE attachments(attach_id INT, bug_id INT, filename VARCHAR(50), description VARCHAR(50), mimetype VARCHAR(50))",
                "INSERT INTO attachments VALUES(7, 4, 'shot.txt', 'Shot', 'text/plain')",
                "CREATE TABLE attach_data(id INT, thedata LONGVARBINARY)",
                "INSERT INTO attach_data VALUES(7, '" + hex("bugzilla data " + U) + "')",
                "CREATE TABLE keyworddefs(id INT, name VARCHAR(50))",
                "INSERT INTO keyworddefs VALUES(8, 'regression')",
                "CREATE TABLE keywords(bug_id INT, keywordid INT)",
                "INSERT INTO keywords VALUES(4, 8)"), "org.hsqldb.jdbcDriver");
        assertTrue(page, page.contains("Importing project :Bugzilla " + U));
        assertTrue(page, page.contains("Import finished successfully"));
        assertFound("Button b" + U, "b" + U);
        assertStored("bugzilla data " + U);
    }

    @Test
    public void importsBasecamp() throws Exception {
        // The stub serves the XML files of the test folder and accepts only the login that
        // importFrom sends.
        int port = Webapp.freePort();
        HttpServer stub = BasecampStub.start(port, new File("src/test/resources/basecamp"), "fixx", "secret");
        try {
            // Here the URL is the stub's base address, and the driver field is sent empty.
            String page = importFrom("3", "http://localhost:" + port, "");
            assertTrue(page, page.contains("Importing project :Basecamp Launch"));
            assertTrue(page, page.contains("Import finished successfully"));
            assertFound("Book the zeppelin", "zeppelin");
            assertFound("Print the zeppelin tickets", "zeppelin");
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            stub.stop(0);
        }
    }

    @Test
    public void refusesABadConnection() throws Exception {
        // The port was free when chosen, so nothing should listen on it and the connection is
        // refused.
        String page = importFrom("1", "jdbc:hsqldb:hsql://localhost:" + Webapp.freePort() + "/none", "org.hsqldb.jdbcDriver");
        assertTrue(page, page.contains("Could not connect to the database."));
    }

    @Test
    public void refusesAnUnknownDriver() throws Exception {
        // No class by this name exists, so the driver lookup fails before any connection is tried.
        String page = importFrom("2", "jdbc:nothing:x", "org.example.NoSuchDriver");
        assertTrue(page, page.contains("The database driver could not be found."));
    }

    @Test
    public void refusesADatabaseOfAnotherForm() throws Exception {
        // This database holds only the fixx login and no tables, so the Bugzilla importer finds
        // none of its tables.
        String page = importFrom("2", db("empty"), "org.hsqldb.jdbcDriver");
        assertTrue(page, page.contains("The database does not have the expected tables."));
    }

    /**
     * Each byte becomes two lowercase hex digits: "ab" gives "6162". The text is encoded with the
     * platform charset, the same one that assertStored decodes with.
     */
    private static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte c : s.getBytes()) b.append(String.format("%02x", c));
        return b.toString();
    }
}
