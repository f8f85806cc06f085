/*
 * Fetches, off the main thread, the ids of users the signed-in user has blocked, and passes the
 * result to the caller's callback on the main thread. A guest, a non-200 response, or any
 * exception while reading or parsing gives null, so the callback must handle null.
 */
package utils;

import android.content.Context;
import android.os.AsyncTask;

import com.galridex.reader.models.BlockedUsersList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.ApiClient;
import network.ApiResponse;
import util.SessionUtility;

/** Loads the users the signed-in user blocked (POST users/blocked); a guest or a failure gives null. */
public class BlockedUsersLoader extends AsyncTask<Void, Void, BlockedUsersList> {

    public interface Callback {
        void onLoaded(BlockedUsersList users);
    }

    private final Context context;
    private final Callback callback;

    public BlockedUsersLoader(Context context, Callback callback) {
        // Keeping the application context means the running task does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected BlockedUsersList doInBackground(Void... voids) {
        if (!SessionUtility.getInstance(context).isLoggedIn()) return null;
        try {
            ApiResponse r = ApiClient.post("users/blocked", new HashMap<>());
            if (r.getStatusCode() != 200) return null;
            JSONArray data = new JSONObject(r.getBody()).getJSONArray("data");
            List<String> ids = new ArrayList<>();
            // Only each entry's "_id" is kept. An entry without one throws, so the whole load
            // returns null.
            for (int i = 0; i < data.length(); i++) ids.add(data.getJSONObject(i).getString("_id"));
            return new BlockedUsersList(ids);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BlockedUsersList users) {
        callback.onLoaded(users);
    }
}
