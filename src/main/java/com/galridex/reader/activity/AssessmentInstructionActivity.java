/*
 * Shows an assessment's instructions and starts either the attempt or the solution view. onCreate
 * reads every setting from the intent extras, falling back to an empty Bundle, and renders the
 * instruction HTML with the default text appended when none was given or defaults are forced. It
 * labels the button by SOLUTION_MODE. A tap disables the button and passes the extras to
 * AssessmentReportTask with the test marked started, run on the thread pool.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

import helpers.AssessmentReportTask;

/**
 * An assessment's instructions before an attempt (extras TITLE, ITEM_ID, COURSE_ID, COURSE_TYPE,
 * IS_DOWNLOADED, SOLUTION_MODE, IS_COMPLETED, IS_CONTROLLED_FLOW, INDEX, ASSESSMENT_INSTRUCTION,
 * SHOW_DEFAULT_INSTRUCTIONS, BOOKMARK_SUPPORT). "Start" loads the questions into
 * AssessmentDataManager and opens the player with the test started.
 */
@SuppressWarnings("deprecation")
public class AssessmentInstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_instruction);
        ApplicationLevel app = ApplicationLevel.getInstance();
        // getExtras is null when the intent carries no extras; an empty Bundle lets every lookup
        // below fall back to its default.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String title = extras.getString("TITLE", "");
        setTitle(title);
        ((TextView) findViewById(R.id.instruction_title)).setText(title);
        String instruction = extras.getString("ASSESSMENT_INSTRUCTION", "");
        // Defaults are appended, not substituted: with SHOW_DEFAULT_INSTRUCTIONS true and the text
        // "Read carefully", the result is that text followed by the default instructions.
        if (instruction == null || instruction.isEmpty() || extras.getBoolean("SHOW_DEFAULT_INSTRUCTIONS")) {
            instruction = (instruction == null ? "" : instruction)
                    + app.getLabel(R.string.default_test_instructions, "default_test_instructions");
        }
        ((TextView) findViewById(R.id.instruction_text)).setText(Html.fromHtml(instruction));
        TextView start = findViewById(R.id.instruction_start_button);
        boolean solution = extras.getBoolean("SOLUTION_MODE");
        start.setText(app.getLabel(solution ? R.string.view_solution : R.string.start_test, solution ? "view_solution" : "start_test"));
        start.setOnClickListener(v -> {
            // The button is disabled first so repeated taps cannot start several tasks, and
            // nothing here enables it again.
            start.setEnabled(false);
            // The order of arguments matters: ITEM_ID, COURSE_ID, COURSE_TYPE, solution mode,
            // BOOKMARK_SUPPORT (true by default), IS_DOWNLOADED, IS_CONTROLLED_FLOW, INDEX, a
            // fixed false, then IS_COMPLETED.
            new AssessmentReportTask(this, title, extras.getString("ITEM_ID"), extras.getString("COURSE_ID", ""),
                    extras.getString("COURSE_TYPE", ""), solution, extras.getBoolean("BOOKMARK_SUPPORT", true),
                    extras.getBoolean("IS_DOWNLOADED"), extras.getBoolean("IS_CONTROLLED_FLOW"),
                    extras.getString("INDEX", ""), false, extras.getBoolean("IS_COMPLETED"))
                    .setTestStarted(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
    }
}
