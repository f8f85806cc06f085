/*
 * Shows the result report for one submitted assessment attempt: score, accuracy, time taken and a
 * correct/incorrect/skipped donut, plus rank, percentile, goal breakdown, leaderboard, remarks and
 * a chart of past attempts when the report comes from the server. onCreate reads the intent extras
 * and then either fills the views straight from those extras or starts AnalyticsTask. That task
 * parses the server report into activity fields in the background and returns a status string,
 * which its onPostExecute switches on to build the screen. Fields such as passed, showReattempt
 * and the counts are shared between that task and the bottom-bar handlers. The handlers broadcast
 * OPEN_COURSE_ITEM, open a review, or run InstructionLoadTask to start a re-attempt.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.DonutChart;
import com.galridex.reader.entities.AssessmentGoalsEntity;
import com.galridex.reader.entities.LeaderBoardEntity;

import adapters.GoalReportAdapter;
import fj.LeaderBoardAdapter;

import utils.AppUtils;
import helpers.AssessmentDataManager;
import helpers.AssessmentReportTask;
import utils.UserSession;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

import broadcast.LocalBroadcaster;

import network.ApiClient;
import network.ApiResponse;

/**
 * Suppresses deprecation warnings for AsyncTask, the single-argument Html.fromHtml,
 * Resources.getColor(int) and onBackPressed, all of which are used below.
 */
@SuppressWarnings("deprecation")
public class CourseAssessmentAnalyticsActivity extends AppCompatActivity {
	private TextView percentileText;
	private ApplicationLevel application;
	private TextView preCourseText;
	private TextView nextItemLabel;
	private TextView viewSolutionLabel;
	/**
	 * Stays null unless AnalyticsTask finds both a goal-level and a question-level report;
	 * onPostExecute treats null or empty as a reason to hide the goal section.
	 */
	private ArrayList<AssessmentGoalsEntity> goalEntries;
	private TextView marksObtainedText;
	private TextView timeTakenText;
	private TextView accuracyText;
	private TextView skippedText;
	private TextView correctText;
	private TextView incorrectText;
	private TextView goalReportLabel;
	private TextView chartLegendText;
	private TextView remarkLabel;
	private WebView remarkWebView;
	private LinearLayout rankContainer;
	private LinearLayout percentileContainer;
	/**
	 * Holds the "marks/total" text, for example "7.50/10.00" on the server path.
	 */
	private String scoreText;
	/**
	 * Set from the first custom-message band that contains the percentage; left null when no band
	 * matches, which hides the remarks card.
	 */
	private String customMessage;
	/**
	 * Holds the two-decimal marks passed to the leaderboard screen; it is set only on the server
	 * path.
	 */
	private String obtainedMarks;
	private CardView marksCard;
	private CardView preCourseCard;
	private CardView remarkCard;
	private CardView leaderBoardCard;
	/**
	 * The three counts below feed both the breakdown labels and updateDonutChart, so each path
	 * sets them before calling it.
	 */
	private int correctCount;
	private int incorrectCount;
	private int skippedCount;
	private Button viewLeaderBoardButton;
	private UserSession preferences;
	private AssessmentReportTask reportTask;
	private AssessmentDataManager dataManager;
	/**
	 * Serves as the Y-axis maximum of the comparison chart and as the denominator of the score
	 * percentage.
	 */
	double totalMarks;
	private String courseType;
	/**
	 * Number of history entries drawn, capped at 5 so it never exceeds attemptMarks or
	 * attemptLabels.
	 */
	private int previousAttemptCount;
	/**
	 * The pattern "0.00" always prints two decimals with a leading zero, for example 7.5 becomes
	 * "7.50" and 0.333 becomes "0.33".
	 */
	DecimalFormat decimalFormat;
	private DonutChart donutChart;
	private RecyclerView goalsRecyclerView;
	private RecyclerView leaderBoardRecyclerView;
	private TextView leaderBoardLabel;
	private ProgressBar progressBar;
	private ScrollView mainContainer;
	private String timeTaken;
	/**
	 * Kept so that a repeated re-attempt click can cancel the earlier request in loadInstructions.
	 */
	private InstructionLoadTask instructionTask;
	private String accuracy;
	private TextView rankText;
	private LinearLayout bottomContainer;
	private String assessmentTitle = "";
	private String assessmentId = "";
	/**
	 * Stays false on the intent path because only AnalyticsTask sets it, so there neither the
	 * next-item click nor back marks the item completed.
	 */
	private boolean passed = false;
	private String courseId = "";
	/**
	 * The value "last", compared without case, hides the next-item button in onCreate; the value
	 * is also forwarded to the instruction screen.
	 */
	private String itemIndex = "";
	private boolean courseDownloaded = false;
	/**
	 * Defaults to true when the extra is absent, while the downloaded and completed flags default
	 * to false.
	 */
	private boolean controlledFlow = false;
	/**
	 * Read from the resource's showSolutionsToLearner flag, defaulting to true; when false, the
	 * solution button is hidden unless a re-attempt is required.
	 */
	private boolean showSolutions = true;
	// total, correct, incorrect and skipped question counts
	int[] questionCounts = new int[4];
	/**
	 * Marks of up to five attempts, oldest first. They are read with getInt, so a fractional mark
	 * is cut to its whole part.
	 */
	int[] attemptMarks = {0, 0, 0, 0, 0};
	/**
	 * AnalyticsTask rewrites the first entries with 0..n-1, while drawComparisonChart reads only
	 * the array's length to add five X labels.
	 */
	int[] attemptIndexes = {0, 1, 2, 3, 4};
	/**
	 * These X-axis labels match the "D1:", "D2:"... prefixes that AnalyticsTask writes into the
	 * legend.
	 */
	private final String[] attemptLabels = {"D1", "D2", "D3", "D4", "D5"};
	/**
	 * Starts as "<body>", gains one paragraph per attempt and then a closing tag in AnalyticsTask,
	 * and is rendered under the chart with Html.fromHtml.
	 */
	private final StringBuilder chartLegendHtml = new StringBuilder("<body>");
	/**
	 * Filled in the background only for live tests, then handed to LeaderBoardAdapter in
	 * onPostExecute.
	 */
	private final ArrayList<LeaderBoardEntity> leaderBoardEntries = new ArrayList<>();
	private boolean liveTest = false;
	private boolean bookmarkSupport = false;
	private boolean isCompleted = false;
	/**
	 * Set only when a failed attempt in an uncompleted controlled flow must be retried. It blocks
	 * completion marking on next and back, and it keeps the re-attempt button visible even when
	 * solutions are hidden.
	 */
	private boolean showReattempt = false;

	/**
	 * Draws one line series whose point i is attempt i, oldest first, for example marks 4, 6 and 9
	 * become points (0,4), (1,6) and (2,9) under D1 to D3 with D4 and D5 empty. It must run after
	 * AnalyticsTask has filled attemptMarks, previousAttemptCount and chartLegendHtml.
	 */
	private void drawComparisonChart() {
		// The series title is the localized previous-attempts string formatted with the attempt
		// count.
		XYSeries series = new XYSeries(application.getFormattedString(R.string.prev_attempts_count, "prev_attempts_count",
				Integer.valueOf(previousAttemptCount)));
		for (int i = 0; i < previousAttemptCount; i++) {
			series.add(i, attemptMarks[i]);
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(-16736952);
		seriesRenderer.setPointStyle(PointStyle.CIRCLE);
		seriesRenderer.setPointStrokeWidth(6.0F);
		seriesRenderer.setFillPoints(false);
		seriesRenderer.setChartValuesSpacing(8.0F);
		seriesRenderer.setChartValuesTextSize(25.0F);
		seriesRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
		seriesRenderer.setLineWidth(3.0F);
		seriesRenderer.setDisplayChartValues(true);
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		// Turns off the numeric X labels so that only the D1 to D5 text labels added below appear.
		renderer.setXLabels(0);
		renderer.setChartTitle("");
		renderer.setXTitle("");
		renderer.setYTitle("");
		renderer.setChartTitleTextSize(32.0F);
		renderer.setAxisTitleTextSize(30.0F);
		renderer.setLabelsTextSize(30.0F);
		renderer.setLegendTextSize(25.0F);
		renderer.setZoomButtonsVisible(false);
		// Pan, click and zoom are all switched off so the chart stays fixed inside the scrolling
		// page.
		renderer.setPanEnabled(false, false);
		renderer.setClickEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowGridY(false);
		renderer.setShowGridX(false);
		renderer.setFitLegend(true);
		renderer.setShowGrid(false);
		renderer.setZoomEnabled(false);
		renderer.setExternalZoomEnabled(false);
		renderer.setAntialiasing(true);
		renderer.setInScroll(false);
		renderer.setLegendHeight(30);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setTextTypeface("sans_serif", Typeface.NORMAL);
		renderer.setYLabels(8);
		renderer.setYLabelsPadding(5.0F);
		// The Y range tops out at the assessment's total marks, and the X range from -0.5 to 5
		// keeps all five slots in view whatever the number of attempts.
		renderer.setYAxisMax(totalMarks);
		renderer.setXAxisMin(-0.5);
		renderer.setXAxisMax(5.0);
		renderer.setBarSpacing(1.0);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
		renderer.setApplyBackgroundColor(true);
		renderer.setMargins(new int[]{40, 40, 40, 40});
		// Labels are added for all five slots, even when fewer attempts exist.
		for (int i = 0; i < attemptIndexes.length; i++) {
			renderer.addXTextLabel(i, attemptLabels[i]);
		}
		renderer.addSeriesRenderer(seriesRenderer);
		LinearLayout container = (LinearLayout) findViewById(R.id.comparision_chart_container);
		// Clearing the container first means a repeated call replaces the chart rather than
		// stacking a second one.
		container.removeAllViews();
		container.addView(ChartFactory.getLineChartView(this, dataset, renderer));
		chartLegendText.setText(Html.fromHtml(chartLegendHtml.toString()));
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends a local broadcast carrying the item id, an action ("next" or "refresh" in this class)
	 * and whether this screen has just marked the item completed.
	 */
	private void sendOpenCourseItemBroadcast(String itemId, String action, boolean enableNextItem) {
		Intent intent = new Intent("OPEN_COURSE_ITEM");
		intent.putExtra("CURRENT_ITEM_ID", itemId);
		intent.putExtra("ACTION", action);
		intent.putExtra("ENABLE_NEXT_ITEM", enableNextItem);
		LocalBroadcaster.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Both wrappers post to the UI thread because AnalyticsTask.doInBackground calls them off the
	 * main thread.
	 */
	private void hidePercentileOnUiThread() {
		runOnUiThread(() -> hidePercentile());
	}

	private void hideRankOnUiThread() {
		runOnUiThread(() -> hideRank());
	}

	private void hidePercentile() {
		percentileContainer.setVisibility(View.GONE);
	}

	private void hideRank() {
		rankContainer.setVisibility(View.GONE);
	}

	/**
	 * Marks the item completed only when the attempt passed, the item was not already completed,
	 * no re-attempt is pending in a controlled flow, and the item belongs to a course. It then
	 * broadcasts "next" with the outcome and closes the screen.
	 */
	private void onNextItemClick(View view) {
		boolean enableNextItem = false;
		if (passed && !isCompleted && (!controlledFlow || !showReattempt) && !AppUtils.isNullOrEmpty(courseType)) {
			preferences.markItemCompleted(courseId, assessmentId);
			enableNextItem = true;
		}
		sendOpenCourseItemBroadcast(assessmentId, "next", enableNextItem);
		finish();
	}

	private void onViewSolutionClick(View view) {
		// The current label text picks the action: onPostExecute switches this label to the
		// re-attempt text after a failed attempt, so any text other than view_solution means
		// re-attempt.
		if (viewSolutionLabel.getText().equals(application.getLabel(R.string.view_solution, "view_solution"))) {
			// With no courseType, or an offline course scored on the device, the attempt was
			// handed in through the intent, and the player
			// reopens it in review mode. Course items instead re-fetch the report with the
			// solution flag set.
			if (AppUtils.isNullOrEmpty(courseType) || AppUtils.isOfflineCourse(courseType)) {
				// The review flag is set on the shared singleton before the player activity
				// starts.
				dataManager.setReviewMode(true);
				startActivity(new Intent(this, AssessmentPlayerActivity2.class));
			} else {
				// The shared manager is emptied before a new report task is built for the solution
				// view.
				dataManager.clear();
				reportTask = new AssessmentReportTask(this, assessmentTitle, assessmentId, courseId, courseType, true,
						bookmarkSupport, courseDownloaded, controlledFlow, itemIndex, false, isCompleted);
				reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			// the label reads "re-attempt"
			dataManager.clear();
			// Starts the re-attempt chain: meta is fetched first, then the instruction screen is
			// opened.
			loadInstructions(assessmentTitle, assessmentId, itemIndex, courseDownloaded);
		}
	}

	private void onViewLeaderBoardClick(View view) {
		// The picture URL is built from the host, the current user id and a version query taken
		// from the stored profile, for example host + "profile/" + id + "/thumb?&v=" + version.
		String profilePicUrl = application.getHostUrl() + "profile/" + application.getCurrentUserId() + "/thumb?&v="
				+ preferences.getUserField("profilePicVersion");
		Intent intent = new Intent(this, LeaderBoardActivity.class);
		intent.putExtra("course_id", courseId);
		intent.putExtra("assessment_id", assessmentId);
		intent.putExtra("name", preferences.getUserField("fname"));
		intent.putExtra("marks", obtainedMarks);
		intent.putExtra("profile_pic_url", profilePicUrl);
		// Passes the rank exactly as displayed, including any "/total" suffix such as "3/40".
		intent.putExtra("rank", rankText.getText());
		startActivity(intent);
	}

	/**
	 * Cancelling an earlier task prevents it from starting a second instruction screen, since
	 * AsyncTask skips onPostExecute for a cancelled task.
	 */
	private void loadInstructions(String title, String itemId, String index, boolean downloaded) {
		if (instructionTask != null) {
			instructionTask.cancel(true);
		}
		instructionTask = new InstructionLoadTask(title, itemId, index, downloaded);
		instructionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void updateDonutChart() {
		// The total comes from the three count fields rather than questionCounts[0], so both
		// callers set those fields first.
		int totalCount = correctCount + incorrectCount + skippedCount;
		// Each angle is that count's share of 360, rounded down by integer division. Example: 6
		// correct, 3 incorrect, 1 skipped gives 216 and 108 degrees; the rest is skipped. With all
		// counts zero, both angles are 0.
		int correctAngle = totalCount == 0 ? 0 : correctCount * 360 / totalCount;
		int incorrectAngle = totalCount == 0 ? 0 : incorrectCount * 360 / totalCount;
		donutChart.setDonutChartIndexes(correctAngle, incorrectAngle);
	}

	@Override
	public void onBackPressed() {
		// Uses the same completion rule as the next-item click except for the course-type check.
		// On a pass it broadcasts "refresh" instead of calling super, and the screen finishes
		// either way.
		if (passed && !isCompleted && (!controlledFlow || !showReattempt)) {
			preferences.markItemCompleted(courseId, assessmentId);
			sendOpenCourseItemBroadcast(assessmentId, "refresh", true);
		} else {
			super.onBackPressed();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(R.layout.activity_course_assessment_analytics);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		donutChart = (DonutChart) findViewById(R.id.donutChart);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		preferences = UserSession.getInstance(this);
		application = ApplicationLevel.getInstance();
		// FLAG_SECURE keeps the window out of screenshots and screen recordings when the
		// application turns blocking on.
		if (application.isScreenshotBlocked()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		mainContainer = (ScrollView) findViewById(R.id.main_container);
		bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
		progressBar = (ProgressBar) findViewById(R.id.course_report_progress_bar);
		remarkLabel = (TextView) findViewById(R.id.remark_textview_label);
		chartLegendText = (TextView) findViewById(R.id.chart_legends_text);
		goalReportLabel = (TextView) findViewById(R.id.goal_wise_report_label);
		nextItemLabel = (TextView) findViewById(R.id.next_item_label);
		viewSolutionLabel = (TextView) findViewById(R.id.view_solution_label);
		marksObtainedText = (TextView) findViewById(R.id.marks_obtained);
		correctText = (TextView) findViewById(R.id.correct_questions_label);
		incorrectText = (TextView) findViewById(R.id.incorrect_questions_label);
		skippedText = (TextView) findViewById(R.id.skipped_questions_label);
		timeTakenText = (TextView) findViewById(R.id.time_taken_textview);
		accuracyText = (TextView) findViewById(R.id.accuracy_textview);
		preCourseText = (TextView) findViewById(R.id.pre_course_textview);
		rankText = (TextView) findViewById(R.id.rank_textview);
		percentileText = (TextView) findViewById(R.id.percentile_textview);
		leaderBoardLabel = (TextView) findViewById(R.id.leader_board_label);
		TextView quickSummaryLabel = (TextView) findViewById(R.id.quick_summary_textview_label);
		TextView previousAttemptLabel = (TextView) findViewById(R.id.previous_attempt_comparision_label);
		remarkWebView = (WebView) findViewById(R.id.remark_text_view);
		TextView breakdownLabel = (TextView) findViewById(R.id.break_down_label);
		marksCard = (CardView) findViewById(R.id.marks_card);
		preCourseCard = (CardView) findViewById(R.id.pre_course_card);
		CardView comparisonCard = (CardView) findViewById(R.id.comparision_card);
		remarkCard = (CardView) findViewById(R.id.remark_card);
		leaderBoardCard = (CardView) findViewById(R.id.leader_board_card);
		percentileContainer = (LinearLayout) findViewById(R.id.percentile_container);
		rankContainer = (LinearLayout) findViewById(R.id.rank_container);
		viewLeaderBoardButton = (Button) findViewById(R.id.view_leaderboard_button);
		leaderBoardRecyclerView = (RecyclerView) findViewById(R.id.leader_board_recycler_view);
		goalsRecyclerView = (RecyclerView) findViewById(R.id.goals_recycler_view);
		goalsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// The extras bundle is dereferenced directly, so callers must always send extras; the
		// live-test flag is read only when present.
		Bundle extras = getIntent().getExtras();
		if (getIntent().hasExtra("IS_LIVE_TEST")) {
			liveTest = extras.getBoolean("IS_LIVE_TEST");
		}
		assessmentTitle = extras.getString("ASSESSMENT_TITLE");
		assessmentId = extras.getString("ASSESSMENT_id");
		courseDownloaded = extras.getBoolean("IS_COURSE_DOWNLOADED", false);
		controlledFlow = extras.getBoolean("IS_CONTROLLED_FLOW", true);
		bookmarkSupport = extras.getBoolean("BOOKMARK_SUPPORT", true);
		courseId = extras.getString("COURSE_ID");
		courseType = extras.getString("COURSE_TYPE");
		itemIndex = extras.getString("INDEX");
		isCompleted = extras.getBoolean("IS_COMPLETED", false);
		// The action bar title is the assessment title passed in, and setSupportActionBar above
		// makes this call possible.
		getSupportActionBar().setTitle(assessmentTitle);
		dataManager = AssessmentDataManager.getInstance();
		// Created before either branch below, because both format marks and accuracy with it.
		decimalFormat = new DecimalFormat("0.00");
		TextView rankLabel = (TextView) findViewById(R.id.rank_label);
		TextView percentileLabel = (TextView) findViewById(R.id.percentile_label);
		TextView yourMarksLabel = (TextView) findViewById(R.id.your_marks_label);
		TextView accuracyLabel = (TextView) findViewById(R.id.accuracy_label);
		TextView totalTimeLabel = (TextView) findViewById(R.id.total_time_taken_label);
		TextView answeredText = (TextView) findViewById(R.id.answered_text);
		TextView rankRemark = (TextView) findViewById(R.id.rank_remark);
		TextView unansweredText = (TextView) findViewById(R.id.unanswered_text);
		TextView notVisitedText = (TextView) findViewById(R.id.not_visited_text);
		TextView reportRemark = (TextView) findViewById(R.id.report_remark);
		remarkLabel.setText(application.getLabel(R.string.remarks, "remarks"));
		quickSummaryLabel.setText(application.getLabel(R.string.quick_summary, "quick_summary"));
		leaderBoardLabel.setText(application.getLabel(R.string.leaderboard, "leaderboard"));
		viewLeaderBoardButton.setText(application.getLabel(R.string.course_view_more, "course_view_more"));
		breakdownLabel.setText(application.getLabel(R.string.breakdown, "breakdown"));
		goalReportLabel.setText(application.getLabel(R.string.goal_wise_report, "goal_wise_report"));
		previousAttemptLabel.setText(application.getLabel(R.string.comparison_with_previous_attempts,
				"comparison_with_previous_attempts"));
		viewSolutionLabel.setText(application.getLabel(R.string.view_solution, "view_solution"));
		rankLabel.setText(application.getLabel(R.string.rank_label, "rank_label"));
		percentileLabel.setText(application.getLabel(R.string.percentile, "percentile"));
		yourMarksLabel.setText(application.getLabel(R.string.your_marks, "your_marks"));
		accuracyLabel.setText(application.getLabel(R.string.accuracy, "accuracy"));
		totalTimeLabel.setText(application.getLabel(R.string.total_time_taken, "total_time_taken"));
		rankRemark.setText(application.getLabel(R.string.rank_remark, "rank_remark"));
		answeredText.setText(application.getLabel(R.string.correct, "correct"));
		unansweredText.setText(application.getLabel(R.string.incorrect, "incorrect"));
		notVisitedText.setText(application.getLabel(R.string.skipped, "skipped"));
		reportRemark.setText(application.getLabel(R.string.report_remark_note, "report_remark_note"));
		nextItemLabel.setText(application.getLabel(R.string.next_item, "next_item"));
		// INDEX must be present because equalsIgnoreCase is called on it directly.
		if (!itemIndex.equalsIgnoreCase("last")) {
			nextItemLabel.setVisibility(View.VISIBLE);
		} else {
			nextItemLabel.setVisibility(View.GONE);
		}
		// Handlers are attached before the data loads, so they read whatever state the shared
		// fields hold at click time.
		nextItemLabel.setOnClickListener(view -> onNextItemClick(view));
		viewSolutionLabel.setOnClickListener(view -> onViewSolutionClick(view));
		viewLeaderBoardButton.setOnClickListener(view -> onViewLeaderBoardClick(view));
		// An empty course type, or an offline course (scored on the device), means the results
		// arrive in the intent. No request is made, and
		// rank, percentile, leaderboard, goals, remarks and comparison stay hidden.
		if (AppUtils.isNullOrEmpty(courseType) || AppUtils.isOfflineCourse(courseType)) {
			// results are passed in with the intent
			progressBar.setVisibility(View.GONE);
			// The obtained marks are shown as the string received, while the total is reformatted,
			// for example "7" with 10.0 gives "7/10.00".
			String marksObtained = extras.getString("MARKS_OBTAINED");
			totalMarks = extras.getDouble("TOTAL_MARKS");
			correctCount = extras.getInt("CORRECT_COUNT");
			incorrectCount = extras.getInt("INCORRECT_COUNT");
			skippedCount = extras.getInt("SKIPPED_COUNT");
			// The elapsed time arrives in seconds and is formatted by AppUtils.formatDuration.
			timeTaken = AppUtils.formatDuration(extras.getInt("TIME_TAKEN_IN_SECS"));
			// Accuracy counts only answered questions, and skipped ones are left out. The
			// percentage is computed in floating point before formatting. Example: 2 correct and
			// 1 incorrect gives "66.67".
			accuracy = correctCount + incorrectCount == 0 ? "0"
					: decimalFormat.format(correctCount * 100.0 / (correctCount + incorrectCount));
			// Fills questionCounts in the same order as the server path: total, correct,
			// incorrect, skipped.
			questionCounts[0] = extras.getInt("TOTAL_QUESTION");
			questionCounts[1] = extras.getInt("CORRECT_COUNT");
			questionCounts[2] = extras.getInt("INCORRECT_COUNT");
			questionCounts[3] = extras.getInt("SKIPPED_COUNT");
			scoreText = marksObtained + "/" + decimalFormat.format(totalMarks);
			marksObtainedText.setText(scoreText);
			accuracyText.setText(accuracy + " %");
			timeTakenText.setText(timeTaken);
			correctText.setText(String.valueOf(correctCount));
			incorrectText.setText(String.valueOf(incorrectCount));
			skippedText.setText(String.valueOf(skippedCount));
			updateDonutChart();
			rankContainer.setVisibility(View.GONE);
			percentileContainer.setVisibility(View.GONE);
			preCourseCard.setVisibility(View.GONE);
			marksCard.setVisibility(View.VISIBLE);
			comparisonCard.setVisibility(View.GONE);
			goalReportLabel.setVisibility(View.GONE);
			goalsRecyclerView.setVisibility(View.GONE);
			remarkCard.setVisibility(View.GONE);
			remarkLabel.setVisibility(View.GONE);
			leaderBoardCard.setVisibility(View.GONE);
			leaderBoardLabel.setVisibility(View.GONE);
			previousAttemptLabel.setVisibility(View.GONE);
			viewSolutionLabel.setVisibility(View.VISIBLE);
			bottomContainer.setVisibility(View.VISIBLE);
		} else {
			// Course items that are not offline fetch their report from the server; onPreExecute
			// hides the page until the result is known.
			new AnalyticsTask().execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar home arrow goes through onBackPressed, so it follows the same completion
			// rule as the back key.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				break;
		}
		return (super.onOptionsItemSelected(item));
	}

	/**
	 * doInBackground returns "true", "false", "SUBMIT_UNDER_PROGRESS", "HAS_SUBJECTIVE_QUESTIONS"
	 * or the auth-mismatch text. onPostExecute branches on that string, and the "true" branch
	 * reads the activity fields the background step wrote.
	 */
	private class AnalyticsTask extends AsyncTask<Void, Void, String> {
		/**
		 * Set when at least one attempt is listed, and it decides whether the comparison chart is
		 * drawn.
		 */
		boolean hasAttemptHistory = false;
		/**
		 * Taken from the resource's leaderboard flag, defaulting to true, and combined with
		 * liveTest before the leaderboard card is shown.
		 */
		boolean showLeaderBoard = true;
		/**
		 * Filled only when the percentage falls below a non-zero passing percentage, and shown in
		 * the pre-course card for a controlled-flow failure.
		 */
		String failMessageHtml = "";
		String passingMarks = "";
		String submitMessage = "";

		/**
		 * Both dialog handlers empty the shared data manager, dismiss the dialog and close the
		 * screen, so no report is shown.
		 */
		private void onSubjectiveDialogClick(DialogInterface dialog, int which) {
			dataManager.clear();
			dialog.dismiss();
			finish();
		}

		private void onSubmittedDialogClick(DialogInterface dialog, int which) {
			dataManager.clear();
			dialog.dismiss();
			finish();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> requestParams = new HashMap<>();
			try {
				if (liveTest) {
					// For live tests the first page of five leaderboard rows (limit 5, skip 0) is
					// requested; a non-200 reply leaves the list empty without failing the task.
					requestParams.put("assessmentId", assessmentId);
					requestParams.put("courseId", courseId);
					requestParams.put("limit", "5");
					requestParams.put("skip", "0");
					ApiResponse leaderBoardResponse = ApiClient.get("assessments/" + assessmentId + "/org/reports", requestParams);
					if (leaderBoardResponse.getStatusCode() == 200) {
						JSONArray userArray = new JSONObject(leaderBoardResponse.getBody()).getJSONArray("data");
						for (int i = 0; i < userArray.length(); i++) {
							LeaderBoardEntity entry = new LeaderBoardEntity();
							JSONObject userObj = userArray.getJSONObject(i);
							entry.setName(userObj.getString("fname"));
							// Leaderboard marks use the same two-decimal format as the user's own
							// score.
							entry.setMarksObtainer(decimalFormat.format(userObj.getDouble("marksObtained")));
							entry.setRank(userObj.getInt("rank"));
							entry.setProfileImageUrl(application.getHostUrl() + "profile/"
									+ userObj.getString("userId") + "/thumb");
							leaderBoardEntries.add(entry);
						}
					}
				}
				// The map is reused, so it is cleared to keep limit and skip out of the report
				// request.
				requestParams.clear();
				requestParams.put("assessmentId", assessmentId);
				requestParams.put("courseId", courseId);
				ApiResponse apiResponse = ApiClient.get("v1/assessments/" + assessmentId + "/users", requestParams);
				if (apiResponse.getStatusCode() == 200) {
					// This body is compared as plain text before parsing, and a match makes
					// onPostExecute log the user out.
					if (apiResponse.getBody().trim().equals("Auth token do not match")) {
						return "Auth token do not match";
					}
					JSONObject responseObj = new JSONObject(apiResponse.getBody());
					// A submission still being graded stops parsing here; the server's message, or
					// a fixed default, is shown in a dialog.
					if (responseObj.optBoolean("submitUnderProgress", false)) {
						submitMessage = responseObj.optString("message",
								"Your attempt was successfully submitted. Please check after sometime for result.");
						return "SUBMIT_UNDER_PROGRESS";
					}
					JSONObject report;
					String totalStudentsSuffix;
					// A live report's rank suffix is "/" plus totalStudents of the first
					// organisation-level row, for example rank "3" becomes "3/40"; the suffix is
					// empty when that field is missing or not an array.
					if (responseObj.has("liveReport")) {
						report = new JSONObject(apiResponse.getBody()).getJSONObject("liveReport");
						if (!report.has("orgAssessmentLevelReport")
								|| !(report.get("orgAssessmentLevelReport") instanceof JSONArray)) {
							totalStudentsSuffix = "";
						} else {
							totalStudentsSuffix = "/" + report.getJSONArray("orgAssessmentLevelReport").getJSONObject(0)
									.getString("totalStudents");
						}
					} else {
						// A body with neither report type is treated as an attempt with subjective
						// questions that still await grading.
						if (!new JSONObject(apiResponse.getBody()).has("practiceReport")) {
							return "HAS_SUBJECTIVE_QUESTIONS";
						}
						report = new JSONObject(apiResponse.getBody()).getJSONObject("practiceReport");
						totalStudentsSuffix = "/" + report.getString("totalStudents");
					}
					JSONObject resource = responseObj.getJSONObject("assessment").getJSONObject("galridex:resource");
					showLeaderBoard = resource.optBoolean("galridex:leaderboard", true);
					JSONArray attempts = null;
					JSONObject latestAttempt;
					// Only goals whose questionLevelId equals the _id of the first question-level
					// report are kept, so rows of other question levels are dropped.
					if (report.has("userGoalLevelReport") && report.has("userQuestionLevelReport")) {
						String questionLevelId = report.getJSONArray("userQuestionLevelReport").getJSONObject(0)
								.getString("_id");
						goalEntries = new ArrayList<>();
						JSONArray goalArray = report.getJSONArray("userGoalLevelReport");
						for (int i = 0; i < goalArray.length(); i++) {
							AssessmentGoalsEntity entry = new AssessmentGoalsEntity();
							JSONObject goalObj = goalArray.getJSONObject(i);
							if (goalObj.getString("questionLevelId").equals(questionLevelId)) {
								entry.setGoalTitle(goalObj.getString("goalName"));
								entry.setCorrectQuestions(goalObj.optInt("correctQuestions", 0));
								entry.setIncorrectQuestions(goalObj.optInt("incorrectQuestions", 0));
								entry.setSkipped(goalObj.optInt("skipped", 0));
								entry.setTotalMarks(goalObj.optInt("totalMarks", 0));
								entry.setTotalQuestions(goalObj.optInt("totalQuestions", 0));
								entry.setMarksObtained(goalObj.optInt("marksObtained", 0));
								goalEntries.add(entry);
							}
						}
						// Element 0 of the attempt list is used as the latest attempt, and the
						// loop below reverses the list for the chart.
						attempts = report.getJSONArray("userAssessmentLevelReport");
						latestAttempt = attempts.getJSONObject(0);
						// Rank and percentile need both the resource's showRank flag (default
						// true) and the user's rank preference. Percentile also needs more than
						// one student, because with a single student it carries no meaning.
						if (resource.optBoolean("galridex:showRank", true) && preferences.isRankVisible()) {
							if (report.has("rank")) {
								String rankValue = report.getString("rank") + totalStudentsSuffix;
								runOnUiThread(() -> rankText.setText(rankValue));
							} else {
								hideRankOnUiThread();
							}
							if (report.has("percentile") && report.has("totalStudents")
									&& report.getInt("totalStudents") > 1) {
								String percentileValue = report.getString("percentile");
								runOnUiThread(() -> percentileText.setText(percentileValue));
							} else {
								hidePercentileOnUiThread();
							}
						} else {
							hidePercentileOnUiThread();
							hideRankOnUiThread();
						}
					} else {
						attempts = report.getJSONArray("userAssessmentLevelReport");
						latestAttempt = attempts.getJSONObject(0);
					}
					if (attempts != null) {
						// At most five attempts are charted, to match the five slots and labels.
						previousAttemptCount = Math.min(attempts.length(), 5);
						if (previousAttemptCount > 0) {
							hasAttemptHistory = true;
							// oldest attempt first
							int index = 0;
							// Walks from the oldest charted attempt to the newest. For example,
							// with attempts [a0 newest, a1, a2], slot D1 gets a2, D2 gets a1 and
							// D3 gets a0.
							for (int i = previousAttemptCount - 1; i >= 0; i--) {
								attemptIndexes[index] = index;
								// createdDate.time is used as epoch milliseconds and printed in
								// the legend as "yyyy-MM-dd HH:mm".
								long createdTime = attempts.getJSONObject(i).getJSONObject("createdDate").getLong("time");
								attemptMarks[index] = attempts.getJSONObject(i).getInt("marksObtained");
								index++;
								chartLegendHtml.append("<p>").append("D").append(String.valueOf(index)).append(": ")
										.append(AppUtils.formatDate(createdTime, "yyyy-MM-dd HH:mm")).append("</p>");
							}
							// The closing tag is added only when at least one attempt was listed.
							chartLegendHtml.append("</body>");
						}
					}
					double marks = latestAttempt.getDouble("marksObtained");
					totalMarks = latestAttempt.getDouble("assessmentTotalMarks");
					correctCount = latestAttempt.optInt("correctQuestions", 0);
					incorrectCount = latestAttempt.optInt("incorrectQuestions", 0);
					skippedCount = latestAttempt.optInt("skippedQuestions", 0);
					// totalTime is treated as milliseconds and cut to whole seconds, for example
					// 125400 becomes 125.
					timeTaken = AppUtils.formatDuration((int) latestAttempt.getLong("totalTime") / 1000);
					if (correctCount + incorrectCount > 0) {
						accuracy = decimalFormat.format(correctCount * 100.0 / (correctCount + incorrectCount));
					} else {
						accuracy = "0";
					}
					questionCounts[0] = latestAttempt.getInt("totalQuestions");
					questionCounts[1] = correctCount;
					questionCounts[2] = incorrectCount;
					questionCounts[3] = skippedCount;
					obtainedMarks = decimalFormat.format(marks);
					scoreText = obtainedMarks + "/" + decimalFormat.format(totalMarks);
					// The score share in percent, for example 7.5 of 10 gives 75.0.
					double percentage = 100.0 * marks / totalMarks;
					// Bands include both ends and the first match wins. A negative percentage from
					// negative marking is raised to 0 so the lowest band can match, and a band
					// without min or max uses 0 for it.
					if (resource.optBoolean("galridex:showCustomMessages", false)) {
						if (percentage < 0.0) {
							percentage = 0.0;
						}
						JSONArray messages = resource.getJSONArray("galridex:customMessages");
						for (int i = 0; i < messages.length(); i++) {
							JSONObject messageObj = messages.getJSONObject(i);
							int min = messageObj.optInt("min", 0);
							int max = messageObj.optInt("max", 0);
							if (percentage >= min && percentage <= max) {
								customMessage = messageObj.optString("msg", "");
								break;
							}
						}
					}
					showSolutions = resource.optBoolean("galridex:showSolutionsToLearner", true);
					// A passing percentage of 0, or none at all, counts as a pass. For example, 40
					// percent of 50 total marks gives passing marks "20.00".
					if (resource.has("galridex:passingPercentage")) {
						int passingPercentage = resource.optInt("galridex:passingPercentage");
						if (passingPercentage != 0) {
							double passing = passingPercentage;
							if (!(percentage >= passing)) {
								passed = false;
								passingMarks = new DecimalFormat("#.00").format(passing * totalMarks / 100.0);
								failMessageHtml = "<body><p>You scored <span style='color:#b02019'>" + marks
										+ "</span> marks out of <span style='color:#025915'>"
										+ totalMarks
										+ "</span>.</p><p> Minimum passing marks are  <span style='color:#025915'>"
										+ passingMarks + "</span></p></body>";
								// A failed attempt still returns "true" because the report is
								// shown; passed=false is what selects the re-attempt buttons.
								return "true";
							}
						}
					}
					passed = true;
					return "true";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any non-200 reply or parsing exception ends here, and onPostExecute then shows the
			// generic error toast.
			return "false";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A finishing activity is left untouched so that no views or dialogs are updated on
			// it.
			if (isFinishing()) {
				return;
			}
			progressBar.setVisibility(View.GONE);
			bottomContainer.setVisibility(View.VISIBLE);
			switch (result) {
				case "Auth token do not match":
					cancel(true);
					// A token mismatch logs the user out instead of showing the report.
					AppUtils.logout(CourseAssessmentAnalyticsActivity.this);
					return;
				case "SUBMIT_UNDER_PROGRESS":
					bottomContainer.setVisibility(View.GONE);
					new AlertDialog.Builder(CourseAssessmentAnalyticsActivity.this)
							.setTitle(application.getLabel(R.string.successfully_submitted, "successfully_submitted"))
							.setMessage(submitMessage).setCancelable(false)
							.setPositiveButton(application.getLabel(us.zoom.core.R.string.ok, "ok"),
									(dialog, which) -> onSubmittedDialogClick(dialog, which))
							.show();
					return;
				case "true":
					marksObtainedText.setText(scoreText);
					correctText.setText(String.valueOf(correctCount));
					incorrectText.setText(String.valueOf(incorrectCount));
					skippedText.setText(String.valueOf(skippedCount));
					accuracyText.setText(accuracy + " %");
					timeTakenText.setText(timeTaken);
					marksCard.setVisibility(View.VISIBLE);
					preCourseCard.setVisibility(View.GONE);
					// The leaderboard appears only for live tests whose resource allows it. "View
					// more" appears when five or more rows came back, which equals the request
					// limit, so more rows may exist.
					if (liveTest && showLeaderBoard) {
						leaderBoardRecyclerView.setLayoutManager(new LinearLayoutManager(CourseAssessmentAnalyticsActivity.this,
								LinearLayoutManager.VERTICAL, false));
						LeaderBoardAdapter leaderBoardAdapter = new LeaderBoardAdapter(CourseAssessmentAnalyticsActivity.this,
								leaderBoardEntries);
						leaderBoardRecyclerView.setAdapter(leaderBoardAdapter);
						leaderBoardCard.setVisibility(View.VISIBLE);
						leaderBoardLabel.setVisibility(View.VISIBLE);
						if (leaderBoardAdapter.getItemCount() >= 5) {
							viewLeaderBoardButton.setVisibility(View.VISIBLE);
						} else {
							viewLeaderBoardButton.setVisibility(View.GONE);
						}
					} else {
						leaderBoardCard.setVisibility(View.GONE);
						leaderBoardLabel.setVisibility(View.GONE);
					}
					updateDonutChart();
					// A null list means no goal report was parsed, and an empty list means no goal
					// matched the question level; both hide the section.
					if (goalEntries != null && goalEntries.size() > 0) {
						GoalReportAdapter goalReportAdapter = new GoalReportAdapter(goalEntries);
						goalsRecyclerView.setAdapter(goalReportAdapter);
					} else {
						goalReportLabel.setVisibility(View.GONE);
						goalsRecyclerView.setVisibility(View.GONE);
					}
					// Remarks are shown in a WebView so that the custom message's HTML and the
					// bundled stylesheet render together.
					if (customMessage != null && !customMessage.isEmpty()) {
						remarkWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
						try (InputStream stream = getResources().openRawResource(R.raw.course_activity_css)) {
							byte[] bytes = new byte[stream.available()];
							stream.read(bytes);
							// The raw CSS is inlined into a style block. Backslash-escaped quotes
							// in that block become &quot;. The replacement covers only the style
							// block, not customMessage.
							String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes, initial-scale=1\"><meta http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n\n"
									+ ("<style type=\"text/css\">\n\n" + new String(bytes) + "\n\n</style>")
									.replaceAll("\\\\\"", "&quot;") + "\n\n</head><body>"
									+ customMessage + "</body></html>";
							String domain = application.getHostUrl();
							String baseUrl = !domain.contains("http") ? "https://" + domain : domain;
							remarkWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
							remarkCard.setVisibility(View.VISIBLE);
							remarkLabel.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						remarkCard.setVisibility(View.GONE);
						remarkLabel.setVisibility(View.GONE);
					}
					// The chart is drawn only after a non-empty history was parsed, so its inputs
					// are complete.
					if (hasAttemptHistory) {
						drawComparisonChart();
					}
					if (!passed) {
						// In a controlled flow, an uncompleted failed item shows the fail message
						// and only the re-attempt button, with next hidden.
						if (controlledFlow && !isCompleted) {
							// a failed attempt in a controlled flow must be re-attempted before moving on
							showReattempt = true;
							preCourseText.setText(Html.fromHtml(failMessageHtml), TextView.BufferType.SPANNABLE);
							preCourseCard.setVisibility(View.VISIBLE);
							viewSolutionLabel.setText(application.getLabel(R.string.re_attempt, "re_attempt"));
							viewSolutionLabel.setVisibility(View.VISIBLE);
							nextItemLabel.setVisibility(View.GONE);
						} else {
							// Outside a controlled flow, or when already completed, a failed
							// attempt may be re-attempted or skipped with next.
							preCourseCard.setVisibility(View.GONE);
							viewSolutionLabel.setText(application.getLabel(R.string.re_attempt, "re_attempt"));
							viewSolutionLabel.setVisibility(View.VISIBLE);
							nextItemLabel.setVisibility(View.VISIBLE);
						}
					} else {
						viewSolutionLabel.setVisibility(View.VISIBLE);
						nextItemLabel.setVisibility(View.VISIBLE);
					}
					// When solutions are hidden and no re-attempt is required, the solution button
					// goes, and the whole bar goes too if next is also hidden.
					if (!showSolutions && !showReattempt) {
						viewSolutionLabel.setVisibility(View.GONE);
						if (nextItemLabel.getVisibility() == View.GONE) {
							bottomContainer.setVisibility(View.GONE);
						}
					}
					// The page is revealed last, after onPreExecute had made it invisible.
					mainContainer.setVisibility(View.VISIBLE);
					return;
				case "HAS_SUBJECTIVE_QUESTIONS":
					bottomContainer.setVisibility(View.GONE);
					new AlertDialog.Builder(CourseAssessmentAnalyticsActivity.this)
							.setTitle(application.getLabel(R.string.successfully_submitted, "successfully_submitted"))
							.setMessage(application.getLabel(R.string.subjective_question_on_submit_msg,
									"subjective_question_on_submit_msg")).setCancelable(false)
							.setPositiveButton(application.getLabel(us.zoom.core.R.string.ok, "ok"),
									(dialog, which) -> onSubjectiveDialogClick(dialog, which))
							.show();
					return;
				default:
					// On failure only a toast is shown, and the main content stays invisible.
					Toast.makeText(CourseAssessmentAnalyticsActivity.this,
							application.getLabel(R.string.somethingwentwrong, "somethingwentwrong"),
							Toast.LENGTH_SHORT).show();
					return;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Content and bottom bar are INVISIBLE rather than GONE while the spinner shows, so
			// the layout keeps its space.
			mainContainer.setVisibility(View.INVISIBLE);
			bottomContainer.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the assessment's meta for a re-attempt, then opens the instruction screen with the
	 * attempt's context and closes this report.
	 */
	private class InstructionLoadTask extends AsyncTask<Void, Void, String> {
		String instruction;
		boolean showInstructions = false;
		String index;
		String title;
		String itemId;
		boolean downloaded;

		private InstructionLoadTask(String title, String itemId, String index, boolean downloaded) {
			this.index = index;
			this.title = title;
			this.itemId = itemId;
			this.downloaded = downloaded;
		}

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> requestParams = new HashMap<>();
			try {
				ApiResponse apiResponse = ApiClient.getWithFlag("assessments/" + itemId + "/meta", requestParams, true);
				// Reads the first element of the "data" array, and the title from the server
				// replaces the one passed in.
				JSONObject resource = new JSONObject(apiResponse.getBody()).getJSONArray("data").getJSONObject(0)
						.getJSONObject("galridex:resource");
				title = resource.getString("galridex:title");
				instruction = resource.optString("galridex:instruction", "");
				// Missing instruction text becomes "", and the default-instructions flag defaults
				// to false.
				showInstructions = resource.optBoolean("galridex:showInstructions", false);
				return "true";
			} catch (Exception e) {
				e.printStackTrace();
				// Any request or parsing failure returns "false", which keeps the user on this
				// screen with a toast.
				return "false";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				// The spinner is hidden on both outcomes.
				progressBar.setVisibility(View.GONE);
				if (result.equals("true")) {
					Intent intent = new Intent(CourseAssessmentAnalyticsActivity.this, AssessmentInstructionActivity.class);
					intent.putExtra("TITLE", title);
					intent.putExtra("ITEM_ID", itemId);
					intent.putExtra("COURSE_ID", courseId);
					intent.putExtra("COURSE_TYPE", courseType);
					intent.putExtra("IS_DOWNLOADED", downloaded);
					// SOLUTION_MODE false marks this as a fresh attempt rather than a review.
					intent.putExtra("SOLUTION_MODE", false);
					intent.putExtra("IS_COMPLETED", isCompleted);
					intent.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
					intent.putExtra("INDEX", itemIndex);
					intent.putExtra("ASSESSMENT_INSTRUCTION", instruction);
					intent.putExtra("SHOW_DEFAULT_INSTRUCTIONS", showInstructions);
					intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
					startActivity(intent);
					// Finishing takes this report off the back stack once the instruction screen
					// has started.
					finish();
				} else {
					Toast.makeText(CourseAssessmentAnalyticsActivity.this,
							application.getLabel(R.string.somethingwentwrong, "somethingwentwrong"),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the spinner while meta loads; the report content stays visible.
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
