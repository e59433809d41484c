/*
 * Checks the lifecycle of the installation over HTTP. This covers the setup wizard, sign-in, the
 * private or public switch read from fixx.properties, dashboard routing, the upgrade of an
 * installation whose setup.properties lacks its version line, and data surviving a restart. Most
 * tests use the shared instance already set up by Webapp.get and edit its data files in place.
 * Such edits are undone in finally blocks, or by the upgrade itself, because later tests on the
 * same server expect private mode, a present fixx.properties and a version line.
 */
package com.wellavel.fixx.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** Jobs 1, 2, 3 and 26: setup wizard, sign-in, dashboard and upgrade, through the running webapp. */
public class StartIT {

    /**
     * Gives an empty string when there is no redirect, so the endsWith and contains checks fail
     * instead of throwing.
     */
    private static String location(HttpResponse<?> r) {
        return r.headers().firstValue("Location").orElse("");
    }

    /**
     * Replaces every occurrence of from and then sets the modification time one second ahead, so
     * the rewritten file is dated later than the previous version even when both writes fall
     * within the same second.
     */
    private static void replaceInFile(File f, String from, String to) throws Exception {
        String s = Files.readString(f.toPath());
        Files.writeString(f.toPath(), s.replace(from, to));
        f.setLastModified(System.currentTimeMillis() + 1000);
    }

    @Test
    public void setupCreatesTheAdministratorAndIsRefusedOnceDone() throws Exception {
        Webapp app = Webapp.get();
        assertTrue(Files.readString(app.data("fixx.properties").toPath()).contains("fixx.config.public = false"));
        Webapp.Browser b = new Webapp.Browser(app);
        // The instance is already set up, so even a GET of the wizard redirects to the dashboard.
        assertTrue(location(b.get("/setup/do")).endsWith("/dashboard"));
        // A second setup post asking for public mode is turned away the same way, and the config
        // must still say private afterwards.
        HttpResponse<String> again = b.postMultipart("/setup/do", Map.of("email", "x@example.com", "type", "public"), null, null);
        assertTrue(location(again).endsWith("/dashboard"));
        assertTrue(Files.readString(app.data("fixx.properties").toPath()).contains("fixx.config.public = false"));
        assertTrue(location(b.login("administrator", "password")).endsWith("/dashboard"));
    }

    @Test
    public void setupRefusesAMissingOrMalformedEmail() throws Exception {
        Webapp app = Webapp.get();
        File config = app.data("fixx.properties"), aside = app.data("fixx.properties.aside");
        // With fixx.properties moved aside, the installation looks unconfigured and the wizard
        // validates input. The finally block moves the file back so the remaining tests see a
        // configured server.
        assertTrue(config.renameTo(aside));
        try {
            Webapp.Browser b = new Webapp.Browser(app);
            String missing = b.postMultipart("/setup/do", Map.of("type", "private", "singleUser", "true"), null, null).body();
            assertTrue(missing.contains("Administrator e-mail is required."));
            String malformed = b.postMultipart("/setup/do", Map.of("email", "not-an-address", "type", "private", "singleUser", "true"), null, null).body();
            assertTrue(malformed.contains("Administrator e-mail is not valid."));
            // Neither refused post may have written a new fixx.properties.
            assertTrue(!config.exists());
        } finally {
            aside.renameTo(config);
        }
    }

    @Test
    public void signInChecksThePasswordAndPrivateModeSendsVisitorsToSignIn() throws Exception {
        Webapp app = Webapp.get();
        Webapp.Browser b = new Webapp.Browser(app);
        // A wrong password redirects with error=true and leaves the browser anonymous, so private
        // mode sends its dashboard and project requests to sign-in.
        assertTrue(location(b.login("administrator", "wrong")).contains("error=true"));
        assertTrue(location(b.get("/dashboard")).contains("/login"));
        assertTrue(location(b.get("/projects")).contains("/login"));
        File config = app.data("fixx.properties");
        // Public mode lets the anonymous browser see the dashboard, but creating a project still
        // redirects to sign-in.
        replaceInFile(config, "fixx.config.public = false", "fixx.config.public = true");
        try {
            HttpResponse<String> dashboard = b.get("/dashboard");
            assertEquals(200, dashboard.statusCode());
            assertTrue(dashboard.body().contains("<h1>Dashboard</h1>"));
            assertTrue(location(b.post("/admin/projects", "name", "anonymous")).contains("/login"));
        } finally {
            replaceInFile(config, "fixx.config.public = true", "fixx.config.public = false");
        }
        // Checked after the finally block: once private mode is restored, the redirect to sign-in
        // is back.
        assertTrue(location(b.get("/dashboard")).contains("/login"));
    }

    @Test
    public void dashboardShowsCountsAndRoutesIphonesAndSavedIssueRequests() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        HttpResponse<String> dashboard = admin.get("/dashboard");
        assertEquals(200, dashboard.statusCode());
        assertTrue(dashboard.body().contains("All issues"));
        // An iPhone User-Agent on the dashboard is redirected to the iphone issue list, and the
        // admin dashboard redirects to the project administration list.
        assertTrue(location(admin.get("/dashboard", "User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 3_0)")).endsWith("/iphone/issues"));
        assertTrue(location(admin.get("/admin/dashboard")).endsWith("/admin/projects"));

        Webapp.Browser visitor = new Webapp.Browser(Webapp.get());
        // A visitor asking for an issue is sent to sign-in. After signing in, the first dashboard
        // request redirects to that issue and the next one shows the dashboard itself, so the
        // saved request is used once.
        String signIn = location(visitor.get("/issues/1"));
        assertTrue(signIn.endsWith("/login"));
        assertEquals(200, visitor.get(signIn).statusCode());
        assertTrue(location(visitor.login("administrator", "password")).endsWith("/dashboard"));
        assertTrue(location(visitor.get("/dashboard")).endsWith("/issues/1"));
        assertEquals(200, visitor.get("/dashboard").statusCode());
    }

    @Test
    public void anInstallationWithoutVersionIsUpgradedWithItsDataKept() throws Exception {
        Webapp app = Webapp.get();
        Webapp.Browser admin = Webapp.Browser.admin();
        // The remainder keeps at most five digits; for example, 987654321 gives Upgraded54321.
        String name = "Upgraded" + System.nanoTime() % 100000;
        admin.post("/admin/projects", "name", name);
        File setupInfo = app.data("setup.properties");
        // Removing the version line makes the installation look due for the upgrade.
        replaceInFile(setupInfo, "version = 1.4", "");
        // Of requests that arrive together one upgrades, the others wait for it.
        ExecutorService together = Executors.newFixedThreadPool(3);
        List<Future<HttpResponse<String>>> requests = new ArrayList<>();
        // Three dashboard GETs run at once from the same signed-in browser, and each response is
        // then checked for a redirect to /upgrade.
        for (int i = 0; i < 3; i++) requests.add(together.submit(() -> admin.get("/dashboard")));
        List<String> upgrades = new ArrayList<>();
        for (Future<HttpResponse<String>> r : requests) {
            if (location(r.get()).contains("/upgrade")) upgrades.add(location(r.get()));
        }
        together.shutdown();
        // Exactly one request may have run the upgrade. The version line must be written back, and
        // the next sign-in must still find the project created before.
        assertEquals(1, upgrades.size());
        assertTrue(upgrades.get(0).endsWith("/upgrade?success=true"));
        assertTrue(Files.readString(setupInfo.toPath()).contains("version = 1.4"));
        assertTrue(admin.get("/upgrade?success=true").body().contains("upgraded"));
        Webapp.Browser again = Webapp.Browser.admin();
        assertTrue(again.get("/admin/projects").body().contains(name));
    }

    @Test
    public void whatWasSavedJustBeforeTheServerStopsIsThereAfterARestart() throws Exception {
        // Uses its own folder and a fresh server, so stopping it leaves the shared instance
        // running.
        File dir = new File("target/it-restart");
        Webapp app = new Webapp(dir, true);
        Webapp.Browser admin = new Webapp.Browser(app);
        admin.login("administrator", "password");
        String name = "Kept" + System.nanoTime() % 100000;
        assertTrue(location(admin.post("/admin/projects", "name", name)).contains("/admin/projects/"));
        // stop destroys the process and waits for it to end. The second Webapp, built with fresh
        // false, reuses the folder and skips setup.
        app.stop();
        Webapp again = new Webapp(dir, false);
        try {
            Webapp.Browser b = new Webapp.Browser(again);
            assertTrue(location(b.login("administrator", "password")).endsWith("/dashboard"));
            assertTrue(b.get("/admin/projects").body().contains(">" + name + "</a>"));
        } finally {
            again.stop();
        }
    }
}
