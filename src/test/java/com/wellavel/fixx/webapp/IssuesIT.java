/*
 * Integration tests for creating, listing, filtering, sorting, paging, searching, viewing,
 * updating, tagging and watching issues, plus static helpers that IssueLifecycleIT imports.
 * project creates a project and returns its id from the redirect. create fills the new-issue form,
 * and issue checks its redirect and pulls out the new id. ids scrapes issue ids from a list page
 * in order. match is an asserting regex extractor, so a helper fails the test rather than
 * returning null when the expected HTML is missing.
 */
package com.wellavel.fixx.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.displaytag.util.ParamEncoder;
import org.junit.Test;

/** Issue jobs 7-11, 16 and 17: create, list with filters, search, issue page, update, tags, watch. */
public class IssuesIT {

    /**
     * Display-tag request parameter names for sorting, sort order and page number of the table
     * with id "issueList", built by the library so the list page recognises them.
     */
    static final String SORT = new ParamEncoder("issueList").encodeParameterName("s"),
            ORDER = new ParamEncoder("issueList").encodeParameterName("o"),
            PAGE = new ParamEncoder("issueList").encodeParameterName("p");

    /**
     * Returns the first capture group of the first match. It fails the test, with the regex as the
     * message, when nothing matches.
     */
    static String match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    /**
     * Appends nanoTime modulo 100000000, up to eight digits; for example 123456789012 gives prefix
     * + "56789012".
     */
    static String unique(String prefix) {
        return prefix + System.nanoTime() % 100000000;
    }

    /** A new project owned by the administrator (extra: more form fields); returns its id. */
    static String project(Webapp.Browser admin, String... extra) throws Exception {
        // Form as alternating name and value entries; owner_id 1 is the administrator.
        List<String> form = new ArrayList<>(List.of("name", unique("P"), "owner_id", "1"));
        form.addAll(List.of(extra));
        HttpResponse<String> r = admin.post("/admin/projects", form.toArray(new String[0]));
        // The new project's id is read from the edit-page redirect. orElse("") turns a missing
        // header into a failed match with the regex as the message.
        return match("/admin/projects/(\\d+)/edit", r.headers().firstValue("Location").orElse(""));
    }

    /** Creates an issue through the new-issue form of the project (extra: more form fields); returns the response. */
    static HttpResponse<String> create(Webapp.Browser admin, String project, String title, String... extra) throws Exception {
        // Fetches the form only to learn the first area id of this project.
        String form = admin.get("/issues/new?frmProject.id=" + project).body();
        // Defaults for every field. Later extra pairs with the same key overwrite them, for
        // example "frmPriority.id", "1" replaces "-1".
        Map<String, String> fields = new LinkedHashMap<>(Map.of("frmProject.id", project, "title", title, "description", "",
                "frmSubProject.id", match("name=\"frmSubProject.id\">\\s*<option value=\"(\\d+)\"", form),
                "frmIssueType.id", "-1", "frmPriority.id", "-1", "frmAssignedTo.id", "1",
                "frmFixIn.id", "-1", "frmFixFor.id", "-1", "frmDueOn", ""));
        // extra is read in name and value pairs; an odd count throws on the missing value.
        for (int i = 0; i < extra.length; i += 2) fields.put(extra[i], extra[i + 1]);
        List<String> form2 = new ArrayList<>();
        // Flattens the map back into the alternating list that post takes.
        fields.forEach((k, v) -> form2.addAll(List.of(k, v)));
        return admin.post("/issues", form2.toArray(new String[0]));
    }

    /**
     * A successful create is a 302 whose Location ends in /issues/ followed by the new id.
     */
    static String issue(Webapp.Browser admin, String project, String title, String... extra) throws Exception {
        HttpResponse<String> r = create(admin, project, title, extra);
        assertEquals(302, r.statusCode());
        return match("/issues/(\\d+)$", r.headers().firstValue("Location").get());
    }

    /** The issue ids listed on an issue list page, in order. */
    static List<String> ids(Webapp.Browser b, String query) throws Exception {
        // The list must load with 200, so a refused or redirected query fails here and not as an
        // empty list.
        HttpResponse<String> r = b.get("/issues?" + query);
        assertEquals(200, r.statusCode());
        List<String> ids = new ArrayList<>();
        // Every row's id link points at the comments panel; ids are collected in page order.
        Matcher m = Pattern.compile("class=\"id\" href=\"/issues/(\\d+)#panelComments\"").matcher(r.body());
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    @Test
    public void createFillsDefaultsAddsTagsAndIsRefusedOnAnArchivedProject() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String p = project(admin);
        // An empty title, mixed-case padded tags and the watch flag are used to check the defaults
        // applied on create.
        String id = issue(admin, p, "", "frmTags", "Alpha, beta ", "watchIssue", "true");
        String page = admin.get("/issues/" + id).body();
        assertTrue(page.contains("<h1>#" + id + " (no title)</h1>"));
        assertTrue(page.contains("<div class=\"description\">(no description)</div>"));
        // Tags are trimmed and lower-cased: "Alpha, beta " becomes alpha and beta.
        assertTrue(page.contains("<span class=\"tag\">alpha</span>") && page.contains("<span class=\"tag\">beta</span>"));
        assertTrue(page.contains("value=\"Stop watching\""));

        admin.post("/admin/projects/" + p + "/archive");
        // On an archived project, create is refused with a 200 issue list page instead of a
        // redirect.
        HttpResponse<String> refused = create(admin, p, "too late");
        assertEquals(200, refused.statusCode());
        assertTrue(refused.body().contains("<h1>Issues</h1>"));
        // An update on an issue of the archived project leaves its title unchanged.
        admin.post("/issues/" + id, "_method", "put", "title", "renamed", "description", "d");
        assertTrue(admin.get("/issues/" + id).body().contains("<h1>#" + id + " (no title)</h1>"));
    }

    @Test
    public void aClientCreatesIssuesInHisProjectButNotInARestrictedOne() throws Exception {
        Webapp.Browser admin = Webapp.Browser.signedIn(Webapp.withClient(), "administrator"),
                client = Webapp.Browser.signedIn(Webapp.withClient(), "client");
        String own = project(admin), restricted = project(admin, "_overview", "1", "restricted", "true");
        // Makes user 2, the signed-in client, the client of the first project.
        admin.post("/admin/projects/" + own, "_method", "put", "client_id", "2");
        assertEquals(302, create(client, own, "mine").statusCode());
        String area = match("name=\"frmSubProject.id\">\\s*<option value=\"(\\d+)\"", admin.get("/issues/new?frmProject.id=" + restricted).body());
        // Posting to the client's own project but with an area of the restricted project is
        // refused with 403.
        assertEquals(403, create(client, own, "not mine", "frmSubProject.id", area).statusCode());
        // The refused create left nothing in the restricted project.
        assertEquals(List.of(), ids(admin, "qProject=" + restricted));
    }

    @Test
    public void listFiltersSortsAndPages() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String p = project(admin), other = project(admin);
        String a = issue(admin, p, "apple"), b = issue(admin, p, "banana", "frmPriority.id", "1");
        String c = issue(admin, other, "cherry");
        // Resolves apple so the status filters below split the two issues.
        admin.post("/issues/" + a + "/resolve", "frmResolution.id", match("name=\"frmResolution.id\"><option value=\"(\\d+)\"",
                admin.get("/issues/" + a).body()));

        // Default order lists banana before apple.
        assertEquals(List.of(b, a), ids(admin, "qProject=" + p));
        assertEquals(List.of(a), ids(admin, "qProject=" + p + "&qStatus=Resolved"));
        assertEquals(List.of(b), ids(admin, "qProject=" + p + "&qStatus=Open"));
        // ORDER 2 sorts ascending: a, b, c were created in that order, and all are assigned to
        // user 1.
        assertEquals(List.of(a, b, c), ids(admin, "qProject=" + p + "," + other + "&qAssignedTo=1&" + SORT + "=id&" + ORDER + "=2"));
        // ORDER 1 sorts descending by id.
        assertEquals(List.of(c, b, a), ids(admin, "qProject=" + p + "," + other + "&" + SORT + "=id&" + ORDER + "=1"));
        // Descending by title puts banana before apple.
        assertEquals(List.of(b, a), ids(admin, "qProject=" + p + "&" + SORT + "=title&" + ORDER + "=1"));

        // other now holds 51 issues: cherry plus 50 bulk ones.
        for (int i = 0; i < 50; i++) issue(admin, other, "bulk");
        // A page shows at most 50 rows.
        assertEquals(50, ids(admin, "qProject=" + other + "&" + SORT + "=id&" + ORDER + "=2").size());
        List<String> second = ids(admin, "qProject=" + other + "&" + SORT + "=id&" + ORDER + "=1&" + PAGE + "=2");
        // Descending by id, the oldest issue, cherry, is the only one left for page 2.
        assertEquals(List.of(c), second);
    }

    @Test
    public void searchFindsAWordOfATitleAndANumberJumpsToItsIssue() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        // A unique word means the search can match only this issue.
        String word = unique("quokka"), id = issue(admin, project(admin), "The " + word + " escaped");
        assertEquals(List.of(id), ids(admin, "query=" + word));
        // A query that is an issue number redirects straight to that issue.
        HttpResponse<String> jump = admin.get("/issues?query=" + id);
        assertEquals("/issues/" + id, jump.headers().firstValue("Location").get().replaceAll("^http://[^/]+", ""));
    }

    @Test
    public void issuePageIsDeniedOnARestrictedProjectToAnOutsider() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String open = issue(admin, project(admin), "in the open");
        String restricted = project(admin, "_overview", "1", "restricted", "true"), secret = issue(admin, restricted, "secret");
        assertTrue(admin.get("/issues/" + secret).body().contains("<h1>#" + secret + " secret</h1>"));
        assertEquals(List.of(secret), ids(admin, "qProject=" + restricted));
        // Anonymous visitors read a public installation: switch this one to public for a moment.
        File config = Webapp.get().data("fixx.properties");
        String saved = Files.readString(config.toPath());
        // Switches the installation to public so an anonymous visitor can read it. The regex
        // allows spaces around "="; finally puts the file back even if an assertion fails.
        Files.writeString(config.toPath(), saved.replaceAll("fixx.config.public *= *false", "fixx.config.public=true"));
        try {
            // A browser that never signed in.
            Webapp.Browser visitor = new Webapp.Browser(Webapp.get());
            assertEquals(200, visitor.get("/issues/" + open).statusCode());
            HttpResponse<String> denied = visitor.get("/issues/" + secret);
            assertEquals(403, denied.statusCode());
            assertTrue(denied.body().contains("Access denied"));
            // A restricted project's issues are hidden from the visitor's list as well as denied
            // one by one.
            assertEquals(List.of(), ids(visitor, "qProject=" + restricted));
        } finally {
            Files.writeString(config.toPath(), saved);
        }
    }

    @Test
    public void updateChangesFieldsAndLogsEachChange() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String id = issue(admin, project(admin), "before", "frmDueOn", "01/02/2030");
        String page = admin.get("/issues/" + id).body();
        // The issue type takes the second option (the regex skips one option) so the type changes;
        // the area is kept as the first option.
        HttpResponse<String> r = admin.post("/issues/" + id, "_method", "put", "title", "after", "description", "d",
                "frmSubProject.id", match("name=\"frmSubProject.id\"><option value=\"(\\d+)\"", page),
                "frmIssueType.id", match("name=\"frmIssueType.id\">(?:<option[^>]*>[^<]*</option>){1}<option value=\"(\\d+)\"", page),
                "frmPriority.id", "1", "frmAssignedTo.id", "1", "frmFixIn.id", "-1", "frmFixFor.id", "-1",
                "frmDueOn", "03/04/2031", "estimated_time", "5", "frmTags", "", "frmComment.text", "");
        assertEquals("/issues/" + id, r.headers().firstValue("Location").get().replaceAll("^http://[^/]+", ""));
        page = admin.get("/issues/" + id).body();
        assertTrue(page.contains("<h1>#" + id + " after</h1>"));
        // All changes from one update are logged in a single "issue modified" entry.
        String log = match("issue modified: <span class=\"changes\">([^<]*)</span>", page);
        for (String change : new String[] { "Priority changed from Trivial to Blocker", "Type changed from Bug to Feature",
                "Title changed from before to after", "Due on changed from 01/02/2030 to 03/04/2031",
                "Estimated time changed from 0 to 5" }) {
            assertTrue(log, log.contains(change));
        }
        // An empty frmTags field adds no empty tag.
        assertFalse(page.contains("<span class=\"tag\"></span>"));
    }

    @Test
    public void tagsAreAddedAndRemovedAndWatchingStartsAndStops() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String id = issue(admin, project(admin), "tagged"), label = unique("tag");
        String page = admin.get("/issues/" + id).body();
        admin.post("/issues/" + id, "_method", "put", "title", "tagged", "description", "d", "frmTags", label,
                "frmSubProject.id", match("name=\"frmSubProject.id\"><option value=\"(\\d+)\"", page),
                "frmFixIn.id", "-1", "frmFixFor.id", "-1");
        page = admin.get("/issues/" + id).body();
        assertTrue(page.contains("<span class=\"tag\">" + label + "</span>"));
        // The tag's id is the hidden input of the delete form that follows the tag's label.
        String tag = match(label + "</span>\\s*<form[^>]*/deleteTag\"><input type=\"hidden\" name=\"tag\" value=\"(\\d+)\"", page);
        admin.post("/issues/" + id + "/deleteTag", "tag", tag);
        assertFalse(admin.get("/issues/" + id).body().contains(label));
        // After removal the label is gone from the issue list page as well.
        assertFalse(admin.get("/issues").body().contains(label));

        // page was read before watching, so it still shows the Watch button.
        assertTrue(page.contains("value=\"Watch\""));
        admin.post("/issues/" + id + "/watch");
        // qWatcher=1 lists issues watched by user 1, the administrator.
        assertTrue(ids(admin, "qWatcher=1").contains(id));
        assertTrue(admin.get("/issues/" + id).body().contains("value=\"Stop watching\""));
        admin.post("/issues/" + id + "/stopwatch");
        assertFalse(ids(admin, "qWatcher=1").contains(id));
    }
}
