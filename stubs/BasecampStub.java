/*
 * BasecampStub: a stand-in for a Basecamp (classic) account's XML API, for trying and testing the Basecamp
 * import of /admin/migration without the hosted service. It answers GET requests with the XML documents of a
 * folder, the request path naming the file (/projects.xml, /projects/7/todo_lists.xml,
 * /todo_lists/70/todo_items.xml, /todo_items/700/comments.xml, /people.xml,
 * /projects/7/calendar_entries/milestones.xml), after checking HTTP basic authentication against the user
 * name and password it is given: 401 without them, 404 for a document the folder does not hold.
 *
 * Run:   java stubs/BasecampStub.java PORT FOLDER USER PASSWORD
 * Tests: BasecampStub.start(port, folder, user, password) starts it in-process (stop() the returned server).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class BasecampStub {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("Basecamp stand-in serving " + args[1] + " on http://localhost:" + args[0] + "/");
    }

    public static HttpServer start(int port, File folder, String user, String password) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        File root = folder.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Basecamp\"");
                send(exchange, 401, "Access denied".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else if (!exchange.getRequestMethod().equals("GET") || !file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()), "application/xml");
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
