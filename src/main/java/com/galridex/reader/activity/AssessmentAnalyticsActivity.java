/*
 * Shows the report of an assessment outside a course by fetching it and handing it to
 * AssessmentAnalyticsFragment. onCreate reads the id, title and type extras, and only hides the
 * spinner when a report fragment already sits in the container after a recreation. Otherwise it
 * requests v1/assessments/{id}/users; on a 200 it wraps the raw body, the type-derived title and
 * the intent's flags in an AssessmentReportEntity and adds the fragment. Any other outcome shows a
 * toast and leaves the container empty.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.AssessmentReportEntity;
import com.satyblissed.learn.R;

import java.util.HashMap;
import java.util.Map;

import analytics.AssessmentAnalyticsFragment;
import network.ApiClient;

/**
 * The report of an assessment outside courses (extras ASSESSMENT_id, ASSESSMENT_TITLE,
 * ASSESSMENT_TYPE, INSTANT_REPORT, POST_SUBMIT_MESSAGE): fetches the learner's report and shows it
 * in AssessmentAnalyticsFragment.
 */
public class AssessmentAnalyticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_analytics);
        String id = getIntent().getStringExtra("ASSESSMENT_id");
        String title = getIntent().getStringExtra("ASSESSMENT_TITLE");
        String type = getIntent().getStringExtra("ASSESSMENT_TYPE");
        setTitle(title);
        // The container is checked rather than savedInstanceState, so a fragment that survived
        // recreation is not fetched a second time.
        if (getSupportFragmentManager().findFragmentById(R.id.report_container) != null) { // restored with its report
            findViewById(R.id.report_progress).setVisibility(View.GONE);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("assessmentId", id);
        ApiClient.inBackground(() -> ApiClient.get("v1/assessments/" + id + "/users", params), r -> {
            // The response can arrive after the user has left, so views and transactions are not
            // touched then.
            if (isFinishing()) return;
            findViewById(R.id.report_progress).setVisibility(View.GONE);
            if (r == null || r.getStatusCode() != 200) {
                Toast.makeText(this, ApplicationLevel.getInstance().getLabel(R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            AssessmentReportEntity report = new AssessmentReportEntity();
            report.setReportData(r.getBody());
            // The type is compared case-insensitively: "live" or "LiveTest" give Live test, and
            // anything else, null included, gives Practice test.
            report.setReportTitle("live".equalsIgnoreCase(type) || "livetest".equalsIgnoreCase(type) ? "Live test" : "Practice test");
            report.setInstantReport(getIntent().getBooleanExtra("INSTANT_REPORT", false));
            report.setPostSubmitMessage(getIntent().getStringExtra("POST_SUBMIT_MESSAGE"));
            Bundle args = new Bundle();
            // putSerializable needs AssessmentReportEntity to be Serializable, and the fragment
            // reads it back under REPORT_ENTITY.
            args.putSerializable("REPORT_ENTITY", report);
            args.putString("ASSESSMENT_ID", id);
            args.putString("ASSESSMENT_TITLE", title);
            args.putBoolean("SPc.SHOW_MESSAGE_FLAG", true);
            AssessmentAnalyticsFragment fragment = new AssessmentAnalyticsFragment();
            fragment.setArguments(args);
            // commitAllowingStateLoss is used because this callback may run after
            // onSaveInstanceState, where commit throws IllegalStateException; the cost is that
            // this add can be missing from saved state.
            getSupportFragmentManager().beginTransaction().replace(R.id.report_container, fragment).commitAllowingStateLoss();
        });
    }
}
