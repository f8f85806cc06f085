/*
 * Offers a start button and a report button for an assessment outside courses. Start passes the
 * title and id to AssessmentReportTask with the test not yet started, run on the thread pool;
 * report opens AssessmentAnalyticsActivity for the same id and title. onResume shows the report
 * button only while the static lastSubmittedAssessmentId equals this screen's id, which is stored
 * as the button's tag.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

import helpers.AssessmentReportTask;

/**
 * An assessment outside courses (extras ASSESSMENT_ID, ASSESSMENT_TITLE): start an attempt (the
 * player shows the instructions first), or see the report once it was submitted.
 */
public class AssessmentDetailActivity extends AppCompatActivity {

    /** The assessment the player last submitted. */
    public static String lastSubmittedAssessmentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_detail);
        ApplicationLevel app = ApplicationLevel.getInstance();
        String id = getIntent().getStringExtra("ASSESSMENT_ID");
        String title = getIntent().getStringExtra("ASSESSMENT_TITLE");
        setTitle(title);
        ((TextView) findViewById(R.id.detail_title)).setText(title);
        TextView start = findViewById(R.id.detail_start_button);
        start.setText(app.getLabel(R.string.start_test, "start_test"));
        start.setOnClickListener(v -> new AssessmentReportTask(this, title, id, false, "")
                .setTestStarted(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        TextView report = findViewById(R.id.detail_report_button);
        report.setText(app.getLabel(R.string.view_report, "view_report"));
        // The extra key is ASSESSMENT_id with a lower-case id, matching the key
        // AssessmentAnalyticsActivity reads.
        report.setOnClickListener(v -> startActivity(new Intent(this, AssessmentAnalyticsActivity.class)
                .putExtra("ASSESSMENT_id", id).putExtra("ASSESSMENT_TITLE", title)));
        // The id is kept on the button so onResume can compare it without reading the intent
        // again.
        report.setTag(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        View report = findViewById(R.id.detail_report_button);
        // This is rechecked on every resume, so when the static id has been set to this assessment
        // the button appears on return without recreating the screen.
        report.setVisibility(report.getTag().equals(lastSubmittedAssessmentId) ? View.VISIBLE : View.GONE);
    }
}
