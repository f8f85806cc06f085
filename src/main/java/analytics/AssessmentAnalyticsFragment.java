/*
 * Shows one assessment's result report inside a fragment. onCreateView inflates a shared analytics
 * layout, hides the sections this flow does not use and wires the summary label to start an
 * AssessmentReportTask. onActivityCreated reads a serialized AssessmentReportEntity from the
 * arguments, picks the "liveReport" or "practiceReport" object out of its JSON data, and fills the
 * marks, counts, accuracy, time, rank and percentile views. Parsing stores the counts, total marks
 * and up to five attempt marks in fields, which updateDonutChart and showComparisonChart then
 * read, so both run only after parsing. A JSONException stops the filling partway, but the main
 * container is still made visible.
 */
package analytics;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.satyblissed.learn.R;
import com.galridex.reader.customviews.DonutChart;
import com.galridex.reader.entities.AssessmentGoalsEntity;
import com.galridex.reader.entities.AssessmentReportEntity;

import adapters.GoalReportAdapter;

import utils.AppUtils;

import helpers.AssessmentReportTask;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentAnalyticsFragment extends Fragment {

    /**
     * Totals for the latest attempt in a fixed order: total questions, correct, incorrect,
     * skipped.
     */
    private final int[] summaryValues = new int[4];
    /**
     * Marks of the plotted attempts, oldest first; only the first attemptCount slots are written
     * and plotted.
     */
    private final int[] attemptMarks = new int[]{0, 0, 0, 0, 0};
    /**
     * Its length of five sets how many "D" text labels the x axis gets, whatever attemptCount is.
     */
    private final int[] attemptIndexes = new int[]{0, 1, 2, 3, 4};
    private final String[] attemptLabels = new String[]{"D1", "D2", "D3", "D4", "D5"};
    /**
     * HTML legend pairing each "D" label with its attempt date; rebuilt only when at least one
     * attempt exists, otherwise it stays "<body>".
     */
    private final StringBuilder legendBuilder = new StringBuilder("<body>");
    DecimalFormat decimalFormat;
    private TextView incorrectTextView;
    private TextView correctTextView;
    private TextView chartLegendsTextView;
    private TextView skippedTextView;
    private TextView remarkTextView;
    private TextView rankTextView;
    private TextView timeTakenTextView;
    private TextView percentileTextView;
    private TextView marksObtainedTextView;
    private TextView accuracyTextView;
    private TextView previousAttemptLabel;
    private TextView goalReportLabel;
    private CardView comparisonCard;
    private ScrollView mainContainer;
    private LinearLayout comparisonChartContainer;
    private LinearLayout bottomContainer;
    private LinearLayout percentileContainer;
    private LinearLayout rankContainer;
    private RecyclerView goalsRecyclerView;
    /**
     * Passed, together with assessmentId and reportType, to AssessmentReportTask when the summary
     * label is clicked.
     */
    private String assessmentTitle = "";
    private String assessmentId = "";
    private DonutChart donutChart;
    /**
     * Empty until onActivityCreated sets it to "liveReport" or "practiceReport"; it is also the
     * key looked up in the report JSON.
     */
    private String reportType = "";
    /**
     * Stays null unless the report has both the goal-level and the question-level arrays.
     */
    private ArrayList<AssessmentGoalsEntity> goalEntities;
    private AssessmentReportTask reportTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // attaches it.
        View view = inflater.inflate(R.layout.activity_course_assessment_analytics, container, false);

        // Shown only at the end of onActivityCreated, after the report fields are filled in.
        mainContainer = view.findViewById(R.id.main_container);
        view.findViewById(R.id.toolbar).setVisibility(View.GONE);

        /*Hide unused views for this flow*/
        view.findViewById(R.id.pre_course_card).setVisibility(View.GONE);
        view.findViewById(R.id.course_report_progress_bar).setVisibility(View.GONE);
        view.findViewById(R.id.remark_textview_label).setVisibility(View.GONE);
        view.findViewById(R.id.remark_card).setVisibility(View.GONE);
        view.findViewById(R.id.next_item_label).setVisibility(View.GONE);
        view.findViewById(R.id.leader_board_label).setVisibility(View.GONE);
        view.findViewById(R.id.leader_board_card).setVisibility(View.GONE);
        view.findViewById(R.id.marks_card).setVisibility(View.VISIBLE);

        chartLegendsTextView = view.findViewById(R.id.chart_legends_text);
        goalReportLabel = view.findViewById(R.id.goal_wise_report_label);
        TextView viewSummaryBtn = view.findViewById(R.id.view_solution_label);
        marksObtainedTextView = view.findViewById(R.id.marks_obtained);
        correctTextView = view.findViewById(R.id.correct_questions_label);
        incorrectTextView = view.findViewById(R.id.incorrect_questions_label);
        skippedTextView = view.findViewById(R.id.skipped_questions_label);
        timeTakenTextView = view.findViewById(R.id.time_taken_textview);
        accuracyTextView = view.findViewById(R.id.accuracy_textview);
        rankTextView = view.findViewById(R.id.rank_textview);
        percentileTextView = view.findViewById(R.id.percentile_textview);
        donutChart = view.findViewById(R.id.donutChart);
        previousAttemptLabel = view.findViewById(R.id.previous_attempt_comparision_label);
        remarkTextView = view.findViewById(R.id.report_remark);

        comparisonCard = view.findViewById(R.id.comparision_card);
        comparisonChartContainer = view.findViewById(R.id.comparision_chart_container);
        percentileContainer = view.findViewById(R.id.percentile_container);
        rankContainer = view.findViewById(R.id.rank_container);
        goalsRecyclerView = view.findViewById(R.id.goals_recycler_view);
        bottomContainer = view.findViewById(R.id.bottom_container);

        // Goal cards scroll sideways in a single row.
        goalsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));

        viewSummaryBtn.setVisibility(View.VISIBLE);
        // Each click builds and starts a fresh report task through loadReport.
        viewSummaryBtn.setOnClickListener(view1 -> loadReport(view1));
        return view;
    }

    /**
     * Reads the counts that onActivityCreated parsed, so calling it earlier would draw a chart
     * from zero counts.
     */
    private void updateDonutChart() {
        int correctQuestions = correctCount;
        int incorrectQuestions = incorrectCount;
        int skippedQuestions = skippedCount;
        int totalQuestions = correctQuestions + incorrectQuestions + skippedQuestions;
        // With all counts zero, both angles are 0. The angles are whole
        // degrees in int arithmetic: 7 correct, 3 incorrect and 10 skipped out of 20 gives 126 and
        // 54; the skipped share is whatever remains of 360.
        int correctAngle = totalQuestions == 0 ? 0 : 360 * correctQuestions / totalQuestions;
        int incorrectAngle = totalQuestions == 0 ? 0 : 360 * incorrectQuestions / totalQuestions;
        donutChart.setDonutChartIndexes(correctAngle, incorrectAngle);
    }

    double totalMarks;
    private int correctCount;
    private int incorrectCount;
    private int skippedCount;
    /**
     * Number of attempts plotted, from 0 to 5.
     */
    private int attemptCount;

    /**
     * Builds an achartengine line chart of attemptMarks, one point per attempt at x = 0 to
     * attemptCount - 1, with the y axis topped at totalMarks. Any earlier chart is replaced, and
     * the date legend is set from legendBuilder.
     */
    private void showComparisonChart() {
        // With this true, the renderer below turns off the grid, zoom and in-scroll handling and
        // fits the legend.
        boolean drawAxes = true;
        int textVerticalOffset = 0;
        XYSeriesRenderer lineRenderer;
        XYMultipleSeriesRenderer multipleRenderer;
        // The series title includes the count, e.g. "Last 3 attempt(s)".
        XYSeries lineChartSeries = new XYSeries("Last " + attemptCount + " attempt(s)");

        for (int i = 0; i < attemptCount; i++) {
            // Point i lines up with label "D" + (i + 1), so the oldest shown attempt sits at D1.
            lineChartSeries.add(i, attemptMarks[i]);
        }

        XYMultipleSeriesDataset lineChartDataset = new XYMultipleSeriesDataset();
        lineChartDataset.addSeries(lineChartSeries);

        // Creating an XYSeriesRenderer to customize the series line
        lineRenderer = new XYSeriesRenderer();
        lineRenderer.setColor(Color.rgb(0, 157, 72));
        lineRenderer.setPointStyle(PointStyle.CIRCLE);
        lineRenderer.setPointStrokeWidth(6);
        lineRenderer.setFillPoints(false);
        lineRenderer.setChartValuesSpacing(8.0f);
        lineRenderer.setChartValuesTextSize(25);
        lineRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
        lineRenderer.setLineWidth(3);
        lineRenderer.setDisplayChartValues(true);

        // Creating a multipleRenderer
        multipleRenderer = new XYMultipleSeriesRenderer();
        multipleRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        // Zero numeric x labels, so only the text labels added below appear.
        multipleRenderer.setXLabels(0);
        multipleRenderer.setChartTitle("");
        multipleRenderer.setXTitle("");
        multipleRenderer.setYTitle("");
        multipleRenderer.setChartTitleTextSize(32);
        multipleRenderer.setAxisTitleTextSize(30);
        multipleRenderer.setLabelsTextSize(30);
        multipleRenderer.setLegendTextSize(25);
        multipleRenderer.setZoomButtonsVisible(false);
        multipleRenderer.setPanEnabled(false, false);
        multipleRenderer.setClickEnabled(false);
        multipleRenderer.setZoomEnabled(false, false);
        multipleRenderer.setShowGridY(!drawAxes);
        multipleRenderer.setShowGridX(!drawAxes);
        multipleRenderer.setFitLegend(drawAxes);
        multipleRenderer.setShowGrid(!drawAxes);
        multipleRenderer.setZoomEnabled(!drawAxes);
        multipleRenderer.setExternalZoomEnabled(!drawAxes);
        multipleRenderer.setAntialiasing(true);
        multipleRenderer.setInScroll(!drawAxes);
        multipleRenderer.setLegendHeight(30);
        multipleRenderer.setXLabelsAlign(Paint.Align.CENTER);
        multipleRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multipleRenderer.setTextTypeface("sans_serif", Typeface.NORMAL);
        multipleRenderer.setYLabels(8);
        multipleRenderer.setYLabelsPadding(5);
        // A full score sits on the top edge: 20 marks out of 20 reaches the axis maximum.
        multipleRenderer.setYAxisMax(totalMarks);
        multipleRenderer.setXAxisMin(-0.5); //extra padding on left of x axis
        // The range -0.5 to 5 leaves room for five points at 0 to 4 with padding on both sides.
        multipleRenderer.setXAxisMax(5);
        multipleRenderer.setBarSpacing(1);
        multipleRenderer.setBackgroundColor(Color.WHITE);
        multipleRenderer.setMarginsColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        multipleRenderer.setApplyBackgroundColor(true);

        // achartengine reads margins as top, left, bottom, right; with textVerticalOffset at 0 all
        // four are 40.
        int[] margins = new int[4];
        margins[0] = 40;
        margins[1] = 40;
        margins[2] = 40 + textVerticalOffset;
        margins[3] = 40;
        multipleRenderer.setMargins(margins);

        // All five labels are added even when fewer attempts are plotted, so the axis always spans
        // D1 to D5.
        for (int i = 0; i < attemptIndexes.length; i++) {
            multipleRenderer.addXTextLabel(i, attemptLabels[i]);
        }

        multipleRenderer.addSeriesRenderer(lineRenderer);

        // Clearing first keeps repeated calls from stacking one chart on top of another.
        comparisonChartContainer.removeAllViews();

        // Creating the line chart view from the dataset and renderer
        GraphicalView lineChartView = ChartFactory.getLineChartView(getActivity(), lineChartDataset, multipleRenderer);
        // Adding the lineView to the linearLayout
        comparisonChartContainer.addView(lineChartView);
        chartLegendsTextView.setText(Html.fromHtml(legendBuilder.toString()));
        comparisonChartContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a new AssessmentReportTask with the stored title, id and report type; the boolean
     * argument is passed as true.
     */
    private void loadReport(View view) {
        reportTask = new AssessmentReportTask(getActivity(), assessmentTitle, assessmentId, true, reportType);
        // The thread pool executor runs the task alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments a blank entity is used instead of the serialized one.
        AssessmentReportEntity reportEntity = bundle != null ? (AssessmentReportEntity) bundle.getSerializable("REPORT_ENTITY") :
                new AssessmentReportEntity();
        // The post-submit dialog flag is read only when arguments exist and defaults to false
        // otherwise.
        boolean showMessage = bundle != null && bundle.getBoolean("SPc.SHOW_MESSAGE_FLAG");

        assessmentId = bundle.getString("ASSESSMENT_ID");
        assessmentTitle = bundle.getString("ASSESSMENT_TITLE");
        String data = reportEntity.getReportData();

        // A report title containing "Live" selects the live branch; any other title selects the
        // practice branch, where the remark view is shown.
        if (reportEntity.getReportTitle().contains("Live")) {
            // The dialog needs all three: an instant report, a non-empty message and the flag from
            // the arguments.
            if (reportEntity.isInstantReport() && !reportEntity.getPostSubmitMessage().isEmpty()) {
                if (showMessage)
                    AppUtils.showMessageDialog(getActivity(), "", reportEntity.getPostSubmitMessage());
            }
            reportType = "liveReport";
        } else {
            remarkTextView.setVisibility(View.VISIBLE);
            reportType = "practiceReport";
        }

        // Instant reports hide the bottom section; the rank check below hides rank for them too.
        if (reportEntity.isInstantReport())
            bottomContainer.setVisibility(View.GONE);
        else
            bottomContainer.setVisibility(View.VISIBLE);

        // Always two decimals: 5 becomes "5.00" and 66.666 becomes "66.67".
        decimalFormat = new DecimalFormat("0.00");

        try {
            JSONObject report = null;
            JSONArray previousReports = null;

            // If the data lacks the reportType key, previousReports becomes empty, so attemptCount
            // is 0, latestReportObject stays null and the JSONException thrown below skips all
            // view filling.
            if (new JSONObject(data).has(reportType)) {
                report = new JSONObject(data).getJSONObject(reportType);
            } else {
                previousReports = new JSONArray();
            }

            JSONObject latestReportObject = null;

            if (report != null) {
                // Goal rows are built only when both arrays exist; the first question-level
                // entry's _id acts as the filter.
                if (report.has("userGoalLevelReport") && report.has("userQuestionLevelReport")) {
                    String questionReportId = report.
                            getJSONArray("userQuestionLevelReport").
                            getJSONObject(0).getString("_id");

                    goalEntities = new ArrayList<>();
                    JSONArray goalsArray = report.getJSONArray("userGoalLevelReport");
                    for (int index = 0; index < goalsArray.length(); index++) {
                        AssessmentGoalsEntity goalsEntity = new AssessmentGoalsEntity();
                        JSONObject goal = goalsArray.getJSONObject(index);

                        // Only goals tied to that first question-level report are kept, and their
                        // missing numeric fields default to 0.
                        if (goal.getString("questionLevelId").equals(questionReportId)) {

                            goalsEntity.setGoalTitle(goal.getString("goalName"));
                            goalsEntity.setCorrectQuestions(goal.optInt("correctQuestions", 0));
                            goalsEntity.setIncorrectQuestions(goal.optInt("incorrectQuestions", 0));
                            goalsEntity.setSkipped(goal.optInt("skipped", 0));
                            goalsEntity.setTotalMarks(goal.optInt("totalMarks", 0));
                            goalsEntity.setTotalQuestions(goal.optInt("totalQuestions", 0));
                            goalsEntity.setMarksObtained(goal.optInt("marksObtained", 0));

                            goalEntities.add(goalsEntity);
                        }
                    }

                }

                // getJSONArray throws when this array is absent, and getJSONObject(0) throws when
                // it is empty; either case ends in the catch. Entry 0 is read as the latest
                // attempt.
                previousReports = report.
                        getJSONArray("userAssessmentLevelReport");
                latestReportObject = previousReports.getJSONObject(0);

                // Rank is hidden when the field is absent or the report is instant.
                if (report.has("rank") && !reportEntity.isInstantReport()) {
                    rankTextView.setText(report.getString("rank"));
                } else {
                    rankContainer.setVisibility(View.GONE);
                }

                // Percentile needs at least two students; with one it is hidden.
                if (report.has("percentile") && report.has("totalStudents") && report.getInt("totalStudents") > 1) {
                    percentileTextView.setText(report.getString("percentile"));
                } else {
                    percentileContainer.setVisibility(View.GONE);
                }
            }

            boolean hasPreviousAttempts = false;

            // Caps the plot at five: with 8 entries only indexes 0 to 4 are used.
            attemptCount = Math.min(previousReports.length(), 5);

            if (attemptCount > 0) {
                // Clears the initial "<body>" before rebuilding, so the opening tag is not
                // doubled.
                legendBuilder.setLength(0);
                legendBuilder.append("<body>");
                int index = 0;
                // Walks backwards so the chart reads oldest to newest: with attemptCount 3,
                // entries 2, 1 and 0 fill slots 0, 1 and 2, making D3 the latest attempt.
                for (int i = attemptCount - 1; i >= 0; i--) {
                    attemptIndexes[index] = index;
                    attemptMarks[index] = previousReports.getJSONObject(i).getInt("marksObtained");
                    long timeMillis = previousReports.getJSONObject(i).getJSONObject("createdDate").getLong("time");
                    index++;
                    legendBuilder.append("<p>").append("D").append(String.valueOf(index)).append(": ").append(AppUtils.formatDate(timeMillis, "yyyy-MM-dd HH:mm")).append("</p>");
                }

                legendBuilder.append("</body>");
                hasPreviousAttempts = true;
            }

            // Throwing routes the missing-report case to the catch, which skips every text and
            // chart update.
            if (latestReportObject == null) {
                throw new JSONException("No " + reportType + " in report data");
            }
            double marksObtained = latestReportObject.getDouble("marksObtained");
            totalMarks = latestReportObject.getDouble("assessmentTotalMarks");
            correctCount = latestReportObject.optInt("correctQuestions", 0);
            incorrectCount = latestReportObject.optInt("incorrectQuestions", 0);
            skippedCount = latestReportObject.optInt("skippedQuestions", 0);

            // The cast comes before the division, so the milliseconds are truncated to int first;
            // 95000 becomes 95 seconds.
            int totalTimeSeconds = (int) latestReportObject.getLong("totalTime") / 1000;
            String totalTimeFormatted = AppUtils.formatDuration(totalTimeSeconds);
            String accuracyString = "0";

            // Skipped questions don't count toward accuracy; with nothing answered the text stays
            // "0".
            if ((correctCount + incorrectCount) > 0) {
                // The percentage is computed in floating point before formatting:
                // 7 correct and 3 incorrect gives 70, shown as "70.00"; 2 of 3 gives "66.67".
                accuracyString = decimalFormat.format(correctCount * 100.0 / (correctCount + incorrectCount));
            }

            summaryValues[0] = latestReportObject.getInt("totalQuestions");
            summaryValues[1] = correctCount;
            summaryValues[2] = incorrectCount;
            summaryValues[3] = skippedCount;

            // Both go through "0.00", e.g. "12.50/20.00".
            String marksString = decimalFormat.format(marksObtained) + "/" + decimalFormat.format(totalMarks);
            marksObtainedTextView.setText(marksString);
            correctTextView.setText(String.valueOf(correctCount));
            incorrectTextView.setText(String.valueOf(incorrectCount));
            skippedTextView.setText(String.valueOf(skippedCount));
            // Produces "0 %" when nothing was answered, otherwise e.g. "70.00 %".
            accuracyTextView.setText(accuracyString + " %");
            timeTakenTextView.setText(totalTimeFormatted);

            // Runs after the counts are assigned above, because it reads those fields.
            updateDonutChart();

            // Null covers the case where the goal arrays were absent; an empty list means no goal
            // matched the question-level id.
            if (goalEntities != null && goalEntities.size() > 0) {
                GoalReportAdapter adapter = new GoalReportAdapter(goalEntities);
                goalsRecyclerView.setAdapter(adapter);
            } else {
                goalReportLabel.setVisibility(View.GONE);
                goalsRecyclerView.setVisibility(View.GONE);
            }

            // The chart is drawn only when at least one attempt was parsed; otherwise the card and
            // its label are hidden.
            if (hasPreviousAttempts) {
                showComparisonChart();
            } else {
                comparisonCard.setVisibility(View.GONE);
                previousAttemptLabel.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // invalid response
        }

        // Runs whether or not parsing succeeded, so a bad report still shows the layout with
        // whatever fields were filled.
        mainContainer.setVisibility(View.VISIBLE);
    }
}
