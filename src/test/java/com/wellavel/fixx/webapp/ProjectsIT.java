/*
 * Drives project administration and the project pages of the shared webapp over HTTP, asserting on
 * redirect Location headers, status codes and fragments of the returned HTML. create posts a new
 * project and takes its id out of the redirect to its edit page, while unique suffixes names with
 * part of the nanosecond clock so projects from different tests on the same server do not clash.
 * id and IssuesIT.match scrape ids out of links in a page. Updates are sent as POSTs carrying
 * _method=put, and each test builds the projects it then inspects.
 */
package com.wellavel.fixx.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Jobs 4, 5 and 6: project administration, project pages, and sub-project, version and issue-type lists. */
public class ProjectsIT {

    /**
     * Gives an empty string when the response has no Location header, so a missing redirect fails
     * the following endsWith or matches check instead of throwing.
     */
    private static String location(HttpResponse<?> r) {
        return r.headers().firstValue("Location").orElse("");
    }

    /** Creates a project with a unique name owned by the administrator; returns its id. */
    private static String create(Webapp.Browser admin, String name) throws Exception {
        // owner_id 1 is the administrator. A Location such as /admin/projects/42/edit yields the
        // id 42.
        HttpResponse<String> r = admin.post("/admin/projects", "name", name, "description", "d", "owner_id", "1");
        Matcher m = Pattern.compile("/admin/projects/(\\d+)/edit$").matcher(location(r));
        // The Location itself is the failure message, so an unexpected redirect, or none, shows in
        // the report.
        assertTrue(location(r), m.find());
        return m.group(1);
    }

    private static String unique(String prefix) {
        // The remainder keeps at most six digits; for example, a clock reading of 123456789012
        // gives prefix followed by 789012.
        return prefix + System.nanoTime() % 1000000;
    }

    /**
     * Finds the first place where href is followed by digits; Pattern.quote makes characters such
     * as ? or . in href literal. For example, a body holding /issuetypes/17 with href /issuetypes/
     * returns 17.
     */
    private static String id(String body, String href) {
        Matcher m = Pattern.compile(Pattern.quote(href) + "(\\d+)").matcher(body);
        assertTrue(href, m.find());
        return m.group(1);
    }

    @Test
    public void createRefusesAnEmptyNameAndGivesTheDefaults() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        // The new-project form must offer the owner field that the later posts fill with id 1.
        assertTrue(admin.get("/admin/projects/new").body().contains("name=\"owner_id\""));
        // An empty name is refused with 400, and the form comes back still carrying the hidden
        // from value, so the origin of the request survives the error.
        HttpResponse<String> refused = admin.post("/admin/projects", "name", "", "owner_id", "1", "from", "newissue");
        assertEquals(400, refused.statusCode());
        assertTrue(refused.body().contains("Project name is required."));
        assertTrue(refused.body().contains("name=\"from\" value=\"newissue\""));

        String name = unique("Defaults");
        String id = create(admin, name);
        assertTrue(admin.get("/admin/projects").body().contains(">" + name + "</a>"));
        String show = admin.get("/admin/projects/" + id).body();
        // Each default must appear right after a '>', so it is matched as the start of an
        // element's text rather than inside an attribute.
        for (String s : new String[] { "General", "1.0", "Bug", "Feature", "Improvement", "Task",
                "Fixed", "Won't fix", "Not a bug", "Cannot reproduce", "Duplicate" }) {
            assertTrue(s, show.contains(">" + s));
        }
        // With from=newissue the redirect goes to the new-issue form with the created project
        // preselected, not to the edit page.
        String fromIssue = location(admin.post("/admin/projects", "name", unique("FromIssue"), "owner_id", "1", "from", "newissue"));
        assertTrue(fromIssue, fromIssue.matches(".*/issues/new\\?frmProject\\.id=\\d+$"));
    }

    @Test
    public void editChangesOptionsAddsAreasVersionsMembersAndArchives() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String id = create(admin, unique("Edit"));
        String url = "/admin/projects/" + id;
        String name = unique("Renamed");
        // The _overview marker makes the update take name, owner and restricted from the form; the
        // redirect then returns to the edit page.
        assertTrue(location(admin.post(url, "_method", "put", "_overview", "true", "name", name, "owner_id", "1",
                "restricted", "true")).endsWith(url + "/edit"));
        // Without the _overview marker the options are left as they are.
        admin.post(url, "_method", "put", "frmSubProject.name", "Backend", "frmSubProject.description", "server");
        // Each put carrying frmVersion fields adds one version, listed on the edit page as name
        // followed by description.
        admin.post(url, "_method", "put", "frmVersion.name", "2.0", "frmVersion.description", "next");
        // A refused update and a page read with a name parameter leave the stored name alone.
        assertEquals(400, admin.post(url, "_method", "put", "_overview", "true", "name", "", "owner_id", "1").statusCode());
        admin.get("/projects/" + id + "?name=Changed");
        String edit = admin.get(url + "/edit").body();
        assertTrue(edit.contains("value=\"" + name + "\""));
        assertTrue(edit.contains("name=\"restricted\" value=\"true\" checked"));
        assertTrue(edit.contains("<li>Backend server</li>"));
        assertTrue(edit.contains("<li>2.0 next"));
        // An overview post without restricted clears the flag, the same way an unticked checkbox
        // sends no field.
        admin.post(url, "_method", "put", "_overview", "true", "name", name, "owner_id", "1");
        assertFalse(admin.get(url + "/edit").body().contains("name=\"restricted\" value=\"true\" checked"));

        // Adding a member redirects to the member anchor of the edit page, and user 1 then appears
        // in the Members list by its display name.
        assertTrue(location(admin.post(url, "_method", "put", "user_id", "1")).endsWith("/edit#manageUsers"));
        assertTrue(admin.get(url).body().contains("<h2>Members</h2>\n<ul><li>fixx administrator</li></ul>"));
        assertTrue(location(admin.post(url + "/deleteUser", "user_id", "1")).endsWith("/edit#manageUsers"));
        assertTrue(admin.get(url).body().contains("<h2>Members</h2>\n<ul></ul>"));
        // Client 1 is added and removed again, after which the Clients list must be empty.
        assertTrue(location(admin.post(url, "_method", "put", "client_id", "1")).endsWith("/edit#manageClients"));
        assertTrue(location(admin.post(url + "/deleteClient", "client_id", "1")).endsWith("/edit#manageClients"));
        assertTrue(admin.get(url).body().contains("<h2>Clients</h2>\n<ul></ul>"));
        // No client or member chosen: the update completes.
        assertTrue(location(admin.post(url, "_method", "put", "client_id", "", "user_id", "")).endsWith(url + "/edit"));

        // Archiving moves the project below the Archived projects heading of /projects, and
        // activating moves it back above. After split, index 1 is the text after the heading and
        // index 0 the text before it.
        admin.post(url + "/archive");
        assertTrue(admin.get(url).body().contains("State: archived"));
        assertTrue(admin.get("/projects").body().split("Archived projects")[1].contains(">" + name + "</a>"));
        admin.post(url + "/activate");
        assertTrue(admin.get(url).body().contains("State: open"));
        assertTrue(admin.get("/projects").body().split("Archived projects")[0].contains(">" + name + "</a>"));
    }

    @Test
    public void projectPagesShowTheRoadmapReleaseNotesAndChangeLog() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String name = unique("Pages");
        String id = create(admin, name);
        String url = "/admin/projects/" + id;
        // Adds Shipped as released and Planned as unreleased. The default 1.0 is also unreleased,
        // which is why the roadmap below lists it.
        admin.post(url, "_method", "put", "frmVersion.name", "Shipped", "frmVersion.description", "old", "frmVersion.released", "true");
        admin.post(url, "_method", "put", "frmVersion.name", "Planned", "frmVersion.description", "new");

        String index = admin.get("/projects").body();
        // A project with no issues shows 0% open on the index; the newline and indentation are
        // part of the match.
        assertTrue(index.contains(">" + name + "</a>:\n      0% of its issues open"));
        String show = admin.get("/projects/" + id).body();
        assertTrue(show.contains("<li>General: 0 open issues</li>"));
        assertTrue(show.contains("Blocker</a>:"));
        // The roadmap lists the unreleased versions, the release notes the released ones.
        String roadmap = admin.get("/projects/" + id + "?view=roadmap").body();
        assertTrue(roadmap.contains("<h2>Planned") && roadmap.contains("<h2>1.0") && !roadmap.contains("<h2>Shipped"));
        String notes = admin.get("/projects/" + id + "?view=releasenotes").body();
        assertTrue(notes.contains("<h2>Shipped") && !notes.contains("<h2>Planned"));
        assertTrue(admin.get("/projects/" + id + "?view=changelog").body().contains(": change log</h1>"));
    }

    @Test
    public void theChangeLogHidesLoggedTimeFromClientsWhenTheProjectSaysSo() throws Exception {
        // Uses the second server, whose database also holds the client user, and signs in both the
        // administrator and the client there.
        Webapp.Browser admin = Webapp.Browser.signedIn(Webapp.withClient(), "administrator"),
                client = Webapp.Browser.signedIn(Webapp.withClient(), "client");
        // IssuesIT.project creates a project with the extra form fields given, and IssuesIT.issue
        // creates an issue in it; both results are used as ids in URLs.
        String id = IssuesIT.project(admin, "_overview", "1", "hideLogTimeFromClient", "true"), issue = IssuesIT.issue(admin, id, "timed");
        admin.post("/admin/projects/" + id, "_method", "put", "client_id", "2");
        // Logs three hours under a description that the test then looks for: it is visible to the
        // administrator and absent for the client.
        admin.post("/issues/" + issue + "/logTime", "frmTimeLog.createdBy.id", "1", "frmTimeLog.description", "hidden hours",
                "frmTimeLog_effort", "3", "frmTimeLog_createdAt", "01/06/2030");
        assertTrue(admin.get("/projects/" + id + "?view=changelog").body().contains("hidden hours"));
        String seen = client.get("/projects/" + id + "?view=changelog").body();
        assertTrue(seen.contains(": change log</h1>") && !seen.contains("hidden hours"));
    }

    @Test
    public void subProjectVersionAndIssueTypeListsArePerProject() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String id = create(admin, unique("Lists"));
        String other = create(admin, unique("Other"));
        // The area Gui is added to the first project only, so the second project's list must not
        // show it; the first project also keeps the default General.
        admin.post("/admin/projects/" + id, "_method", "put", "frmSubProject.name", "Gui", "frmSubProject.description", "x");
        String areas = admin.get("/subprojects?projectId=" + id).body();
        assertTrue(areas.contains("<td>Gui</td>") && areas.contains("<td>General</td>"));
        assertFalse(admin.get("/subprojects?projectId=" + other).body().contains("<td>Gui</td>"));

        admin.post("/admin/projects/" + id, "_method", "put", "frmVersion.name", "Old", "frmVersion.description", "x", "frmVersion.released", "true");
        String versions = admin.get("/versions?project=" + id).body();
        assertTrue(versions.contains(">Old</a>") && versions.contains(">1.0</a>"));
        // Takes the id out of the link to Old, whose href carries the project as a query
        // parameter.
        String old = IssuesIT.match("/versions/(\\d+)\\?project=" + id + "\">Old</a>", versions);
        assertTrue(admin.get("/versions/" + old + "?project=" + id).body().contains("<h1>Version Old</h1>"));
        // Without the project parameter the version page still links back to its project, and the
        // bare /versions list answers 200.
        assertTrue(admin.get("/versions/" + old).body().contains("<a href=\"/projects/" + id + "\">"));
        assertEquals(200, admin.get("/versions").statusCode());
        // The fix-for list offers only unreleased versions: the default 1.0, but not the released
        // Old.
        String fixFor = admin.get("/versions!fixfor?project=" + id).body();
        assertTrue(fixFor.contains(">1.0</a>") && !fixFor.contains(">Old</a>"));

        String types = admin.get("/issuetypes?project=" + id).body();
        // Counts table rows by splitting on their opening markup: n rows give n+1 pieces, so 5
        // pieces means the four default issue types.
        assertEquals(4, types.split("<tr><td>").length - 1);
        // Takes the first issue-type id linked from the list; that type's page must link back to
        // the project.
        String type = id(types, "/issuetypes/");
        assertTrue(admin.get("/issuetypes/" + type).body().contains("<a href=\"/projects/" + id + "\">"));
    }
}
