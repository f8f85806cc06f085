package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.ReaderApiServer.Reply;

/**
 * The stand-in's discussions and chat, in memory, seeded from stubs/discussions-seed.json:
 * the feeds (org, public, mine, commented, tagged; limit/skip), posts (v1/activities, with an
 * image), comments (v1 form and v2 multipart), @mention suggestions, groups, reports, blocking,
 * and the chat's entities, channels, messages, replies, members and unread marks.
 */
public final class DiscussionRoutes {

    private static final Map<ReaderApiServer, DiscussionRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final ReaderApiServer server;
    public final List<JsonObject> posts = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> groups = new ArrayList<>();
    public final List<JsonObject> channels = new ArrayList<>();
    /** Blocked user ids of each user. */
    public final Map<String, Set<String>> blocked = new ConcurrentHashMap<>();
    /** Uploaded images by file name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());
    /** Per channel and user: how many of the channel's messages the user has read. */
    private final Map<String, Integer> read = new ConcurrentHashMap<>();
    /** The group each user last posted to. */
    private final Map<String, String> lastGroup = new ConcurrentHashMap<>();
    private JsonArray reasons = new JsonArray();

    private DiscussionRoutes(ReaderApiServer server) {
        this.server = server;
    }

    public static DiscussionRoutes of(ReaderApiServer server) {
        return BY_SERVER.get(server);
    }

    static void register(ReaderApiServer server) {
        DiscussionRoutes d = new DiscussionRoutes(server);
        BY_SERVER.put(server, d);
        server.users.values().forEach(u -> {
            if (!u.has("fname")) u.addProperty("fname", u.get("name").getAsString().split(" ")[0]);
        });
        Path seed = Path.of("stubs", "discussions-seed.json");
        try {
            if (Files.exists(seed)) d.seed(JsonParser.parseString(Files.readString(seed)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        d.feeds();
        d.posting();
        d.chat();
    }

    private void seed(JsonObject s) {
        s.getAsJsonArray("groups").forEach(g -> groups.add(g.getAsJsonObject()));
        s.getAsJsonArray("posts").forEach(p -> posts.add(p.getAsJsonObject()));
        s.getAsJsonArray("channels").forEach(c -> channels.add(c.getAsJsonObject()));
        reasons = s.getAsJsonArray("reportReasons");
    }

    private static Reply json(JsonElement e) { return new Reply(200, e.toString()); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add((String) kv[i], e);
            else if (v instanceof Number n) o.addProperty((String) kv[i], n);
            else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    private static JsonObject data(JsonArray a) { return obj("data", a); }

    private String fname(String userId) {
        JsonObject u = server.users.get(userId);
        return u == null ? "User" : u.get("fname").getAsString();
    }

    private String role(String userId) {
        JsonObject u = server.users.get(userId);
        return u == null || "learner".equals(u.get("role").getAsString()) ? "student" : u.get("role").getAsString();
    }

    private static boolean has(JsonArray a, String v) {
        if (a == null) return false;
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private List<String> groupsOf(String userId) {
        return groups.stream().filter(g -> has(g.getAsJsonArray("members"), userId)).map(g -> g.get("_id").getAsString()).toList();
    }

    /** A post as the app reads it: owner and comment owners filled in, dates as {$date}. */
    private JsonObject view(JsonObject p) {
        JsonObject v = p.deepCopy();
        String owner = p.get("ownerId").getAsString();
        v.add("owner-info", obj("fname", fname(owner), "role", role(owner)));
        v.add("createdDate", obj("$date", p.get("createdDate").getAsString()));
        JsonArray comments = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String uid = c.get("userId").getAsString();
            c.add("comment-owner-info", obj("fname", fname(uid), "role", role(uid)));
            c.add("createdDate", obj("$date", c.get("createdDate").getAsString()));
            comments.add(c);
        }
        v.add("comments", comments);
        return v;
    }

    /** Newest first, one page (limit/skip). */
    private Reply page(ReaderApiServer.Call c, Predicate<JsonObject> which) {
        int limit = Integer.parseInt(c.params.getOrDefault("limit", "12"));
        int skip = Integer.parseInt(c.params.getOrDefault("skip", "0"));
        String course = c.params.get("courseId"), item = c.params.get("courseItemId");
        String query = c.params.getOrDefault("query", "").toLowerCase();
        List<JsonObject> list;
        synchronized (posts) {
            list = posts.stream().filter(which)
                    .filter(p -> course == null ? !p.has("courseId") : p.has("courseId") && p.get("courseId").getAsString().equals(course))
                    .filter(p -> item == null || p.has("courseItemId") && p.get("courseItemId").getAsString().equals(item))
                    .filter(p -> p.get("post-html-text").getAsString().toLowerCase().contains(query))
                    .sorted((a, b) -> b.get("createdDate").getAsString().compareTo(a.get("createdDate").getAsString()))
                    .collect(Collectors.toList());
        }
        JsonArray a = new JsonArray();
        list.stream().skip(skip).limit(limit).forEach(p -> a.add(view(p)));
        JsonObject r = data(a);
        r.addProperty("total", list.size());
        return json(r);
    }

    private boolean visibleTo(JsonObject p, String userId) {
        JsonArray circles = p.getAsJsonArray("circles");
        if (circles == null || circles.isEmpty()) return true;
        List<String> mine = groupsOf(userId);
        for (JsonElement e : circles) if (mine.contains(e.getAsString())) return true;
        return false;
    }

    private boolean tagged(JsonObject p, String userId) {
        if (has(p.getAsJsonArray("taggedUsers"), userId)) return true;
        for (JsonElement e : p.getAsJsonArray("comments")) {
            if (has(e.getAsJsonObject().getAsJsonArray("taggedUsers"), userId)) return true;
        }
        return false;
    }

    private void feeds() {
        server.route("GET", "activities/organization/([^/]+)", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            String id = u.get("_id").getAsString();
            return page(c, p -> visibleTo(p, id));
        });
        server.route("GET", "organization/feeds/all", c -> page(c, p -> p.getAsJsonArray("circles").isEmpty()));
        server.route("GET", "(userfeed|commentedUserfeed|taggedUserfeed)/get", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            String id = u.get("_id").getAsString();
            return switch (c.path.group(1)) {
                case "userfeed" -> page(c, p -> p.get("ownerId").getAsString().equals(id));
                case "commentedUserfeed" -> page(c, p -> {
                    for (JsonElement e : p.getAsJsonArray("comments")) if (e.getAsJsonObject().get("userId").getAsString().equals(id)) return true;
                    return false;
                });
                default -> page(c, p -> tagged(p, id));
            };
        });
        server.route("GET", "userfeed/([^/]+)/get", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject p = post(c.path.group(1));
            JsonArray a = new JsonArray();
            if (p != null) a.add(view(p));
            return p == null ? new Reply(404, "{\"message\":\"No such post\"}") : json(data(a));
        });
        server.route("GET", "activities/users/suggestions(/v1)?", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            String name = c.params.getOrDefault("name", "").toLowerCase();
            JsonArray a = new JsonArray();
            server.users.values().stream().filter(o -> o != u && o.get("name").getAsString().toLowerCase().contains(name))
                    .sorted((x, y) -> x.get("_id").getAsString().compareTo(y.get("_id").getAsString()))
                    .forEach(o -> a.add(obj("_id", o.get("_id").getAsString(), "fname", o.get("fname").getAsString())));
            return json(data(a));
        });
        server.route("GET", "groups", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            String id = u.get("_id").getAsString();
            JsonArray a = new JsonArray();
            for (String g : groupsOf(id)) {
                JsonObject group = groups.stream().filter(o -> o.get("_id").getAsString().equals(g)).findFirst().orElseThrow();
                a.add(obj("_id", g, "name", group.get("name").getAsString(), "active", g.equals(lastGroup.get(id))));
            }
            return json(data(a));
        });
        server.route("GET", "v1/web/ugcreport/([^/]+)/reasons", c -> json(obj("reasons", reasons)));
        server.route("POST", "activities/([^/]+)/report", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            if (post(c.path.group(1)) == null) return new Reply(404, "{\"message\":\"No such post\"}");
            reports.add(obj("postId", c.path.group(1), "by", u.get("_id").getAsString(), "reason", c.params.getOrDefault("reason", "")));
            return json(obj("reported", true));
        });
        server.route("POST", "users/([^/]+)/(block|unblock)", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            if (!server.users.containsKey(c.path.group(1))) return new Reply(404, "{\"message\":\"No such user\"}");
            Set<String> set = blocked.computeIfAbsent(u.get("_id").getAsString(), k -> ConcurrentHashMap.newKeySet());
            if (c.path.group(2).equals("block")) set.add(c.path.group(1));
            else set.remove(c.path.group(1));
            return json(obj("blocked", set.contains(c.path.group(1))));
        });
        server.route("POST", "users/blocked", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            JsonArray a = new JsonArray();
            blocked.getOrDefault(u.get("_id").getAsString(), Set.of()).stream().sorted()
                    .forEach(id -> a.add(obj("_id", id, "fname", fname(id))));
            return json(data(a));
        });
    }

    public JsonObject post(String id) {
        synchronized (posts) {
            return posts.stream().filter(p -> p.get("_id").getAsString().equals(id)).findFirst().orElse(null);
        }
    }

    /** Form fields and files of a multipart body (files: name to {filename, bytes}). */
    static Map<String, Object> multipart(ReaderApiServer.Call c) {
        Map<String, Object> parts = new HashMap<>();
        String boundary = "--" + c.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = c.body;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                parts.put(name + ".filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                parts.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    /** The request's fields: the form, or the multipart's text parts (the file under "file"). */
    private static Map<String, Object> fields(ReaderApiServer.Call c) {
        if (c.contentType.startsWith("multipart/")) {
            multipart(c).forEach((k, v) -> {
                if (v instanceof String t) c.params.put(k, t); // the session (authToken, userId) comes as parts too
            });
            Map<String, Object> f = new HashMap<>(c.params);
            f.putAll(multipart(c));
            return f;
        }
        return new HashMap<>(c.params);
    }

    /** The uploaded file ("file"), kept by name; its size when it decodes as an image (else 0 x 0). */
    private JsonObject image(Map<String, Object> f) {
        byte[] bytes = (byte[]) f.get("file");
        String name = (String) f.get("file.filename");
        if (bytes == null || bytes.length == 0 || name == null) return null;
        files.put(name, bytes);
        int w = 0, h = 0;
        try {
            java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (IOException e) {
            // not an image the JDK reads: kept with no size
        }
        return obj("name", name, "height", h, "width", w);
    }

    private static String now() {
        return Instant.now().toString().replaceAll("(\\.\\d{3})\\d*Z$", "$1Z").replaceAll(":(\\d\\d)Z$", ":$1.000Z");
    }

    private void posting() {
        server.route("POST", "v1/activities", c -> {
            Map<String, Object> f = fields(c);
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            String html = (String) f.getOrDefault("postHtml", "");
            if (html.isBlank()) return new Reply(400, "{\"message\":\"postHtml is required\"}");
            JsonObject data = JsonParser.parseString((String) f.getOrDefault("activityData", "{}")).getAsJsonObject();
            String id = u.get("_id").getAsString();
            JsonArray circles = data.has("tagged-circles") && data.get("tagged-circles").isJsonArray() ? data.getAsJsonArray("tagged-circles") : new JsonArray();
            List<String> mine = groupsOf(id);
            for (JsonElement g : circles) {
                if (!mine.contains(g.getAsString()) && !server.courses.containsKey(g.getAsString())) {
                    return new Reply(403, "{\"message\":\"Not a member of " + g.getAsString() + "\"}");
                }
                lastGroup.put(id, g.getAsString());
            }
            JsonObject p = obj("_id", "p" + UUID.randomUUID().toString().substring(0, 8), "ownerId", id, "post-html-text", html,
                    "createdDate", now(), "circles", circles, "comments", new JsonArray());
            if (data.has("hash-tags")) p.add("hashTags", data.get("hash-tags"));
            if (data.has("tagged-users")) p.add("taggedUsers", data.get("tagged-users"));
            if (f.containsKey("courseId")) p.addProperty("courseId", (String) f.get("courseId"));
            if (f.containsKey("courseItemId")) p.addProperty("courseItemId", (String) f.get("courseItemId"));
            if (f.get("file") != null) {
                JsonObject img = image(f);
                if (img == null) return new Reply(400, "{\"message\":\"file is required\"}");
                JsonArray images = new JsonArray();
                images.add(img);
                p.add("images", images);
            }
            posts.add(p);
            return json(obj("_id", p.get("_id").getAsString()));
        });
        server.route("POST", "(?:activities/([^/]+)/addComment/v1|v2/activities/([^/]+)/addComment)", c -> {
            Map<String, Object> f = fields(c);
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            boolean v2 = c.path.group(2) != null;
            JsonObject p = post(v2 ? c.path.group(2) : c.path.group(1));
            if (p == null) return new Reply(404, "{\"message\":\"No such post\"}");
            JsonObject data = JsonParser.parseString((String) f.getOrDefault("commentData", "{}")).getAsJsonObject();
            String html = data.has("commentHtml") ? data.get("commentHtml").getAsString() : "";
            if (html.isBlank()) return new Reply(400, "{\"message\":\"commentHtml is required\"}");
            JsonObject comment = obj("_id", "k" + UUID.randomUUID().toString().substring(0, 8), "userId", u.get("_id").getAsString(),
                    "comment-html-text", html, "createdDate", now());
            if (data.has("hashTags")) comment.add("hashTags", data.get("hashTags"));
            if (data.has("taggedUsers")) comment.add("taggedUsers", data.get("taggedUsers"));
            JsonArray images = new JsonArray();
            if (v2) {
                if (f.get("file") == null) return new Reply(400, "{\"message\":\"file is required\"}");
                JsonObject img = image(f);
                if (img == null) return new Reply(400, "{\"message\":\"file is required\"}");
                images.add(img);
                comment.add("images", images);
            }
            p.getAsJsonArray("comments").add(comment);
            return v2 ? json(obj("id", comment.get("_id").getAsString(), "images", images))
                    : new Reply(200, comment.get("_id").getAsString());
        });
    }

    // ---- chat (chat.api.ChatApi) ----

    private JsonObject channel(String uuid) {
        return channels.stream().filter(ch -> ch.get("uuid").getAsString().equals(uuid)).findFirst().orElse(null);
    }

    private int unread(JsonObject ch, String userId) {
        JsonArray m = ch.getAsJsonArray("messages");
        int from = read.getOrDefault(ch.get("uuid").getAsString() + "/" + userId, 0);
        int n = 0;
        for (int i = from; i < m.size(); i++) if (!m.get(i).getAsJsonObject().get("userId").getAsString().equals(userId)) n++;
        return n;
    }

    private JsonObject channelView(JsonObject ch, String userId) {
        return obj("uuid", ch.get("uuid").getAsString(), "name", ch.get("name").getAsString(), "kind", ch.get("kind").getAsString(),
                "unreadCount", unread(ch, userId), "memberCount", ch.getAsJsonArray("members").size());
    }

    private JsonObject messageView(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.addProperty("userName", fname(m.get("userId").getAsString()));
        v.addProperty("replyCount", m.has("replies") ? m.getAsJsonArray("replies").size() : 0);
        v.remove("replies");
        return v;
    }

    private interface ChannelHandler { Reply handle(ReaderApiServer.Call c, JsonObject user, JsonObject channel); }

    /** A channel route: the user must be signed in and a member of the channel. */
    private void channelRoute(String method, String rest, ChannelHandler h) {
        server.route(method, "v1/web/entities/([^/]+)/channels/([^/]+)" + rest, c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject ch = channel(c.path.group(2));
            if (ch == null || !has(ch.getAsJsonArray("members"), u.get("_id").getAsString())) {
                return new Reply(404, "{\"message\":\"No such channel\"}");
            }
            return h.handle(c, u, ch);
        });
    }

    /** A course item's live chat (LibraryRoutes gives its token): the channel, made on first use, with the user in it. */
    void joinItemChannel(String uuid, String name, String userId) {
        JsonObject ch = channel(uuid);
        if (ch == null) channels.add(ch = obj("uuid", uuid, "name", name, "kind", "live", "members", new JsonArray(), "messages", new JsonArray()));
        if (!has(ch.getAsJsonArray("members"), userId)) ch.getAsJsonArray("members").add(userId);
    }

    private JsonObject message(JsonObject ch, String uuid) {
        for (JsonElement e : ch.getAsJsonArray("messages")) if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) return e.getAsJsonObject();
        return null;
    }

    private void chat() {
        server.route("GET", "v1/web/entities", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            JsonArray a = new JsonArray();
            a.add(obj("uuid", server.org.get("_id").getAsString(), "name", server.org.get("name").getAsString()));
            return json(data(a));
        });
        server.route("GET", "v1/web/entities/([^/]+)/channels", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            String id = u.get("_id").getAsString();
            JsonArray a = new JsonArray();
            channels.stream().filter(ch -> has(ch.getAsJsonArray("members"), id) && !"live".equals(ch.get("kind").getAsString()))
                    .forEach(ch -> a.add(channelView(ch, id))); // an item's live chat is not one of the community's
            return json(data(a));
        });
        channelRoute("GET", "", (c, u, ch) -> json(channelView(ch, u.get("_id").getAsString())));
        channelRoute("GET", "/messages", (c, u, ch) -> {
            JsonArray m = ch.getAsJsonArray("messages");
            int limit = Integer.parseInt(c.params.getOrDefault("limit", "40"));
            JsonArray a = new JsonArray();
            for (int i = Math.max(0, m.size() - limit); i < m.size(); i++) a.add(messageView(m.get(i).getAsJsonObject()));
            read.put(ch.get("uuid").getAsString() + "/" + u.get("_id").getAsString(), m.size());
            return json(obj("data", a, "hasMore", m.size() > limit));
        });
        channelRoute("POST", "/messages", (c, u, ch) -> {
            JsonObject body = JsonParser.parseString(new String(c.body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getAsJsonObject();
            String text = body.has("text") ? body.get("text").getAsString().trim() : "";
            if (text.isEmpty()) return new Reply(400, "{\"message\":\"text is required\"}");
            JsonObject m = obj("uuid", "m" + UUID.randomUUID().toString().substring(0, 8), "userId", u.get("_id").getAsString(),
                    "text", text, "createdAt", now());
            ch.getAsJsonArray("messages").add(m);
            read.put(ch.get("uuid").getAsString() + "/" + u.get("_id").getAsString(), ch.getAsJsonArray("messages").size());
            return json(messageView(m));
        });
        channelRoute("POST", "/message/([^/]+)/unread", (c, u, ch) -> {
            JsonArray m = ch.getAsJsonArray("messages");
            for (int i = 0; i < m.size(); i++) {
                if (m.get(i).getAsJsonObject().get("uuid").getAsString().equals(c.path.group(3))) {
                    read.put(ch.get("uuid").getAsString() + "/" + u.get("_id").getAsString(), i);
                    return json(obj("messageUuid", c.path.group(3), "unreadCount", unread(ch, u.get("_id").getAsString())));
                }
            }
            return new Reply(404, "{\"message\":\"No such message\"}");
        });
        channelRoute("GET", "/messages/([^/]+)/replies", (c, u, ch) -> {
            JsonObject m = message(ch, c.path.group(3));
            if (m == null) return new Reply(404, "{\"message\":\"No such message\"}");
            JsonArray a = new JsonArray();
            if (!"false".equals(c.params.get("includeMessage"))) a.add(messageView(m));
            if (m.has("replies")) m.getAsJsonArray("replies").forEach(r -> a.add(messageView(r.getAsJsonObject())));
            return json(obj("data", a, "hasMore", false));
        });
        channelRoute("GET", "/members(/search)?", (c, u, ch) -> {
            String q = c.params.getOrDefault("q", "").toLowerCase();
            JsonArray a = new JsonArray();
            ch.getAsJsonArray("members").forEach(id -> {
                String name = fname(id.getAsString());
                if (name.toLowerCase().contains(q)) a.add(obj("_id", id.getAsString(), "fname", name));
            });
            return c.path.group(3) != null ? json(a) : json(obj("data", a, "total", a.size()));
        });
        channelRoute("POST", "/messages/([^/]+)/report", (c, u, ch) -> {
            if (message(ch, c.path.group(3)) == null) return new Reply(404, "{\"message\":\"No such message\"}");
            JsonObject body = JsonParser.parseString(new String(c.body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getAsJsonObject();
            reports.add(obj("messageUuid", c.path.group(3), "by", u.get("_id").getAsString(), "reason",
                    body.has("reason") ? body.get("reason").getAsString() : ""));
            return json(obj("reasons", reasons));
        });
    }
}
