package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * STAND-IN for the cloud storage service, which cannot be had here. It keeps in memory the
 * objects and lists the client sends ({@code POST /client/storeObject}, {@code updateObject},
 * {@code addToList}, {@code removeFromList}, {@code deleteObject}, {@code retrieveObject},
 * {@code retrieveList}) and answers from what it keeps. {@code GET /client/sse} opens an event
 * stream: first {@code event: id} with the stream's identifier, then one {@code data:} line of
 * JSON ({@code identifier}, {@code type}, {@code uid}, {@code payload}) for each change to a
 * read-through subscription, not sent back to the stream that made the change. Request
 * signatures are not checked.
 * <p>
 * It also stands in for the sign-in services: {@code POST /auth/password/login} (form
 * {@code username}, {@code password}) and {@code POST /auth/password/signup} (form {@code name},
 * {@code username}, {@code password}) check against and add to the users it keeps, answering 200
 * with the user as JSON, or another status with {@code {"message": ...}}. {@code GET /auth/<provider>}
 * is a web login page whose button leads to {@code /auth/<provider>/callback}, whose text is the
 * signed-in user with a fresh token.
 * <p>
 * Start: {@code java -cp <classpath> standin.cloud.CloudServer [port]} (no port: a free one).
 */
public class CloudServer {

    private final HttpServer server;
    private final Map<String, String> objects = new HashMap<>();
    private final Map<String, Map<String, String>> lists = new HashMap<>();
    private final Map<String, BlockingQueue<String>> streams = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> objectSubscriptions = new HashMap<>();
    private final Map<String, Set<String>> listSubscriptions = new HashMap<>();
    private final Map<String, Set<String>> elementSubscriptions = new HashMap<>();
    // user name -> password, name
    private final Map<String, String[]> users = new HashMap<>();

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "CloudServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/client/sse", this::events);
        server.createContext("/client/", this::call);
        server.createContext("/auth/", this::signIn);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Cloud stand-in listening on " + server.getHost());
    }

    public String getHost() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void call(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String call = exchange.getRequestURI().getPath().substring("/client/".length());
        JsonObject reply = answer(call, params);
        boolean gzip = "gzip".equals(params.get("accept-encoding"));
        if (gzip) {
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, 0);
        try (OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody()) {
            out.write((reply == null ? "{\"message\":\"unknown call\"}" : reply.toString()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject answer(String call, Map<String, String> p) {
        String id = p.get("identifier");
        String sse = p.get("sseIdentifier");
        String target = p.get("target");
        String uid = p.get("objectIdentifier");
        switch (call) {
            case "retrieveObject":
                subscribe(objectSubscriptions, id, sse);
                return entry(id, objects.get(id));
            case "retrieveList":
                if ("true".equals(p.get("listReadThrough"))) {
                    subscribe(listSubscriptions, id, sse);
                }
                if ("true".equals(p.get("objectReadThrough"))) {
                    subscribe(elementSubscriptions, id, sse);
                }
                JsonArrayBuilder elements = Json.createArrayBuilder();
                list(id).forEach((elementUid, payload) -> elements.add(entry(elementUid, payload)));
                return Json.createObjectBuilder().add("payload", elements).build();
            case "storeObject":
            case "updateObject":
                String listId = p.get("listIdentifier");
                if (listId != null) {
                    list(listId).put(id, target);
                    publish(elementSubscriptions, listId, sse, "ELEMENT_UPDATED", id, target);
                } else {
                    objects.put(id, target);
                    subscribe(objectSubscriptions, id, sse);
                    publish(objectSubscriptions, id, sse, "OBJECT_UPDATED", id, target);
                }
                return entry(id, target);
            case "addToList":
                list(id).put(uid, target);
                publish(listSubscriptions, id, sse, "LIST_ADDED", uid, target);
                return entry(uid, target);
            case "removeFromList":
                String removed = list(id).remove(uid);
                if (removed != null) {
                    publish(listSubscriptions, id, sse, "LIST_REMOVED", uid, removed);
                }
                return entry(uid, removed);
            case "deleteObject":
                String deleted = objects.remove(id);
                if (deleted != null) {
                    publish(objectSubscriptions, id, sse, "OBJECT_REMOVED", id, deleted);
                }
                return entry(id, deleted);
            default:
                return null;
        }
    }

    /**
     * Adds a user who can sign in with a password.
     * @return false when the user name is taken
     */
    public synchronized boolean addUser(String username, String password, String name) {
        return users.putIfAbsent(username, new String[] {password, name}) == null;
    }

    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String[] path = exchange.getRequestURI().getPath().substring("/auth/".length()).split("/");
        String provider = path[0];
        String user = null;
        String message = null;
        int status = 200;
        if (provider.equals("password") && path.length == 2 && path[1].equals("login")) {
            String[] known;
            synchronized (this) {
                known = users.get(p.getOrDefault("username", ""));
            }
            if (known != null && known[0].equals(p.get("password"))) {
                user = user(provider, p.get("username"), known[1]);
            } else {
                status = 401;
                message = "Wrong user name or password.";
            }
        } else if (provider.equals("password") && path.length == 2 && path[1].equals("signup")) {
            if (p.getOrDefault("username", "").isEmpty() || p.getOrDefault("password", "").isEmpty()) {
                status = 400;
                message = "User name and password are required.";
            } else if (!addUser(p.get("username"), p.get("password"), p.getOrDefault("name", ""))) {
                status = 409;
                message = "User name " + p.get("username") + " is taken.";
            } else {
                user = user(provider, p.get("username"), p.getOrDefault("name", ""));
            }
        } else if (path.length == 1) {
            send(exchange, 200, "text/html", "<html><body><h3>Stand-in sign-in: " + provider + "</h3>"
                    + "<button id=\"signin\" onclick=\"location.href='/auth/" + provider + "/callback'\">Sign in</button>"
                    + "</body></html>");
            return;
        } else if (path.length == 2 && path[1].equals("callback")) {
            user = Json.createObjectBuilder().add("provider", provider)
                    .add("token", UUID.randomUUID().toString()).build().toString();
        } else {
            status = 404;
            message = "unknown call";
        }
        send(exchange, status, "text/plain", user != null ? user
                : Json.createObjectBuilder().add("message", message).build().toString());
    }

    private static String user(String provider, String username, String name) {
        return Json.createObjectBuilder().add("provider", provider).add("username", username)
                .add("name", name).build().toString();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, String> list(String id) {
        return lists.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    private static JsonObject entry(String uid, String payload) {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        if (payload != null) {
            builder.add("uid", uid).add("payload", payload);
        }
        return builder.build();
    }

    private static void subscribe(Map<String, Set<String>> subscriptions, String key, String sse) {
        if (sse != null) {
            subscriptions.computeIfAbsent(key, k -> new HashSet<>()).add(sse);
        }
    }

    private void publish(Map<String, Set<String>> subscriptions, String key, String origin, String type, String uid, String payload) {
        String event = Json.createObjectBuilder().add("identifier", key).add("type", type)
                .add("uid", uid).add("payload", payload).build().toString();
        for (String sse : subscriptions.getOrDefault(key, Set.of())) {
            BlockingQueue<String> stream = streams.get(sse);
            if (stream != null && !sse.equals(origin)) {
                stream.add(event);
            }
        }
    }

    private void events(HttpExchange exchange) throws IOException {
        String id = UUID.randomUUID().toString();
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        streams.put(id, queue);
        exchange.getResponseHeaders().add("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            String next = "event: id\ndata: " + id + "\n\n";
            while (true) {
                out.write(next.getBytes(StandardCharsets.UTF_8));
                out.flush();
                // a comment line now and then finds out when the client has gone
                String event = queue.poll(15, TimeUnit.SECONDS);
                next = event == null ? ":\n\n" : "data: " + event + "\n\n";
            }
        } catch (IOException | InterruptedException gone) {
            streams.remove(id);
        }
    }

    private static void decode(String encoded, Map<String, String> into) {
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
    }
}
