/*
 * Robolectric tests that drive the assessment screens end to end (instruction, player, result
 * dialog, report, leaderboard, review and practice) against AssessmentRoutes on run.server. The
 * tests read the server's drafts, bookmarks, error reports and attempts directly. Before each
 * test, logIn maps token tok-asha to user u1 on the server, puts the same pair into the
 * ApplicationLevel singleton and resets the AssessmentDataManager singleton, so no questions or
 * modes carry over. After each test, the player's static timer is cancelled. started, open and
 * take follow each screen launch; views, page, pick and tap find and click views; the final tests
 * pin single rules such as the timer format, reports with missing fields, rotation while loading
 * and bookmark practice.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.idle;
import static start.AppRun.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.DonutChart;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.galridex.reader.home.activities.HomeActivity;
import com.satyblissed.learn.R;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import helpers.AssessmentDataManager;
import standin.AssessmentRoutes;
import start.AppRun;

/** The assessment jobs through their screens, against the stand-in server (assessments-seed.json). */
@RunWith(RobolectricTestRunner.class)
public class AssessmentJobsTest {
    @Rule
    public final AppRun run = new AppRun();
    /**
     * Set afresh in logIn for each test, from the server that the rule owns.
     */
    AssessmentRoutes server;

    @Before
    public void logIn() throws Exception {
        server = AssessmentRoutes.OF.get(run.server);
        // The server accepts tok-asha as u1, and the app sends the same token, so every request in
        // these tests is made as u1.
        run.server.tokens.put("tok-asha", "u1");
        ApplicationLevel.getInstance().setUserId("u1");
        ApplicationLevel.getInstance().setAuthToken("tok-asha");
        // The data manager is a process-wide singleton, so questions, review mode or bookmark mode
        // from an earlier test would otherwise leak into this one.
        AssessmentDataManager.getInstance().reset();
    }

    @After
    public void stop() {
        // testTimer is static and outlives the activity, so a running timer would keep ticking
        // into the next test.
        if (AssessmentPlayerActivity2.testTimer != null) AssessmentPlayerActivity2.testTimer.cancel();
    }

    /**
     * getNextStartedActivity consumes each launch, so polling until it is non-null returns the
     * first launch not yet taken. The one-element array lets the lambda hand that intent out.
     */
    static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks first that the launch targets the expected screen, so a wrong navigation fails
        // here rather than later with a confusing view lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; the idle after it lets posted work and loads reach
        // the views before the caller reads them.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /** The course test's instruction screen, as the TOC or the report's re-attempt opens it; Start opens the player. */
    static AssessmentPlayerActivity2 take(String id) {
        // The extras match what the course table of contents passes, with course c1 and index 1;
        // only the item id varies.
        AssessmentInstructionActivity ins = Robolectric.buildActivity(AssessmentInstructionActivity.class, new Intent()
                .putExtra("TITLE", "").putExtra("ITEM_ID", id).putExtra("COURSE_ID", "c1").putExtra("COURSE_TYPE", "course")
                .putExtra("INDEX", "1")).setup().get();
        ins.findViewById(R.id.instruction_start_button).performClick();
        return open(AssessmentPlayerActivity2.class, started(ins));
    }

    static List<View> views(View v, List<View> into) {
        into.add(v);
        // Pre-order: a view comes before its children, and a view that is not a ViewGroup adds
        // only itself.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), into);
        return into;
    }

    static View page(AssessmentPlayerActivity2 p) {
        UnScrollableViewPager pager = p.findViewById(R.id.questionViewPager);
        // The pager's adapter item at the current position is the question fragment on screen, and
        // its view is the one the helpers search.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).requireView();
    }

    static void pick(AssessmentPlayerActivity2 p, String... options) {
        for (String o : options) {
            // Clicks every CheckBox whose label equals the option, in the order given. A click
            // toggles, so picking an already checked option unchecks it, and an unknown option
            // clicks nothing.
            for (View v : views(page(p), new ArrayList<>())) if (v instanceof CheckBox && ((CheckBox) v).getText().toString().equals(o)) v.performClick();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        // Idles after the click so that results posted by the handler are on screen before the
        // next assertion.
        a.findViewById(id).performClick();
        idle();
    }

    static Dialog resultDialog() {
        // The submit and time-up summaries are dialogs, so the most recent one Robolectric saw is
        // the summary.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void takeATestSubmitItSeeTheServersReportAndItsSolutions() {
        AssessmentPlayerActivity2 p = take("a1");
        // a1 allows ten minutes, and a few seconds may pass before the read, so both 00:10:00 and
        // 00:09:5x are accepted.
        assertTrue(text(p, R.id.assessment_timer), text(p, R.id.assessment_timer).matches("00:(10:00|09:5\\d)"));
        pick(p, "count_2");
        click(p, R.id.next_button);
        pick(p, "for", "while");
        // After moving to the second question, the objective spinner follows it, showing the Loops
        // objective.
        assertEquals("Loops", ((android.widget.Spinner) p.findViewById(R.id.objective_spinner)).getSelectedItem());
        // Runs the auto-save task directly instead of waiting for its schedule. The draft is keyed
        // by user and assessment, u1|a1, and must now mention q2.
        p.autoSaveTask.run();
        waitFor("auto-save", () -> server.drafts.containsKey("u1|a1") && server.drafts.get("u1|a1").toString().contains("q2"));
        click(p, R.id.next_button); // q3 left unanswered
        click(p, R.id.assessment_revise_icon);
        ViewGroup drawer = p.findViewById(R.id.question_status_list);
        // The status drawer has one row per question in order: the first is answered, and the
        // third, skipped past with next, is still not visited.
        assertEquals("Q1 · Answered", ((TextView) drawer.getChildAt(0)).getText().toString());
        assertEquals("Q3 · Not visited", ((TextView) drawer.getChildAt(2)).getText().toString());
        click(p, R.id.submit_button_main);
        Dialog d = resultDialog();
        // The summary counts two answered and one unattempted of the three questions.
        assertEquals("2", text(d.findViewById(android.R.id.content), R.id.answered_text_count));
        assertEquals("1", text(d.findViewById(android.R.id.content), R.id.unattempted_text_count));
        d.findViewById(R.id.submit_test).performClick();
        CourseAssessmentAnalyticsActivity report = open(CourseAssessmentAnalyticsActivity.class, started(p));
        waitFor("the report", () -> !text(report, R.id.marks_obtained).isEmpty());
        // The report opens only after its data arrives, hence the wait on the marks text.
        assertEquals("8.00/12.00", text(report, R.id.marks_obtained)); // 4 + 4, the skipped one costs nothing
        assertEquals("100.00 %", text(report, R.id.accuracy_textview));
        assertTrue(text(report, R.id.time_taken_textview).matches("\\d+:\\d{2}")); // the saved totalTime, ms to m:ss
        assertEquals("2/3", text(report, R.id.rank_textview)); // Meena 12, Asha 8, Ravi 7
        assertEquals("33.33", text(report, R.id.percentile_textview));
        assertEquals(2, ((RecyclerView) report.findViewById(R.id.goals_recycler_view)).getAdapter().getItemCount());
        // 240 is two thirds of 360, the share of correct answers among the three questions.
        assertEquals(240, ((DonutChart) report.findViewById(R.id.donutChart)).getCorrectAngle());
        GraphicalView chart = (GraphicalView) ((ViewGroup) report.findViewById(R.id.comparision_chart_container)).getChildAt(0);
        // The first point of the first series in the comparison chart is this attempt's marks, 8.
        assertEquals(8.0, chart.getDataset().getSeriesAt(0).getY(0), 0);

        click(report, R.id.view_solution_label);
        AssessmentPlayerActivity2 review = open(AssessmentPlayerActivity2.class, started(report));
        // In review the player hides submit and the timer, and shows each question's solution.
        assertEquals(View.GONE, review.findViewById(R.id.submit_button_main).getVisibility());
        assertEquals(View.INVISIBLE, review.findViewById(R.id.assessment_timer).getVisibility());
        // The option answered earlier shows as checked but disabled, so review cannot change the
        // answer.
        assertTrue(text(page(review), R.id.solution_text).startsWith("Names start"));
        CheckBox chosen = (CheckBox) views(page(review), new ArrayList<>()).stream()
                .filter(v -> v instanceof CheckBox && ((CheckBox) v).getText().toString().equals("count_2")).findFirst().get();
        assertTrue(chosen.isChecked() && !chosen.isEnabled());
        click(review, R.id.next_button);
        assertEquals("not_visited", AssessmentDataManager.getInstance().getQuestion(0).getQuestionStatus()); // review marks nothing
    }

    @Test
    public void aFailedLiveTestOffersTheLeaderboardAndAReAttempt() {
        // a6 is a live test; the single option picked gives negative marks, -1 of 3.
        AssessmentPlayerActivity2 p = take("a6");
        pick(p, "immutable");
        click(p, R.id.submit_button_main);
        resultDialog().findViewById(R.id.submit_test).performClick();
        Intent toReport = started(p);
        // IS_LIVE_TEST tells the report screen to show the leaderboard parts.
        assertTrue(toReport.getBooleanExtra("IS_LIVE_TEST", false));
        CourseAssessmentAnalyticsActivity report = open(CourseAssessmentAnalyticsActivity.class, toReport);
        waitFor("the report", () -> !text(report, R.id.marks_obtained).isEmpty());
        assertEquals("-1.00/3.00", text(report, R.id.marks_obtained));
        assertEquals(2, ((RecyclerView) report.findViewById(R.id.leader_board_recycler_view)).getAdapter().getItemCount());
        click(report, R.id.view_leaderboard_button);
        LeaderBoardActivity board = open(LeaderBoardActivity.class, started(report));
        // The rank header is filled from the report, while the board's list loads on its own,
        // hence the wait for its two rows.
        assertEquals("2/2", text(board, R.id.my_rank));
        waitFor("the ranking", () -> ((RecyclerView) board.findViewById(R.id.leader_board_list)).getAdapter().getItemCount() == 2);

        // For this failed live test the solution button reads Re-attempt, and it opens the
        // instruction screen again with the test's title rather than a review.
        assertEquals("Re-attempt", text(report, R.id.view_solution_label));
        click(report, R.id.view_solution_label);
        Intent again = started(report);
        assertEquals(AssessmentInstructionActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("Live Class Test", again.getStringExtra("TITLE"));
    }

    @Test
    public void aTimedTestThatRunsOutCannotBeContinuedAndSubmitsUnanswered() {
        AssessmentPlayerActivity2 p = take("a2");
        // Advancing the main looper's clock by 61 seconds runs a2's timer down to zero, which
        // opens the time-up summary.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals("00:00:00", text(p, R.id.assessment_timer));
        Dialog d = resultDialog();
        // Once time is up, continue leaves the dialog open; only submit moves on.
        d.findViewById(R.id.continue_test).performClick();
        assertTrue(d.isShowing());
        d.findViewById(R.id.submit_test).performClick();
        CourseAssessmentAnalyticsActivity report = open(CourseAssessmentAnalyticsActivity.class, started(p));
        waitFor("the report", () -> !text(report, R.id.marks_obtained).isEmpty());
        // With nothing answered, both questions count as skipped, the score is zero and the
        // accuracy is 0 %.
        assertEquals("0.00/4.00", text(report, R.id.marks_obtained));
        assertEquals("2", text(report, R.id.skipped_questions_label));
        assertEquals("0 %", text(report, R.id.accuracy_textview));
    }

    /** From the launcher, a guest logs in through the library tab: My courses. */
    static HomeActivity library() {
        ApplicationLevel.getInstance().setAuthToken("");
        HomeActivity home = AppRun.logInFromLibrary("asha@learn.example", "asha-pass");
        while (shadowOf(home).getNextStartedActivity() != null) ; // the notification permission asked at start
        return home;
    }

    /** Clicks the clickable view (a row, a button) holding the text, once it shows. */
    static void tap(View root, String text) {
        View[] v = new View[1];
        // Waits for a shown TextView whose whole text matches, then climbs to the nearest ancestor
        // with a click listener, so tapping a label clicks its row or button.
        waitFor(text, () -> (v[0] = views(root, new ArrayList<>()).stream().filter(x -> x instanceof TextView && x.isShown()
                && ((TextView) x).getText().toString().equals(text)).findFirst().orElse(null)) != null);
        while (!v[0].hasOnClickListeners()) v[0] = (View) v[0].getParent();
        v[0].performClick();
        idle();
    }

    static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void theSeededCourseTestIsTakenFromTheCoursesToc() {
        HomeActivity home = library();
        tap(screen(home), "Python from Scratch");
        CourseTocActivity2 toc = open(CourseTocActivity2.class, started(home));
        tap(screen(toc), "Quick check");
        AssessmentInstructionActivity ins = open(AssessmentInstructionActivity.class, started(toc));
        click(ins, R.id.instruction_start_button);
        AssessmentPlayerActivity2 p = open(AssessmentPlayerActivity2.class, started(ins));
        // Each answer is picked, then next is pressed; the fifth question is never answered.
        for (String[] answer : new String[][]{{"def"}, {"int"}, {"list", "tuple"}, {"0"}}) { // the last one left untouched
            pick(p, answer);
            click(p, R.id.next_button);
        }
        click(p, R.id.submit_button_main);
        resultDialog().findViewById(R.id.submit_test).performClick();
        CourseAssessmentAnalyticsActivity report = open(CourseAssessmentAnalyticsActivity.class, started(p));
        waitFor("the report", () -> !text(report, R.id.marks_obtained).isEmpty());
        assertEquals("3.00/10.00", text(report, R.id.marks_obtained)); // 2 + 2 - 0.5 - 0.5
        assertEquals("1", text(report, R.id.skipped_questions_label));
    }

    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void anOfflineCoursesDownloadedTestIsTakenAndScoredWithTheServerStopped() {
        HomeActivity home = library();
        // Taking the course title's parent limits the Download tap to that course's own row.
        View course = views(screen(home), new ArrayList<>()).stream().filter(v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals("Python Offline Pack")).findFirst().get();
        tap((View) course.getParent(), "Download");
        // A toast is the only signal that the download finished.
        waitFor("the download", () -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()));
        // Stopping the server and clearing the active network makes every later step, through
        // scoring and review, work from the downloaded course alone.
        run.close();
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(screen(home), "Python Offline Pack");
        CourseTocActivity2 toc = open(CourseTocActivity2.class, started(home));
        tap(screen(toc), "Offline check");
        AssessmentInstructionActivity ins = open(AssessmentInstructionActivity.class, started(toc));
        click(ins, R.id.instruction_start_button);
        AssessmentPlayerActivity2 p = open(AssessmentPlayerActivity2.class, started(ins));
        pick(p, ".py");
        click(p, R.id.next_button);
        pick(p, "read");
        click(p, R.id.next_button);
        pick(p, "while", "for"); // the correct set, in the other order; the last question left untouched
        click(p, R.id.next_button);
        click(p, R.id.submit_button_main);
        resultDialog().findViewById(R.id.submit_test).performClick();
        CourseAssessmentAnalyticsActivity report = open(CourseAssessmentAnalyticsActivity.class, started(p));
        assertEquals("7.00/16.00", text(report, R.id.marks_obtained)); // 4 - 1 + 4, the skipped one costs nothing
        assertEquals("1", text(report, R.id.incorrect_questions_label));
        assertEquals("1", text(report, R.id.skipped_questions_label));
        // Two correct of four questions gives half of 360, 180.
        assertEquals(180, ((DonutChart) report.findViewById(R.id.donutChart)).getCorrectAngle());
        assertFalse(report.findViewById(R.id.rank_remark).isShown()); // hidden with the rank
        click(report, R.id.view_solution_label);
        open(AssessmentPlayerActivity2.class, started(report));
        AssessmentDataManager dm = AssessmentDataManager.getInstance();
        // Opening the solutions puts the shared data manager in review mode, with a remark on each
        // question: the second was wrong and the fourth unanswered.
        assertTrue(dm.isReviewMode());
        assertEquals("Wrong answer", dm.getQuestion(1).getSolutionRemark());
        assertEquals("Not answered", dm.getQuestion(3).getSolutionRemark());
    }

    @Test
    public void lockedQuestionsAreCheckedBeforeMovingOnAndTheLastCheckSubmits() {
        AssessmentPlayerActivity2 p = take("a3");
        // a3 locks its questions: check replaces next until the current answer has been checked.
        assertEquals(View.VISIBLE, p.findViewById(R.id.check_button).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.next_button).getVisibility());
        pick(p, "function");
        click(p, R.id.check_button);
        assertEquals("Correct answer", text(page(p), R.id.remark_text));
        assertEquals(View.VISIBLE, p.findViewById(R.id.next_button).getVisibility());
        click(p, R.id.next_button);
        pick(p, "2");
        click(p, R.id.check_button);
        // On the last question, check turns into Submit once the answer has been checked, and a
        // second click opens the result dialog.
        assertEquals("Submit", text(p, R.id.check_button));
        click(p, R.id.check_button);
        assertTrue(resultDialog().isShowing());
    }

    @Test
    public void bookmarkAQuestionRemoveItAndPractiseBookmarks() {
        AssessmentPlayerActivity2 p = take("a1");
        page(p).findViewById(R.id.bookmark_button).performClick();
        // The bookmark button toggles, and the server's bookmark list grows and shrinks with it
        // while the label follows.
        waitFor("bookmark added", () -> server.bookmarks.size() == 1 && text(page(p), R.id.bookmark_button).equals("Remove bookmark"));
        page(p).findViewById(R.id.bookmark_button).performClick();
        waitFor("bookmark removed", () -> server.bookmarks.isEmpty() && text(page(p), R.id.bookmark_button).equals("Bookmark"));
        // The first question is bookmarked again and the second one too, leaving two bookmarks.
        page(p).findViewById(R.id.bookmark_button).performClick();
        click(p, R.id.next_button);
        page(p).findViewById(R.id.bookmark_button).performClick();
        waitFor("two bookmarks", () -> server.bookmarks.size() == 2 && text(page(p), R.id.bookmark_button).equals("Remove bookmark"));

        // Starting the report task with the first bookmark's _id opens a practice player over the
        // bookmarked questions.
        new helpers.AssessmentReportTask(p, server.bookmarks.get(0).get("_id").getAsString()).execute();
        AssessmentPlayerActivity2 practice = open(AssessmentPlayerActivity2.class, started(p));
        // Practice hides the top bar, and next stays hidden until the answer is checked.
        assertEquals(View.GONE, practice.findViewById(R.id.top_container).getVisibility());
        assertEquals(View.GONE, practice.findViewById(R.id.next_button).getVisibility());
        pick(practice, "count_2");
        click(practice, R.id.check_button);
        assertEquals(View.VISIBLE, practice.findViewById(R.id.next_button).getVisibility());
        click(practice, R.id.next_button);
        // Next from the last practice question opens another player, whose first question is q2,
        // the second bookmark.
        open(AssessmentPlayerActivity2.class, started(practice));
        assertEquals("q2", AssessmentDataManager.getInstance().getQuestion(0).getQuestionId());
    }

    @Test
    public void reportAnErrorAndUploadThenDeleteAFileAnswer() {
        AssessmentPlayerActivity2 p = take("a5");
        click(p, R.id.report_question_icon);
        // The error-report dialog is a DialogFragment, found among the player's fragments by its
        // type.
        View dialog = ((androidx.fragment.app.DialogFragment) p.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof analytics.ErrorReportDialogFragment).findFirst().get()).requireView();
        ((TextView) dialog.findViewById(R.id.error_description)).setText("Option text is cut off");
        dialog.findViewById(R.id.error_report_submit).performClick();
        waitFor("the error report", () -> server.errorReports.size() == 1);
        // The report names the question it came from, p1.
        assertEquals("p1", server.errorReports.get(0).get("qid").getAsString());

        android.net.Uri uri = android.net.Uri.parse("content://files.test/loop.py");
        // Registering TestFiles under files.test answers the player's name and size query, and the
        // registered stream supplies the file's bytes.
        org.robolectric.Robolectric.setupContentProvider(TestFiles.class, "files.test");
        shadowOf(p.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream("for i in range(3): print(i)\n".getBytes()));
        page(p).findViewById(R.id.upload_button).performClick(); // the chooser answers with the file
        // onActivityResult is called directly with the file's uri, as the chooser would answer.
        p.onActivityResult(1234, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor("the upload", () -> AssessmentDataManager.getInstance().getFile("p1") != null);
        // 28 is both the size that TestFiles reports and the byte length of the one-line script.
        assertEquals(28, server.drafts.get("u1|a5").getAsJsonObject("files").getAsJsonObject("p1").get("size").getAsInt());
        idle();
        assertEquals("loop.py", text(page(p), R.id.file_name));
        page(p).findViewById(R.id.delete_file_button).performClick();
        waitFor("the delete", () -> AssessmentDataManager.getInstance().getFile("p1") == null);
        // Deleting the file empties the draft's files object on the server.
        assertEquals(0, server.drafts.get("u1|a5").getAsJsonObject("files").size());
    }

    /** A picked file: its name and size (the player reads OpenableColumns). */
    public static class TestFiles extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_display_name", "_size"});
            c.addRow(new Object[]{"loop.py", 28L});
            return c;
        }
        @Override public String getType(android.net.Uri u) { return "text/x-python"; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aLiveTestOutsideCoursesShowsItsInstantReportInTheReportFragment() {
        // a4 is started from the assessment detail screen, outside any course.
        AssessmentDetailActivity detail = Robolectric.buildActivity(AssessmentDetailActivity.class, new Intent()
                .putExtra("ASSESSMENT_ID", "a4").putExtra("ASSESSMENT_TITLE", "Weekly Live Test")).setup().get();
        click(detail, R.id.detail_start_button);
        AssessmentPlayerActivity2 p = open(AssessmentPlayerActivity2.class, started(detail));
        // The player first shows the instructions dialog, which must be started before any answer
        // is picked.
        View instructions = ((androidx.fragment.app.DialogFragment) p.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof analytics.InstructionsDialogFragment).findFirst().get()).requireView();
        instructions.findViewById(R.id.start_test_button).performClick();
        pick(p, "Paris");
        click(p, R.id.next_button);
        pick(p, "100");
        click(p, R.id.submit_button_main);
        resultDialog().findViewById(R.id.submit_test).performClick();
        AssessmentAnalyticsActivity a = open(AssessmentAnalyticsActivity.class, started(p));
        waitFor("the report", () -> a.findViewById(R.id.marks_obtained) != null && !text(a, R.id.marks_obtained).isEmpty());
        assertEquals("10.00/10.00", text(a, R.id.marks_obtained)); // both in the course report's format
        assertEquals("Your marks", text(a, R.id.your_marks_label)); // the layout carries the labels
        assertEquals(View.GONE, a.findViewById(R.id.rank_container).getVisibility()); // instant reports hide the rank
        assertEquals("50.00", text(a, R.id.percentile_textview));
        assertEquals(View.GONE, a.findViewById(R.id.bottom_container).getVisibility());
        // Submitting also shows a message dialog and records a4 as the last submitted assessment
        // on the detail screen.
        assertEquals("Results are in: see your report.", AppRun.dialogMessage());
        assertEquals("a4", AssessmentDetailActivity.lastSubmittedAssessmentId);
    }

    // rules the jobs rest on

    @Test
    public void theTimerShowsTwoDigitHoursFromTenHoursUp() {
        // The player is given one blank question and an eleven-hour limit, so the timer must show
        // the hours.
        AssessmentDataManager.getInstance().setQuestions(List.of(new com.galridex.reader.entities.QuestionEntity()));
        AssessmentDataManager.getInstance().setTimeLimit(11 * 3600_000L);
        AssessmentPlayerActivity2 p = open(AssessmentPlayerActivity2.class, new Intent(ApplicationLevel.getInstance(), AssessmentPlayerActivity2.class));
        // onTick is called directly: 36,005,000 ms is 10 h 0 min 5 s, giving 10:00:05, and
        // 7,503,000 ms is 2 h 5 min 3 s, giving 02:05:03 with a leading zero.
        AssessmentPlayerActivity2.testTimer.onTick(36_005_000L);
        assertEquals("10:00:05", text(p, R.id.assessment_timer));
        AssessmentPlayerActivity2.testTimer.onTick(7_503_000L);
        assertEquals("02:05:03", text(p, R.id.assessment_timer));
    }

    @Test
    public void aReportWithoutGoalDataStillShowsTheMarks() {
        // The first seeded attempt is copied and assigned to u1, so u1 has a report worth 7 of 12
        // marks.
        com.google.gson.JsonObject attempt = server.attempts.get(0).deepCopy();
        attempt.addProperty("userId", "u1");
        server.attempts.add(attempt);
        CourseAssessmentAnalyticsActivity report = open(CourseAssessmentAnalyticsActivity.class,
                new Intent(ApplicationLevel.getInstance(), CourseAssessmentAnalyticsActivity.class).putExtra("ASSESSMENT_id", "a1")
                        .putExtra("COURSE_ID", "c1").putExtra("COURSE_TYPE", "course").putExtra("INDEX", "1"));
        waitFor("the report", () -> !text(report, R.id.marks_obtained).isEmpty());
        assertEquals("7.00/12.00", text(report, R.id.marks_obtained));
    }

    @Test
    public void aReportWhoseAttemptLacksItsCountsStillShowsTheMarks() {
        com.google.gson.JsonObject attempt = server.attempts.get(0).deepCopy();
        attempt.addProperty("userId", "u1");
        // Removing the three count fields leaves the marks intact, while the donut's correct angle
        // drops to 0.
        for (String count : new String[]{"correctQuestions", "incorrectQuestions", "skippedQuestions"}) attempt.remove(count);
        server.attempts.add(attempt);
        AssessmentAnalyticsActivity a = open(AssessmentAnalyticsActivity.class, new Intent(ApplicationLevel.getInstance(), AssessmentAnalyticsActivity.class)
                .putExtra("ASSESSMENT_id", "a1").putExtra("ASSESSMENT_TITLE", "Python Basics").putExtra("ASSESSMENT_TYPE", "practice"));
        waitFor("the report", () -> a.findViewById(R.id.marks_obtained) != null && !text(a, R.id.marks_obtained).isEmpty());
        assertEquals("7.00/12.00", text(a, R.id.marks_obtained));
        assertEquals(0, ((DonutChart) a.findViewById(R.id.donutChart)).getCorrectAngle());
        CourseAssessmentAnalyticsActivity report = open(CourseAssessmentAnalyticsActivity.class,
                new Intent(ApplicationLevel.getInstance(), CourseAssessmentAnalyticsActivity.class).putExtra("ASSESSMENT_id", "a1")
                        .putExtra("COURSE_ID", "c1").putExtra("COURSE_TYPE", "course").putExtra("INDEX", "1"));
        waitFor("the course report", () -> !text(report, R.id.marks_obtained).isEmpty());
        assertEquals("7.00/12.00", text(report, R.id.marks_obtained));
    }

    @Test
    public void theReportLoadsIntoTheScreenRotatedWhileItLoadedAndStaysWithoutTheSpinner() throws Exception {
        com.google.gson.JsonObject attempt = server.attempts.get(0).deepCopy();
        attempt.addProperty("userId", "u1");
        server.attempts.add(attempt);
        android.content.SharedPreferences prefs = util.SessionUtility.getInstance(ApplicationLevel.getInstance()).getPrefs();
        String stand = prefs.getString("api_base_url", "");
        // A ServerSocket on a free port accepts connections but never answers, so the first
        // screen's request is still pending when it is recreated.
        try (java.net.ServerSocket slow = new java.net.ServerSocket(0)) { // the first screen's request is still out when it rotates
            prefs.edit().putString("api_base_url", "http://127.0.0.1:" + slow.getLocalPort() + "/readerapi/").commit();
            org.robolectric.android.controller.ActivityController<AssessmentAnalyticsActivity> run = Robolectric.buildActivity(AssessmentAnalyticsActivity.class,
                    new Intent(ApplicationLevel.getInstance(), AssessmentAnalyticsActivity.class).putExtra("ASSESSMENT_id", "a1")
                            .putExtra("ASSESSMENT_TITLE", "Python Basics").putExtra("ASSESSMENT_TYPE", "practice")).setup();
            // The real base URL is restored before the recreate, so only the first screen's
            // request goes to the silent port.
            prefs.edit().putString("api_base_url", stand).commit();
            AssessmentAnalyticsActivity a = run.recreate().get();
            waitFor("the report", () -> a.findViewById(R.id.marks_obtained) != null && !text(a, R.id.marks_obtained).isEmpty());
            // The second recreate happens with the report already shown, to check that the loaded
            // report comes back without the progress spinner.
            AssessmentAnalyticsActivity again = run.recreate().get(); // with the report on screen
            idle();
            assertEquals("7.00/12.00", text(again, R.id.marks_obtained));
            assertEquals(View.GONE, again.findViewById(R.id.report_progress).getVisibility());
        }
    }

    @Test
    public void practisingABookmarkedSubjectiveQuestionOffersNextInsteadOfCheck() throws Exception {
        AssessmentDataManager dm = AssessmentDataManager.getInstance();
        dm.setQuestions(List.of(AssessmentDataManager.parseQuestion(new org.json.JSONObject("{_id:'p1',type:'subjective',text:'Upload'}"))));
        // Bookmark mode with a subjective question makes the player show next instead of check.
        dm.setBookmarkMode(true);
        utils.UserSession.getInstance(ApplicationLevel.getInstance()).setTestStarted(true);
        AssessmentPlayerActivity2 p = open(AssessmentPlayerActivity2.class, new Intent(ApplicationLevel.getInstance(), AssessmentPlayerActivity2.class));
        assertEquals(View.VISIBLE, p.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.check_button).getVisibility());
    }
}
