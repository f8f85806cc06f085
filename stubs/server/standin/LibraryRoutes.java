package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The library's routes: the user's courses (progress, expiry, archive, filters), a course's table
 * of contents with the user's progress (the completions and time PlayerRoutes keeps on the user),
 * release dates from the user's enrolment time, its live classes, and certificate, reviews, the user's eBooks by
 * subject, bookmarks, access codes, and downloads. Courses and books are seeded from stubs/library-seed.json
 * (titles of the main seed's courses come from there); progress is worked out from the items the
 * user completed. A download is the app's offline package: an AES/CBC key and IV (Base64) and the
 * course's files encrypted with them ("toc": the course as courses/{id}/get gives it; each item
 * by its id), which CourseDecryptManager reads.
 */
final class LibraryRoutes {

    private final ReaderApiServer server;
    private final JsonObject seed;
    private final Set<String> archived = ConcurrentHashMap.newKeySet();
    private final Set<String> reviewed = ConcurrentHashMap.newKeySet();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();

    private LibraryRoutes(ReaderApiServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
    }

    static void register(ReaderApiServer server) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(Path.of("stubs", "library-seed.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        LibraryRoutes r = new LibraryRoutes(server, seed);
        PlayerRoutes.of(server).courseItem = r::item; // the players serve the library's items too
        for (JsonObject u : server.users.values()) {
            if (u.has("enrolled")) r.courseIds(u).forEach(id -> enrolledAt(u, id)); // the seed enrols them now
        }
        r.routes();
    }

    /** When the user was enrolled in the course ("enrolledAt" on the user), kept the first time it is asked (an order, the seed). */
    static long enrolledAt(JsonObject user, String courseId) {
        if (!user.has("enrolledAt")) user.add("enrolledAt", new JsonObject());
        JsonObject at = user.getAsJsonObject("enrolledAt");
        if (!at.has(courseId)) at.addProperty(courseId, System.currentTimeMillis());
        return at.get(courseId).getAsLong();
    }

    private void routes() {
        server.route("GET", "v1/users/circleData/get", c -> withUser(c, u -> {
            JsonArray list = "books".equals(c.params.get("type")) ? books(u, null) : courses(u, c.params);
            String q = c.params.getOrDefault("searchQuery", "").toLowerCase();
            JsonArray page = new JsonArray();
            int skip = Integer.parseInt(c.params.getOrDefault("skip", "0"));
            int limit = Integer.parseInt(c.params.getOrDefault("limit", "500"));
            for (JsonElement e : list) {
                if (!q.isEmpty() && !title(e).toLowerCase().contains(q)) continue;
                if (skip-- > 0) continue;
                if (page.size() < limit) page.add(e);
            }
            JsonObject inner = new JsonObject();
            inner.add("data", page);
            return json("data", inner);
        }));
        server.route("GET", "v1/users/books/circles", c -> withUser(c, u -> {
            Set<String> subjects = new LinkedHashSet<>();
            for (String id : bookIds(u)) subjects.add(seed.getAsJsonObject("books").getAsJsonObject(id).get("subject").getAsString());
            JsonArray r = new JsonArray();
            subjects.forEach(s -> r.add(obj("_id", obj("subject", s))));
            return ReaderApiServer.Reply.json(r);
        }));
        // an access code (seed "accessCodes": code to the store's course and eBook ids) unlocks them for the
        // user, once; the answer is its message and the unlocked eBooks as the library lists them
        server.route("POST", "accessCodes/redeem", c -> withUser(c, u -> {
            String code = c.params.getOrDefault("code", "").trim().toUpperCase();
            JsonArray items = seed.getAsJsonObject("accessCodes").getAsJsonArray(code);
            if (items == null) return new ReaderApiServer.Reply(400, obj("message", "Invalid access code").toString());
            if (!usedCodes.add(code)) return new ReaderApiServer.Reply(400, obj("message", "This access code has already been used").toString());
            JsonArray enrolled = u.getAsJsonArray("enrolled"), books = new JsonArray();
            java.util.List<String> titles = new java.util.ArrayList<>();
            for (JsonElement id : items) {
                if (!enrolled.contains(id)) enrolled.add(id);
                enrolledAt(u, id.getAsString());
                titles.add(server.courses.get(id.getAsString()).get("title").getAsString());
                if (bookIds(u).contains(id.getAsString())) books.add(book(id.getAsString()));
            }
            JsonObject r = obj("message", "Unlocked: " + String.join(", ", titles));
            r.add("books", books);
            return ReaderApiServer.Reply.json(r);
        }));
        server.route("GET", "books/subjects/(.+)", c -> withUser(c, u -> json("data", books(u, c.path.group(1)))));
        server.route("GET", "v1/users/filters/get", c -> withUser(c, u -> {
            Map<String, Integer> counts = new java.util.TreeMap<>();
            for (String id : courseIds(u)) {
                JsonObject d = details(id);
                if (d.has("filter1")) counts.merge(d.get("filter1").getAsString(), 1, Integer::sum);
            }
            JsonArray r = new JsonArray();
            counts.forEach((f, n) -> {
                JsonObject o = obj("_id", obj("galridex:resource.galridex:filter1", f));
                o.addProperty("count", n);
                r.add(o);
            });
            return json("verticalFilters", r);
        }));
        server.route("GET", "organizations/([^/]+)/activeUsers/count", c -> json("count", server.users.size()));
        server.route("POST", "courses/([^/]+)/archive", c -> withUser(c, u -> {
            archived.add(id(u) + "/" + c.path.group(1));
            return json("archived", true);
        }));
        server.route("POST", "courses/([^/]+)/unarchive", c -> withUser(c, u -> json("archived", !archived.remove(id(u) + "/" + c.path.group(1)))));
        server.route("GET", "v1/users/courses/archived", c -> withUser(c, u -> {
            JsonArray r = new JsonArray();
            for (String id : courseIds(u)) if (archived.contains(id(u) + "/" + id)) r.add(course(u, id));
            return json("data", r);
        }));
        server.route("GET", "courses/([^/]+)/get", c -> withUser(c, u -> {
            String id = c.path.group(1);
            if (!courseIds(u).contains(id)) return new ReaderApiServer.Reply(404, "{\"message\":\"Not enrolled\"}");
            if (details(id).has("expired") && details(id).get("expired").getAsBoolean()) {
                return new ReaderApiServer.Reply(424, "{\"message\":\"Course expired\"}");
            }
            return ReaderApiServer.Reply.json(toc(u, id));
        }));
        server.route("GET", "courses/([^/]+)/toc", c -> json("toc", resource(c.path.group(1)).getAsJsonArray("galridex:items")));
        // the certificate row's page, for a user who completed every item of a course that gives one
        server.route("GET", "courses/([^/]+)/certificate", c -> withUser(c, u -> {
            String id = c.path.group(1);
            JsonObject res = resource(id);
            JsonArray done = done(u, id);
            boolean all = courseIds(u).contains(id) && res.has("galridex:certificate") && res.get("galridex:certificate").getAsBoolean()
                    && items(id).stream().allMatch(i -> done.contains(i.get("id")));
            return all ? new ReaderApiServer.Reply(200, "<html><body><h1>Certificate of completion</h1><p>" + u.get("name").getAsString()
                    + " has completed " + res.get("galridex:title").getAsString() + ".</p></body></html>")
                    : new ReaderApiServer.Reply(403, "{\"message\":\"Course not completed\"}");
        }));
        server.route("POST", "courses/offline/sync", c -> withUser(c, u -> {
            JsonArray done = JsonParser.parseString(c.params.getOrDefault("data", "{}")).getAsJsonObject().getAsJsonArray("completions");
            for (int i = 0; done != null && i < done.size(); i++) {
                JsonObject d = done.get(i).getAsJsonObject();
                if (d.get("completed").getAsBoolean()) PlayerRoutes.complete(u, d.get("courseId").getAsString(), d.get("itemId").getAsString());
            }
            return json("response", true);
        }));
        server.route("GET", "courses/([^/]+)/reviews/status", c -> withUser(c, u ->
                reviewed.contains(id(u) + "/" + c.path.group(1)) ? json("userReview", obj("rating", "5")) : json("reviews", new JsonArray())));
        server.route("GET", "activities/bookmarks/([^/]+)", c -> withUser(c, u -> {
            JsonObject mine = seed.getAsJsonObject("bookmarks").getAsJsonObject(id(u));
            JsonArray marks = mine == null || !mine.has(c.path.group(1)) ? new JsonArray() : mine.getAsJsonArray(c.path.group(1));
            return json("data", marks);
        }));
        server.route("GET", "books/([^/]+)/content", c -> withUser(c, u -> bookIds(u).contains(c.path.group(1))
                ? ReaderApiServer.Reply.json(bookContent(c.path.group(1))) : new ReaderApiServer.Reply(404, "{\"message\":\"Not in your library\"}")));
        server.route("GET", "books/([^/]+)/download", c -> withUser(c, u -> {
            String id = c.path.group(1);
            if (!bookIds(u).contains(id)) return new ReaderApiServer.Reply(404, "{\"message\":\"Not in your library\"}");
            return pack(Map.of("toc", bookContent(id).toString()), null);
        }));
        server.route("GET", "courses/([^/]+)/download", c -> withUser(c, u -> {
            String id = c.path.group(1);
            if (!courseIds(u).contains(id)) return new ReaderApiServer.Reply(404, "{\"message\":\"Not enrolled\"}");
            JsonObject toc = toc(u, id);
            Map<String, String> files = new java.util.HashMap<>();
            files.put("toc", toc.toString());
            for (JsonObject item : items(id)) {
                files.put(item.get("id").getAsString(), obj("galridex:resource",
                        obj("galridex:content", item.has("content") ? item.get("content").getAsString() : "")).toString());
            }
            AssessmentRoutes.OF.get(server).addTests(items(id), files); // its tests, as the device scores them
            return pack(files, toc);
        }));
    }

    private interface UserHandler { ReaderApiServer.Reply handle(JsonObject user); }

    private static ReaderApiServer.Reply withUser(ReaderApiServer.Call c, UserHandler h) {
        JsonObject u = c.user();
        return u == null ? ReaderApiServer.BAD_TOKEN : h.handle(u);
    }

    private static String id(JsonObject o) {
        return o.get("_id").getAsString();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static ReaderApiServer.Reply json(String key, Object value) {
        return ReaderApiServer.Reply.json(obj(key, value));
    }

    private static String title(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        return o.has("title") ? o.get("title").getAsString()
                : o.getAsJsonObject("galridex:resource").get("galridex:title").getAsString();
    }

    private Set<String> enrolled(JsonObject user, String type, String extra) {
        Set<String> ids = new LinkedHashSet<>();
        user.getAsJsonArray("enrolled").forEach(e -> {
            JsonObject c = server.courses.get(e.getAsString());
            if (c != null && type.equals(c.get("type").getAsString())) ids.add(e.getAsString());
        });
        JsonArray more = seed.getAsJsonObject(extra).getAsJsonArray(id(user));
        if (more != null) more.forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    private Set<String> courseIds(JsonObject user) {
        return enrolled(user, "course", "courseEnrollments");
    }

    private Set<String> bookIds(JsonObject user) {
        return enrolled(user, "ebook", "bookEnrollments");
    }

    private JsonObject details(String courseId) {
        JsonObject d = seed.getAsJsonObject("courses").getAsJsonObject(courseId);
        return d == null ? new JsonObject() : d;
    }

    private JsonObject resource(String courseId) {
        JsonObject r = details(courseId).getAsJsonObject("resource");
        return r == null ? obj("galridex:items", new JsonArray()) : r;
    }

    /** The course's items (sections' items; sections are labels). */
    private java.util.List<JsonObject> items(String courseId) {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonElement e : resource(courseId).getAsJsonArray("galridex:items")) {
            JsonObject o = e.getAsJsonObject();
            if (!"label".equals(o.get("type").getAsString())) all.add(o);
            if (o.has("items")) o.getAsJsonArray("items").forEach(i -> all.add(i.getAsJsonObject()));
        }
        return all;
    }

    private JsonObject item(String courseId, String itemId) {
        return items(courseId).stream().filter(i -> itemId.equals(i.get("id").getAsString())).findFirst().orElse(null);
    }

    /** The user's completed items in the course (kept by PlayerRoutes on the user). */
    private static JsonArray done(JsonObject user, String courseId) {
        JsonObject all = user.getAsJsonObject("completed");
        return all != null && all.has(courseId) ? all.getAsJsonArray(courseId) : new JsonArray();
    }

    private JsonObject course(JsonObject user, String courseId) {
        JsonObject d = details(courseId);
        JsonObject store = server.courses.get(courseId);
        JsonObject c = new JsonObject();
        c.addProperty("_id", courseId);
        c.addProperty("title", store != null ? store.get("title").getAsString() : d.get("title").getAsString());
        c.addProperty("webUrlId", store != null ? store.get("webUrlId").getAsString() : d.has("webUrlId") ? d.get("webUrlId").getAsString() : "");
        for (String k : new String[]{"courseType", "validityType", "expired", "availableForMarket", "allowOffline"}) {
            if (d.has(k)) c.add(k, d.get(k));
        }
        java.util.List<JsonObject> all = items(courseId);
        JsonArray done = done(user, courseId);
        long finished = all.stream().filter(i -> done.contains(i.get("id"))).count();
        c.addProperty("progress", all.isEmpty() ? 0 : finished * 100 / all.size());
        return c;
    }

    /** The user's courses, less archived ones, narrowed by the filter1 values in queryData. */
    private JsonArray courses(JsonObject user, Map<String, String> params) {
        JsonObject query = JsonParser.parseString(params.getOrDefault("queryData", "{}").isEmpty() ? "{}" : params.get("queryData")).getAsJsonObject();
        JsonArray filter = query.getAsJsonArray("galridex:resource.galridex:filter1");
        JsonArray r = new JsonArray();
        for (String id : courseIds(user)) {
            if (archived.contains(id(user) + "/" + id)) continue;
            if (filter != null && !filter.contains(details(id).get("filter1"))) continue;
            r.add(course(user, id));
        }
        return r;
    }

    private JsonObject book(String bookId) {
        JsonObject d = seed.getAsJsonObject("books").getAsJsonObject(bookId);
        JsonObject store = server.courses.get(bookId);
        JsonObject res = new JsonObject();
        res.addProperty("id", bookId);
        res.add("galridex:format", d.get("format"));
        res.addProperty("galridex:title", store != null ? store.get("title").getAsString() : d.get("title").getAsString());
        res.add("galridex:authors", obj("galridex:author", d.get("authors")));
        JsonObject b = new JsonObject();
        b.addProperty("_id", bookId);
        b.add("galridex:resource", res);
        return b;
    }

    /** The user's books, or those of one subject. */
    private JsonArray books(JsonObject user, String subject) {
        JsonArray r = new JsonArray();
        for (String id : bookIds(user)) {
            if (subject == null || subject.equals(seed.getAsJsonObject("books").getAsJsonObject(id).get("subject").getAsString())) {
                r.add(book(id));
            }
        }
        return r;
    }

    private JsonObject bookContent(String bookId) {
        JsonObject c = book(bookId);
        c.add("pages", seed.getAsJsonObject("books").getAsJsonObject(bookId).get("pages"));
        return c;
    }

    /** The course as courses/{id}/get gives it: its resource and the user's report. */
    private JsonObject toc(JsonObject user, String courseId) {
        JsonObject r = new JsonObject();
        JsonObject res = resource(courseId).deepCopy();
        liveChats(user, courseId, res.getAsJsonArray("galridex:items"));
        r.add("galridex:resource", res);
        JsonArray progress = new JsonArray();
        JsonObject times = user.has("timeSpent") ? user.getAsJsonObject("timeSpent").getAsJsonObject(courseId) : null;
        for (JsonElement itemId : done(user, courseId)) {
            JsonObject p = obj("id", itemId);
            p.addProperty("completed", true);
            p.addProperty("totalTime", times != null && times.has(itemId.getAsString()) ? times.get(itemId.getAsString()).getAsInt() : 0);
            progress.add(p);
        }
        JsonObject reports = obj("courseItems", progress);
        reports.addProperty("startDate", enrolledAt(user, courseId));
        r.add("reports", reports);
        r.addProperty("nowDate", System.currentTimeMillis());
        r.add("livetests", new JsonObject());
        r.add("liveclasses", PlayerRoutes.of(server).liveClassStates(courseId));
        return r;
    }

    /** A YouTube live item carries its chat's token: its channel on the chat routes, which the user joins. */
    private void liveChats(JsonObject user, String courseId, JsonArray items) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("items")) liveChats(user, courseId, o.getAsJsonArray("items"));
            if (!o.has("live") || !o.get("live").getAsBoolean() || !"youtube".equals(o.has("videoType") ? o.get("videoType").getAsString() : "")) continue;
            String token = "live-" + courseId + "-" + o.get("id").getAsString();
            o.addProperty("chatToken", token);
            DiscussionRoutes.of(server).joinItemChannel(token, o.get("title").getAsString(), id(user));
        }
    }

    /** The offline package: key, IV and each file encrypted with them (Base64). */
    private static ReaderApiServer.Reply pack(Map<String, String> files, JsonObject toc) {
        try {
            byte[] key = new byte[16], iv = new byte[16];
            new SecureRandom().nextBytes(key);
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            JsonObject out = new JsonObject();
            for (Map.Entry<String, String> f : files.entrySet()) {
                out.addProperty(f.getKey(), Base64.getEncoder().encodeToString(cipher.doFinal(f.getValue().getBytes(StandardCharsets.UTF_8))));
            }
            JsonObject r = new JsonObject();
            r.addProperty("key", Base64.getEncoder().encodeToString(key));
            r.addProperty("iv", Base64.getEncoder().encodeToString(iv));
            r.add("files", out);
            if (toc != null) r.add("toc", toc);
            return ReaderApiServer.Reply.json(r);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
