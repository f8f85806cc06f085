package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Live sessions (webinars), seeded from stubs/livesessions-seed.json with start times relative to
 * the server's start. A session is upcoming, live or expired by the clock. Routes: the list
 * (happeningNow or pastSessions filter, sort by start time, paging, a search query), one session
 * (userRegistered for the caller), registerForSession (free seats), the meeting details of a
 * registered user (webinarV2: a Dyte participant token; else Zoom's meeting fields), a past
 * session's recording (livesession/<id>/index.m3u8, for a user with a seat), and an order
 * for a paid seat, left unpaid (payment goes through the billing stand-in). The org's
 * paymentConfig is added to its settings.
 */
final class LiveSessionRoutes {
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private final Map<String, Long> starts = new HashMap<>();
    private final Map<String, Long> ends = new HashMap<>();
    /** Session id to the users registered with their order ids. */
    private final Map<String, Map<String, String>> seats = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    static void register(ReaderApiServer server) {
        new LiveSessionRoutes().routes(server);
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private String status(String id) {
        long now = System.currentTimeMillis();
        return now < starts.get(id) ? "upcoming" : now <= ends.get(id) ? "live" : "expired";
    }

    /** The session as the app reads it, for this user (null: a guest). */
    private JsonObject view(String id, String userId) {
        JsonObject s = sessions.get(id).deepCopy();
        Set<String> users = seats.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).keySet();
        s.addProperty("sessionStatus", status(id));
        s.addProperty("startTime", iso(starts.get(id)));
        s.addProperty("endTime", iso(ends.get(id)));
        s.addProperty("registrations", (s.has("registrations") ? s.get("registrations").getAsInt() : 0) + users.size());
        s.addProperty("userRegistered", userId != null && users.contains(userId));
        JsonObject zoom = new JsonObject();
        zoom.addProperty("recordingCompleted", s.has("recordingCompleted") && s.get("recordingCompleted").getAsBoolean());
        s.add("zoomResource", zoom);
        return s;
    }

    private static boolean flag(JsonObject filters, String name) {
        JsonArray conditions = filters.has(name) ? filters.getAsJsonArray(name) : null;
        return conditions != null && conditions.size() > 0 && conditions.get(0).getAsJsonObject().get("value").getAsBoolean();
    }

    private static String userId(ReaderApiServer.Call c) {
        JsonObject u = c.user();
        return u == null ? null : u.get("_id").getAsString();
    }

    private void routes(ReaderApiServer server) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(Path.of("stubs", "livesessions-seed.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.org.getAsJsonObject("settings").add("paymentConfig", seed.get("paymentConfig"));
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            String id = s.get("_id").getAsString();
            long start = now + s.remove("startInMinutes").getAsLong() * 60_000;
            starts.put(id, start);
            ends.put(id, start + s.remove("minutes").getAsLong() * 60_000);
            sessions.put(id, s);
        }

        // {"request": {filters: {happeningNow | pastSessions: [{operator, value}]}, sortOrder, page, limit, query?}}
        server.route("POST", "livesessions/list", c -> {
            JsonObject req = JsonParser.parseString(c.params.getOrDefault("request", "{}")).getAsJsonObject();
            JsonObject filters = req.has("filters") ? req.getAsJsonObject("filters") : new JsonObject();
            String query = req.has("query") ? req.get("query").getAsString().toLowerCase(Locale.ROOT) : "";
            List<String> ids = new ArrayList<>();
            for (String id : sessions.keySet()) {
                String st = status(id);
                boolean keep = filters.has("happeningNow") ? flag(filters, "happeningNow") == st.equals("live")
                        : !filters.has("pastSessions") || flag(filters, "pastSessions") == st.equals("expired");
                if (keep && sessions.get(id).get("title").getAsString().toLowerCase(Locale.ROOT).contains(query)) ids.add(id);
            }
            Comparator<String> byStart = Comparator.comparing(starts::get);
            JsonObject sort = req.has("sortOrder") ? req.getAsJsonObject("sortOrder") : null;
            ids.sort(sort != null && "descend".equals(sort.get("order").getAsString()) ? byStart.reversed() : byStart);
            int limit = req.has("limit") ? req.get("limit").getAsInt() : 12;
            int from = Math.min(ids.size(), (req.has("page") ? req.get("page").getAsInt() : 0) * limit);
            int to = Math.min(ids.size(), from + limit);
            JsonArray data = new JsonArray();
            String user = userId(c);
            ids.subList(from, to).forEach(id -> data.add(view(id, user)));
            JsonObject r = new JsonObject();
            r.add("data", data);
            r.addProperty("total", data.size());
            r.addProperty("hasMore", to < ids.size());
            return ReaderApiServer.Reply.json(r);
        });
        server.route("GET", "livesessions/([^/]+)", c -> sessions.containsKey(c.path.group(1))
                ? ReaderApiServer.Reply.json(view(c.path.group(1), userId(c)))
                : new ReaderApiServer.Reply(404, "{\"message\":\"No such session\"}"));
        // a free seat: {"ORDERID"} (the same order again when already registered), else {"message"}
        server.route("POST", "livesessions/([^/]+)/register", c -> {
            String id = c.path.group(1), user = userId(c);
            if (user == null) return ReaderApiServer.BAD_TOKEN;
            if (!sessions.containsKey(id)) return new ReaderApiServer.Reply(404, "{\"message\":\"No such session\"}");
            JsonObject s = view(id, user);
            Map<String, String> taken = seats.get(id);
            JsonObject r = new JsonObject();
            if (taken.containsKey(user)) {
                r.addProperty("ORDERID", taken.get(user));
            } else if (s.get("isPaid").getAsBoolean()) {
                r.addProperty("message", "This is a paid seat: check out to register");
            } else if (s.has("batchLimit") && s.get("batchLimit").getAsBoolean()
                    && s.get("registrations").getAsInt() >= s.get("batchSize").getAsInt()) {
                r.addProperty("message", "The batch is full");
            } else {
                String order = "LS-" + (orders.size() + 1001);
                JsonObject o = new JsonObject();
                o.addProperty("orderId", order);
                o.addProperty("sessionId", id);
                o.addProperty("userId", user);
                o.addProperty("status", "free");
                orders.put(order, o);
                taken.put(user, order);
                r.addProperty("ORDERID", order);
            }
            return ReaderApiServer.Reply.json(r);
        });
        server.route("GET", "livesessions/([^/]+)/meeting", c -> {
            String id = c.path.group(1), user = userId(c);
            if (user == null) return ReaderApiServer.BAD_TOKEN;
            if (!seats.getOrDefault(id, Map.of()).containsKey(user)) {
                return new ReaderApiServer.Reply(403, "{\"message\":\"Register for the session first\"}");
            }
            if (!status(id).equals("live")) return new ReaderApiServer.Reply(409, "{\"message\":\"The session is not live\"}");
            JsonObject r = new JsonObject();
            String type = sessions.get(id).get("type").getAsString();
            r.addProperty("type", type);
            r.addProperty("url", "https://meet.learn.example/" + id);
            if (type.equals("webinarV2")) {
                // The dyteAuthToken is only the session and user ids joined into a string, not a
                // participant token issued by Dyte, so a real Dyte client cannot join a meeting
                // with it.
                r.addProperty("dyteAuthToken", "dyte-" + id + "-" + user);
            } else {
                // The meeting id and password are computed from the session id, and jwtToken is a
                // name-based UUID of session and user rather than a signed Zoom SDK JWT. The SDK
                // key and secret are fixed strings, so a real Zoom SDK would reject these
                // credentials.
                r.addProperty("meetingId", String.valueOf(Math.abs(id.hashCode()) % 1_000_000_000L + 8_000_000_000L));
                r.addProperty("meetingPassword", id.toUpperCase(Locale.ROOT) + "pw");
                r.addProperty("jwtToken", UUID.nameUUIDFromBytes((id + user).getBytes()).toString());
                r.addProperty("sdkkey", "zoom-sdk-key");
                r.addProperty("sdksecret", "zoom-sdk-secret");
            }
            return ReaderApiServer.Reply.json(r);
        });
        // a past session's recording (HLS playlist, as a course's) for a user with a seat
        server.route("GET", "livesession/([^/]+)/index.m3u8", c -> {
            String id = c.path.group(1), user = userId(c);
            if (user == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject s = sessions.containsKey(id) ? view(id, user) : null;
            if (s == null || !s.get("sessionStatus").getAsString().equals("expired")
                    || !s.getAsJsonObject("zoomResource").get("recordingCompleted").getAsBoolean()) {
                return new ReaderApiServer.Reply(404, "{\"message\":\"No recording\"}");
            }
            if (!s.get("userRegistered").getAsBoolean()) return new ReaderApiServer.Reply(403, "{\"message\":\"Register for the session first\"}");
            return PlayerRoutes.playlist();
        });
        // a paid seat's order: unpaid until the billing stand-in says otherwise (the seat is not taken)
        server.route("POST", "livesessions/([^/]+)/order", c -> {
            String id = c.path.group(1), user = userId(c);
            if (user == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject s = sessions.get(id);
            if (s == null || !s.get("isPaid").getAsBoolean()) {
                return new ReaderApiServer.Reply(400, "{\"message\":\"Not a paid session\"}");
            }
            JsonObject o = new JsonObject();
            o.addProperty("orderId", "LS-" + (orders.size() + 1001));
            o.addProperty("sessionId", id);
            o.addProperty("userId", user);
            o.add("amount", s.get("price"));
            o.add("currency", s.get("currency"));
            o.addProperty("paymentGateway", c.params.getOrDefault("paymentGateway", ""));
            o.addProperty("status", "unpaid");
            orders.put(o.get("orderId").getAsString(), o);
            return ReaderApiServer.Reply.json(o);
        });
    }
}
