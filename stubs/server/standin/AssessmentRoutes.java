/*
 * Serves assessment routes from a seed file read from the working directory at registration,
 * keeping one state object per server in OF so tests can inspect it. Each assessment route first
 * passes withAssessment, which answers BAD_TOKEN when there is no user and 404 for an unknown id.
 * Saved answers, time and uploaded files gather in a draft keyed by user and assessment until
 * submit removes the draft and scores it into an attempt. Reports and the org leaderboard rank
 * marks against each user's latest attempt, where ties share a rank.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ReaderApiServer.Call;
import standin.ReaderApiServer.Reply;

/**
 * Assessments (seeded from stubs/assessments-seed.json): their questions (the correct options stay
 * on the server unless solutions are asked for, or the test checks answers as it goes), the
 * learner's saved answers and files, submitting (scored here: marks, penalties, goal-wise results),
 * the learner's report with rank and percentile among the org's attempts, the leaderboard, error
 * reports and question bookmarks; and the tests a course's download carries, scored on the device.
 */
public final class AssessmentRoutes {

    public final Map<String, JsonObject> assessments = new LinkedHashMap<>();
    /** Submitted attempts, oldest first. */
    public final List<JsonObject> attempts = new CopyOnWriteArrayList<>();
    /** The attempt in progress: "userId|assessmentId" to {answers, totalTime, files}. */
    public final Map<String, JsonObject> drafts = new ConcurrentHashMap<>();
    public final List<JsonObject> errorReports = new CopyOnWriteArrayList<>();
    public final List<JsonObject> bookmarks = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    private AssessmentRoutes(JsonObject seed) {
        seed.getAsJsonArray("assessments").forEach(a -> assessments.put(str(a, "_id"), a.getAsJsonObject()));
        seed.getAsJsonArray("attempts").forEach(a -> attempts.add(a.getAsJsonObject()));
    }

    /** The routes' state of a running server (tests read it). */
    public static final Map<ReaderApiServer, AssessmentRoutes> OF = new ConcurrentHashMap<>();

    static void register(ReaderApiServer server) {
        AssessmentRoutes r;
        try {
            r = new AssessmentRoutes(JsonParser.parseString(Files.readString(Path.of("stubs", "assessments-seed.json"))).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        OF.put(server, r);
        server.route("GET", "assessments/([^/]+)/meta", c -> r.withAssessment(c, a -> {
            JsonObject res = new JsonObject();
            res.addProperty("galridex:title", str(a, "title"));
            res.addProperty("galridex:instruction", a.has("instructions") ? str(a, "instructions") : "");
            res.addProperty("galridex:showInstructions", a.has("showInstructions") && a.get("showInstructions").getAsBoolean());
            JsonObject item = new JsonObject();
            item.add("galridex:resource", res);
            JsonArray data = new JsonArray();
            data.add(item);
            return ok("data", data);
        }));
        server.route("GET", "assessments/([^/]+)/questions", c -> r.withAssessment(c, a -> r.questions(c, a)));
        server.route("POST", "assessments/([^/]+)/questions/attempted/update", c -> r.withAssessment(c, a -> {
            JsonObject d = r.draft(c, str(a, "_id"));
            d.add("answers", JsonParser.parseString(c.params.getOrDefault("answers", "{}")));
            d.addProperty("totalTime", Long.parseLong(c.params.getOrDefault("totalTime", "0")));
            return ok("response", true);
        }));
        server.route("POST", "v1/assessments/([^/]+)/submit", c -> r.withAssessment(c, a -> r.submit(c, a)));
        server.route("GET", "v1/assessments/([^/]+)/users", c -> r.withAssessment(c, a -> r.report(c, a)));
        server.route("GET", "assessments/([^/]+)/org/reports", c -> r.withAssessment(c, a -> {
            List<JsonObject> latest = r.latestPerUser(str(a, "_id"));
            int skip = Integer.parseInt(c.params.getOrDefault("skip", "0"));
            int limit = Integer.parseInt(c.params.getOrDefault("limit", "10"));
            JsonArray data = new JsonArray();
            for (int i = skip; i < latest.size() && i < skip + limit; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("fname", str(latest.get(i), "fname"));
                row.addProperty("userId", str(latest.get(i), "userId"));
                row.add("marksObtained", latest.get(i).get("marksObtained"));
                row.addProperty("rank", rank(latest, latest.get(i).get("marksObtained").getAsDouble()));
                data.add(row);
            }
            return ok("data", data);
        }));
        server.route("POST", "assessments/([^/]+)/errorReport", c -> r.withAssessment(c, a -> {
            if (c.params.getOrDefault("description", "").isBlank()) return new Reply(400, "{\"message\":\"description required\"}");
            JsonObject report = new JsonObject();
            report.addProperty("assessmentId", str(a, "_id"));
            report.addProperty("userId", c.params.get("userId"));
            for (String k : new String[]{"title", "description", "qid", "qno"}) {
                if (c.params.containsKey(k)) report.addProperty(k, c.params.get(k));
            }
            r.errorReports.add(report);
            return ok("response", true);
        }));
        server.route("POST", "bookmark/assessment/question/add", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject a = r.assessments.get(c.params.getOrDefault("assessmentId", ""));
            String qid = c.params.getOrDefault("subQuestionId", c.params.getOrDefault("questionId", ""));
            if (a == null || r.question(a, qid) == null) return new Reply(404, "{\"message\":\"No such question\"}");
            for (JsonObject b : r.bookmarks) {
                if (str(b, "userId").equals(c.params.get("userId")) && str(b, "questionId").equals(qid)
                        && str(b, "assessmentId").equals(str(a, "_id"))) {
                    JsonObject same = new JsonObject();
                    same.addProperty("message", "Question already bookmarked");
                    same.addProperty("response", false);
                    return Reply.json(same);
                }
            }
            JsonObject b = new JsonObject();
            b.addProperty("_id", "bm" + r.ids.incrementAndGet());
            b.addProperty("userId", c.params.get("userId"));
            b.addProperty("courseId", c.params.getOrDefault("courseId", ""));
            b.addProperty("assessmentId", str(a, "_id"));
            b.addProperty("questionId", qid);
            r.bookmarks.add(b);
            JsonObject reply = new JsonObject();
            reply.addProperty("message", "Question bookmarked");
            reply.addProperty("response", true);
            reply.add("id", b.get("_id"));
            return Reply.json(reply);
        });
        server.route("POST", "bookmark/delete", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            boolean removed = r.bookmarks.removeIf(b -> str(b, "_id").equals(c.params.get("id"))
                    && str(b, "userId").equals(c.params.get("userId")));
            return removed ? ok("response", true) : new Reply(404, "{\"message\":\"No such bookmark\"}");
        });
        server.route("GET", "bookmark/assessment/questions", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            JsonArray data = new JsonArray();
            for (JsonObject b : r.bookmarks) {
                if (!str(b, "userId").equals(c.params.get("userId"))) continue;
                JsonObject a = r.assessments.get(str(b, "assessmentId"));
                JsonObject row = b.deepCopy();
                row.addProperty("assessmentTitle", str(a, "title"));
                JsonObject q = r.question(a, str(b, "questionId")).deepCopy();
                q.add("bookmarkId", b.get("_id"));
                row.add("question", q);
                data.add(row);
            }
            return ok("data", data);
        });
        server.route("POST", "courses/([^/]+)/assessments/([^/]+)/questions/([^/]+)/mobile/upload", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            JsonObject file = multipartFile(c.body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            if (file == null) return new Reply(400, "{\"message\":\"fileToUpload missing\"}");
            JsonObject files = r.files(c, c.path.group(2));
            files.add(c.path.group(3), file);
            JsonObject reply = new JsonObject();
            reply.addProperty("response", true);
            reply.add("file", file);
            return Reply.json(reply);
        });
        server.route("POST", "courses/([^/]+)/assessments/([^/]+)/questions/([^/]+)/file/delete", c -> {
            if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
            return r.files(c, c.path.group(2)).remove(c.path.group(3)) != null ? ok("response", true)
                    : new Reply(404, "{\"message\":\"No file\"}");
        });
    }

    private interface AssessmentHandler { Reply handle(JsonObject assessment); }

    private Reply withAssessment(Call c, AssessmentHandler h) {
        if (c.user() == null) return ReaderApiServer.BAD_TOKEN;
        JsonObject a = assessments.get(c.path.group(1).trim());
        return a == null ? new Reply(404, "{\"message\":\"No such assessment\"}") : h.handle(a);
    }

    private JsonObject draft(Call c, String assessmentId) {
        return drafts.computeIfAbsent(c.params.get("userId") + "|" + assessmentId, k -> new JsonObject());
    }

    private JsonObject files(Call c, String assessmentId) {
        JsonObject d = draft(c, assessmentId);
        if (!d.has("files")) d.add("files", new JsonObject());
        return d.getAsJsonObject("files");
    }

    private JsonObject question(JsonObject a, String qid) {
        for (JsonElement q : a.getAsJsonArray("questions")) {
            if (str(q, "_id").equals(qid)) return q.getAsJsonObject();
        }
        return null;
    }

    /** The questions; correct options and solutions only for solutions or check-as-you-go tests. */
    private Reply questions(Call c, JsonObject a) {
        boolean solution = "true".equals(c.params.get("solution"));
        boolean locked = a.has("questionLocked") && a.get("questionLocked").getAsBoolean();
        String id = str(a, "_id");
        JsonObject info = info(a);
        JsonArray qs = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            q.remove("mark");
            q.remove("penalty");
            if (!solution && !locked) {
                q.remove("correctOptions");
                q.remove("solution");
            }
            for (JsonObject b : bookmarks) {
                if (str(b, "userId").equals(c.params.get("userId")) && str(b, "assessmentId").equals(id)
                        && str(b, "questionId").equals(str(q, "_id"))) q.add("bookmarkId", b.get("_id"));
            }
            qs.add(q);
        }
        JsonObject reply = new JsonObject();
        reply.add("assessment", info);
        reply.add("questions", qs);
        JsonObject mine = latest(c.params.get("userId"), id);
        JsonObject draft = drafts.get(c.params.get("userId") + "|" + id);
        if (solution && mine != null) {
            reply.add("answers", mine.get("answers"));
        } else if (!solution && draft != null) {
            if (draft.has("answers")) reply.add("answers", draft.get("answers"));
            if (draft.has("files")) reply.add("files", draft.get("files"));
            if (draft.has("totalTime")) reply.add("elapsedTime", draft.get("totalTime"));
        }
        return Reply.json(reply);
    }

    private static JsonObject info(JsonObject a) {
        JsonObject info = new JsonObject();
        for (String k : new String[]{"_id", "title", "type", "timeLimit", "minDuration", "instantReport",
                "questionLocked", "postSubmitMessage", "instructions", "languages"}) {
            if (a.has(k)) info.add(k, a.get(k));
        }
        return info;
    }

    /** A course's tests in its download (LibraryRoutes): each assessment item's file is its test. */
    void addTests(List<JsonObject> items, Map<String, String> files) {
        for (JsonObject item : items) {
            JsonObject a = assessments.get(str(item, "id"));
            if ("assessment".equals(str(item, "type")) && a != null) files.put(str(a, "_id"), offlineTest(a).toString());
        }
    }

    /**
     * A test as the device takes and scores it: its questions as the player shows them and, under
     * galridex:resource, the key it is scored with (answers in question order, marks and penalties,
     * one chapter, the test, holding its objectives).
     */
    private static JsonObject offlineTest(JsonObject a) {
        JsonArray qs = new JsonArray(), answers = new JsonArray(), scoring = new JsonArray(), objectives = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            JsonObject answer = obj("questionId", q.get("_id"));
            answer.add("correctOptions", obj("option", q.remove("correctOptions")));
            answers.add(answer);
            JsonObject marks = obj("galridex:objective", q.get("objective"));
            for (String k : new String[]{"mark", "penalty"}) if (q.has(k)) marks.add(k, q.remove(k));
            scoring.add(marks);
            if (!objectives.contains(q.get("objective"))) objectives.add(q.get("objective"));
            qs.add(q);
        }
        JsonObject chapter = obj("galridex:chapter-name", a.get("title"));
        chapter.add("galridex:objectives", obj("galridex:objective", objectives));
        JsonObject key = obj("galridex:chapters", obj("galridex:chapter", chapter));
        key.addProperty("galridex:totalQuestions", qs.size());
        key.add("galridex:answers", obj("answer", answers));
        key.add("galridex:questions", obj("question", scoring));
        JsonObject test = obj("assessment", info(a));
        test.add("questions", qs);
        test.add("galridex:resource", key);
        return test;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** Scores the saved answers into an attempt: marks less penalties, and per objective (goal). */
    private Reply submit(Call c, JsonObject a) {
        String id = str(a, "_id");
        JsonObject draft = drafts.remove(c.params.get("userId") + "|" + id);
        if (draft == null || !draft.has("answers")) return new Reply(400, "{\"message\":\"No saved answers\"}");
        JsonObject answers = draft.getAsJsonObject("answers");
        int correct = 0, incorrect = 0, skipped = 0, total = 0;
        double marks = 0, totalMarks = 0;
        boolean subjective = false;
        Map<String, JsonObject> goals = new LinkedHashMap<>();
        for (JsonElement e : a.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            double mark = q.has("mark") ? q.get("mark").getAsDouble() : 3;
            double penalty = q.has("penalty") ? q.get("penalty").getAsDouble() : 1;
            total++;
            totalMarks += mark;
            JsonObject g = goals.computeIfAbsent(str(q, "objective"), k -> {
                JsonObject n = new JsonObject();
                n.addProperty("goalName", k);
                for (String f : new String[]{"correctQuestions", "incorrectQuestions", "skipped", "totalQuestions", "totalMarks", "marksObtained"}) {
                    n.addProperty(f, 0);
                }
                return n;
            });
            add(g, "totalQuestions", 1);
            add(g, "totalMarks", mark);
            if ("subjective".equals(str(q, "type"))) {
                subjective = true;
                continue;
            }
            Set<String> chosen = new HashSet<>();
            if (answers.has(str(q, "_id"))) answers.getAsJsonArray(str(q, "_id")).forEach(o -> chosen.add(o.getAsString()));
            Set<String> right = new HashSet<>();
            q.getAsJsonArray("correctOptions").forEach(o -> right.add(o.getAsString()));
            if (chosen.isEmpty()) {
                skipped++;
                add(g, "skipped", 1);
            } else if (chosen.equals(right)) {
                correct++;
                marks += mark;
                add(g, "correctQuestions", 1);
                add(g, "marksObtained", mark);
            } else {
                incorrect++;
                marks -= penalty;
                add(g, "incorrectQuestions", 1);
                add(g, "marksObtained", -penalty);
            }
        }
        JsonObject attempt = new JsonObject();
        attempt.addProperty("_id", "at" + ids.incrementAndGet());
        attempt.addProperty("userId", c.params.get("userId"));
        attempt.addProperty("fname", str(c.user(), "name").split(" ")[0]);
        attempt.addProperty("assessmentId", id);
        attempt.addProperty("marksObtained", marks);
        attempt.addProperty("assessmentTotalMarks", totalMarks);
        attempt.addProperty("correctQuestions", correct);
        attempt.addProperty("incorrectQuestions", incorrect);
        attempt.addProperty("skippedQuestions", skipped);
        attempt.addProperty("totalQuestions", total);
        attempt.addProperty("totalTime", draft.has("totalTime") ? draft.get("totalTime").getAsLong() : 0);
        attempt.addProperty("pendingReview", subjective);
        JsonObject created = new JsonObject();
        created.addProperty("time", System.currentTimeMillis());
        attempt.add("createdDate", created);
        attempt.add("answers", answers);
        if (draft.has("files")) attempt.add("files", draft.get("files"));
        JsonArray goalList = new JsonArray();
        goals.values().forEach(goalList::add);
        attempt.add("goals", goalList);
        attempts.add(attempt);
        return ok("response", true);
    }

    /** The learner's report: attempts newest first, the latest attempt's goals, rank and percentile. */
    private Reply report(Call c, JsonObject a) {
        String id = str(a, "_id");
        String userId = c.params.get("userId");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject at : attempts) {
            if (str(at, "userId").equals(userId) && str(at, "assessmentId").equals(id)) mine.add(0, at);
        }
        if (mine.isEmpty()) return new Reply(404, "{\"message\":\"No attempt yet\"}");
        JsonObject reply = new JsonObject();
        if (mine.get(0).has("pendingReview") && mine.get(0).get("pendingReview").getAsBoolean()) {
            reply.addProperty("submitUnderProgress", true);
            reply.addProperty("message", "Your attempt was submitted; the instructor will mark it.");
            return Reply.json(reply);
        }
        JsonObject report = new JsonObject();
        JsonArray levels = new JsonArray();
        JsonArray goals = new JsonArray();
        for (JsonObject at : mine) {
            JsonObject row = at.deepCopy();
            row.remove("answers");
            row.remove("goals");
            levels.add(row);
            for (JsonElement g : at.getAsJsonArray("goals")) {
                JsonObject goal = g.getAsJsonObject().deepCopy();
                goal.add("questionLevelId", at.get("_id"));
                goals.add(goal);
            }
        }
        report.add("userAssessmentLevelReport", levels);
        JsonObject level = new JsonObject();
        level.add("_id", mine.get(0).get("_id"));
        JsonArray questionLevel = new JsonArray();
        questionLevel.add(level);
        if (goals.size() > 0) {
            report.add("userQuestionLevelReport", questionLevel);
            report.add("userGoalLevelReport", goals);
        }
        List<JsonObject> latest = latestPerUser(id);
        double myMarks = mine.get(0).get("marksObtained").getAsDouble();
        int below = 0;
        for (JsonObject at : latest) {
            if (at.get("marksObtained").getAsDouble() < myMarks) below++;
        }
        report.addProperty("rank", String.valueOf(rank(latest, myMarks)));
        report.addProperty("totalStudents", latest.size());
        report.addProperty("percentile", String.format(Locale.US, "%.2f", 100.0 * below / latest.size()));
        String type = str(a, "type");
        if (type.equals("live") || type.equals("livetest")) {
            JsonObject org = new JsonObject();
            org.addProperty("totalStudents", latest.size());
            JsonArray orgLevel = new JsonArray();
            orgLevel.add(org);
            report.add("orgAssessmentLevelReport", orgLevel);
            reply.add("liveReport", report);
        } else {
            reply.add("practiceReport", report);
        }
        JsonObject res = new JsonObject();
        res.addProperty("galridex:leaderboard", !a.has("leaderboard") || a.get("leaderboard").getAsBoolean());
        res.addProperty("galridex:showRank", !a.has("showRank") || a.get("showRank").getAsBoolean());
        res.addProperty("galridex:showSolutionsToLearner", !a.has("showSolutionsToLearner") || a.get("showSolutionsToLearner").getAsBoolean());
        res.addProperty("galridex:showCustomMessages", a.has("showCustomMessages") && a.get("showCustomMessages").getAsBoolean());
        if (a.has("customMessages")) res.add("galridex:customMessages", a.get("customMessages"));
        if (a.has("passingPercentage")) res.add("galridex:passingPercentage", a.get("passingPercentage"));
        JsonObject assessment = new JsonObject();
        assessment.add("galridex:resource", res);
        reply.add("assessment", assessment);
        return Reply.json(reply);
    }

    private JsonObject latest(String userId, String assessmentId) {
        JsonObject last = null;
        for (JsonObject at : attempts) {
            if (str(at, "userId").equals(userId) && str(at, "assessmentId").equals(assessmentId)) last = at;
        }
        return last;
    }

    /** Each learner's latest attempt, best marks first. */
    private List<JsonObject> latestPerUser(String assessmentId) {
        Map<String, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject at : attempts) {
            if (str(at, "assessmentId").equals(assessmentId)) last.put(str(at, "userId"), at);
        }
        List<JsonObject> list = new ArrayList<>(last.values());
        list.sort((x, y) -> Double.compare(y.get("marksObtained").getAsDouble(), x.get("marksObtained").getAsDouble()));
        return list;
    }

    private static int rank(List<JsonObject> latest, double marks) {
        int above = 0;
        for (JsonObject at : latest) {
            if (at.get("marksObtained").getAsDouble() > marks) above++;
        }
        return above + 1;
    }

    /** The fileToUpload part of a multipart body: {name, size}. */
    static JsonObject multipartFile(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"fileToUpload\"; filename=\"");
        if (part < 0) return null;
        int nameStart = part + "name=\"fileToUpload\"; filename=\"".length();
        String name = text.substring(nameStart, text.indexOf('"', nameStart));
        int start = text.indexOf("\r\n\r\n", nameStart) + 4;
        int end = text.lastIndexOf("\r\n--");
        if (start < 4 || end < start) return null;
        JsonObject file = new JsonObject();
        file.addProperty("name", name);
        file.addProperty("size", end - start);
        return file;
    }

    private static void add(JsonObject o, String key, double by) {
        o.addProperty(key, o.get(key).getAsDouble() + by);
    }

    private static Reply ok(String key, JsonElement value) {
        return Reply.json(obj(key, value));
    }

    private static Reply ok(String key, boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return Reply.json(o);
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
