package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The course item players' routes, seeded from stubs/players-seed.json: articles, links,
 * forms and SCORM items (these and the library's course items), uploaded videos' streams; item
 * completion and time spent (the one store of both, kept on the user: "completed" {course: [item
 * ids]}, "timeSpent" {course: {item: seconds}}, which LibraryRoutes reads); assignments (these and the
 * library's) and their submissions; live classes (scheduled, live, then ended as the clock passes their start and end),
 * their recordings (HLS playlist) and the encrypted download of a recording.
 */
public final class PlayerRoutes {
    private static final Map<ReaderApiServer, PlayerRoutes> BY_SERVER = new WeakHashMap<>();

    public final JsonObject items, assignments, liveClasses;
    /** The library's course items (LibraryRoutes sets it): course id, item id to the item, or null. */
    java.util.function.BiFunction<String, String, JsonObject> courseItem = (c, i) -> null;
    /** Submissions: "user/course/item" to {"status", "data": [...]}. */
    public final JsonObject reports = new JsonObject();
    private final ReaderApiServer server;

    private PlayerRoutes(ReaderApiServer server, JsonObject seed) {
        this.server = server;
        items = seed.getAsJsonObject("items");
        assignments = seed.getAsJsonObject("assignments");
        liveClasses = seed.getAsJsonObject("liveclasses");
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> course : liveClasses.entrySet()) {
            for (Map.Entry<String, JsonElement> lc : course.getValue().getAsJsonObject().entrySet()) {
                schedule(lc.getValue().getAsJsonObject(), now + lc.getValue().getAsJsonObject().get("startsInSeconds").getAsLong() * 1000);
            }
        }
    }

    /** The routes of the server (tests move live classes in time through them). */
    public static synchronized PlayerRoutes of(ReaderApiServer server) {
        return BY_SERVER.get(server);
    }

    /** Sets when a live class starts (epoch ms); it ends durationSeconds later. */
    public static void schedule(JsonObject liveClass, long startAt) {
        liveClass.addProperty("startAt", startAt);
        liveClass.addProperty("endAt", startAt + liveClass.get("durationSeconds").getAsLong() * 1000);
    }

    public JsonObject liveClass(String courseId, String itemId) {
        return child(child(liveClasses, courseId), itemId);
    }

    /** The course's live classes as its answer gives them: item id to status, start time, stream and recording id. */
    JsonObject liveClassStates(String courseId) {
        JsonObject r = new JsonObject();
        JsonObject course = child(liveClasses, courseId);
        if (course == null) return r;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : course.entrySet()) {
            JsonObject lc = e.getValue().getAsJsonObject(), s = new JsonObject();
            long start = lc.get("startAt").getAsLong(), end = lc.get("endAt").getAsLong();
            s.addProperty("status", now < start ? "scheduled" : now < end ? "live" : "ended");
            s.addProperty("startTime", start);
            for (String k : new String[]{"url", "recordingId", "preClassMessage", "postClassMessage"}) s.add(k, lc.get(k));
            r.add(e.getKey(), s);
        }
        return r;
    }

    /** The item of a course: the players' seed's, else the library's. */
    private JsonObject item(String courseId, String itemId) {
        JsonObject item = child(child(items, courseId), itemId);
        return item != null ? item : courseItem.apply(courseId, itemId);
    }

    /** The user's completed item ids in a course (the one store: "completed" on the user), created when missing. */
    static JsonArray completed(JsonObject user, String courseId) {
        JsonObject all = childOrNew(user, "completed");
        if (!all.has(courseId)) all.add(courseId, new JsonArray());
        return all.getAsJsonArray(courseId);
    }

    static void complete(JsonObject user, String courseId, String itemId) {
        JsonArray done = completed(user, courseId);
        if (!done.contains(new com.google.gson.JsonPrimitive(itemId))) done.add(itemId);
    }

    /** Adds seconds to the user's time on an item ("timeSpent" on the user); answers the course's times. */
    static JsonObject addTime(JsonObject user, String courseId, String itemId, int secs) {
        JsonObject course = childOrNew(childOrNew(user, "timeSpent"), courseId);
        course.addProperty(itemId, (course.has(itemId) ? course.get(itemId).getAsInt() : 0) + secs);
        return course;
    }

    static synchronized void register(ReaderApiServer server) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(Path.of("stubs", "players-seed.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PlayerRoutes r = new PlayerRoutes(server, seed);
        BY_SERVER.put(server, r);
        r.routes();
    }

    private static JsonObject child(JsonObject parent, String key) {
        JsonElement e = parent == null ? null : parent.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonObject childOrNew(JsonObject parent, String key) {
        if (!parent.has(key)) parent.add(key, new JsonObject());
        return parent.getAsJsonObject(key);
    }

    /** A recording's HLS playlist (live classes here, live sessions in LiveSessionRoutes). */
    static ReaderApiServer.Reply playlist() {
        // Every recording's playlist lists the same single 10-second segment name, whatever class
        // or session is asked for.
        return playlist("segment0.ts");
    }

    /** An HLS playlist of the one segment named. */
    private static ReaderApiServer.Reply playlist(String segment) {
        return new ReaderApiServer.Reply(200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                + "#EXTINF:10.0,\n" + segment + "\n#EXT-X-ENDLIST\n");
    }

    private static ReaderApiServer.Reply notFound() {
        return new ReaderApiServer.Reply(404, "{\"message\":\"No such item\"}");
    }

    private void routes() {
        // an item's content: {"galridex:content", "galridex:allowPrint", time-based availability}
        server.route("GET", "v1/courses/([^/]+)/articles/([^/]+)/get", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject item = item(c.path.group(1), c.path.group(2));
            if (item == null) return notFound();
            JsonObject r = new JsonObject();
            r.addProperty("galridex:content", item.has("content") ? item.get("content").getAsString() : "");
            r.addProperty("galridex:allowPrint", item.has("allowPrint") && item.get("allowPrint").getAsBoolean());
            if (item.has("availability")) {
                long start = System.currentTimeMillis() + item.get("availableInDays").getAsLong() * 86_400_000L;
                r.addProperty("galridex:availability", item.get("availability").getAsString());
                r.addProperty("galridex:isAvailable", false);
                r.addProperty("galridex:startTime", start);
                r.addProperty("galridex:endTime", start + 30 * 86_400_000L);
            }
            return ReaderApiServer.Reply.json(r);
        });
        // a sample's content: the raw content
        server.route("GET", "preview/courses/([^/]+)/articles/([^/]+)/get", c -> {
            JsonObject item = item(c.path.group(1), c.path.group(2));
            return item == null ? notFound() : new ReaderApiServer.Reply(200, item.get("content").getAsString());
        });
        // a form item as the web view shows it (the sample too)
        server.route("GET", "(?:preview/)?courses/mobile/([^/]+)/activities/([^/]+)/get", c -> {
            JsonObject item = item(c.path.group(1), c.path.group(2));
            if (item == null) return notFound();
            return new ReaderApiServer.Reply(200, "<html><body><form>" + item.get("content").getAsString()
                    + "<button onclick=\"FormJsInterface.onSubmit()\">Submit</button></form></body></html>");
        });
        // an article's picture (the web view fetches it with the session)
        server.route("GET", "articles/([^/]+)/images/([^/]+)\\.svg", c -> c.user() == null ? ReaderApiServer.BAD_TOKEN
                : new ReaderApiServer.Reply(200, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"80\" height=\"40\"><text y=\"20\">"
                        + c.path.group(2) + "</text></svg>"));
        // completion (with the time spent, when sent): read by the TOC, progress and reports
        server.route("POST", "courses/([^/]+)/(?:items|videos)/([^/]+)/completed", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            complete(u, c.path.group(1), c.path.group(2));
            if (c.params.containsKey("time")) addTime(u, c.path.group(1), c.path.group(2), Integer.parseInt(c.params.get("time")));
            JsonObject r = new JsonObject();
            r.addProperty("response", true);
            r.addProperty("message", "Completed");
            return ReaderApiServer.Reply.json(r);
        });
        server.route("POST", "courses/([^/]+)/time/update", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            return ReaderApiServer.Reply.json(addTime(u, c.path.group(1), c.params.getOrDefault("itemId", ""),
                    Integer.parseInt(c.params.getOrDefault("time", "0"))));
        });
        // an uploaded video's stream (HLS playlist)
        server.route("GET", "courses/([^/]+)/videos/([^/]+)/index.m3u8", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject item = item(c.path.group(1), c.path.group(2));
            if (item == null || !"video".equals(item.get("type").getAsString())) return notFound();
            return playlist(c.path.group(2) + "-0.ts");
        });
        // a SCORM item's package page (the player sends the session as cookies)
        server.route("GET", "scorm/([^/]+)/([^/]+)/index.html", c -> {
            JsonObject item = item(c.path.group(1), c.path.group(2));
            return item == null || !"scorm".equals(item.get("type").getAsString()) ? notFound()
                    : new ReaderApiServer.Reply(200, "<html><body><h1>" + item.get("title").getAsString() + "</h1></body></html>");
        });
        assignmentRoutes();
        liveClassRoutes();
    }

    private JsonObject report(JsonObject user, String course, String item) {
        return childOrNew(reports, user.get("_id").getAsString() + "/" + course + "/" + item);
    }

    private void assignmentRoutes() {
        server.route("GET", "(preview/)?courses/([^/]+)/assignments/([^/]+)/get", c -> {
            JsonObject u = c.user();
            if (c.path.group(1) == null && u == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject a = child(child(assignments, c.path.group(2)), c.path.group(3));
            JsonObject item = courseItem.apply(c.path.group(2), c.path.group(3)); // a library course's
            if (a == null && item != null && "assignment".equals(item.get("type").getAsString())) a = item;
            if (a == null) return notFound();
            JsonObject res = new JsonObject();
            for (String k : new String[]{"title", "confirmation", "fileName", "filePath", "fileSize", "instructions"}) {
                if (a.has(k)) res.add("galridex:" + k, a.get(k));
            }
            JsonObject r = new JsonObject();
            r.add("galridex:resource", res);
            if (u != null && c.path.group(1) == null) {
                JsonObject rep = report(u, c.path.group(2), c.path.group(3));
                if (rep.has("data")) r.add("report", rep);
            }
            return ReaderApiServer.Reply.json(r);
        });
        // multipart: the part "fileToUpload" is the submitted file; it becomes a new submission
        server.route("POST", "courses/([^/]+)/assignments/([^/]+)/file/mobile/upload", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(c.body);
            if (!m.find()) return new ReaderApiServer.Reply(400, "{\"message\":\"No file\"}");
            int start = c.body.indexOf("\r\n\r\n", m.end()) + 4;
            int end = c.body.lastIndexOf("\r\n--");
            JsonObject row = new JsonObject();
            JsonObject date = new JsonObject();
            date.addProperty("time", System.currentTimeMillis());
            row.add("date", date);
            row.addProperty("fileName", m.group(1));
            row.addProperty("filePath", "assignments/" + c.path.group(2) + "/submissions/" + m.group(1));
            row.addProperty("fileSize", Math.max(0, end - start));
            row.addProperty("status", "under review");
            row.addProperty("notes", "");
            row.addProperty("message", "");
            addSubmission(report(u, c.path.group(1), c.path.group(2)), row);
            return ReaderApiServer.Reply.json(row);
        });
        server.route("POST", "courses/([^/]+)/assignments/([^/]+)/notes/save", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject rep = report(u, c.path.group(1), c.path.group(2));
            if ("true".equals(c.params.get("addToLast")) && rep.has("data") && rep.getAsJsonArray("data").size() > 0) {
                JsonArray data = rep.getAsJsonArray("data");
                data.get(data.size() - 1).getAsJsonObject().addProperty("notes", c.params.getOrDefault("notes", ""));
            } else {
                JsonObject row = new JsonObject();
                JsonObject date = new JsonObject();
                date.addProperty("time", System.currentTimeMillis());
                row.add("date", date);
                row.addProperty("notes", c.params.getOrDefault("notes", ""));
                row.addProperty("status", "under review");
                addSubmission(rep, row);
            }
            return ReaderApiServer.Reply.json(rep);
        });
        // the download address of a file of the assignment (its template or a submission)
        server.route("GET", "assignments/([^/]+)/template/get", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            String path = c.params.getOrDefault("url", "");
            if (!path.startsWith("assignments/" + c.path.group(1) + "/")) return notFound();
            return new ReaderApiServer.Reply(200, "http://" + c.host + "/readerapi/files/" + path);
        });
    }

    private static void addSubmission(JsonObject report, JsonObject row) {
        if (!report.has("data")) report.add("data", new JsonArray());
        report.getAsJsonArray("data").add(row);
        report.addProperty("status", "under review");
    }

    private void liveClassRoutes() {
        server.route("GET", "v1/courses/([^/]+)/liveclasses/([^/]+)/get", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject lc = liveClass(c.path.group(1), c.path.group(2));
            if (lc == null) return notFound();
            long now = System.currentTimeMillis();
            long start = lc.get("startAt").getAsLong(), end = lc.get("endAt").getAsLong();
            JsonObject res = new JsonObject();
            res.add("galridex:preClassMessage", lc.get("preClassMessage"));
            res.add("galridex:postClassMessage", lc.get("postClassMessage"));
            res.addProperty("galridex:isLive", now >= start && now < end);
            res.addProperty("galridex:streamEnded", now >= end);
            JsonObject r = new JsonObject();
            r.addProperty("secondsTillLive", Math.max(0, (start - now + 999) / 1000));
            r.add("url", lc.get("url"));
            r.add("galridex:resource", res);
            return ReaderApiServer.Reply.json(r);
        });
        // the recording: being processed until the class has ended
        server.route("GET", "courses/([^/]+)/liveclasses/([^/]+)/videos/([^/]+)/get", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject lc = liveClass(c.path.group(1), c.path.group(2));
            if (lc == null || !lc.get("recordingId").getAsString().equals(c.path.group(3))) return notFound();
            boolean ended = System.currentTimeMillis() >= lc.get("endAt").getAsLong();
            JsonObject res = new JsonObject();
            res.addProperty("galridex:underProcess", !ended);
            res.addProperty("galridex:completed", ended);
            res.add("galridex:description", lc.get("description"));
            JsonObject r = new JsonObject();
            r.add("galridex:resource", res);
            return ReaderApiServer.Reply.json(r);
        });
        server.route("GET", "courses/([^/]+)/liveclasses/([^/]+)/videos/([^/]+)/index.m3u8", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject lc = liveClass(c.path.group(1), c.path.group(2));
            if (lc == null || !lc.get("recordingId").getAsString().equals(c.path.group(3))) return notFound();
            return playlist();
        });
        // a recording for offline use: {"key","iv","data"}, data encrypted (AES/CBC) with the course's key
        server.route("GET", "courses/([^/]+)/videos/([^/]+)/download/v1", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            if (c.params.getOrDefault("deviceId", "").isEmpty()) return new ReaderApiServer.Reply(400, "{\"message\":\"No device\"}");
            JsonObject lc = liveClass(c.path.group(1), c.path.group(2));
            if (lc == null || System.currentTimeMillis() < lc.get("endAt").getAsLong()) return notFound();
            try {
                byte[] key = MessageDigest.getInstance("SHA-256").digest(("key:" + c.path.group(1)).getBytes(StandardCharsets.UTF_8));
                byte[] k = java.util.Arrays.copyOf(key, 16), iv = java.util.Arrays.copyOfRange(key, 16, 32);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
                // The encrypted payload is a short UTF-8 text naming the live class, not video
                // data, so a client that decrypts it gets no playable media.
                byte[] video = ("RECORDING " + lc.get("title").getAsString()).getBytes(StandardCharsets.UTF_8);
                JsonObject r = new JsonObject();
                r.addProperty("key", Base64.getEncoder().encodeToString(k));
                r.addProperty("iv", Base64.getEncoder().encodeToString(iv));
                r.addProperty("data", Base64.getEncoder().encodeToString(cipher.doFinal(video)));
                return ReaderApiServer.Reply.json(r);
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
