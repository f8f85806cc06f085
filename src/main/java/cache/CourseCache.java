/*
 * Keeps server JSON as strings in the private course_cache SharedPreferences, under keys built
 * from a prefix and the user id, so users on one device keep separate entries. For example, user
 * u1 and subject math give subject_u1_math. Reads return an empty string when nothing is stored,
 * and writes use apply, so they finish asynchronously.
 */
package cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's lists as the server last gave them, per user, for offline use: the course list
 * (v1/users/circleData/get), the downloaded eBooks ({data:[book]}) and each subject's eBooks.
 */
public final class CourseCache {
    private CourseCache() { }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("course_cache", Context.MODE_PRIVATE);
    }

    public static String readCourses(String userId, Context context) {
        return prefs(context).getString("courses_" + userId, "");
    }

    public static void saveCourses(String userId, Context context, String json) {
        prefs(context).edit().putString("courses_" + userId, json).apply();
    }

    /** A course's progress (percent) in the cached list, as the course's TOC counted it. */
    public static void saveProgress(Context context, String userId, String courseId, int progress) throws JSONException {
        String cached = readCourses(userId, context);
        // When nothing is cached yet there is no list to update, so the progress is dropped rather
        // than a new list being created.
        if (cached.isEmpty()) return;
        JSONObject all = new JSONObject(cached);
        // Expects the stored text to have the shape {data:{data:[course]}}. A missing key makes
        // getJSONObject or getJSONArray throw JSONException to the caller, and nothing is saved.
        JSONArray courses = all.getJSONObject("data").getJSONArray("data");
        for (int i = 0; i < courses.length(); i++) {
            // Every course whose _id matches gets the new progress, so duplicates are all updated.
            // With no match, the list is written back unchanged.
            if (courseId.equals(courses.getJSONObject(i).optString("_id"))) courses.getJSONObject(i).put("progress", progress);
        }
        saveCourses(userId, context, all.toString());
    }

    public static String getDownloadedBooks(String userId, Context context) {
        return prefs(context).getString("downloadedBooks_" + userId, "");
    }

    public static void saveDownloadedBooks(String userId, Context context, String json) {
        prefs(context).edit().putString("downloadedBooks_" + userId, json).apply();
    }

    public static String getSubjectBooks(String userId, Context context, String subject) {
        return prefs(context).getString("subject_" + userId + "_" + subject, "");
    }

    public static void saveSubjectBooks(String userId, Context context, String subject, String json) {
        prefs(context).edit().putString("subject_" + userId + "_" + subject, json).apply();
    }
}
