/*
 * Shows one book's bookmarks in a list. After the activity is created, a background task fetches
 * up to 100 bookmarks for the book id taken from the fragment arguments, parses the JSON reply
 * into the bookmarks list the adapter holds, and then updates the list on the main thread. The
 * task reports its outcome as a string code, and onPostExecute turns that code into a list update,
 * a toast or a logout. Tapping a bookmark returns its document id and segments to the calling
 * activity with result code 1 and closes it.
 */
package analytics;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.satyblissed.learn.R;
import com.galridex.reader.activity.AnnotationsActivity2;
import com.galridex.reader.entities.BookmarkEntity;

import adapters.BookmarkAdapter;

import network.ApiClient;
import network.ApiResponse;

import utils.AppUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarksFragment extends Fragment implements BookmarkAdapter.BookmarkListener {

    private String bookId;
    private BookmarkAdapter adapter;
    /**
     * This is the list given to the adapter in onCreateView. It starts non-null, so parseBookmarks
     * clears and refills it in place rather than replacing it.
     */
    private ArrayList<BookmarkEntity> bookmarks = new ArrayList<>();
    private Context context;
    private ProgressBar progressBar;
    private TextView emptyMessage;
    private BookmarkLoadTask loadTask;

    private void loadBookmarks() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so only the newest load
        // touches the views.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new BookmarkLoadTask();
        loadTask.execute();
    }

    /**
     * Each entry needs "_id", "documentId", "selected-text" and createdDate.$date, or a
     * JSONException stops the loop with the earlier entries already added. For example, if the
     * second of two entries lacks "_id", the list ends with one bookmark. Segments are optional
     * and are stored as raw JSON array text in the item title field.
     */
    private void parseBookmarks(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        JSONArray notesArray = jsonObject.getJSONArray("data");
        if (bookmarks != null) bookmarks.clear();
        else bookmarks = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The pattern quotes 'Z' as a literal, so the text carries no zone of its own; setting UTC
        // here makes the times read as UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < notesArray.length(); i++) {
            JSONObject json = notesArray.getJSONObject(i);
            BookmarkEntity bookmark = new BookmarkEntity();
            bookmark.setId(json.getString("_id"));
            bookmark.setCourseId(json.getString("documentId"));
            if (json.has("segments"))
                bookmark.setItemTitle(json.getJSONArray("segments").toString());
            bookmark.setNotes(json.getString("selected-text"));
            String createdDate = json.getJSONObject("createdDate").getString("$date");
            bookmark.setCreatedDate(AppUtils.parseDate(createdDate, dateFormat));
            bookmarks.add(bookmark);
        }
    }

    public void updateEmptyView() {
        if (bookmarks != null && bookmarks.size() > 0) {
            emptyMessage.setVisibility(View.GONE);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNoteOpened(String noteId) {
        ((AnnotationsActivity2) getActivity()).openNote(noteId);
    }

    /**
     * Segments text is put on the result only when it is present, so the receiving activity must
     * treat a missing SEGMENTS extra as no segments.
     */
    @Override
    public void onBookmarkSelected(BookmarkEntity bookmark) {
        Intent intent = new Intent();
        intent.putExtra("GO_TO_PAGE", bookmark.getCourseId());
        if (bookmark.getItemTitle() != null && !bookmark.getItemTitle().isEmpty()) {
            intent.putExtra("SEGMENTS", bookmark.getItemTitle());
        }
        getActivity().setResult(1, intent);
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            bookId = getArguments().getString("BOOK_ID_EXIST");
        }
        // If the list already has bookmarks from an earlier view of this same instance, no request
        // is made and the spinner is just hidden.
        if (bookmarks.size() == 0) {
            loadBookmarks();
        } else progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.annotations_fragment, container, false);
        emptyMessage = v.findViewById(R.id.no_data_message);
        RecyclerView recyclerView = v.findViewById(R.id.annotations_recycler_view);
        progressBar = v.findViewById(R.id.annotation_progress_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BookmarkAdapter(context, bookmarks, this);
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps onPostExecute from touching views of a layout that is being torn down.
        if (loadTask != null) loadTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onDataChanged() {
        updateEmptyView();
    }

    private class BookmarkLoadTask extends AsyncTask<Void, Void, String> {
        String result = "";

        @Override
        protected String doInBackground(Void... voids) {
            // Produces one of "no_internet", "Auth token do not match", "true", "no_data" or
            // "false", which onPostExecute reads back from the result field.
            if (AppUtils.isNetworkAvailable(context)) {
                // Default response with an empty body, so the checks below still have an object to
                // read when the request throws.
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
                Map<String, String> data = new HashMap();
                data.put("limit", 100 + "");
                data.put("skip", 0 + "");
                try {
                    response = ApiClient.get("activities/bookmarks/" + bookId, data);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    result = "false";
                }
                // An expired session is signalled by this exact body text, and it is checked
                // before the status code.
                if (response.getBody().equals("Auth token do not match")) {
                    result = "Auth token do not match";
                    return result;
                }
                if (response.getStatusCode() == 200) {
                    try {
                        // A parse failure is only logged; the result then depends on how many
                        // bookmarks were added before it.
                        parseBookmarks(response.getBody());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result = bookmarks.size() > 0 ? "true" : "no_data";
                } else {
                    result = "false";
                }
            } else {
                result = "no_internet";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // Switches on the result field, which holds the same value that doInBackground
            // returned as s.
            switch (result) {
                case "true":
                    adapter.setBookmarks(bookmarks);
                    break;
                // "no_data" leaves the list as it is and falls through to updateEmptyView, which
                // shows the empty message.
                case "no_data":
                    break;
                case "no_internet":
                    Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                    return;
                // On a session mismatch, the user is logged out and the host activity is closed
                // instead of showing an error.
                case "Auth token do not match":
                    cancel(true);
                    AppUtils.logout(getActivity());
                    getActivity().finish();
                    return;
                default:
                    Toast.makeText(context, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    return;
            }
            updateEmptyView();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts, and hidden first thing in onPostExecute
            // whatever the outcome.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
