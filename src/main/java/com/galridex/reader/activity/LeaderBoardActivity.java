/*
 * Shows the learner's own rank, name and marks from the intent, then loads the org's ranking into
 * a RecyclerView. The adapter is built over the entries list before the request, so the callback
 * only appends parsed rows and calls notifyDataSetChanged. The request asks for the first 50
 * reports of this assessment in the given course.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.LeaderBoardEntity;
import com.satyblissed.learn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import fj.LeaderBoardAdapter;
import network.ApiClient;

/**
 * An assessment's leaderboard (extras course_id, assessment_id, name, marks, profile_pic_url,
 * rank): the learner's own row, then the org's ranking from the server.
 */
public class LeaderBoardActivity extends AppCompatActivity {

    /**
     * LeaderBoardAdapter holds this same list, and rows are only ever appended to it.
     */
    private final ArrayList<LeaderBoardEntity> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);
        ((TextView) findViewById(R.id.my_rank)).setText(String.valueOf(getIntent().getCharSequenceExtra("rank")));
        ((TextView) findViewById(R.id.my_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.my_marks)).setText(getIntent().getStringExtra("marks"));
        RecyclerView list = findViewById(R.id.leader_board_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        LeaderBoardAdapter adapter = new LeaderBoardAdapter(this, entries);
        list.setAdapter(adapter);
        String assessmentId = getIntent().getStringExtra("assessment_id");
        Map<String, String> params = new HashMap<>();
        params.put("assessmentId", assessmentId);
        // String.valueOf turns a missing course_id into the text "null" rather than a null value
        // in the map.
        params.put("courseId", String.valueOf(getIntent().getStringExtra("course_id")));
        // With limit 50 and skip 0 only the first page is fetched, and no further pages are
        // requested.
        params.put("limit", "50");
        params.put("skip", "0");
        ApiClient.inBackground(() -> ApiClient.get("assessments/" + assessmentId + "/org/reports", params), r -> {
            // A failed or late response leaves only the learner's own row on screen.
            if (r == null || r.getStatusCode() != 200 || isFinishing()) return;
            try {
                JSONArray data = new JSONObject(r.getBody()).getJSONArray("data");
                // Marks get exactly two decimals, so 42.5 becomes 42.50 and 7 becomes 7.00, with
                // the separator following the default locale.
                DecimalFormat df = new DecimalFormat("0.00");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    LeaderBoardEntity e = new LeaderBoardEntity();
                    // A row without fname, marksObtained or rank throws JSONException; rows parsed
                    // before it stay in entries, but notifyDataSetChanged is skipped.
                    e.setName(o.getString("fname"));
                    e.setMarksObtainer(df.format(o.getDouble("marksObtained")));
                    e.setRank(o.getInt("rank"));
                    entries.add(e);
                }
                adapter.notifyDataSetChanged();
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
