/*
 * Reports a finished course item to the server in the background and tells a ContentCallback the
 * outcome. AsyncTask runs onPreExecute and onPostExecute on the main thread around doInBackground.
 * doInBackground returns one string, and onPostExecute sorts it into a completed item, no
 * connection or an error message.
 */
package helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

import org.json.JSONObject;

import java.util.HashMap;

import listeners.ContentCallback;
import network.ApiClient;
import network.ApiResponse;
import utils.AppUtils;

/** Marks a course item completed on the server, with the time spent on it. */
public class ItemCompletionTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final ContentCallback callback;
    private final String courseId;
    private final String itemId;
    private final long timeSpent;

    public ItemCompletionTask(Context context, ContentCallback callback, String courseId, String itemId, long timeSpent) {
        this.context = context;
        this.callback = callback;
        this.courseId = courseId;
        this.itemId = itemId;
        this.timeSpent = timeSpent;
    }

    @Override
    protected void onPreExecute() {
        callback.onLoadingStarted();
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (!AppUtils.isNetworkAvailable(context)) return "no_internet";
        HashMap<String, String> params = new HashMap<>();
        params.put("time", String.valueOf(timeSpent));
        try {
            ApiResponse r = ApiClient.post("courses/" + courseId + "/items/" + itemId + "/completed", params);
            // A non-200 answer, or any exception such as a body that is not JSON, gives "", which
            // becomes the generic error.
            if (r.getStatusCode() != 200) return "";
            JSONObject body = new JSONObject(r.getBody());
            // A false or missing "response" passes on the server's "message"; a missing message is
            // also "".
            return body.optBoolean("response") ? "true" : body.optString("message");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals("true")) {
            callback.onCourseItemCompleted(courseId, itemId);
        } else if (result.equals("no_internet")) {
            callback.onNoInternet();
        } else {
            // The generic text comes from the label lookup keyed "somethingwentwrong".
            callback.onError(result.isEmpty()
                    ? ApplicationLevel.getInstance().getLabel(R.string.somethingwentwrong, "somethingwentwrong") : result);
        }
    }
}
