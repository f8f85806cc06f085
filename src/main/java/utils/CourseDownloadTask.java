/*
 * Downloads the offline package of one course or eBook in the background, writes its parts into
 * that item's folder, then shows a success or failure toast on the main thread. Each base64 value
 * in the package's "files" object is decoded and written under its key as the file name. A "toc"
 * object, when present, is written as course_toc.json and its "reports" are saved for the user. A
 * non-200 response or any exception ends the task with false, and the ".key" file is written only
 * after every other part of the run succeeded.
 */
package utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import helpers.DownloadPaths;
import network.ApiClient;
import network.ApiResponse;

/**
 * Downloads a course or an eBook for offline use ({type}/{id}/download: the offline package) into
 * its folder (DownloadPaths): ".key" (key and IV), each encrypted file, and for a course its
 * course_toc.json and report, which the TOC reads offline.
 */
public class CourseDownloadTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final String id;
    private final boolean book;

    public CourseDownloadTask(Context context, String courseId) {
        // With two arguments the task downloads a course, not a book.
        this(context, courseId, false);
    }

    public CourseDownloadTask(Context context, String id, boolean book) {
        this.context = context.getApplicationContext();
        this.id = id;
        this.book = book;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            ApiResponse r = ApiClient.get((book ? "books/" : "courses/") + id + "/download", new HashMap<>());
            if (r.getStatusCode() != 200) return false;
            JSONObject pack = new JSONObject(r.getBody());
            // For example, id "42" goes to folder "books/42" for a book and to "42" for a course.
            File dir = DownloadPaths.folder(context, book ? "books" + File.separator + id : id);
            // If the folder is missing and mkdirs cannot create it, the task ends with false
            // before anything is written.
            if (!dir.isDirectory() && !dir.mkdirs()) return false;
            JSONObject files = pack.getJSONObject("files");
            for (Iterator<String> it = files.keys(); it.hasNext(); ) {
                String name = it.next();
                // A file of the same name is replaced, because FileOutputStream truncates it.
                write(new File(dir, name), Base64.decode(files.getString(name), Base64.DEFAULT));
            }
            if (pack.has("toc")) {
                JSONObject toc = pack.getJSONObject("toc");
                write(new File(dir, "course_toc.json"), toc.toString().getBytes(StandardCharsets.UTF_8));
                // A toc without "reports" throws here after course_toc.json has already been
                // written, so the task returns false and leaves that file behind.
                AppUtils.saveCourseReport(toc.getJSONObject("reports"), id, UserSession.getInstance(context));
            }
            // The key and IV are joined by a newline, so a key "K" and IV "I" are stored as
            // "K\nI".
            write(new File(dir, ".key"), (pack.getString("key") + "\n" + pack.getString("iv")).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * try-with-resources closes the stream even when the write throws.
     */
    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        Toast.makeText(context, ok ? app.getLabel(R.string.download_complete, "download_complete")
                : app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
    }
}
