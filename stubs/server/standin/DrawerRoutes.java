package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The drawer home's routes: the store's offers (packages), the affiliate's sales
 * ({@code transactions/<orgId>/get}, worked out from the stored orders), becoming an affiliate and
 * the organisations to switch to, the user's notifications. Seed: stubs/drawer-seed.json (org
 * settings it adds, users, offers, notifications, organisations, orders dated "daysAgo" from the server's start).
 */
final class DrawerRoutes {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private DrawerRoutes() { }

    static void register(ReaderApiServer server) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(Path.of("stubs", "drawer-seed.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject settings = server.org.getAsJsonObject("settings");
        seed.getAsJsonObject("orgSettings").entrySet().forEach(e -> settings.add(e.getKey(), e.getValue()));
        seed.getAsJsonArray("users").forEach(u -> server.users.put(u.getAsJsonObject().get("_id").getAsString(), u.getAsJsonObject()));
        long now = System.currentTimeMillis();
        List<JsonObject> orders = new ArrayList<>();
        seed.getAsJsonArray("orders").forEach(o -> {
            JsonObject order = o.getAsJsonObject().deepCopy();
            order.addProperty("createdAt", now - order.get("daysAgo").getAsLong() * DAY - 60_000);
            orders.add(order);
        });

        server.route("GET", "store/offers", c -> ReaderApiServer.Reply.json(data(seed.getAsJsonArray("offers"))));
        server.route("GET", "notifications", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            JsonArray mine = seed.getAsJsonObject("notifications").getAsJsonArray(id(u));
            return ReaderApiServer.Reply.json(data(mine == null ? new JsonArray() : mine));
        });
        seed.getAsJsonArray("organizations").forEach(o -> server.orgs.putIfAbsent(id(o.getAsJsonObject()), o.getAsJsonObject()));
        server.route("GET", "organizations", c -> {
            JsonArray list = new JsonArray();
            server.orgs.values().stream().sorted(Comparator.comparing(DrawerRoutes::id)).forEach(o -> {
                JsonObject entry = new JsonObject();
                entry.add("_id", o.get("_id"));
                entry.add("name", o.get("name"));
                list.add(entry);
            });
            return ReaderApiServer.Reply.json(data(list));
        });
        server.route("POST", "users/becomeAffiliate", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject affiliate = settings.getAsJsonObject("affiliateSettings");
            if (affiliate == null || !affiliate.get("allowLearnerAsAffiliate").getAsBoolean()) {
                return new ReaderApiServer.Reply(403, "{\"message\":\"Learners cannot become affiliates here\"}");
            }
            u.addProperty("isAffiliate", true);
            if (!u.has("affiliateCode")) u.addProperty("affiliateCode", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
            return ReaderApiServer.Reply.json(u.deepCopy());
        });
        server.route("GET", "transactions/([^/]+)/get", c -> {
            JsonObject u = c.user();
            if (u == null) return ReaderApiServer.BAD_TOKEN;
            if (!server.org.get("_id").getAsString().equals(c.path.group(1))) return new ReaderApiServer.Reply(404, "{\"message\":\"No such organisation\"}");
            JsonObject query = JsonParser.parseString(c.params.getOrDefault("queryData", "{}")).getAsJsonObject();
            long[] range = range(query.has("createdDate") ? query.get("createdDate").getAsString() : "",
                    Long.parseLong(c.params.getOrDefault("timezoneOffset", "0")), now);
            List<JsonObject> matched = new ArrayList<>();
            for (JsonObject o : orders) {
                boolean mine = "course-admin".equals(u.get("role").getAsString()) || id(u).equals(o.get("affiliateId").getAsString());
                if (mine && o.get("createdAt").getAsLong() >= range[0] && o.get("createdAt").getAsLong() < range[1]
                        && (!query.has("RESPCODE") || query.get("RESPCODE").getAsString().equals(o.get("RESPCODE").getAsString()))
                        && (!query.has("CHANNELID") || query.get("CHANNELID").getAsString().equals(o.get("CHANNELID").getAsString()))
                        && (!query.has("items.id") || o.getAsJsonArray("items").contains(query.get("items.id")))) {
                    matched.add(o);
                }
            }
            matched.sort(Comparator.comparingLong((JsonObject o) -> o.get("createdAt").getAsLong()).reversed());
            Map<String, JsonObject> successful = new TreeMap<>();
            for (JsonObject o : matched) {
                if (!"01".equals(o.get("RESPCODE").getAsString())) continue;
                JsonObject cur = successful.computeIfAbsent(o.get("currency").getAsString(), k -> {
                    JsonObject t = new JsonObject();
                    t.addProperty("count", 0);
                    t.addProperty("amount", 0.0);
                    return t;
                });
                cur.addProperty("count", cur.get("count").getAsInt() + 1);
                cur.addProperty("amount", cur.get("amount").getAsDouble() + amount(server, o));
            }
            int skip = Integer.parseInt(c.params.getOrDefault("skip", "0"));
            int limit = Integer.parseInt(c.params.getOrDefault("limit", "12"));
            JsonArray page = new JsonArray();
            for (int i = skip; i < Math.min(matched.size(), skip + limit); i++) page.add(row(server, matched.get(i)));
            JsonObject r = new JsonObject();
            r.addProperty("total", matched.size());
            JsonObject totals = new JsonObject();
            successful.forEach(totals::add);
            r.add("successfulTransactionData", totals);
            r.add("data", page);
            return ReaderApiServer.Reply.json(r);
        });
    }

    /**
     * [from, to) in ms for a date segment: "7days"/"30days" back from now, "custom-d/M/yyyy-d/M/yyyy"
     * whole days in the user's time zone (timezoneOffset: minutes to add to local time to get UTC),
     * anything else: all time.
     */
    static long[] range(String segment, long timezoneOffset, long now) {
        if (segment.equals("7days")) return new long[] {now - 7 * DAY, Long.MAX_VALUE};
        if (segment.equals("30days")) return new long[] {now - 30 * DAY, Long.MAX_VALUE};
        if (segment.startsWith("custom-")) {
            String[] dates = segment.substring("custom-".length()).split("-");
            DateTimeFormatter f = DateTimeFormatter.ofPattern("d/M/yyyy");
            long from = LocalDate.parse(dates[0], f).toEpochDay() * DAY + timezoneOffset * 60_000;
            long to = (LocalDate.parse(dates[1], f).toEpochDay() + 1) * DAY + timezoneOffset * 60_000;
            return new long[] {from, to};
        }
        return new long[] {Long.MIN_VALUE, Long.MAX_VALUE};
    }

    private static double amount(ReaderApiServer server, JsonObject order) {
        double sum = 0;
        for (JsonElement item : order.getAsJsonArray("items")) sum += server.courses.get(item.getAsString()).get("price").getAsDouble();
        return sum;
    }

    private static JsonObject row(ReaderApiServer server, JsonObject o) {
        String code = o.get("RESPCODE").getAsString();
        JsonObject r = new JsonObject();
        r.addProperty("TXNAMOUNT", amount(server, o));
        r.add("CHANNELID", o.get("CHANNELID"));
        JsonObject date = new JsonObject();
        date.addProperty("$date", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochMilli(o.get("createdAt").getAsLong())));
        r.add("createdDate", date);
        r.addProperty("STATUS", code.equals("01") ? "TXN_SUCCESS" : code.equals("REFUND") ? "REFUND" : "PENDING");
        for (String k : new String[] {"userName", "userPhone", "TXNID", "ORDERID", "userId"}) r.add(k, o.get(k));
        JsonArray items = new JsonArray();
        for (JsonElement item : o.getAsJsonArray("items")) {
            JsonObject t = new JsonObject();
            t.add("title", server.courses.get(item.getAsString()).get("title"));
            items.add(t);
        }
        r.add("items", items);
        return r;
    }

    private static String id(JsonObject o) {
        return o.get("_id").getAsString();
    }

    private static JsonObject data(JsonArray array) {
        JsonObject r = new JsonObject();
        r.add("data", array);
        return r;
    }
}
