package com.wellavel.fixx.webapp;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.syvetra.util.StringUtil;

/**
 * Test support: the built war running in Jetty in a forked JVM with its own working folder
 * (target/it-run) and port, set up once through the wizard over HTTP, and a small browser for it.
 */
public class Webapp {

    public static final File DIR = new File("target/it-run");
    private static Webapp instance, withClient;
    /** The webapp's port, the SMTP port its setup names, and the port of the Twitter stand-in it reaches as its proxy. */
    public final int port, smtpPort, twitterPort;
    private final File dir;
    private final Process process;

    public static synchronized Webapp get() throws Exception {
        if (instance == null) {
            instance = new Webapp(DIR, true);
        }
        return instance;
    }

    /**
     * A second instance (target/it-client) whose database also holds a client, client / password, which no
     * page can create: it is written into the database while the server is stopped.
     */
    public static synchronized Webapp withClient() throws Exception {
        if (withClient == null) {
            File dir = new File("target/it-client");
            new Webapp(dir, true).stop();
            String url = "jdbc:hsqldb:file:" + new File(dir, "data/db/fixx").getAbsolutePath();
            Class.forName("org.hsqldb.jdbcDriver");
            try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
                s.execute("INSERT INTO user(username, password, email, first_name, last_name, account_enabled) VALUES('client', '"
                        + StringUtil.encodePassword("password", "SHA") + "', 'client@example.com', 'Cli', 'Ent', true)");
                // role 3 is ROLE_CLIENT (WEB-INF/setup/data.xml)
                s.execute("INSERT INTO user_role(user_id, role_id) SELECT id, 3 FROM user WHERE username = 'client'");
                s.execute("SHUTDOWN");
            }
            withClient = new Webapp(dir, false);
        }
        return withClient;
    }

    /** Starts the war in dir; when fresh, in an emptied dir, and then sets it up. */
    Webapp(File dir, boolean fresh) throws Exception {
        this.dir = dir;
        if (fresh) {
            deleteTree(dir);
            new File(dir, "data").mkdirs();
        }
        port = freePort();
        smtpPort = freePort();
        twitterPort = freePort();
        String java = System.getProperty("java.home") + "/bin/java";
        List<String> cmd = new ArrayList<>(Arrays.asList(java, "-Djava.util.prefs.systemRoot=" + new File(DIR, "prefs").getAbsolutePath(),
                "-Dtwitter4j.http.proxyHost=localhost", "-Dtwitter4j.http.proxyPort=" + twitterPort,
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
                "--add-opens", "java.base/java.lang.reflect=ALL-UNNAMED", "-Dorg.eclipse.jetty.util.log.class=org.eclipse.jetty.util.log.StdErrLog",
                "-jar", new File("target/jetty-runner.jar").getAbsolutePath(), "--port", String.valueOf(port),
                new File("target/fixx.war").getAbsolutePath()));
        process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "webapp.log"))).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Browser b = new Browser(this);
        for (int i = 0; ; i++) {
            try {
                b.get("/favicon.ico");
                break;
            } catch (IOException e) {
                if (i > 120 || !process.isAlive()) throw new IllegalStateException("webapp did not start; see " + dir + "/webapp.log");
                Thread.sleep(1000);
            }
        }
        if (!fresh) return;
        b.get("/setup/do");
        b.postMultipart("/setup/do", Map.of("email", "admin@example.com", "type", "private", "singleUser", "true",
                "fixx.mail.host", "localhost", "fixx.mail.port", String.valueOf(smtpPort)), null, null);
        // The first request after setup runs the 1.x to 1.4 upgrade of the new installation once.
        b.get("/dashboard");
    }

    public File data(String name) {
        return new File(dir, "data/" + name);
    }

    /** Stops the server as Ctrl-C does. */
    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /** A browser with its own cookies; redirects are not followed. */
    public static class Browser {
        private final Webapp app;
        private final HttpClient client;

        public Browser(Webapp app) {
            this.app = app;
            client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
        }

        public static Browser admin() throws Exception {
            return signedIn(Webapp.get(), "administrator");
        }

        /** A browser signed in to app as a user whose password is "password". */
        public static Browser signedIn(Webapp app, String username) throws Exception {
            Browser b = new Browser(app);
            b.login(username, "password");
            return b;
        }

        public HttpResponse<String> login(String user, String password) throws Exception {
            return post("/j_spring_security_check", "j_username", user, "j_password", password);
        }

        URI uri(String path) {
            return URI.create(path.startsWith("http") ? path : "http://localhost:" + app.port + path);
        }

        /** GET with optional request headers given as name, value pairs. */
        public HttpResponse<String> get(String path, String... headers) throws IOException, InterruptedException {
            HttpRequest.Builder request = HttpRequest.newBuilder(uri(path)).GET();
            for (int i = 0; i < headers.length; i += 2) request.header(headers[i], headers[i + 1]);
            return send(request);
        }

        public HttpResponse<byte[]> getBytes(String path) throws IOException, InterruptedException {
            return client.send(HttpRequest.newBuilder(uri(path)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
        }

        /** GET that follows redirects within the webapp. */
        public HttpResponse<String> open(String path) throws IOException, InterruptedException {
            HttpResponse<String> r = get(path);
            for (int i = 0; i < 5 && r.statusCode() / 100 == 3; i++) {
                r = get(r.headers().firstValue("Location").get());
            }
            return r;
        }

        public HttpResponse<String> post(String path, String... nameValues) throws IOException, InterruptedException {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(nameValues[i], StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
            }
            return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
        }

        /** A multipart POST with form fields and, when fileField is set, one file. */
        public HttpResponse<String> postMultipart(String path, Map<String, String> fields, String fileField, File file)
                throws IOException, InterruptedException {
            return postMultipart(path, fields, fileField, file, "application/octet-stream");
        }

        /** The same, with the file sent as the given content type (such as image/png). */
        public HttpResponse<String> postMultipart(String path, Map<String, String> fields, String fileField, File file,
                String contentType) throws IOException, InterruptedException {
            String boundary = UUID.randomUUID().toString();
            List<byte[]> parts = new ArrayList<>();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            if (fileField != null) {
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                parts.add(Files.readAllBytes(file.toPath()));
                parts.add("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            parts.add(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofByteArrays(parts)));
        }

        private HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
            return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        }
    }
}
