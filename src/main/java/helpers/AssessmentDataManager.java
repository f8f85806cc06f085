/*
 * Holds one assessment at a time for the whole process as a single shared instance: load() or the
 * setters fill it, the player reads it, and clear() or reset() empties it. load() starts with
 * reset(), so nothing from an earlier assessment survives, and it builds each question through
 * parseQuestion, which AssessmentReportTask also uses for a single bookmarked question. The
 * question list object is never replaced: setQuestions and reset refill it and point
 * AssessmentLeftFragment2.questionList at it, so the drawer and this class see the same list.
 * Answers sit in one JSON object keyed by question id, each value an array of chosen option ids.
 */
package helpers;

import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.fragments.AssessmentLeftFragment2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The assessment the player shows: whoever starts AssessmentPlayerActivity2 fills this first
 * (AssessmentReportTask from the server's questions, or a downloaded course's test). It holds the
 * questions, the attempt's answers and files, and how the player runs (course, review, locked,
 * bookmark practice, time limit...).
 */
public final class AssessmentDataManager {

    /**
     * Created eagerly; the constructor runs reset, so every field starts from the values reset
     * gives it.
     */
    private static final AssessmentDataManager INSTANCE = new AssessmentDataManager();

    /**
     * Final, so references already handed out (getQuestions, the drawer's static field) stay valid
     * across loads.
     */
    private final List<QuestionEntity> questions = new ArrayList<>();
    /**
     * Keeps insertion order: reset puts "def" mapped to "Default" first, then load adds the
     * server's languages in the order langs.keys() yields them.
     */
    private LinkedHashMap<String, String> languages = new LinkedHashMap<>();
    private JSONObject userAnswers = new JSONObject();
    /**
     * File answers keyed by question id; addFile stores its own copy of each one.
     */
    private final HashMap<String, JSONObject> files = new HashMap<>();
    private JSONObject assessmentJson = new JSONObject();
    private String assessmentId = "";
    private String assessmentTitle = "";
    private String assessmentType = "";
    private String courseId = "";
    private String courseIndex = "";
    private String courseType = "";
    private String instructions = "";
    private String postSubmitMessage = "";
    private String bookmarkTarget = "";
    private long timeLimit;
    private long elapsedTime;
    /**
     * Reset to the current time by reset and again at the end of load, so it marks when the latest
     * assessment finished loading.
     */
    private long startTime = System.currentTimeMillis();
    private int minDuration;
    private boolean instantReport;
    private boolean reviewMode;
    private boolean courseDownloaded;
    private boolean controlledFlow;
    private boolean questionLocked;
    private boolean bookmarkMode;
    private boolean perQuestionRemarks;
    private boolean previewMode;
    /**
     * Starts true, and reset restores it to true, unlike the other flags, which go back to false.
     */
    private boolean bookmarkSupported = true;

    private AssessmentDataManager() {
        reset();
    }

    public static AssessmentDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fills the assessment from the server's answer to assessments/{id}/questions:
     * {assessment:{_id,title,type,timeLimit,minDuration,instantReport,questionLocked,perQuestionRemarks,
     * postSubmitMessage,instructions,languages{}}, questions:[{_id,type,text,texts{},objective,groupId,
     * options[{_id,text,texts{}}],correctOptions[],solution,bookmarkId}], answers{}, files{}, elapsedTime}.
     */
    public void load(JSONObject data) throws JSONException {
        // Clears first, so any field the server omits ends up at its reset default rather than at
        // the previous assessment's value.
        reset();
        // A missing assessment object or _id throws JSONException after reset has run, so the
        // manager is left empty.
        JSONObject a = data.getJSONObject("assessment");
        assessmentId = a.getString("_id");
        assessmentTitle = a.optString("title");
        assessmentType = a.optString("type");
        // The opt getters give 0 or false when a key is absent, so an assessment without timeLimit
        // has a limit of 0.
        timeLimit = a.optLong("timeLimit");
        minDuration = a.optInt("minDuration");
        instantReport = a.optBoolean("instantReport");
        questionLocked = a.optBoolean("questionLocked");
        perQuestionRemarks = a.optBoolean("perQuestionRemarks");
        postSubmitMessage = a.optString("postSubmitMessage");
        instructions = a.optString("instructions");
        // Server languages are added beside the default entry; a server key "def" would replace
        // the "Default" label.
        JSONObject langs = a.optJSONObject("languages");
        if (langs != null) {
            for (java.util.Iterator<String> k = langs.keys(); k.hasNext(); ) {
                String key = k.next();
                languages.put(key, langs.getString(key));
            }
        }
        // The questions array is required. If one question fails to parse, the load stops before
        // setQuestions and the list stays empty from reset.
        JSONArray qs = data.getJSONArray("questions");
        List<QuestionEntity> list = new ArrayList<>();
        for (int i = 0; i < qs.length(); i++) list.add(parseQuestion(qs.getJSONObject(i)));
        setQuestions(list);
        // The server's answers object is kept as it is, and later setAnswer calls write into that
        // same object.
        JSONObject answers = data.optJSONObject("answers");
        userAnswers = answers == null ? new JSONObject() : answers;
        JSONObject f = data.optJSONObject("files");
        // The iterator is null when files is absent, and the loop condition stops on null. Each
        // value must be a JSON object, or getJSONObject throws.
        for (java.util.Iterator<String> k = f == null ? null : f.keys(); k != null && k.hasNext(); ) {
            String qid = k.next();
            files.put(qid, f.getJSONObject(qid));
        }
        elapsedTime = data.optLong("elapsedTime");
        startTime = System.currentTimeMillis();
    }

    /**
     * Static and free of shared state, so it can build a question outside a full load.
     */
    public static QuestionEntity parseQuestion(JSONObject o) throws JSONException {
        QuestionEntity q = new QuestionEntity();
        q.setQuestionId(o.getString("_id"));
        // A question without a type is treated as "objective".
        q.setQuestionType(o.optString("type", "objective"));
        // The plain text goes under "def", the same key reset gives the default language, so the
        // default language always has a text.
        q.putText("def", o.optString("text"));
        JSONObject texts = o.optJSONObject("texts");
        for (java.util.Iterator<String> k = texts == null ? null : texts.keys(); k != null && k.hasNext(); ) {
            String lang = k.next();
            q.putText(lang, texts.getString(lang));
        }
        q.setObjective(o.optString("objective"));
        q.setGroupId(o.optString("groupId"));
        q.setSolution(o.optString("solution"));
        q.setBookMarkId(o.optString("bookmarkId"));
        // optString returns "" for a missing bookmarkId, so such a question counts as not
        // bookmarked.
        q.setBookmark(!q.getBookMarkId().isEmpty());
        JSONArray opts = o.optJSONArray("options");
        for (int i = 0; opts != null && i < opts.length(); i++) {
            JSONObject op = opts.getJSONObject(i);
            // Each option needs an _id, or parsing throws; its text defaults to "".
            QuestionEntity.Option option = new QuestionEntity.Option(op.getString("_id"), op.optString("text"));
            JSONObject ot = op.optJSONObject("texts");
            for (java.util.Iterator<String> k = ot == null ? null : ot.keys(); k != null && k.hasNext(); ) {
                String lang = k.next();
                option.putText(lang, ot.getString(lang));
            }
            q.getOptions().add(option);
        }
        JSONArray correct = o.optJSONArray("correctOptions");
        // Correct option ids are kept as strings, in the server's order.
        for (int i = 0; correct != null && i < correct.length(); i++) q.getCorrectOptions().add(correct.getString(i));
        return q;
    }

    /** The questions; the drawer's list (AssessmentLeftFragment2.questionList) is the same list. */
    public void setQuestions(List<QuestionEntity> list) {
        // Copies the elements, so later changes to the caller's list do not reach this one.
        questions.clear();
        questions.addAll(list);
        // Points the drawer's static field back at this list, so the drawer reads exactly these
        // questions.
        AssessmentLeftFragment2.questionList = questions;
    }

    public List<QuestionEntity> getQuestions() { return questions; }

    public int getQuestionCount() { return questions.size(); }

    public QuestionEntity getQuestion(int position) { return questions.get(position); }

    /** The objectives in question order, each once ("" when the questions name none). */
    public ArrayList<String> getObjectiveNames() {
        // Objectives are kept in order of first appearance: questions with objectives A, B, A give
        // [A, B]. With no questions at all the list is [""].
        ArrayList<String> names = new ArrayList<>();
        for (QuestionEntity q : questions) {
            if (!names.contains(q.getObjective())) names.add(q.getObjective());
        }
        if (names.isEmpty()) names.add("");
        return names;
    }

    /**
     * Returns true at the first question with a non-empty objective.
     */
    public boolean hasObjectives() {
        for (QuestionEntity q : questions) {
            if (!q.getObjective().isEmpty()) return true;
        }
        return false;
    }

    /** The first question of the objective (case-insensitive), or 0. */
    public int getObjectivePosition(String objective) {
        // Objectives [A, A, B] with "b" give 2. An unknown objective gives 0, the same as a hit on
        // the first question.
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getObjective().equalsIgnoreCase(objective)) return i;
        }
        return 0;
    }

    public String getObjectiveAt(int position) { return questions.get(position).getObjective(); }

    /** The chosen option ids of a question (empty when none). */
    public JSONArray getAnswer(String questionId) {
        // optJSONArray also returns null when the value is not an array. The empty array returned
        // then is not stored, so adding to it records nothing; use setAnswer.
        JSONArray a = userAnswers.optJSONArray(questionId);
        return a == null ? new JSONArray() : a;
    }

    public void setAnswer(String questionId, JSONArray optionIds) {
        try {
            // On a JSONException the trace is printed and the stored answer stays as it was.
            userAnswers.put(questionId, optionIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object, so changes a caller makes to it change the stored answers.
     */
    public JSONObject getUserAnswers() { return userAnswers; }

    public void setUserAnswers(JSONObject answers) { userAnswers = answers; }

    public JSONObject getFile(String questionId) { return files.get(questionId); }

    public void addFile(String questionId, JSONObject file) throws JSONException {
        // The round trip through a string makes an independent copy, so later edits to the
        // caller's object leave the stored one untouched.
        files.put(questionId, new JSONObject(file.toString()));
    }

    public void removeFile(String questionId) { files.remove(questionId); }

    /** Ends the attempt's modes (review, bookmark, preview, locked...) but keeps the questions, so a
     *  report can still reopen them in review mode. */
    public void clear() {
        // Only mode flags and timing are cleared; questions, answers, files and ids stay as they
        // were.
        reviewMode = false;
        bookmarkMode = false;
        previewMode = false;
        questionLocked = false;
        instantReport = false;
        bookmarkTarget = "";
        // startTime is left alone here; only reset and load set it.
        timeLimit = 0;
        elapsedTime = 0;
    }

    /** Forgets everything. */
    public void reset() {
        // Builds on clear, then wipes the fields that clear keeps.
        clear();
        questions.clear();
        AssessmentLeftFragment2.questionList = questions;
        languages = new LinkedHashMap<>();
        // The default language is present after every reset, so the language list is never empty
        // until setLanguages replaces it.
        languages.put("def", "Default");
        userAnswers = new JSONObject();
        files.clear();
        assessmentJson = new JSONObject();
        assessmentId = "";
        assessmentTitle = "";
        assessmentType = "";
        courseId = "";
        courseIndex = "";
        courseType = "";
        instructions = "";
        postSubmitMessage = "";
        minDuration = 0;
        courseDownloaded = false;
        controlledFlow = false;
        perQuestionRemarks = false;
        bookmarkSupported = true;
        startTime = System.currentTimeMillis();
    }

    /**
     * The object is the LinkedHashMap, so iterating over it keeps insertion order even though the
     * declared type is HashMap.
     */
    public HashMap<String, String> getLanguages() { return languages; }

    /**
     * The given map replaces the current one as it is; no "def" entry is added to it.
     */
    public void setLanguages(LinkedHashMap<String, String> languages) { this.languages = languages; }

    public JSONObject getAssessmentJson() { return assessmentJson; }

    public void setAssessmentJson(JSONObject json) { assessmentJson = json; }

    public String getAssessmentId() { return assessmentId; }

    public void setAssessmentId(String id) { assessmentId = id; }

    public String getAssessmentTitle() { return assessmentTitle; }

    public void setAssessmentTitle(String title) { assessmentTitle = title; }

    public String getAssessmentType() { return assessmentType; }

    public void setAssessmentType(String type) { assessmentType = type; }

    public String getCourseId() { return courseId; }

    /**
     * A null id becomes "", so isCourseAssessment can call isEmpty without a null check.
     */
    public void setCourseId(String id) { courseId = id == null ? "" : id; }

    public String getCourseIndex() { return courseIndex; }

    public void setCourseIndex(String index) { courseIndex = index == null ? "" : index; }

    public String getCourseType() { return courseType; }

    public void setCourseType(String type) { courseType = type == null ? "" : type; }

    /**
     * Any non-empty course id makes this a course assessment.
     */
    public boolean isCourseAssessment() { return !courseId.isEmpty(); }

    public String getInstructions() { return instructions; }

    public void setInstructions(String text) { instructions = text; }

    public String getPostSubmitMessage() { return postSubmitMessage; }

    public String getBookmarkTarget() { return bookmarkTarget; }

    /**
     * "" means there is no next bookmark to practise.
     */
    public void setBookmarkTarget(String target) { bookmarkTarget = target == null ? "" : target; }

    public long getTimeLimit() { return timeLimit; }

    public void setTimeLimit(long millis) { timeLimit = millis; }

    public long getElapsedTime() { return elapsedTime; }

    public long getStartTime() { return startTime; }

    public int getMinDuration() { return minDuration; }

    public boolean isInstantReport() { return instantReport; }

    public boolean isReviewMode() { return reviewMode; }

    public void setReviewMode(boolean review) { reviewMode = review; }

    public boolean isCourseDownloaded() { return courseDownloaded; }

    public void setCourseDownloaded(boolean downloaded) { courseDownloaded = downloaded; }

    public boolean isControlledFlow() { return controlledFlow; }

    public void setControlledFlow(boolean controlled) { controlledFlow = controlled; }

    public boolean isQuestionLocked() { return questionLocked; }

    public void setQuestionLocked(boolean locked) { questionLocked = locked; }

    public boolean isBookmarkMode() { return bookmarkMode; }

    public void setBookmarkMode(boolean mode) { bookmarkMode = mode; }

    public boolean isPerQuestionRemarks() { return perQuestionRemarks; }

    public boolean isPreviewMode() { return previewMode; }

    public void setPreviewMode(boolean preview) { previewMode = preview; }

    public boolean isBookmarkSupported() { return bookmarkSupported; }

    public void setBookmarkSupported(boolean supported) { bookmarkSupported = supported; }

    /** Some question is answered with a file (the server then marks it later). */
    public boolean hasSubjectiveQuestions() {
        for (QuestionEntity q : questions) {
            // The type is compared exactly and case-sensitively, and a null type counts as not
            // subjective.
            if ("subjective".equals(q.getQuestionType())) return true;
        }
        return false;
    }
}
