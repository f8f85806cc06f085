package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sign-up, one-time codes, profiles, their uploads and the stored files. The org's profile fields
 * and the seeded users' field values come from stubs/profile-seed.json.
 */
public final class ProfileRoutes {

    /** Codes sent by phone (the last one per phone). */
    static final Map<String, String> OTPS = new ConcurrentHashMap<>();
    /** Uploaded files by the name the server gave them. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private ProfileRoutes() { }

    /** The last code sent to the phone, or null. */
    public static String otp(String phone) {
        return OTPS.get(phone);
    }

    /** The email less the "<orgId>-" the app puts before it. */
    static String plainEmail(ReaderApiServer server, String email) {
        return email.trim().replaceFirst("^" + server.org.get("_id").getAsString() + "-", "");
    }

    static JsonObject userByEmail(ReaderApiServer server, String email) {
        return server.users.values().stream().filter(u -> u.get("email").getAsString().equalsIgnoreCase(email))
                .findFirst().orElse(null);
    }

    static void register(ReaderApiServer server) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(Path.of("stubs", "profile-seed.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.org.add("userProfileFields", seed.get("userProfileFields"));
        seed.getAsJsonObject("profiles").entrySet().forEach(p -> {
            JsonObject u = server.users.get(p.getKey());
            if (u != null) p.getValue().getAsJsonObject().entrySet().forEach(f -> u.add(f.getKey(), f.getValue()));
        });
        seed.getAsJsonArray("users").forEach(u -> server.users.put(u.getAsJsonObject().get("_id").getAsString(), u.getAsJsonObject()));
        AtomicInteger ids = new AtomicInteger(100);
        AtomicInteger files = new AtomicInteger();

        // sign-up: the user JSON as the app sends it; the email comes as "<orgId>-<email>"
        server.route("POST", "users", c -> {
            JsonObject sent = JsonParser.parseString(c.params.getOrDefault("user", "{}")).getAsJsonObject();
            String email = plainEmail(server, sent.has("email") ? sent.get("email").getAsString() : "");
            if (email.isEmpty() || !email.contains("@")) return new ReaderApiServer.Reply(400, "Please enter a valid email");
            if (userByEmail(server, email) != null) return new ReaderApiServer.Reply(400, "This email is already registered");
            JsonObject u = sent.deepCopy();
            String id = "u" + ids.incrementAndGet();
            u.addProperty("_id", id);
            u.addProperty("userId", "acc-" + id);
            u.addProperty("email", email);
            u.addProperty("name", sent.has("fname") ? sent.get("fname").getAsString() : "");
            if (!u.has("phone")) u.addProperty("phone", "");
            u.addProperty("emailVerified", false);
            u.add("termsOfUseVersion", server.org.getAsJsonObject("settings").get("termsOfUseVersion"));
            u.addProperty("graphyTermsOfUseVersion", 0);
            u.add("enrolled", new com.google.gson.JsonArray());
            server.users.put(id, u);
            JsonObject r = new JsonObject();
            r.addProperty("_id", id);
            r.addProperty("message", "Account created");
            return ReaderApiServer.Reply.json(r);
        });
        // a one-time code for the phone; the app compares it on the device
        server.route("POST", "signup/mobile/sendotp", c -> {
            String phone = c.params.getOrDefault("phone", "");
            JsonObject r = new JsonObject();
            if (!phone.matches("\\+?\\d{6,15}")) {
                r.addProperty("response", false);
                r.addProperty("message", "Please enter a valid phone number");
                return ReaderApiServer.Reply.json(r);
            }
            String otp = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
            OTPS.put(phone, otp);
            r.addProperty("response", true);
            r.addProperty("message", "OTP sent");
            r.addProperty("otp", otp);
            return ReaderApiServer.Reply.json(r);
        });
        // the user's profile: userData JSON; a password in it becomes the new password
        server.route("POST", "users/([^/]+)/profile", c -> {
            JsonObject u = c.user();
            if (u == null || !u.get("_id").getAsString().equals(c.path.group(1))) return ReaderApiServer.BAD_TOKEN;
            JsonElement data;
            try {
                data = JsonParser.parseString(c.params.getOrDefault("userData", ""));
            } catch (RuntimeException e) {
                data = null;
            }
            if (data == null || !data.isJsonObject()) return new ReaderApiServer.Reply(400, "userData must be a JSON object");
            for (Map.Entry<String, JsonElement> f : data.getAsJsonObject().entrySet()) {
                switch (f.getKey()) {
                    case "email", "type", "role", "signUp", "_id", "userId" -> { }
                    case "fname" -> {
                        u.add("fname", f.getValue());
                        u.add("name", f.getValue());
                    }
                    default -> u.add(f.getKey(), f.getValue());
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("message", "Profile updated");
            return ReaderApiServer.Reply.json(r);
        });
        // uploads: a form with fileName, mimeType and the base64 bytes (ApiClient.uploadFile)
        ReaderApiServer.Handler upload = c -> {
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(c.params.getOrDefault("file", ""));
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) return new ReaderApiServer.Reply(400, "No file");
            String name = c.path.group(1) + "-" + files.incrementAndGet() + "-"
                    + c.params.getOrDefault("fileName", "file").replaceAll("[^A-Za-z0-9._-]", "_");
            FILES.put(name, bytes);
            JsonObject r = new JsonObject();
            r.addProperty("fileName", name);
            return ReaderApiServer.Reply.json(r);
        };
        server.route("POST", "myprofile/upload/([^/]+)", upload);
        server.route("POST", "users/([^/]+)/uploadField", c -> c.user() == null ? ReaderApiServer.BAD_TOKEN : upload.handle(c));
        server.route("POST", "users/([^/]+)/uploadpic", c -> {
            JsonObject u = c.user();
            if (u == null || !u.get("_id").getAsString().equals(c.path.group(1))) return ReaderApiServer.BAD_TOKEN;
            ReaderApiServer.Reply r = upload.handle(c);
            if (r.status() == 200) {
                u.addProperty("profilePicVersion", (u.has("profilePicVersion") ? u.get("profilePicVersion").getAsInt() : 0) + 1);
                u.addProperty("profilePic", JsonParser.parseString(r.body()).getAsJsonObject().get("fileName").getAsString());
            }
            return r;
        });
        // the stored files: a user's picture (loaded without a token, as avatars are) and uploaded files
        server.route("GET", "profile/([^/]+)/thumb", c -> {
            JsonObject u = server.users.get(c.path.group(1));
            byte[] pic = u == null || !u.has("profilePic") ? null : FILES.get(u.get("profilePic").getAsString());
            return pic == null ? new ReaderApiServer.Reply(404, "{\"message\":\"No picture\"}") : ReaderApiServer.Reply.file(pic);
        });
        server.route("GET", "profile/images/([^/]+)", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            byte[] file = FILES.get(c.path.group(1));
            return file == null ? new ReaderApiServer.Reply(404, "{\"message\":\"No such file\"}") : ReaderApiServer.Reply.file(file);
        });
        // where the request comes from (an IP lookup; here always the local network)
        server.route("GET", "ipinfo", c -> ReaderApiServer.Reply.json(
                JsonParser.parseString("{\"ip\":\"127.0.0.1\",\"country\":\"IN\",\"city\":\"Local\"}")));
    }
}
