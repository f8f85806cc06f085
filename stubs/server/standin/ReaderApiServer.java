package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in for the app's backend ({@code /readerapi/}): not the real server, a small
 * replacement that runs on 127.0.0.1 for tests and the start command. State is in memory, seeded
 * from stubs/readerapi-seed.json; every answer is worked out from the request and that state.
 * Requests carry {@code authToken}, {@code userId} and {@code orgId} as query or form parameters;
 * a token that is not the user's gets 401 "Auth token do not match". Routes are added with
 * {@link #route}.
 */
public final class ReaderApiServer {

    /** One request: its parameters (query and form), the path's groups, and the server state. */
    public final class Call {
        public final Map<String, String> params;
        public final Matcher path;
        /** The raw request body (ISO-8859-1: one char a byte) and the Host the client asked for. */
        public final String body, host;
        /** The request's Content-Type ("" when none). */
        public String contentType = "";

        Call(Map<String, String> params, Matcher path, String body, String host) {
            this.params = params;
            this.path = path;
            this.body = body;
            this.host = host;
        }

        /** The user the token belongs to, or null (the route then answers 401). */
        public JsonObject user() {
            String id = tokens.get(params.getOrDefault("authToken", ""));
            return id != null && id.equals(params.get("userId")) ? users.get(id) : null;
        }
    }

    /** A status and a body (JSON or plain text), or a stored file's bytes. */
    public record Reply(int status, String body, byte[] bytes) {
        public Reply(int status, String body) { this(status, body, null); }
        static Reply json(JsonElement e) { return new Reply(200, e.toString()); }
        static Reply file(byte[] bytes) { return new Reply(200, "", bytes); }
    }

    public interface Handler { Reply handle(Call call); }

    private record Route(String method, Pattern path, Handler handler) { }

    public static final Reply BAD_TOKEN = new Reply(401, "Auth token do not match");

    public final JsonObject org;
    /** Every organisation by _id (org is the seeded one; the drawer's seed adds the others). */
    public final Map<String, JsonObject> orgs = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> courses = new ConcurrentHashMap<>();
    /** Issued auth tokens: token to user _id. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public ReaderApiServer(JsonObject seed) {
        org = seed.getAsJsonObject("org");
        orgs.put(id(org), org);
        seed.getAsJsonArray("users").forEach(u -> users.put(id(u), u.getAsJsonObject()));
        seed.getAsJsonArray("courses").forEach(c -> courses.put(id(c), c.getAsJsonObject()));

        route("GET", "organizations/([^/]+)/settings", c -> orgs.containsKey(c.path.group(1))
                ? Reply.json(orgs.get(c.path.group(1))) : new Reply(404, "{\"message\":\"No such organisation\"}"));
        PlayerRoutes.register(this);
        AssessmentRoutes.register(this);
        route("POST", "login", c -> {
            String email = ProfileRoutes.plainEmail(this, c.params.getOrDefault("email", ""));
            for (JsonObject u : users.values()) {
                // the app's sign-up logs in as "<orgId>-<email>"; a social login (group) needs the token
                // the sign-in service issued for that email (Google's id_token, Facebook's accessToken)
                if (u.get("email").getAsString().equalsIgnoreCase(email) && (c.params.containsKey("group")
                        ? signin.SignInService.issued(email, c.params.getOrDefault("id_token", c.params.get("accessToken")))
                        : u.has("password") && u.get("password").getAsString().equals(c.params.get("password")))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, id(u));
                    JsonObject r = new JsonObject();
                    r.add("_id", u.get("_id"));
                    r.add("userId", u.get("userId"));
                    r.add("userEmail", u.get("email"));
                    r.add("phone", u.get("phone"));
                    r.addProperty("authToken", token);
                    return Reply.json(r);
                }
            }
            return new Reply(401, "{\"message\":\"Wrong email or password\"}");
        });
        route("POST", "logout", c -> c.user() == null ? BAD_TOKEN
                : new Reply(200, "{\"loggedOut\":" + (tokens.remove(c.params.get("authToken")) != null) + "}"));
        route("GET", "user/getById", c -> {
            JsonObject u = c.user();
            return u == null ? BAD_TOKEN : Reply.json(withoutPassword(u));
        });
        // the user accepts the org's current terms of use (course admins have their own)
        route("POST", "user/acceptTerms", c -> {
            JsonObject u = c.user();
            if (u == null) return BAD_TOKEN;
            String key = "course-admin".equals(u.get("role").getAsString()) ? "graphyTermsOfUseVersion" : "termsOfUseVersion";
            u.add(key, org.getAsJsonObject("settings").get(key));
            return Reply.json(withoutPassword(u));
        });
        route("GET", "store/courses", c -> {
            JsonArray data = new JsonArray();
            courses.values().stream().sorted((a, b) -> id(a).compareTo(id(b))).forEach(data::add);
            JsonObject r = new JsonObject();
            r.add("data", data);
            return Reply.json(r);
        });
        ProfileRoutes.register(this);
        LibraryRoutes.register(this); // the user's courses and eBooks, course contents, downloads
        LiveSessionRoutes.register(this);
        DrawerRoutes.register(this);
        StoreRoutes.register(this);
        DiscussionRoutes.register(this);
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject r = user.deepCopy();
        r.remove("password");
        return r;
    }

    private static String id(JsonElement e) {
        return e.getAsJsonObject().get("_id").getAsString();
    }

    /** Adds a route: path is a regular expression for what follows /readerapi/ (groups in Call.path). */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    public static ReaderApiServer fromSeed(Path seedFile) throws IOException {
        return new ReaderApiServer(JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject());
    }

    /** The seed beside this file in stubs/, from the project's root. */
    public static ReaderApiServer seeded() throws IOException {
        return fromSeed(Path.of("stubs", "readerapi-seed.json"));
    }

    /** Listens on 127.0.0.1 (port 0: any free port); returns the base URL ending in /readerapi/. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/readerapi/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/readerapi/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply = new Reply(404, "{\"message\":\"No such route\"}");
        try {
            String path = ex.getRequestURI().getPath().substring("/readerapi/".length()).replaceAll("^/+", "");
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), params);
            }
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if (r.method.equals(ex.getRequestMethod()) && m.matches()) {
                    Call call = new Call(params, m, body, ex.getRequestHeaders().getFirst("Host"));
                    call.contentType = type == null ? "" : type;
                    reply = r.handler.handle(call);
                    break;
                }
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "{\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        byte[] body = reply.bytes() != null ? reply.bytes() : reply.body().getBytes(StandardCharsets.UTF_8);
        String fileType = reply.bytes() == null ? null : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
        ex.getResponseHeaders().set("Content-Type", reply.bytes() != null ? (fileType == null ? "application/octet-stream" : fileType)
                : reply.body().startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs the stand-in alone: {@code [port]} (default 8765). */
    public static void main(String[] args) throws IOException {
        String base = seeded().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in /readerapi/ server at " + base);
    }
}
