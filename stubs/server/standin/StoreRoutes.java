package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ReaderApiServer.Reply;

/**
 * The store's routes: course pages by web-url id (with the user's purchase and wishlist state),
 * reviews (list and post, the average kept), the best coupon, referral data, the wishlist, orders
 * (a free order enrols at once, a paid one stays unpaid), the billing gateways' stand-in (never
 * paid: FedaPay's request and page, the others' status), eBook details, TOC and related books.
 * Course details, reviews, coupons and books are seeded from stubs/store-seed.json.
 */
final class StoreRoutes {
    private StoreRoutes() { }

    static void register(ReaderApiServer server) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(Path.of("stubs", "store-seed.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seed.getAsJsonObject("orgSettings").entrySet()
                .forEach(e -> server.org.getAsJsonObject("settings").add(e.getKey(), e.getValue()));
        seed.getAsJsonArray("courses").forEach(c -> server.courses.put(c.getAsJsonObject().get("_id").getAsString(), c.getAsJsonObject()));
        JsonObject details = seed.getAsJsonObject("details");
        Map<String, List<JsonObject>> reviews = new ConcurrentHashMap<>();
        seed.getAsJsonObject("reviews").entrySet().forEach(e -> {
            List<JsonObject> list = new ArrayList<>();
            e.getValue().getAsJsonArray().forEach(r -> list.add(r.getAsJsonObject()));
            reviews.put(e.getKey(), list);
        });
        Map<String, JsonObject> orders = new ConcurrentHashMap<>();
        AtomicInteger orderNo = new AtomicInteger(1000);

        server.route("GET", "store/courses/description/([^/]+)", c -> {
            JsonObject course = byWebUrl(server, c.path.group(1));
            if (course == null) return new Reply(404, "{\"message\":\"No such course\"}");
            String id = course.get("_id").getAsString();
            JsonObject d = details.has(id) ? details.getAsJsonObject(id) : new JsonObject();
            JsonObject data = course.deepCopy();
            JsonObject user = c.user();
            data.addProperty("wishlist", user != null && user.has("wishlist") && user.getAsJsonArray("wishlist").contains(course.get("_id")));
            for (String k : new String[] {"highlights", "features", "faq", "testimonials", "productVariants", "isProductVariant", "hasPricingPlanV2"}) {
                if (d.has(k)) data.add(k, d.get(k));
            }
            data.add("rating", rating(reviews.getOrDefault(id, List.of())));
            JsonObject resource = new JsonObject();
            resource.addProperty("galridex:shortDescription", str(d, "shortDescription"));
            resource.addProperty("galridex:description", str(d, "longDescription"));
            if (d.has("items")) resource.add("galridex:items", d.get("items"));
            data.add("galridex:resource", resource);
            JsonArray list = new JsonArray();
            list.add(data);
            JsonObject r = new JsonObject();
            r.add("data", list);
            if (d.has("creatorsInfo")) r.add("creatorsInfo", d.get("creatorsInfo"));
            JsonObject learners = new JsonObject();
            learners.addProperty("totalCount", (int) server.users.values().stream().filter(u -> enrolled(u, id)).count());
            learners.add("users", new JsonArray());
            r.add("enrolledLearners", learners);
            r.addProperty("modules", d.has("items") ? d.getAsJsonArray("items").size() : 0);
            if (user != null && enrolled(user, id)) {
                JsonObject report = new JsonObject();
                report.addProperty("isValid", true);
                report.addProperty("status", "Start learning");
                r.add("userReport", report);
            }
            return Reply.json(r);
        });
        // the user's own review first, then the others, newest first; limit and skip page the others
        server.route("GET", "courses/([^/]+)/reviews", c -> {
            JsonObject user = c.user();
            String me = user == null ? "" : user.get("_id").getAsString();
            JsonObject r = new JsonObject();
            JsonArray data = new JsonArray();
            List<JsonObject> all = new ArrayList<>(reviews.getOrDefault(c.path.group(1), List.of()));
            all.sort((a, b) -> b.get("createdAt").getAsString().compareTo(a.get("createdAt").getAsString()));
            int skip = Integer.parseInt(c.params.getOrDefault("skip", "0")), limit = Integer.parseInt(c.params.getOrDefault("limit", "10"));
            List<JsonObject> others = all.stream().filter(x -> !me.equals(x.get("userId").getAsString())).toList();
            others.stream().skip(skip).limit(limit).forEach(data::add);
            all.stream().filter(x -> me.equals(x.get("userId").getAsString())).findFirst().ifPresent(x -> r.add("userReview", x));
            r.add("data", data);
            return Reply.json(r);
        });
        // a user's review replaces their earlier one
        server.route("POST", "courses/([^/]+)/reviews", c -> {
            JsonObject user = c.user();
            if (user == null) return ReaderApiServer.BAD_TOKEN;
            int rating = Integer.parseInt(c.params.getOrDefault("rating", "0"));
            if (rating < 1 || rating > 5) return new Reply(400, "{\"message\":\"Rating must be 1 to 5\"}");
            List<JsonObject> list = reviews.computeIfAbsent(c.path.group(1), k -> new ArrayList<>());
            list.removeIf(x -> x.get("userId").getAsString().equals(user.get("_id").getAsString()));
            JsonObject review = new JsonObject();
            review.addProperty("_id", "r" + System.nanoTime());
            review.add("userId", user.get("_id"));
            review.add("userName", user.get("name"));
            review.addProperty("rating", rating);
            review.addProperty("review", c.params.getOrDefault("review", ""));
            review.addProperty("createdAt", java.time.Instant.now().toString().replaceAll("(\\.\\d{3})\\d*Z$|Z$", "$1Z"));
            list.add(review);
            JsonObject r = new JsonObject();
            r.add("rating", rating(list));
            return Reply.json(r);
        });
        server.route("GET", "coupons/best", c -> {
            JsonObject best = null;
            for (JsonElement e : seed.getAsJsonArray("coupons")) {
                JsonObject coupon = e.getAsJsonObject();
                if (coupon.getAsJsonArray("courses").contains(new com.google.gson.JsonPrimitive(c.params.getOrDefault("courseId", "")))
                        && (best == null || coupon.get("discountPercent").getAsInt() > best.get("discountPercent").getAsInt())) {
                    best = coupon;
                }
            }
            JsonObject r = new JsonObject();
            if (best != null) {
                JsonObject banner = new JsonObject();
                banner.add("code", best.get("code"));
                banner.add("discountPercent", best.get("discountPercent"));
                r.add("promoCodeBannerObj", banner);
            }
            return Reply.json(r);
        });
        server.route("GET", "affiliates/([^/]+)/referral", c -> {
            JsonObject a = seed.getAsJsonObject("affiliates").getAsJsonObject(c.path.group(1));
            return a == null ? new Reply(404, "{\"message\":\"No such affiliate\"}") : Reply.json(a);
        });
        server.route("POST", "wishlist/([^/]+)/(add|remove)", c -> {
            JsonObject user = c.user();
            if (user == null) return ReaderApiServer.BAD_TOKEN;
            if (!server.courses.containsKey(c.path.group(1))) return new Reply(404, "{\"message\":\"No such course\"}");
            if (!user.has("wishlist")) user.add("wishlist", new JsonArray());
            JsonArray list = user.getAsJsonArray("wishlist");
            JsonElement id = new com.google.gson.JsonPrimitive(c.path.group(1));
            list.remove(id);
            if (c.path.group(2).equals("add")) list.add(id);
            JsonObject r = new JsonObject();
            r.add("wishlist", list);
            return Reply.json(r);
        });
        server.route("GET", "wishlist", c -> {
            JsonObject user = c.user();
            if (user == null) return ReaderApiServer.BAD_TOKEN;
            JsonArray data = new JsonArray();
            if (user.has("wishlist")) user.getAsJsonArray("wishlist").forEach(id -> {
                JsonObject course = server.courses.get(id.getAsString());
                if (course != null) data.add(course);
            });
            JsonObject r = new JsonObject();
            r.add("data", data);
            return Reply.json(r);
        });
        // items: course ids, comma-separated; plans: "courseId:planId" for the items bought on a plan (priced
        // at the plan, the others at their price). Free (total 0): enrolled at once. Paid: unpaid until a gateway is paid.
        server.route("POST", "orders", c -> {
            JsonObject user = c.user();
            if (user == null) return ReaderApiServer.BAD_TOKEN;
            Map<String, String> plans = new java.util.HashMap<>();
            for (String p : c.params.getOrDefault("plans", "").split(",")) if (p.contains(":")) plans.put(p.split(":")[0], p.split(":")[1]);
            double total = 0;
            JsonArray items = new JsonArray();
            for (String id : c.params.getOrDefault("items", "").split(",")) {
                JsonObject course = server.courses.get(id.trim());
                if (course == null) return new Reply(400, "{\"message\":\"No such item: " + id + "\"}");
                String price = course.get("price").getAsString();
                if (plans.containsKey(id.trim())) {
                    price = plan(details.getAsJsonObject(id.trim()), plans.get(id.trim()));
                    if (price == null) return new Reply(400, "{\"message\":\"No such plan: " + plans.get(id.trim()) + "\"}");
                }
                total += Double.parseDouble(price);
                items.add(id.trim());
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderId", "ord-" + orderNo.incrementAndGet());
            order.add("userId", user.get("_id"));
            order.add("items", items);
            order.addProperty("amount", total);
            order.addProperty("plans", c.params.getOrDefault("plans", ""));
            order.addProperty("status", total == 0 ? "enrolled" : "unpaid");
            if (total == 0) items.forEach(id -> {
                if (!enrolled(user, id.getAsString())) user.getAsJsonArray("enrolled").add(id);
                LibraryRoutes.enrolledAt(user, id.getAsString()); // the release dates count from here
            });
            orders.put(order.get("orderId").getAsString(), order);
            return Reply.json(order);
        });
        // billing gateways are not reached from here: an order is never paid
        server.route("GET", "payments/([^/]+)/status", c -> {
            JsonObject order = orders.get(c.path.group(1));
            if (order == null) return new Reply(404, "{\"message\":\"No such order\"}");
            JsonObject r = new JsonObject();
            r.add("orderId", order.get("orderId"));
            r.add("status", order.get("status"));
            r.add("amount", order.get("amount"));
            return Reply.json(r);
        });
        server.route("GET", "fedapay/([^/]+)/request/get", c -> {
            JsonObject order = orders.get(c.path.group(1));
            if (order == null || !"unpaid".equals(order.get("status").getAsString())) {
                return new Reply(400, "Order " + c.path.group(1) + " is not awaiting payment");
            }
            JsonObject r = new JsonObject();
            r.addProperty("url", baseUrl(server) + "gateway/fedapay/checkout");
            r.addProperty("token", "fp-" + order.get("orderId").getAsString());
            return Reply.json(r);
        });
        // The page's Pay button calls Fedapay.failure(), so a payment made here always ends as a
        // failure and the order stays unpaid, unlike FedaPay's real checkout, where a payment can
        // succeed.
        server.route("GET", "gateway/fedapay/checkout", c -> new Reply(200, "<html><body><p>FedaPay stand-in: order "
                + c.params.getOrDefault("token", "").replaceFirst("^fp-", "") + " is unpaid</p>"
                + "<button onclick='Fedapay.cancel()'>Cancel</button><button onclick='Fedapay.failure()'>Pay</button></body></html>"));
        JsonObject books = seed.getAsJsonObject("books");
        server.route("GET", "books/description/([^/]+)", c -> {
            JsonObject book = byWebUrl(server, c.path.group(1));
            if (book == null) return new Reply(404, "{\"message\":\"No such book\"}");
            JsonObject data = book.deepCopy();
            JsonObject d = books.getAsJsonObject(book.get("_id").getAsString());
            if (d != null) d.entrySet().stream().filter(e -> !e.getKey().equals("toc")).forEach(e -> data.add(e.getKey(), e.getValue()));
            JsonArray list = new JsonArray();
            list.add(data);
            JsonObject r = new JsonObject();
            r.add("data", list);
            return Reply.json(r);
        });
        server.route("GET", "books/([^/]+)/toc", c -> {
            JsonObject d = books.getAsJsonObject(c.path.group(1));
            if (d == null) return new Reply(404, "{\"message\":\"No such book\"}");
            JsonArray toc = new JsonArray();
            d.getAsJsonArray("toc").forEach(l -> {
                JsonObject o = new JsonObject();
                o.add("label", l);
                toc.add(o);
            });
            JsonObject r = new JsonObject();
            r.add("toc", toc);
            return Reply.json(r);
        });
        // related eBooks: the store's other eBooks, by id, paged by skip and limit
        server.route("GET", "bs/organizations/[^/]+/content/([^/]+)/related/get/v2", c -> {
            int skip = Integer.parseInt(c.params.getOrDefault("skip", "0")), limit = Integer.parseInt(c.params.getOrDefault("limit", "12"));
            JsonArray data = new JsonArray();
            server.courses.values().stream().filter(b -> "ebook".equals(str(b, "type")) && !c.path.group(1).equals(str(b, "_id")))
                    .sorted(java.util.Comparator.comparing(b -> str(b, "_id"))).skip(Math.max(skip, 0)).limit(limit).forEach(data::add);
            JsonObject r = new JsonObject();
            r.add("data", data);
            return Reply.json(r);
        });
    }

    /** The base URL the stand-in listens on (the gateway's page is served beside the API). */
    private static String baseUrl(ReaderApiServer server) {
        try {
            java.lang.reflect.Field f = ReaderApiServer.class.getDeclaredField("server");
            f.setAccessible(true);
            return "http://127.0.0.1:" + ((com.sun.net.httpserver.HttpServer) f.get(server)).getAddress().getPort() + "/readerapi/";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The price of a course's plan (a validity variant of one of its product variants), null when it has none by that id. */
    private static String plan(JsonObject details, String planId) {
        if (details == null || !details.has("productVariants")) return null;
        for (JsonElement p : details.getAsJsonArray("productVariants")) {
            for (JsonElement v : p.getAsJsonObject().getAsJsonArray("validityVariants")) {
                if (planId.equals(v.getAsJsonObject().get("id").getAsString())) return v.getAsJsonObject().get("price").getAsString();
            }
        }
        return null;
    }

    private static JsonObject byWebUrl(ReaderApiServer server, String webUrl) {
        return server.courses.values().stream().filter(c -> c.has("webUrlId") && c.get("webUrlId").getAsString().equals(webUrl))
                .findFirst().orElse(null);
    }

    private static boolean enrolled(JsonObject user, String courseId) {
        return user.getAsJsonArray("enrolled").contains(new com.google.gson.JsonPrimitive(courseId));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** {avgRating: the mean as text, total: how many}. */
    static JsonObject rating(List<JsonObject> list) {
        JsonObject r = new JsonObject();
        double sum = list.stream().mapToInt(x -> x.get("rating").getAsInt()).sum();
        r.addProperty("avgRating", list.isEmpty() ? "0" : String.valueOf(sum / list.size()));
        r.addProperty("total", list.size());
        return r;
    }
}
