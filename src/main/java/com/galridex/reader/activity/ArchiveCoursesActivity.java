/*
 * Lists the archived courses fetched from the server and lets a tap restore one. load clears the
 * shared column, adds a heading, then adds one tappable row per course in the data array.
 * unarchive posts the restore and, on a 200, drops the course from the locally saved archive list,
 * raises the My courses refresh flag and calls load again, so the list is redrawn from the server.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import analytics.MyCoursesFragment;
import network.ApiClient;
import network.ApiResponse;
import tj.PlainViews;
import utils.UserSession;

/** The courses the user archived (v1/users/courses/archived); a tap brings one back to My courses. */
public class ArchiveCoursesActivity extends AppCompatActivity {

    /**
     * This is the single column all rows go into; load empties it first, so reloading never
     * duplicates rows.
     */
    private LinearLayout column;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        column = PlainViews.column(this);
        setContentView(PlainViews.scroll(column));
        load();
    }

    private void load() {
        ApplicationLevel app = ApplicationLevel.getInstance();
        column.removeAllViews();
        PlainViews.row(column, app.getLabel(R.string.archived_courses, "archived_courses"), 20f, true);
        ApiClient.inBackground(() -> ApiClient.get("v1/users/courses/archived", new HashMap<>()), r -> {
            try {
                JSONArray courses = new JSONObject(r.getBody()).getJSONArray("data");
                // An empty data array shows one placeholder row, while a body that is not JSON or
                // has no data array falls to the catch.
                if (courses.length() == 0) PlainViews.row(column, app.getLabel(R.string.nothing_here, "nothing_here"));
                for (int i = 0; i < courses.length(); i++) {
                    // The id is captured per row so each click unarchives its own course. A row
                    // without _id throws, and the error row is appended after the rows already
                    // added.
                    String id = courses.getJSONObject(i).getString("_id");
                    PlainViews.row(column, courses.getJSONObject(i).optString("title") + "  \u00b7  "
                            + app.getLabel(R.string.unarchive, "unarchive"), 16f, false, v -> unarchive(id));
                }
            } catch (Exception e) {
                PlainViews.row(column, app.getLabel(R.string.server_unreachable, "server_unreachable"));
            }
        });
    }

    private void unarchive(String courseId) {
        ApiClient.inBackground(() -> ApiClient.post("courses/" + courseId + "/unarchive", new HashMap<>()), (ApiResponse r) -> {
            // A null or non-200 response changes nothing, and the row stays in place.
            if (r == null || r.getStatusCode() != 200) return;
            UserSession.getInstance(this).removeArchivedCourse(ApplicationLevel.getInstance().getCurrentUserId(), courseId);
            // This raises the static refresh-on-resume flag that MyCoursesFragment exposes; load
            // then rebuilds this list without the restored course.
            MyCoursesFragment.needsRefreshOnResume = true;
            load();
        });
    }
}
