/*
 * TwitterStub: a stand-in for Twitter, for running and testing fixx where twitter.com cannot be
 * reached. It is not Twitter: it takes the two calls fixx makes through twitter4j 2.0.10 and keeps
 * what it is sent.
 *
 * twitter4j reaches it as its HTTP proxy: start the webapp with
 *   -Dtwitter4j.http.proxyHost=localhost -Dtwitter4j.http.proxyPort=PORT
 * and set fixx.config.twitter_id and fixx.config.twitter_password in data/fixx.properties.
 * twitter4j then sends it, with the account in HTTP basic authentication,
 *   POST http://twitter.com/statuses/update.xml      status=TEXT&source=fixx
 *   POST http://twitter.com/direct_messages/new.xml  user=TWITTERID&text=TEXT
 * and it answers each with the XML document twitter4j parses (a status or a direct_message)
 * holding what it was sent. GET / (or any other GET) lists what it has kept, one line each.
 *
 * Run: java stubs/TwitterStub.java [PORT]    (PORT defaults to 8099)
 * Tests start it in-process with TwitterStub.start(port) and read statuses and directMessages.
 * It needs the JDK only.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TwitterStub {

    /** The texts posted as statuses, in the order received. */
    public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
    /** The direct messages, each as {recipient, text}, in the order received. */
    public final List<String[]> directMessages = Collections.synchronizedList(new ArrayList<String[]>());
    private final HttpServer server;
    private int lastId;

    private TwitterStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a stand-in listening on the port (0 for any free one). */
    public static TwitterStub start(int port) throws IOException {
        return new TwitterStub(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TwitterStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("TwitterStub listening on port " + stub.port() + "; use it as twitter4j's HTTP proxy");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // As a proxy it gets the absolute URI (http://twitter.com/...); only the path matters.
        String path = exchange.getRequestURI().getPath();
        String account = account(exchange.getRequestHeaders().getFirst("Authorization"));
        if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/statuses/update.xml")) {
            Map<String, String> form = form(exchange.getRequestBody());
            String text = form.getOrDefault("status", "");
            statuses.add(text);
            System.out.println("status from " + account + ": " + text);
            reply(exchange, 200, "<status>\n" + field("created_at", now()) + field("id", ++lastId) + field("text", text)
                    + field("source", form.getOrDefault("source", "")) + field("truncated", false)
                    + field("in_reply_to_status_id", "") + field("in_reply_to_user_id", "") + field("favorited", false)
                    + field("in_reply_to_screen_name", "") + user("user", 1, account) + "</status>\n");
        } else if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/direct_messages/new.xml")) {
            Map<String, String> form = form(exchange.getRequestBody());
            String to = form.getOrDefault("user", ""), text = form.getOrDefault("text", "");
            directMessages.add(new String[] {to, text});
            System.out.println("direct message from " + account + " to " + to + ": " + text);
            reply(exchange, 200, "<direct_message>\n" + field("id", ++lastId) + field("sender_id", 1) + field("text", text)
                    + field("recipient_id", 2) + field("created_at", now()) + field("sender_screen_name", account)
                    + field("recipient_screen_name", to) + user("sender", 1, account) + user("recipient", 2, to)
                    + "</direct_message>\n");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            StringBuilder list = new StringBuilder("<kept>\n");
            synchronized (statuses) {
                for (String s : statuses) list.append(field("status", s));
            }
            synchronized (directMessages) {
                for (String[] m : directMessages) list.append("<direct_message to=\"").append(xml(m[0])).append("\">")
                        .append(xml(m[1])).append("</direct_message>\n");
            }
            reply(exchange, 200, list.append("</kept>\n").toString());
        } else {
            reply(exchange, 404, "<hash>\n" + field("request", path) + field("error", "Not found") + "</hash>\n");
        }
    }

    private static String user(String element, int id, String screenName) {
        return "<" + element + ">\n" + field("id", id) + field("name", screenName) + field("screen_name", screenName)
                + field("location", "") + field("description", "") + field("profile_image_url", "http://twitter.com/")
                + field("url", "") + field("protected", false) + field("followers_count", 0)
                + field("friends_count", 0) + field("created_at", now()) + field("favourites_count", 0)
                + field("utc_offset", 0) + field("time_zone", "UTC") + field("statuses_count", 0)
                + field("following", false) + field("notifications", false) + "</" + element + ">\n";
    }

    private static String field(String name, Object value) {
        return "<" + name + ">" + xml(String.valueOf(value)) + "</" + name + ">\n";
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The user id of the basic authentication header, or "anonymous". */
    private static String account(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return "anonymous";
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        return pair.contains(":") ? pair.substring(0, pair.indexOf(':')) : pair;
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
