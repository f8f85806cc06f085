/*
 * Fetches an assessment on a background thread, then on the main thread loads it into
 * AssessmentDataManager and starts AssessmentPlayerActivity2. doInBackground takes the data from
 * one of three sources: the bookmark list when the bookmark constructor set bookmarkTarget, the
 * decrypted download for a course whose type AppUtils.isOfflineCourse accepts, or the
 * assessments/{id}/questions endpoint. It stores the JSON in data and returns "true", "false" or
 * the server's error body. onPostExecute acts on that result, copies the task's settings into the
 * manager and then opens the player.
 */
package helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentInstructionActivity;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.utility.CourseDecryptManager;
import com.satyblissed.learn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.ApiClient;
import network.ApiResponse;
import storage.StorageDocument;
import utils.AppUtils;
import utils.UserSession;

/**
 * Loads an assessment's questions from the server (an offline course's test from its download)
 * into AssessmentDataManager and opens the player: for an attempt, for its solutions (review
 * mode), or one bookmarked question for practice (bookmark mode; "next bookmark" runs it again
 * with the following one).
 */
@SuppressWarnings("deprecation")
public class AssessmentReportTask extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private String title = "";
    private String assessmentId = "";
    private String courseId = "";
    private String courseType = "";
    private boolean solution;
    private boolean bookmarkSupport = true;
    private boolean downloaded;
    private boolean controlledFlow;
    private String index = "";
    private boolean preview;
    /**
     * Set only by the bookmark constructor; the other constructors leave it null. Non-null selects
     * the bookmark path in both doInBackground and onPostExecute.
     */
    private String bookmarkTarget;
    private boolean testStarted = true;
    private JSONObject data;
    /**
     * Stays "" when the target is the last bookmark in the list or is not found.
     */
    private String nextBookmark = "";
    /**
     * Holds the single bookmarked question; setQuestions copies it into the manager.
     */
    private final List<com.galridex.reader.entities.QuestionEntity> bookmarked = new ArrayList<>();

    /** One bookmarked question (bookmark practice); the id is the bookmark's. */
    public AssessmentReportTask(Activity activity, String bookmarkTarget) {
        this.activity = activity;
        this.bookmarkTarget = bookmarkTarget;
    }

    /** A course assessment: its solutions (solution) or a new attempt. */
    public AssessmentReportTask(Activity activity, String title, String assessmentId, String courseId, String courseType,
                                boolean solution, boolean bookmarkSupport, boolean downloaded, boolean controlledFlow,
                                String index, boolean preview, boolean isCompleted) {
        this.activity = activity;
        this.title = title;
        this.assessmentId = assessmentId;
        this.courseId = courseId == null ? "" : courseId;
        this.courseType = courseType;
        this.solution = solution;
        this.bookmarkSupport = bookmarkSupport;
        this.downloaded = downloaded;
        this.controlledFlow = controlledFlow;
        this.index = index;
        this.preview = preview;
    }

    /** An assessment outside courses: its solutions (solution) or a new attempt. */
    public AssessmentReportTask(Activity activity, String title, String assessmentId, boolean solution, String reportType) {
        // Passes an empty course id, so the offline-course branch is never taken for these
        // assessments.
        this(activity, title, assessmentId, "", "", solution, true, false, false, "", false, false);
    }

    /** Whether the attempt counts as started (else the player shows its instructions first). */
    public AssessmentReportTask setTestStarted(boolean started) {
        testStarted = started;
        return this;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            Map<String, String> params = new HashMap<>();
            if (bookmarkTarget != null) {
                // The bookmark request sends no parameters, so params is still empty here.
                ApiResponse r = ApiClient.get("bookmark/assessment/questions", params);
                // A non-200 answer returns the body, so onPostExecute can compare it with
                // AUTH_MISMATCH; any other body leads to the error toast.
                if (r.getStatusCode() != 200) return r.getBody();
                JSONArray list = new JSONObject(r.getBody()).getJSONArray("data");
                // The loop does not break, so if an id repeats, the last match wins. For ids [a,
                // b, c] and target b, data becomes the b entry and nextBookmark becomes c; for
                // target c it becomes "".
                for (int i = 0; i < list.length(); i++) {
                    JSONObject b = list.getJSONObject(i);
                    if (b.getString("_id").equals(bookmarkTarget)) {
                        data = b;
                        nextBookmark = i + 1 < list.length() ? list.getJSONObject(i + 1).getString("_id") : "";
                    }
                }
                // data is still null when no entry matched.
                return data == null ? "false" : "true";
            }
            // A downloaded course's test is read from the device, with no network call.
            if (!courseId.isEmpty() && AppUtils.isOfflineCourse(courseType)) {
                // A failed decrypt or parse throws into the catch below, which returns "false".
                data = new JSONObject(downloadedCourse().decryptItem(assessmentId));
                return "true";
            }
            // courseId is sent only for course assessments; solution is always sent, as "true" or
            // "false".
            if (!courseId.isEmpty()) params.put("courseId", courseId);
            params.put("solution", String.valueOf(solution));
            ApiResponse r = ApiClient.get("assessments/" + assessmentId + "/questions", params);
            if (r.getStatusCode() != 200) return r.getBody();
            data = new JSONObject(r.getBody());
            return "true";
        } catch (Exception e) {
            e.printStackTrace();
            return "false";
        }
    }

    /** The downloaded course's package, in the folder the player reads it from (getCourseRootDir). */
    private CourseDecryptManager downloadedCourse() {
        UserSession session = UserSession.getInstance(activity);
        // An "sdcard" course type (any case) uses the sdcard base directory. Any other type uses
        // the app's base directory plus a folder named for the current user.
        String root = "sdcard".equalsIgnoreCase(courseType) ? session.getBaseDirectory("sdcard")
                : session.getBaseDirectory("") + File.separator + ApplicationLevel.getInstance().getCurrentUserId();
        // A root starting with "content" is a document-tree URI and is opened through
        // StorageDocument; any other root is a file path of the form root/courseId.
        return root.startsWith("content")
                ? CourseDecryptManager.fromDocument(activity, courseId, StorageDocument.fromTree(activity, Uri.parse(root)).findFile(courseId))
                : CourseDecryptManager.fromPath(courseId, root + File.separator + courseId);
    }

    @Override
    protected void onPostExecute(String result) {
        // Nothing is shown or started once the activity is finishing.
        if (activity.isFinishing()) return;
        ApplicationLevel app = ApplicationLevel.getInstance();
        if (ApiClient.AUTH_MISMATCH.equals(result)) {
            utils.AppUtils.logout(activity);
            return;
        }
        // Anything other than "true" gets the error toast and no player, including "false" and a
        // server error body.
        if (!"true".equals(result)) {
            Toast.makeText(activity, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        AssessmentDataManager dm = AssessmentDataManager.getInstance();
        try {
            if (bookmarkTarget != null) {
                // Reset first, so nothing from an earlier assessment is mixed into this
                // one-question set. The bookmark entry must hold a "question" object, or the catch
                // below runs.
                dm.reset();
                bookmarked.add(AssessmentDataManager.parseQuestion(data.getJSONObject("question")));
                dm.setQuestions(bookmarked);
                dm.setAssessmentId(data.optString("assessmentId"));
                dm.setAssessmentTitle(data.optString("assessmentTitle"));
                dm.setCourseId(data.optString("courseId"));
                dm.setBookmarkMode(true);
                // Stores the following bookmark's id, so the player can start a new task for it.
                dm.setBookmarkTarget(nextBookmark);
            } else {
                // load resets the manager first, so the task's settings applied below take
                // precedence over its defaults; the title is replaced only when one was given.
                dm.load(data);
                if (title != null && !title.isEmpty()) dm.setAssessmentTitle(title);
                dm.setCourseId(courseId);
                dm.setCourseType(courseType);
                dm.setCourseIndex(index);
                dm.setCourseDownloaded(downloaded);
                dm.setControlledFlow(controlledFlow);
                dm.setBookmarkSupported(bookmarkSupport);
                dm.setPreviewMode(preview);
                // Solution requests open in review mode.
                dm.setReviewMode(solution);
                if (AppUtils.isOfflineCourse(courseType) && dm.isCourseAssessment()) {
                    dm.setAssessmentJson(data); // the player scores it on the device
                    // Each question starts with an empty answer, so one left untouched is scored as skipped.
                    for (com.galridex.reader.entities.QuestionEntity q : dm.getQuestions()) {
                        if (!dm.getUserAnswers().has(q.getQuestionId())) dm.setAnswer(q.getQuestionId(), new JSONArray());
                    }
                }
            }
        } catch (Exception e) {
            // A malformed entry shows the error toast, and the player is not opened.
            e.printStackTrace();
            Toast.makeText(activity, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the player starts, so the player reads the current value.
        UserSession.getInstance(activity).setTestStarted(testStarted);
        activity.startActivity(new Intent(activity, AssessmentPlayerActivity2.class));
        // When the task started from the player (next bookmark) or the instruction screen, that
        // screen is closed, leaving a single player on the back stack.
        if (activity instanceof AssessmentPlayerActivity2 || activity instanceof AssessmentInstructionActivity) activity.finish();
    }
}
