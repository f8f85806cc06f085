package helpers;

import android.content.Context;

import com.galridex.applicationlevel.ApplicationLevel;

import java.io.File;

import utils.UserSession;

/**
 * Where downloads live: {download folder}/{user id}/{course or book id}/, holding the offline
 * package (".key" and the encrypted files, see CourseDecryptManager).
 */
public final class DownloadPaths {
    private DownloadPaths() { }

    public static String getRootFolder(Context context) {
        return UserSession.getInstance(context).getDownloadPath("");
    }

    public static File folder(Context context, String id) {
        return new File(getRootFolder(context) + File.separator + ApplicationLevel.getInstance().getCurrentUserId(), id);
    }

    /** Makes the user's download folder (the course's own folder comes with its download). */
    public static void prepare(Context context, String courseId) {
        folder(context, courseId).getParentFile().mkdirs();
    }

    /** Whether the id's offline package is on the device. */
    public static boolean isDownloaded(Context context, String id) {
        return new File(folder(context, id), ".key").exists();
    }

    /** An item's download state: "DOWNLOADED" when its file is in the course's package, else "NONE". */
    public static String getCoursePath(UserSession session, String courseId, String itemId) {
        Context app = ApplicationLevel.getInstance();
        return new File(folder(app, courseId), itemId).exists() ? "DOWNLOADED" : "NONE";
    }

    public static boolean hasActiveDownloads(UserSession session) {
        return util.SessionUtility.getInstance(com.galridex.applicationlevel.ApplicationLevel.getInstance()).getPrefs().getInt("activeDownloads", 0) > 0;
    }
}
