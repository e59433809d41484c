/*
 * Integration tests that drive the running web application over HTTP, mostly as the administrator,
 * through an issue's life: status changes, comments, attachments, time entries, moving, deleting
 * and the phone pages. Each test makes its own project and issue with the helpers imported from
 * IssuesIT. It then posts forms and reads the issue page back, checking HTML fragments with plain
 * string searches or with the asserting regex helper match.
 */
package com.wellavel.fixx.webapp;

import static com.wellavel.fixx.webapp.IssuesIT.ids;
import static com.wellavel.fixx.webapp.IssuesIT.issue;
import static com.wellavel.fixx.webapp.IssuesIT.match;
import static com.wellavel.fixx.webapp.IssuesIT.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Issue jobs 12-15 and 18-20: resolve, close, reopen; comments; attachments; time; move; delete; iPhone pages. */
public class IssueLifecycleIT {

    /**
     * Loads the issue page and returns the text of its Status cell. The lazy group stops at the
     * first closing cell tag, giving for example "resolved (Fixed)". match fails the test if the
     * cell is missing, so the result is never null.
     */
    static String status(Webapp.Browser admin, String id) throws Exception {
        return match("Status</th><td>(.*?)</td>", admin.get("/issues/" + id).body());
    }

    /**
     * Returns the value of the first numeric option under the select with this name attribute; \s*
     * allows a line break after the select tag. The tests take this first resolution as the one
     * shown as "Fixed".
     */
    static String firstOption(String page, String name) {
        return match("name=\"" + name + "\">\\s*<option value=\"(\\d+)\"", page);
    }

    @Test
    public void resolveUnresolveCloseAndReopenAreLogged() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String id = issue(admin, project(admin), "life");
        String fixed = firstOption(admin.get("/issues/" + id).body(), "frmResolution.id");
        // Closing an issue that was never resolved is refused: the next assertion expects it to
        // stay open.
        admin.post("/issues/" + id + "/close");
        assertEquals("open", status(admin, id));
        // The comment text here does not appear in the log check below; the closing comment "bye"
        // is the one checked.
        admin.post("/issues/" + id + "/resolve", "frmResolution.id", fixed, "frmComment.text", "done");
        assertEquals("resolved (Fixed)", status(admin, id));
        admin.post("/issues/" + id + "/unresolve");
        assertEquals("open", status(admin, id));
        // Resolves a second time with no comment so that the close that follows starts from a
        // resolved issue.
        admin.post("/issues/" + id + "/resolve", "frmResolution.id", fixed);
        admin.post("/issues/" + id + "/close", "frmComment.text", "bye");
        assertEquals("closed", status(admin, id));
        admin.post("/issues/" + id + "/reopen");
        String page = admin.get("/issues/" + id).body();
        assertTrue(page.contains("Status</th><td>open</td>"));
        // Each status change leaves its own change-log entry on the issue page. The entry text is
        // the assertion message, so a failure names the missing entry.
        for (String entry : new String[] { "issue reopened: ", "issue closed: <span class=\"changes\">bye",
                "issue unresolved: ", "issue resolved: <span class=\"changes\">Resolved as Fixed" }) {
            assertTrue(entry, page.contains(entry));
        }
    }

    @Test
    public void resolveOnAProjectThatForcesTimeLoggingAsksForTime() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        // The extra pairs are posted as more project form fields; forceLogTime is the setting
        // under test.
        String p = project(admin, "_overview", "1", "forceLogTime", "true"), id = issue(admin, p, "forced");
        String fixed = firstOption(admin.get("/issues/" + id).body(), "frmResolution.id");
        // An empty effort is refused: the page shows the time-logging notice and the status stays
        // open.
        admin.post("/issues/" + id + "/resolve", "frmResolution.id", fixed, "frmTimeLog_effort", "");
        String page = admin.get("/issues/" + id).body();
        assertTrue(page.contains("This project asks for time to be logged before an issue is resolved."));
        assertTrue(page.contains("Status</th><td>open</td>"));
        // A non-numeric effort ("a while") is also refused, even though the other time fields are
        // filled.
        admin.post("/issues/" + id + "/resolve", "frmResolution.id", fixed, "frmTimeLog.createdBy.id", "1",
                "frmTimeLog.description", "fixing", "frmTimeLog_effort", "a while", "frmTimeLog_createdAt", "01/06/2030");
        assertEquals("open", status(admin, id));
        // A numeric effort is accepted. The entry then shows the date as typed, the user with id 1
        // as "fixx administrator", and effort 2 as "2.0 hours".
        admin.post("/issues/" + id + "/resolve", "frmResolution.id", fixed, "frmTimeLog.createdBy.id", "1",
                "frmTimeLog.description", "fixing", "frmTimeLog_effort", "2", "frmTimeLog_createdAt", "01/06/2030");
        page = admin.get("/issues/" + id).body();
        assertTrue(page.contains("Status</th><td>resolved (Fixed)</td>"));
        assertTrue(page.contains("<td>01/06/2030</td><td>fixx administrator</td><td>2.0 hours</td><td>fixing</td>"));

        String other = issue(admin, p, "no time");
        // Ticking chkNoTimeToLog lets a resolve through on the same forcing project without any
        // time entry.
        admin.post("/issues/" + other + "/resolve", "frmResolution.id", fixed, "chkNoTimeToLog", "true");
        assertEquals("resolved (Fixed)", status(admin, other));
    }

    @Test
    public void commentsAreAddedEditedAndRemoved() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String id = issue(admin, project(admin), "talk");
        // addComment answers with a redirect to the comments panel. The regex strips scheme and
        // host so only the path is compared.
        assertEquals("/issues/" + id + "#panelComments", admin.post("/issues/" + id + "/addComment", "frmComment.text", "hello")
                .headers().firstValue("Location").get().replaceAll("^http://[^/]+", ""));
        // The comment id comes from the hidden commentId input; only one comment exists, so the
        // first match is it.
        String comment = match("name=\"commentId\" value=\"(\\d+)\"", admin.get("/issues/" + id).body());
        assertTrue(admin.get("/issues/" + id + "/editComment?commentId=" + comment).body().contains(">hello</textarea>"));
        // The updateComment response body already shows the new text rendered as a paragraph.
        assertTrue(admin.post("/issues/" + id + "/updateComment", "frmComment.id", comment, "frmComment.text", "hello again")
                .body().contains("<p>hello again</p>"));
        admin.post("/issues/" + id + "/removeComment", "commentId", comment);
        assertFalse(admin.get("/issues/" + id).body().contains("hello again"));
    }

    @Test
    public void attachmentsGetThumbnailsAndDownloadAsOneZip() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String id = issue(admin, project(admin), "files");
        // createTempFile adds a random part to each name, and the page and zip checks below look
        // for these exact names.
        File png = File.createTempFile("shot", ".png"), txt = File.createTempFile("notes", ".txt");
        // Writes a 200 by 150 image so that a thumbnail is made on upload.
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", png);
        Files.writeString(txt.toPath(), "some notes");
        File dir = Webapp.get().data("attachments");
        // Snapshot of the attachment directory before uploading, so only files added by this test
        // are counted; a missing directory counts as empty.
        List<String> before = dir.exists() ? Arrays.asList(dir.list()) : List.of();
        admin.postMultipart("/issues/" + id + "/addAttachment", Map.of(), "frmFile", png, "image/png");
        // A file can also arrive through the comment form, posted with comment text.
        admin.postMultipart("/issues/" + id + "/addComment", Map.of("frmComment.text", "see notes"), "frmFile", txt, "text/plain");
        List<String> added = new ArrayList<>(Arrays.asList(dir.list()));
        added.removeAll(before);
        // Three new files: the two uploads plus one thumbnail for the image. The text file gets no
        // thumbnail.
        assertEquals(3, added.size());
        String thumb = added.stream().filter(n -> n.endsWith("_thumb")).findFirst().get();
        BufferedImage image = ImageIO.read(new File(dir, thumb));
        // The thumbnail is 96 by 96 even though the source is 200 by 150.
        assertEquals(96, image.getWidth());
        assertEquals(96, image.getHeight());
        String page = admin.get("/issues/" + id).body();
        // The image is listed under "Images" and the text file under "Documents", each by its
        // uploaded name.
        assertTrue(page.contains("Images: <span class=\"attachment image\">" + png.getName()));
        assertTrue(page.contains("Documents: <span class=\"attachment\">" + txt.getName()));

        // getBytes is used because the archive is binary and must not be decoded as text.
        HttpResponse<byte[]> zip = admin.getBytes("/issues/" + id + "/downloadZip");
        assertEquals("application/zip", zip.headers().firstValue("Content-Type").get());
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
            // Collects entry names in the order they appear in the stream.
            for (ZipEntry e; (e = in.getNextEntry()) != null;) names.add(e.getName());
        }
        // The archive holds exactly the two uploads under their original names, image first, with
        // no thumbnail.
        assertEquals(List.of(png.getName(), txt.getName()), names);
    }

    @Test
    public void timeIsLoggedCheckedAndDeleted() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String id = issue(admin, project(admin), "hours");
        // The ISO date form 2030-01-02 is refused, as is effort 0 in the next post.
        admin.post("/issues/" + id + "/logTime", "frmTimeLog.createdBy.id", "1", "frmTimeLog.description", "work",
                "frmTimeLog_createdAt", "2030-01-02", "frmTimeLog_effort", "3");
        admin.post("/issues/" + id + "/logTime", "frmTimeLog.createdBy.id", "1", "frmTimeLog.description", "work",
                "frmTimeLog_createdAt", "02/01/2030", "frmTimeLog_effort", "0");
        String page = admin.get("/issues/" + id).body();
        // Both refusals appear together on the next page view, as two identical list items.
        assertTrue(page.contains("<li>Enter a valid date and a positive effort.</li><li>Enter a valid date and a positive effort.</li>"));
        // No time entry row, and so no timelog input, exists after the refused posts.
        assertFalse(page.contains("name=\"timelog\""));
        admin.post("/issues/" + id + "/logTime", "frmTimeLog.createdBy.id", "1", "frmTimeLog.description", "work",
                "frmTimeLog_createdAt", "02/01/2030", "frmTimeLog_effort", "1.5");
        page = admin.get("/issues/" + id).body();
        // Effort 1.5 is accepted and shown as "1.5 hours".
        assertTrue(page.contains("<td>02/01/2030</td><td>fixx administrator</td><td>1.5 hours</td><td>work</td>"));
        // Deletes the entry by the id in its hidden timelog input.
        admin.post("/issues/" + id + "/deleteTime", "timelog", match("name=\"timelog\" value=\"(\\d+)\"", page));
        assertFalse(admin.get("/issues/" + id).body().contains("name=\"timelog\""));
    }

    @Test
    public void movedToAnotherProjectThenDeletedAfterConfirmation() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String from = project(admin), to = project(admin), id = issue(admin, from, "wanderer");
        // A valid area id for the target project is read from that project's new-issue form.
        String area = firstOption(admin.get("/issues/new?frmProject.id=" + to).body(), "frmSubProject.id");
        admin.post("/issues/" + id + "/move", "subProject_id", area);
        assertTrue(admin.get("/issues/" + id).body().contains("The issue was moved."));
        // After the move, the issue is listed under the target project.
        assertEquals(List.of(id), ids(admin, "qProject=" + to));

        // A delete without confirm only returns a question page; the next line checks the issue is
        // still listed.
        HttpResponse<String> ask = admin.post("/issues/" + id, "_method", "delete");
        assertTrue(ask.body().contains("Delete this issue and its change log for good?"));
        assertEquals(List.of(id), ids(admin, "qProject=" + to));
        // With confirm=true the issue is deleted and the response redirects to the issue list.
        HttpResponse<String> done = admin.post("/issues/" + id, "_method", "delete", "confirm", "true");
        assertTrue(done.headers().firstValue("Location").get().endsWith("/issues"));
        assertEquals(List.of(), ids(admin, "qProject=" + to));
    }

    @Test
    public void iPhonePagesListShowAndCommentOnIssues() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        String p = project(admin), id = issue(admin, p, "pocket");
        // A separate client with its own cookie store keeps the login session. Following redirects
        // lets dashboard.uri() report the final address.
        HttpClient phone = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
        String base = "http://localhost:" + Webapp.get().port;
        // Signs in by posting the login form; the response is discarded and only the session
        // cookie is kept.
        phone.send(HttpRequest.newBuilder(URI.create(base + "/j_spring_security_check")).header("Content-Type",
                "application/x-www-form-urlencoded").POST(BodyPublishers.ofString("j_username=administrator&j_password=password")).build(),
                BodyHandlers.discarding());
        // An iPhone User-Agent on the dashboard is redirected to the phone issue list.
        HttpResponse<String> dashboard = phone.send(HttpRequest.newBuilder(URI.create(base + "/dashboard"))
                .header("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X)").build(), BodyHandlers.ofString());
        assertEquals(base + "/iphone/issues", dashboard.uri().toString());
        assertTrue(dashboard.body().contains("<form method=\"get\" action=\"/iphone/issues\">"));
        // The admin browser reaches the phone pages directly by address, without an iPhone
        // User-Agent.
        assertTrue(admin.get("/iphone/issues?qProject=" + p).body().contains("<a href=\"/iphone/issues/" + id + "\">#" + id + " pocket</a>"));
        assertTrue(admin.get("/iphone/issues/" + id).body().contains("Comments (0)"));
        HttpResponse<String> added = admin.post("/iphone/issues/" + id + "/addComment", "frmComment.text", "on the go");
        // A phone comment redirects to the phone comments page rather than the issue page.
        assertEquals("/iphone/issues/" + id + "/comments", added.headers().firstValue("Location").get().replaceAll("^http://[^/]+", ""));
        assertTrue(admin.get("/iphone/issues/" + id + "/comments").body().contains(": on the go</li>"));
    }
}
