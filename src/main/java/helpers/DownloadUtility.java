/*
 * Keeps each downloaded course item's files and its download state. Files sit under the root, then
 * the signed-in user's id, the course id and the item id. States sit in one JSON object in the
 * session, and each change reads the whole object, edits one entry and writes it all back.
 */
package helpers;

import android.content.Context;

import com.galridex.applicationlevel.ApplicationLevel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import utils.UserSession;

/**
 * Downloaded course items: where they are kept (root/userId/courseId/itemId) and their states in
 * the session (UserSession.getDownloadStatusJson, keyed "courseId-itemId").
 */
public final class DownloadUtility {
    private DownloadUtility() { }

    /** The default root of downloads: the app's own files. */
    public static String getDownloadDirectory(Context context) {
        return new File(context.getFilesDir(), "downloads").getAbsolutePath();
    }

    /** The root in use: the folder the user chose, else the default. */
    public static String getRoot(Context context) {
        String chosen = UserSession.getInstance(context).getDownloadLocation("");
        // An empty saved location means none was chosen, so the app's own files folder is used.
        return chosen.isEmpty() ? getDownloadDirectory(context) : chosen;
    }

    public static void updateDownloadStatus(UserSession session, String courseId, String itemId, String status, int progress) {
        try {
            String json = session.getDownloadStatusJson();
            JSONObject all = json.isEmpty() ? new JSONObject() : new JSONObject(json);
            // The key joins the ids with a dash, so course "c1" and item "7" give "c1-7"; put
            // replaces any earlier state of that item.
            all.put(courseId + "-" + itemId, new JSONObject().put("status", status).put("progress", progress));
            session.saveDownloadStatusJson(all.toString());
        } catch (JSONException e) {
            // Stored JSON that cannot be parsed is only logged, and nothing is saved.
            e.printStackTrace();
        }
    }

    public static void removeDownloadStatus(UserSession session, String courseId, String itemId) {
        try {
            String json = session.getDownloadStatusJson();
            // With nothing stored there is no entry to remove.
            if (json.isEmpty()) return;
            JSONObject all = new JSONObject(json);
            all.remove(courseId + "-" + itemId);
            session.saveDownloadStatusJson(all.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void deleteDownloadedFiles(String courseId, String itemId, Context context) {
        delete(new File(getRoot(context) + "/" + ApplicationLevel.getInstance().getCurrentUserId() + "/" + courseId + "/" + itemId));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children go first because a directory must be empty before it can be deleted; listFiles
        // gives null for a plain file, so that file is deleted directly.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
