/*
 * Runs an assessment as a paged question player: it reads the current test from the shared
 * AssessmentDataManager, lets the user move between questions, check answers, bookmark questions,
 * report errors and attach files, and then submits or scores the attempt. onCreate sets up one of
 * three modes (bookmark replay, review, or a live attempt that is either locked to check-then-next
 * or freely pageable) and wires the buttons, objective spinner, language toggle and page listener.
 * While a live attempt is in the foreground, a 30-second timer saves answers without submitting, a
 * 60-second timer posts time spent for course assessments, and an optional countdown opens the
 * result dialog when it reaches zero. The result dialog either submits online through
 * SubmitTestTask or, for offline course tests, scores locally in submitAndShowReport, and then
 * opens an analytics screen. Network work runs in AsyncTask subclasses that mostly report back
 * with the strings "true", "false" or "no_internet".
 */
package com.galridex.reader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.fragments.AssessmentLeftFragment2;
import com.galridex.reader.utility.CourseDecryptManager;

import adapters.PagerFlags;
import adapters.QuestionPagerAdapter;
import analytics.ErrorReportDialogFragment;
import analytics.InstructionsDialogFragment;
import storage.StorageDocument;
import utils.AppUtils;
import helpers.AssessmentDataManager;
import helpers.AssessmentReportTask;
import utils.UserSession;
import network.ApiClient;
import network.ApiResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both the question pager adapter and the error report dialog, so those
 * components call back here for decrypted resources, bookmarks, file picking and report
 * submission.
 */
public class AssessmentPlayerActivity2 extends AppCompatActivity
        implements QuestionPagerAdapter.Listener,
        ErrorReportDialogFragment.Listener

{

    private ImageView reviseIcon;
    private TextView checkButton;
    private Button submitButton;
    private MaterialButton nextButton;
    private MaterialButton prevButton;
    private DrawerLayout drawerLayout;
    /**
     * Mirrors the drawer state; toggleDrawer flips it directly and the drawer listener resets it
     * when the user swipes the drawer open or closed.
     */
    private boolean isDrawerOpen = false;
    private String currentQuestionId;
    /**
     * Passed to AssessmentReportTask when "next" is pressed in bookmark mode; when empty, checking
     * an answer hides the bottom bar instead of offering a next button.
     */
    private String bookmarkTarget = "";

    private Spinner objectiveSpinner;
    private ArrayList<String> objectiveNames;
    private String selectedObjective;
    private String courseId = "";
    private String courseIndex = "";
    private boolean isCourseAssessment = false;
    private boolean isCourseDownloaded = false;
    private String assessmentId = "";
    public String assessmentTitle;
    private String assessmentType = "";
    private String courseType;
    public String checkButtonLabel;
    /**
     * Review mode shows a finished attempt: paging is free, the timer is hidden and nothing is
     * saved or submitted.
     */
    private boolean isReviewMode;
    /**
     * When set, a live attempt uses check-then-next flow: paging by swipe is disabled, the drawer
     * and spinner are hidden and updateBottomButtons drives the buttons.
     */
    private boolean isQuestionLocked;
    private boolean isControlledFlow = false;
    /**
     * Cleared in onPause and set in onResume; the auto-save task and a failed submit read it so
     * that saves only run while the screen is visible.
     */
    private boolean isInForeground = false;
    private boolean isBookmarkMode;
    private boolean isMultiLanguage = false;
    private boolean hasLanguageChanged = false;
    /**
     * "def" is the key for the default language; the language icon toggles between it and one
     * other key, and the adapter reads it back through getSelectedLanguage.
     */
    private String selectedLanguage = "def";
    public HashMap<String,String> languages;
    private UserSession appStorage;
    private TextView timerView;
    /**
     * Total allowed time in milliseconds; zero or less means the test has no countdown and the
     * timer view stays hidden.
     */
    long timeLimitMillis = 0L;
    /**
     * Time already spent in earlier sessions; SubmitTestTask adds it to the time since startMillis
     * to report the total.
     */
    long elapsedMillis = 0L;
    long startMillis = 0L;
    /**
     * Static, so the single running countdown is reachable across instances; onDestroy cancels it
     * and sets it back to null.
     */
    public static CountDownTimer testTimer;
    /**
     * Updated on every countdown tick so a failed submit can restart the countdown from where it
     * stopped.
     */
    private long timeLeftMillis = 0L;
    private TextView disabledQuestionText;
    private FrameLayout overlayContainer;

    private UnScrollableViewPager questionPager;
    private LinearLayout bottomContainer;
    private ImageView languageIcon;

    /**
     * Auto-save timer and task; both are rebuilt on every resume because a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    Timer autoSaveTimer;
    TimerTask autoSaveTask;

    /**
     * Per-minute time reporting timer for course assessments, restarted on every resume for the
     * same reason.
     */
    Timer timeTimer;
    TimerTask timeTask;
    private int questionCount = 0;
    private ErrorReportDialogFragment errorReportDialog;
    private ErrorReportTask errorReportTask;
    private AssessmentDataManager dataManager;
    private QuestionPagerAdapter questionAdapter;

    /**
     * Guards the cancel-test confirmation so a second back press while it is up falls through to
     * the default back handling.
     */
    private boolean isCancelDialogShowing = false;

    // 1-based position bookkeeping used to mark left questions as skipped
    private int currentPosition = 1;
    private int lastPosition = 1;

    // number of failed answer saves, a toast is shown only for the first one
    private int failedSaveCount = 0;

    /**
     * Answered, skipped and unattempted counters are static and shown by the result dialog;
     * onCreate resets the first two to zero and sets unattempted to the question count.
     */
    public static int skippedCount = 0;
    public static int answeredCount = 0;
    public static int unattemptedCount = 0;

    private FileUploadTask fileUploadTask;
    private boolean isPerQuestionRemarks = false;
    private ProgressDialog progressDialog;
    /**
     * Shared by every time update; sendTimeUpdate is synchronized because the timer thread and the
     * pause task can both write it.
     */
    Map<String, String> requestParams = new HashMap<String, String>();
    /**
     * Seconds of time reported so far in this session; the result dialog compares it with the
     * minimum duration and the local report passes it on.
     */
    private int timeTakenSecs = 0;
    private ApplicationLevel app;
    /**
     * Start of the current unreported time slice; the time task resets it each minute and
     * sendElapsedTime reports the seconds since it.
     */
    long pageStartMillis = System.currentTimeMillis();
    private boolean isInstantReport = false;

    /**
     * Linear scan that compares each element with equals against the string; it keeps scanning
     * after a match and skips elements whose read throws. Used to classify question ids as correct
     * or incorrect in submitAndShowReport.
     */
    public boolean containsString(JSONArray inputArray, String searchString){
        boolean isTrue = false;
        for (int i = 0; i < inputArray.length(); i++) {
            try {
                if(inputArray.get(i).equals(searchString)){
                    isTrue =true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return isTrue;
    }
    /**
     * Returns array1 with every element that also appears in array2 removed, comparing by
     * toString. Example: ["a","b","c"] minus ["b"] gives ["a","c"]; with a null array2 all
     * elements of array1 are kept. If reading an element throws, the original array1 is returned.
     */
    public JSONArray subtractArrays(JSONArray array1, JSONArray array2){
        try {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array1.length(); i++) {
                list.add(array1.get(i).toString());
            }
            ArrayList<String> list2 = new ArrayList<String>();
            // A null second array is treated as empty so callers can subtract an absent list.
            if(array2 != null){
                for (int i = 0; i < array2.length(); i++) {
                    list2.add(array2.get(i).toString());
                }
            }
            // removeAll drops every occurrence, so duplicates in the first list disappear together
            // when the value is in the second list.
            list.removeAll(list2);
            array1 = new JSONArray(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array1;
    }

    /**
     * Builds the whole player from the state already loaded into AssessmentDataManager; it must
     * run after that manager is filled, since every mode flag, count and question below is read
     * from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_player2);

        app = ApplicationLevel.getInstance();

        appStorage = UserSession.getInstance(this);

        // The screen stays on for the whole attempt; when the application level setting asks for
        // it, FLAG_SECURE also blocks screenshots and screen recording of the questions.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (app.isScreenshotBlocked()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        getWindow().setStatusBarColor(getResources().getColor(R.color.dark_grey));

        // Allows network and disk calls on the main thread for this activity; sendTimeUpdate and
        // other helpers call ApiClient directly from whatever thread invokes them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        drawerLayout= findViewById(R.id.drawer_layout);
        reviseIcon = findViewById(R.id.assessment_revise_icon);
        languageIcon = findViewById(R.id.change_language_icon);
        ImageView reportIcon = findViewById(R.id.report_question_icon);
        timerView = findViewById(R.id.assessment_timer);
        submitButton = findViewById(R.id.submit_button_main);
        nextButton = findViewById(R.id.next_button);
        prevButton = findViewById(R.id.prev_button);
        checkButton = findViewById(R.id.check_button);
        questionPager = findViewById(R.id.questionViewPager);
        bottomContainer = findViewById(R.id.bottom_container);
        objectiveSpinner = findViewById(R.id.objective_spinner);
        overlayContainer = findViewById(R.id.overlay_container);
        disabledQuestionText = findViewById(R.id.question_disabled_text);

        checkButtonLabel = app.getLabel(R.string.check_answer,"check_answer");
        checkButton.setText(checkButtonLabel);
        submitButton.setText(app.getLabel(com.paytm.pgsdk.R.string.submit,"submit"));
        nextButton.setText(app.getLabel(R.string.next,"next"));
        prevButton.setText(app.getLabel(R.string.previous,"previous"));

        dataManager = AssessmentDataManager.getInstance();
        // The selected language survives a configuration change through onSaveInstanceState; a
        // fresh start always begins on the default key.
        if(savedInstanceState != null) {
            selectedLanguage = savedInstanceState.getString("LANGUAGE_KEY");
        }else {
            selectedLanguage = "def";
        }

        // Position bookkeeping and the static counters are reset here because the static counters
        // otherwise keep values from an earlier run of the player.
        currentPosition = 1;
        lastPosition = 1;
        answeredCount = 0;
        skippedCount = 0;
        unattemptedCount = dataManager.getQuestionCount();

        // With no questions, a toast is shown and the rest of setup is skipped, so no mode, timer
        // or listener is configured.
        if (unattemptedCount == 0) {
            Toast.makeText(this, app.getLabel(R.string.no_question_in_assessment_msg,"no_question_in_assessment_msg"), Toast.LENGTH_SHORT).show();
            return;
        }

        assessmentType = dataManager.getAssessmentType();
        isInstantReport = dataManager.isInstantReport();
        isReviewMode = dataManager.isReviewMode();
        isCourseAssessment = dataManager.isCourseAssessment();
        isCourseDownloaded = dataManager.isCourseDownloaded();
        isControlledFlow = dataManager.isControlledFlow();
        courseId = dataManager.getCourseId();
        courseIndex = dataManager.getCourseIndex();
        assessmentTitle = dataManager.getAssessmentTitle();
        assessmentId = dataManager.getAssessmentId();
        timeLimitMillis = dataManager.getTimeLimit();
        elapsedMillis = dataManager.getElapsedTime();
        startMillis = dataManager.getStartTime();
        courseType = dataManager.getCourseType();
        languages = dataManager.getLanguages();
        isQuestionLocked = dataManager.isQuestionLocked();
        isBookmarkMode = dataManager.isBookmarkMode();
        bookmarkTarget = dataManager.getBookmarkTarget();
        isPerQuestionRemarks = dataManager.isPerQuestionRemarks();

        // Only more than one language entry enables the language icon and its toggle.
        if(languages.size() > 1)
            isMultiLanguage = true;

        // The adapter receives this activity as its listener; questionCount is taken from the
        // adapter, not the data manager, and all first and last page checks below use it.
        questionAdapter = new QuestionPagerAdapter(getSupportFragmentManager(),this,this);
        questionPager.setAdapter(questionAdapter);
        questionCount = questionAdapter.getCount();

        // Bookmark mode replays bookmarked questions one at a time: paging buttons and the spinner
        // are hidden and the top bar remains only when the language icon is needed.
        if(isBookmarkMode) {
            if(isMultiLanguage) {
                languageIcon.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.INVISIBLE);
                reviseIcon.setVisibility(View.GONE);
                timerView.setVisibility(View.INVISIBLE);
            }else {
                findViewById(R.id.top_container).setVisibility(View.GONE);
            }
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.spinner_container).setVisibility(View.GONE);
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setText(app.getLabel(R.string.next_bookmark,"next_bookmark"));

            // Only the first question decides the initial buttons; a subjective question cannot be
            // checked, so it gets the next button and a fixed remark directly.
            QuestionEntity currentQuestion = dataManager.getQuestion(0);

            if (currentQuestion.getQuestionType().equals("subjective")) {
                nextButton.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.GONE);
                currentQuestion.setSolutionRemark(app.getLabel(R.string.subjective_question_remark,"subjective_question_remark"));
                currentQuestion.setReviseListColor(getResources().getColor(R.color.galridex_blue));
            } else {
                nextButton.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
            }
            bottomContainer.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }else if(isReviewMode){
            reviseIcon.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            questionPager.setPagingEnabled(true);
            updateNavButtons(0);
        }else {
            bottomContainer.setVisibility(View.VISIBLE);
            if(questionCount == 1) {
                submitButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.INVISIBLE);
            }

            // Locked flow disables swiping and the drawer so the user can only advance through the
            // check and next buttons.
            if(isQuestionLocked) {
                reviseIcon.setVisibility(View.INVISIBLE);
                questionPager.setPagingEnabled(false);
                findViewById(R.id.spinner_container).setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                updateBottomButtons(0);
            } else {
                reviseIcon.setVisibility(View.VISIBLE);
                questionPager.setPagingEnabled(true);
                updateNavButtons(0);
            }
        }


        // set up spinner
        objectiveNames = dataManager.getObjectiveNames();
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                objectiveNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        objectiveSpinner.setAdapter(spinnerAdapter);
        // selectedObjective is set to the first name before the listener is attached, so the
        // selection callback the spinner fires for position 0 finds no change and does not move
        // the pager.
        objectiveSpinner.setSelection(0);
        selectedObjective = objectiveNames.get(0);
        // Choosing an objective jumps to its first question through navigateToPosition, which also
        // updates the position bookkeeping used for skip marking.
        objectiveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String newObjective = objectiveNames.get(position);
                // The case-insensitive comparison also absorbs the callback triggered when
                // selectObjective moves the spinner programmatically, preventing a jump back.
                if(!newObjective.equalsIgnoreCase(selectedObjective) ) {
                    selectedObjective = newObjective;
                    int questionPos = dataManager.getObjectivePosition(selectedObjective);
                    navigateToPosition(questionPos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Without objectives the spinner is hidden but still holds its adapter and selection, so
        // selectObjective keeps working.
        if (!dataManager.hasObjectives()) {
            objectiveSpinner.setVisibility(View.INVISIBLE);
        }

        List<String> languageNames = new ArrayList<>();
        List<String> languageKeys = new ArrayList<>();

        // Keys and names are built in the same iteration order, so index i of languageKeys matches
        // index i of languageNames; the "def" key is shown as "Default".
        for ( HashMap.Entry<String, String> entry : languages.entrySet()) {
            String key = entry.getKey();
            languageKeys.add(key);
            String value = key.equals("def") ? "Default" : entry.getValue();
            languageNames.add(value);
        }

        // The icon is visible for any multi-language test but only enabled when the current
        // question itself has more than one language; the page listener repeats this check on each
        // page.
        if(isMultiLanguage) {
            languageIcon.setVisibility(View.VISIBLE);
            if (dataManager.getQuestion(0).isMultiLangual()) {
                languageIcon.setEnabled(true);
                languageIcon.setAlpha(1.0f);
            }else {
                languageIcon.setEnabled(false);
                languageIcon.setAlpha(0.5f);
            }
        }else {
            languageIcon.setVisibility(View.GONE);
        }

        reportIcon.setOnClickListener(v -> showErrorReportDialog());

        submitButton.setOnClickListener(v -> showResultDialog());

        nextButton.setOnClickListener(v -> goToNextQuestion());

        // The check button has two roles. In bookmark mode it checks the answer and, once the
        // solution is shown, either hides the bar or reveals next. In locked flow its text
        // decides: while it reads the check label it checks and updates buttons, and after
        // updateBottomButtons relabels it to submit on the last page it opens the result dialog.
        checkButton.setOnClickListener(v -> {
            if(isBookmarkMode) {
                questionAdapter.checkAnswer(questionPager.getCurrentItem());
                QuestionEntity bookmarkQuestion = dataManager.getQuestion(questionPager.getCurrentItem());
                if(bookmarkQuestion.isShowInstantSolution()) {
                    checkButton.setVisibility(View.GONE);
                    if(bookmarkTarget.isEmpty()) {
                        bottomContainer.setVisibility(View.GONE);
                    }else {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                    // Comparing the visible text with checkButtonLabel is how the click tells
                    // check from submit, so both labels must differ.
                    if(checkButton.getText().toString().equalsIgnoreCase(checkButtonLabel)) {
                        questionAdapter.checkAnswer(questionPager.getCurrentItem());
                        updateBottomButtons(questionPager.getCurrentItem());
                    }else {
                        showResultDialog();
                    }
            }
        });

        prevButton.setOnClickListener(v -> goToPreviousQuestion());

        //language icon click
        languageIcon.setOnClickListener(v -> {
            if(languageNames.size() > 1 && isMultiLanguage) {
                if(selectedLanguage.equalsIgnoreCase("def")) {
                    // The toggle alternates between "def" and the first other key in iteration
                    // order. Further languages are never reached, and which key comes first follows
                    // the map's iteration order.
                    selectedLanguage = languageKeys.get(languageKeys.get(0).equals("def") ? 1 : 0);
                    languageIcon.setImageDrawable(getResources().getDrawable(R.drawable.language_icon_off));
                 }else {
                    selectedLanguage = "def";
                    languageIcon.setImageDrawable(getResources().getDrawable(R.drawable.language_icon));
                  }
                hasLanguageChanged = true;
                questionAdapter.refresh();
            }else {
                Toast.makeText(this, app.getLabel(R.string.test_single_language_message, "test_single_language_message"), Toast.LENGTH_SHORT).show();
            }
        });

        // Tapping the timer opens the same result dialog as the submit button.
        timerView.setOnClickListener(v -> {
            showResultDialog();
        });

        setupDrawerListener();

        // question pager events
        questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the spinner, buttons and language icon in step with the page, then marks the
            // question just left as skipped if it was still "not_visited". currentPosition holds
            // the 1-based page before the change; navigateToPosition sets it in advance for jumps,
            // while swipes and buttons move one page and are detected by comparing it with
            // position + 1.
            @Override
            public void onPageSelected(int position) {
                // Moving the spinner through selectObjective does not call navigateToPosition
                // back, because it stores the objective before changing the selection.
                selectObjective(dataManager.getObjectiveAt(position));
                // Outside review mode, page changes also drive the language icon, per-question
                // remarks and skip marking; the review branch below only updates buttons and
                // positions.
                if(!isReviewMode) {
                    if(isQuestionLocked) {
                        updateBottomButtons(position);
                    }else {
                        updateNavButtons(position);
                        updateSubmitVisibility(position);
                    }

                    if(isMultiLanguage) {

                        if (dataManager.getQuestion(position).isMultiLangual()) {
                            languageIcon.setEnabled(true);
                            languageIcon.setAlpha(1.0f);
                        } else {
                            languageIcon.setEnabled(false);
                            languageIcon.setAlpha(0.5f);
                        }
                    }
                        // With per-question remarks the adapter is told about each page change so
                        // it can update the remark for the new page.
                        if(isPerQuestionRemarks) {
                            questionAdapter.onPageChanged(position);
                        }
                        // Case after navigateToPosition: currentPosition already equals the new
                        // 1-based page and lastPosition holds the old one, so decrementing gives
                        // the old 0-based index. Example: jumping from page 3 to page 7 sets
                        // lastPosition 3 and currentPosition 7; here lastPosition becomes 2, the
                        // index of the page left.
                        if (currentPosition == (position + 1)) {
                            lastPosition--;
                            if (AssessmentLeftFragment2.questionList.get(lastPosition).getQuestionStatus().equals("not_visited")) {
                                skippedCount++;
                                unattemptedCount--;
                                AssessmentLeftFragment2.questionList.get(lastPosition).setQuestionStatus("skipped");
                            }
                            return;
                        } else if(currentPosition < (position + 1)) {
                            lastPosition = currentPosition;
                            lastPosition--;
                            if (AssessmentLeftFragment2.questionList.get(lastPosition).getQuestionStatus().equals("not_visited")) {
                                skippedCount++;
                                unattemptedCount--;
                                AssessmentLeftFragment2.questionList.get(lastPosition).setQuestionStatus("skipped");
                            }
                            currentPosition++;
                            return;
                        } else {
                            lastPosition = currentPosition;
                            lastPosition--;
                            if (AssessmentLeftFragment2.questionList.get(lastPosition).getQuestionStatus().equals("not_visited")) {
                                skippedCount++;
                                unattemptedCount--;
                                AssessmentLeftFragment2.questionList.get(lastPosition).setQuestionStatus("skipped");
                            }
                        }
                        // Reached only from the backward branch, since the other two branches
                        // return.
                        currentPosition--;
                    }else {
                    updateNavButtons(position);
                    // Same three cases as above: a prepared jump, one page forward, or one page
                    // back.
                    if(currentPosition == (position + 1)) {
                        lastPosition--;
                        return;
                    } else if(currentPosition < (position + 1)) {
                        lastPosition = currentPosition;
                        lastPosition--;
                        currentPosition++;
                        return;
                    } else {
                        lastPosition = currentPosition;
                        lastPosition--;
                    }
                    currentPosition--;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Review mode never runs a countdown. For a live attempt the countdown is created only
        // with a positive limit and started only if the test has already been started; otherwise
        // the instructions dialog is shown first.
        if(isReviewMode) {
            timerView.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.GONE);
        }else {
            if (timeLimitMillis > 0) {
                timerView.setVisibility(View.VISIBLE);
                testTimer = new TestCountdownTimer(timeLimitMillis,1000);
                // When the test is not yet started the timer object exists but is not running.
                if(appStorage.isTestStarted())
                    testTimer.start();
            } else {
                timerView.setVisibility(View.INVISIBLE);
            }
            // The instructions dialog receives the instructions text, the course type for course
            // assessments and whether a timer applies.
            if( !appStorage.isTestStarted() ) {
                InstructionsDialogFragment instructionsDialogFragment = new InstructionsDialogFragment();
                Bundle args = new Bundle();
                args.putString("ASSESSMENT_INSTRUCTION", dataManager.getInstructions());
                if(isCourseAssessment) args.putString("COURSE_TYPE", courseType);
                args.putBoolean("is_timer",timeLimitMillis > 0);
                instructionsDialogFragment.setArguments(args);
                instructionsDialogFragment.show(getSupportFragmentManager(),"");
            }
        }
    }

    /**
     * Called by the adapter for each resource URL a question page loads; it returns the decrypted
     * content, or null if decryption setup or reading throws.
     */
    @Override
    public WebResourceResponse getDecryptedResource(String data) {

        // The URL arrives encoded; the decoded string is passed on whole and its last path segment
        // is used as the resource name. Example: ".../images/fig1.png" gives the name "fig1.png".
        String decryptedUrlString = URLDecoder.decode(data);

        int index = decryptedUrlString.lastIndexOf('/');
        String currentName = decryptedUrlString.substring(index + 1);

        try {
            // An existing shared CourseDecryptManager is reused; otherwise one is built for this
            // course from its root directory.
            CourseDecryptManager decryptManager = CourseDecryptManager.instance;
            if(decryptManager != null) {
                    return decryptManager.getResource(decryptedUrlString, assessmentId, currentName);

            } else {
                String courseRootDir = getCourseRootDir();
                CourseDecryptManager newDecryptManager;
                // A root starting with "content" is a storage access tree URI, so the course
                // folder is looked up as a document; any other root is a plain file path.
                if (courseRootDir.startsWith("content")) {
                    Uri uri = Uri.parse(courseRootDir);
                    StorageDocument file = StorageDocument.fromTree(this, uri);
                    StorageDocument currentDir = file.findFile(courseId);
                    // When file.findFile(courseId) gives null, the entries of listFiles() are scanned
                    // for the first whose getName() contains courseId. If none matches, currentDir stays null.
                    if (currentDir == null) {
                        StorageDocument[] dirs = file.listFiles();
                        if (dirs != null) {
                            for (StorageDocument dirFor : dirs) {
                                if (dirFor.getName().contains(courseId)) {
                                    currentDir = file.findFile(dirFor.getName());
                                    break;
                                }
                            }
                        }
                        newDecryptManager = CourseDecryptManager.fromDocument(this, courseId, currentDir);
                    }else {
                        newDecryptManager = CourseDecryptManager.fromDocument(this, courseId, currentDir);
                    }
                } else {
                    newDecryptManager = CourseDecryptManager.fromPath(this.courseId, courseRootDir);
                }

                return newDecryptManager.getResource(decryptedUrlString, assessmentId, currentName);
            }
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            // All decryption and IO failures end here and the page receives no resource.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves where the course files live. For "sdcard" courses it is the sdcard base directory
     * plus the course id; otherwise the default base plus the current user id plus the course id.
     * Example: base B, user U, course C gives B/U/C.
     */
    @Override
    public String getCourseRootDir() {
        return courseType.equalsIgnoreCase("sdcard") ? appStorage.getBaseDirectory("sdcard")+File.separator+courseId
                : appStorage.getBaseDirectory("")+File.separator+app.getCurrentUserId()+
                File.separator+courseId;
    }

    /**
     * Shows an overlay over the pager with a formatted message built from the question position
     * and the action type supplied by the adapter.
     */
    @Override
    public void showDisabledOverlay(int position, String actionType) {
        disabledQuestionText.setText(getString(R.string.quiz_disabled_question_text, position, actionType));
        overlayContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDisabledOverlay() {
        overlayContainer.setVisibility(View.GONE);
    }

    @Override
    public String getCourseId() {
        return courseId;
    }

    @Override
    public String getAssessmentId() {
        return assessmentId;
    }

    /**
     * The position string is parsed back to an index inside BookmarkAddTask; the task runs on the
     * thread pool so it does not queue behind other AsyncTasks.
     */
    @Override
    public void addBookmark(String position) {
        new BookmarkAddTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
    }

    @Override
    public void removeBookmark(String position) {
        new BookmarkRemoveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
    }

    @Override
    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    /**
     * Only the latest report is kept running; an earlier unfinished one is cancelled. The current
     * question id is read on the main thread before the task starts.
     */
    @Override
    public void submitErrorReport(String description) {
        if (errorReportTask != null) {
            errorReportTask.cancel(true);
        }
        // Captured here rather than in the task because the pager may move before the background
        // work runs.
        String qNo = questionAdapter.getQuestionId(questionPager.getCurrentItem());
        errorReportTask = new ErrorReportTask();
        errorReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, description, qNo);
    }

    @Override
    public boolean isDownloadedCourseAssessment() {
        return isCourseAssessment && isCourseDownloaded;
    }

    @Override
    public boolean isReviewMode() {
        return isReviewMode;
    }

    /**
     * The adapter treats both locked flow and bookmark replay as check-answer mode.
     */
    @Override
    public boolean isCheckAnswerMode() {
        return isQuestionLocked || isBookmarkMode;
    }

    /**
     * The question id is stored in a field because the chooser result arrives later in
     * onActivityResult, and the upload and delete tasks read the same field.
     */
    @Override
    public void pickFile(String questionId) {
        this.currentQuestionId = questionId;
        // Request code 1234 links this chooser to the handler in onActivityResult.
        startActivityForResult(Intent.createChooser(AppUtils.getFileChooserIntent(), app.getLabel(R.string.select_file,"select_file")), 1234);
    }

    @Override
    public void deleteUploadedFile(String questionId) {
        this.currentQuestionId = questionId;
        new DeleteFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For a picked file, the display name and size are read from the content provider and an
     * upload starts. Any failure, such as missing data, a null cursor or missing columns, shows a
     * single error toast and no upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1234) {
            if(resultCode == Activity.RESULT_OK) {
                try {
                    Uri fileUrl = data.getData();
                    // The cursor is closed by try-with-resources even if reading the columns
                    // throws.
                    try (Cursor c = getContentResolver().query(fileUrl, null, null, null, null)) {
                        int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = c.getColumnIndex(OpenableColumns.SIZE);
                        // Only the first row is read; a content URI for a single document returns
                        // one row.
                        c.moveToFirst();
                        long fileSize = c.getLong(sizeIndex);
                        String fileName = c.getString(nameIndex);
                        startFileUpload(fileUrl,fileSize,fileName);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, app.getLabel(R.string.open_file_error,"open_file_error"), Toast.LENGTH_SHORT).show();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes an open drawer. Review, bookmark replay, or a second press while the
     * confirmation is up leave normally; otherwise the user must confirm leaving the attempt.
     */
    @Override
    public void onBackPressed() {
        if(drawerLayout.isDrawerOpen(Gravity.START)){
            toggleDrawer();
        }else if (isReviewMode || isCancelDialogShowing || isBookmarkMode) {
            super.onBackPressed();
        } else {
            // The flag is set before the dialog appears so repeated back presses do not stack
            // dialogs; both buttons clear it.
            isCancelDialogShowing = true;
            String message = isCourseAssessment ? app.getLabel(R.string.cancel_test_alert_course,"cancel_test_alert_course") : app.getLabel(R.string.cancel_test_alert,"cancel_test_alert");

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(app.getLabel(R.string.cancel_test_label,"cancel_test_label"))
                    .setMessage(message).setCancelable(false)
                    .setNegativeButton(app.getLabel(R.string.cancel_test_label,"cancel_test_label"), (dialog, which) -> {
                        // Leaving saves the current answers without submitting, except for offline
                        // course tests, which keep answers only locally.
                        if (!isCourseAssessment || !AppUtils.isOfflineCourse(courseType)) {
                            SubmitTestTask submitTestTask = new SubmitTestTask(false);
                            submitTestTask.execute();
                        }
                        dialog.dismiss();
                        isCancelDialogShowing = false;
                        // A live test is not closed after leaving; its data stays and the activity
                        // stays open. Other types clear the shared data and finish.
                        if (!assessmentType.equalsIgnoreCase("live")) {
                            dataManager.clear();
                            finish();
                        }
                    }).setPositiveButton(app.getLabel(R.string.continue_label,"continue_label"), (dialog, which) -> {
                        dialog.dismiss();
                        isCancelDialogShowing = false;
                    }).create();
            alertDialog.show();
            // Buttons exist only after show(), so their caps setting must come after it.
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setAllCaps(false);
            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setAllCaps(false);
        }
    }

    /**
     * Only the selected language is saved; everything else is reloaded from AssessmentDataManager
     * in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("LANGUAGE_KEY", selectedLanguage);
    }

    /**
     * Auto-save runs every 30 seconds after an initial 30-second delay, and never in bookmark or
     * preview mode.
     */
    public void startAutoSaveTimer() {
        if(!isBookmarkMode && !dataManager.isPreviewMode()) {
            autoSaveTimer = new Timer();

            createAutoSaveTask();
            autoSaveTimer.schedule(autoSaveTask, 30000L, 30000L);
        }
    }

    /**
     * pageStartMillis is reset here so the first elapsed-time slice starts at resume; the task
     * then reports a full minute every 60 seconds.
     */
    public void startTimeTimer() {
        if(!isBookmarkMode && !dataManager.isPreviewMode()) {
            timeTimer = new Timer();

            pageStartMillis = System.currentTimeMillis();
            createTimeTask();
            timeTimer.schedule(timeTask, 60000L, 60000L);
        }
    }

    /**
     * Cancelling and dropping the timer lets startAutoSaveTimer build a fresh one on the next
     * resume.
     */
    public void stopAutoSaveTimer() {
        if(!isBookmarkMode && !dataManager.isPreviewMode() && autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
    }

    public void stopTimeTimer() {
        if(!isBookmarkMode && !dataManager.isPreviewMode() && timeTimer != null) {
            timeTimer.cancel();
            timeTimer = null;
        }
    }

    /**
     * Order matters: the elapsed seconds since the last report are sent before the time timer
     * stops, so partial minutes are not lost. Worked example: resumed at t, the task fires at t+60
     * and reports 60, pause at t+85 reports the remaining 25.
     */
    @Override
    public void onPause() {
        if(!isReviewMode) {
            isInForeground = false;
            if(isCourseAssessment) {
                sendElapsedTime();
                stopTimeTimer();
            }
            stopAutoSaveTimer();
        }
        super.onPause();
    }

    /**
     * Timers start only outside review mode; the time timer only for course assessments.
     */
    @Override
    public void onResume() {
        if(!isReviewMode) {
            isInForeground = true;
            if(isCourseAssessment) {
                startTimeTimer();
            }
            startAutoSaveTimer();
        }
        super.onResume();
    }

    /**
     * Clearing the pager flags and stopping every timer and the countdown keeps no callbacks
     * running against a destroyed activity.
     */
    @Override
    public void onDestroy() {
        assessmentId = "";
        PagerFlags.isPlayerClosed = true;
        PagerFlags.isPlayerOpen =  false;

        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
        if(testTimer != null) {
            testTimer.cancel();
            testTimer = null;
        }
        if(isCourseAssessment) {
            stopTimeTimer();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Once the last page has been shown, the submit button stays visible; other positions leave
     * its visibility as it was.
     */
    public void updateSubmitVisibility(int position) {
        if(isReviewMode) {
            submitButton.setVisibility(View.INVISIBLE);
        }else if(position == questionCount - 1) {
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorReportDialog() {
        errorReportDialog = new ErrorReportDialogFragment();
        errorReportDialog.setListener(this);
        errorReportDialog.show(getSupportFragmentManager(),errorReportDialog.getTag());
    }

    /**
     * Opening refreshes the left question list so statuses and colors reflect the latest changes,
     * except in review mode where the list only needs a refresh after a language change.
     */
    public void toggleDrawer() {
        if(!isDrawerOpen) {
            isDrawerOpen = true;
            drawerLayout.openDrawer(Gravity.START);
            if(isReviewMode && !hasLanguageChanged)
                return;

            hasLanguageChanged = false;
            AssessmentLeftFragment2.refresh();
        }else {
            isDrawerOpen = false;
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Prepares the bookkeeping before the page change so onPageSelected sees currentPosition equal
     * to the new 1-based page and lastPosition equal to the old one. Example: from page 2 to index
     * 5 gives lastPosition 2 and currentPosition 6.
     */
    public void navigateToPosition(int position) {
        lastPosition = currentPosition;
        currentPosition = position + 1;
        questionPager.setCurrentItem(position);
    }

    /**
     * Countdown for timed tests, ticking every second; it reports the remaining time to the timer
     * view and opens the result dialog at zero.
     */
    private class TestCountdownTimer extends CountDownTimer {

        public TestCountdownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        /**
         * At zero the display shows all zeros, which the result dialog's continue button checks to
         * refuse continuing, and time reporting stops.
         */
        @Override
        public void onFinish() {
                timerView.setText(getString(R.string._00_00_00));
                stopTimeTimer();
                showResultDialog();
        }

        /**
         * Formats the remaining time as HH:MM:SS. Example: 7503000 ms gives 02:05:03. Hours wrap
         * at 24.
         */
        @Override
        public void onTick(long millisUntilFinished) {

            timeLeftMillis = millisUntilFinished;
            int seconds = (int) (millisUntilFinished / 1000) % 60;
            String sec = "" + seconds;
            int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
            String min = "" + minutes;

            // Minutes and seconds are zero-padded to two digits; hours only get a leading zero
            // below 10.
            int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
            if(seconds < 10) { sec = "0" + seconds; }
            if(minutes < 10) {min = "0" + minutes; }
            String time = (hours < 10 ? "0" : "") + hours + ":" + min + ":" + sec;
            timerView.setText(time);
        }
    }


    /**
     * Shows the attempt summary from the static counters and offers continue or submit. Preview
     * mode only shows a toast. The timer icon changes while the dialog is up and is restored on
     * dismiss.
     */
    public void showResultDialog() {

        if(dataManager.isPreviewMode()) {
            Toast.makeText(this, getString(R.string.preview_mode_action_alert), Toast.LENGTH_SHORT).show();
            return;
        }
        // The icon swap signals that the summary is open; the dismiss listener below restores the
        // alarm icon.
        timerView.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_time_icon),null,null,null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.assessment_result_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView answeredTV = dialog.findViewById(R.id.answered_text_count);
        TextView skippedTV = dialog.findViewById(R.id.skipped_text_count);
        TextView unattemptedTV = dialog.findViewById(R.id.unattempted_text_count);
        TextView notVisitedLabel = dialog.findViewById(R.id.not_visited_label);
        TextView answeredLabel = dialog.findViewById(R.id.answered_label);
        TextView skippedLabel = dialog.findViewById(R.id.skipped_label);

        TextView timeLeftTV = dialog.findViewById(R.id.time_left_textview);
        Button continueBtn = dialog.findViewById(R.id.continue_test);
        Button submitBtn = dialog.findViewById(R.id.submit_test);
        TextView submitMsgTV = dialog.findViewById(R.id.submit_msg);

        submitMsgTV.setText(app.getLabel(R.string.assessment_result_alert,"assessment_result_alert"));
        submitBtn.setText(app.getLabel(com.paytm.pgsdk.R.string.submit,"submit"));
        notVisitedLabel.setText(app.getLabel(R.string.notvisited,"notvisited"));
        answeredLabel.setText(app.getLabel(R.string.answered,"answered"));
        skippedLabel.setText(app.getLabel(R.string.skipped,"skipped"));
        continueBtn.setText(app.getLabel(R.string.continue_label,"continue_label"));

        // In locked flow every question is visited in order, so the not-visited row is hidden.
        if(isQuestionLocked) {
            dialog.findViewById(R.id.not_visited_container).setVisibility(View.GONE);
        }

        // Course assessments show the remaining time only when the countdown is visible, and block
        // submitting until a minimum duration has passed.
        if(isCourseAssessment) {
            if (timeLimitMillis > 0 && timerView.getVisibility() == View.VISIBLE) {
                timeLeftTV.setVisibility(View.VISIBLE);
                timeLeftTV.setText(app.getFormattedString(R.string.test_time_left_label,"test_time_left_label",timerView.getText().toString()));
            } else {
                timeLeftTV.setVisibility(View.GONE);
            }

            int minDuration = dataManager.getMinDuration();
            // The minimum is in minutes and timeTakenSecs in seconds. Example: a 10 minute minimum
            // with 420 seconds reported gives 600 > 420, so submit is hidden and the warning
            // shown.
            if (minDuration > 0 && minDuration * 60 > timeTakenSecs) {
                submitBtn.setVisibility(View.GONE);
                submitMsgTV.setText(app.getFormattedString(R.string.test_min_time_alert,"test_min_time_alert", minDuration));
                submitMsgTV.setTextColor(getResources().getColor(R.color.galridex_red_light));
            }

        }

        continueBtn.setOnClickListener(v -> {
            // once a timed test has run out, the dialog cannot be continued
            if (!timerView.getText().toString().equals("00:00:00") || timeLimitMillis <= 0) {
                dialog.dismiss();
            }
        });

        // Offline course tests are scored on the device; all others go through SubmitTestTask with
        // submit enabled, which first saves answers and then submits.
        submitBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (isCourseAssessment && AppUtils.isOfflineCourse(courseType)) {
                submitAndShowReport();
            }else {
                SubmitTestTask submitTestTask = new SubmitTestTask(true);
                submitTestTask.execute();
            }
        });

        timeLeftTV.setText(app.getFormattedString(R.string.test_time_left_label,"test_time_left_label",timerView.getText().toString()));
        // Counts come from the static counters kept by the page listener and other components, not
        // recomputed here.
        answeredTV.setText(String.valueOf(answeredCount));
        skippedTV.setText(String.valueOf(skippedCount));
        unattemptedTV.setText(String.valueOf(unattemptedCount));

        // Restores the alarm icon however the dialog closes.
        dialog.setOnDismissListener(dialogInterface -> timerView.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_timer_alarm),null,null,null));
        dialog.show();
    }

    /**
     * Scores an offline course attempt on the device from the answer key inside the assessment
     * JSON, colors each question's options and remark for revision, then opens the course
     * analytics screen and finishes. If the assessment is already marked attempted, nothing
     * happens.
     */
    private void submitAndShowReport() {

        try {

            JSONObject assessmentJson = dataManager.getAssessmentJson();
            JSONObject questionsWrapper;
            // A missing or false "attempted" flag means the attempt has not been scored yet;
            // otherwise the method does nothing.
            if (!assessmentJson.has("attempted")
                    || !assessmentJson.getBoolean("attempted")) {

                // The resource object holds the declared total, the chapter to objective mapping,
                // the questions and the answer key.
                questionsWrapper = assessmentJson.getJSONObject("galridex:resource");
                int totalQuestionCount = questionsWrapper.getInt("galridex:totalQuestions");
                //from chapters --->galridex:objective
                JSONObject tempJsonChapters = questionsWrapper.getJSONObject("galridex:chapters");
                JSONObject chapterWithObjectives = new JSONObject();

                // Chapters may be a single object or an array, and each chapter's objectives a
                // single string or an array; both shapes fill the same objective to chapter name
                // map. Objective names are trimmed so they match lookups later.
                Object chaptersArray = tempJsonChapters.get("galridex:chapter");
                if (chaptersArray instanceof JSONArray) {
                    JSONArray chapterList = (JSONArray) chaptersArray;
                    for (int i = 0; i < chapterList.length(); i++) {
                        JSONObject tempJson = chapterList.getJSONObject(i);
                        String chapterName = tempJson.getString("galridex:chapter-name");
                        JSONObject tempJsonChapter = tempJson.getJSONObject("galridex:objectives");
                        Object objective = tempJsonChapter.get("galridex:objective");
                        if (objective instanceof JSONArray) {
                            JSONArray objectivesArray = (JSONArray) objective;
                            for (int k = 0; k < objectivesArray.length(); k++) {
                                // Example: chapter "Algebra" with objectives [" Linear ",
                                // "Quadratic"] maps "Linear" and "Quadratic" to "Algebra".
                                chapterWithObjectives.put(objectivesArray.getString(k).trim(), chapterName);
                            }
                        } else {
                            String name = (String) objective;
                            chapterWithObjectives.put(name.trim(), chapterName);
                        }
                    }
                } else {
                    // Single-chapter case, handled the same as one array element.
                    JSONObject tempJson = (JSONObject) chaptersArray;
                    String chapterName = tempJson.getString("galridex:chapter-name");
                    JSONObject tempJsonChapter = tempJson.getJSONObject("galridex:objectives");
                    Object objective = tempJsonChapter.get("galridex:objective");
                    if (objective instanceof JSONArray) {
                        JSONArray objectivesArray = (JSONArray) objective;
                        for (int k = 0; k < objectivesArray.length(); k++) {
                            chapterWithObjectives.put(objectivesArray.getString(k).trim(), chapterName);
                        }
                    } else {
                        String name = (String) objective;
                        chapterWithObjectives.put(name.trim(), chapterName);
                    }
                }

                // Collects correct, incorrect and skipped question ids plus each question's
                // selected options for the report.
                JSONObject userResponDet = new JSONObject();
                userResponDet.put("correct", new JSONArray());
                userResponDet.put("incorrect", new JSONArray());
                userResponDet.put("skipped", new JSONArray());
                userResponDet.put("userSelectedOptions", new JSONArray());

                // Selected options keyed by question id, as stored by the data manager.
                JSONObject userResponse = dataManager.getUserAnswers();

                JSONObject tempJson = questionsWrapper.getJSONObject("galridex:answers");
                JSONArray answers = tempJson.getJSONArray("answer");
                tempJson = questionsWrapper.getJSONObject("galridex:questions");
                JSONArray tempQuesArray = tempJson.getJSONArray("question");
                JSONArray questions = new JSONArray();
                // Question groups are flattened so that questions line up by index with the flat
                // list of answers; the scoring loop relies on that alignment.
                for (int i = 0; i < tempQuesArray.length(); i++) {
                    JSONObject ques = tempQuesArray.getJSONObject(i);
                    // A group marked by "questiongroup" contributes its inner questions in order;
                    // any other entry is added as is.
                    if (ques.has("questiongroup") && ques.getBoolean("questiongroup")) {
                        for (byte j = 0; j < ques.getJSONArray("question").length(); j++) {
                            questions.put(ques.getJSONArray("question").get(j));
                        }
                    } else {
                        questions.put(ques);
                    }
                }


                // subjectWiseScore keeps per-objective totals and question ids; correctAnsDet
                // keeps each question's correct options for the coloring pass below.
                JSONObject subjectWiseScore = new JSONObject();
                JSONObject correctAnsDet = new JSONObject();
                int correct = 0;
                double marksObtained =0;
                double totalMarks =0;
                int skipped = 0;

                // Scores each answer against the question at the same index. An answer with the
                // same number of options as the key and no option outside it earns the mark; any
                // other non-empty answer loses the penalty; an empty answer counts as skipped with
                // no change.
                for (int i = 0; i < answers.length(); i++) {

                    // Marks default to 3 and penalties to 1 when a question omits them. Example
                    // with three questions using the defaults, one right, one wrong, one skipped:
                    // marksObtained is 3 - 1 = 2 and totalMarks is 9.
                    double mark = questions.getJSONObject(i).optDouble("mark", 3);
                    double penalty = questions.getJSONObject(i).optDouble("penalty", 1);

                    JSONObject ans = answers.getJSONObject(i);
                    String questionId = ans.getString("questionId");

                    // Every question has an entry: the loader gives each an empty answer (skipped).
                    JSONArray userSelOptions = userResponse.getJSONArray(questionId);

                    // Total marks include skipped questions.
                    totalMarks += mark;
                    JSONObject tempOptions = new JSONObject();
                    tempOptions.put(questionId, userSelOptions);

                    userResponDet.getJSONArray("userSelectedOptions").put(tempOptions);
                    String name = questions.getJSONObject(i).getString("galridex:objective");
                    // The first question of an objective creates its entry with counters at zero
                    // and the chapter name looked up from the trimmed objective name; later
                    // questions increment the totals.
                    if (!subjectWiseScore.has(name)) {
                        JSONObject tempObj = new JSONObject();
                        tempObj.put("totalQuestions", 1);
                        tempObj.put("totalMarks", mark);
                        tempObj.put("skipped", 0);
                        tempObj.put("correctQuestions", 0);
                        tempObj.put("incorrectQuestions", 0);
                        tempObj.put("marksObtained", 0);
                        tempObj.put("chapterName", chapterWithObjectives.getString(name.trim()));
                        tempObj.put("questions", new JSONArray());
                        subjectWiseScore.put(name, tempObj);
                    } else {
                        subjectWiseScore.getJSONObject(name).put("totalQuestions", subjectWiseScore.getJSONObject(name).getInt("totalQuestions") + 1);
                        subjectWiseScore.getJSONObject(name).put("totalMarks",subjectWiseScore.getJSONObject(name).getDouble("totalMarks") + mark);
                    }
                    subjectWiseScore.getJSONObject(name).getJSONArray("questions").put(questionId);
                    // The correct options may be an array, a single object holding an "option"
                    // string, or a bare string; all are normalised to a JSON array of option ids.
                    Object corObj = ans.getJSONObject("correctOptions").get("option");
                    JSONArray correctOptionJSON = new JSONArray();
                    if (corObj instanceof JSONArray) {
                        JSONArray tempCorOptions = (JSONArray) corObj;
                        for (byte j = 0; j < tempCorOptions.length(); j++) {
                            correctOptionJSON.put(tempCorOptions.getString(j));
                        }
                    } else {
                        correctOptionJSON.put(corObj instanceof JSONObject ? ((JSONObject) corObj).getString("option") : (String) corObj);
                    }
                    correctAnsDet.put(questionId, correctOptionJSON);
                    // A non-empty selection is graded; an empty one is counted as skipped.
                    if (userSelOptions.length() > 0) {
                        // A different number of selected options is wrong without comparing
                        // values. Example: key [a, b] and answer [a] is incorrect and costs the
                        // penalty.
                        if (userSelOptions.length() != correctOptionJSON.length()) {
                            subjectWiseScore.getJSONObject(name).put("incorrectQuestions", subjectWiseScore.getJSONObject(name).getInt("incorrectQuestions") + 1);
                            userResponDet.getJSONArray("incorrect").put(questionId);
                            subjectWiseScore.getJSONObject(name).put("marksObtained",subjectWiseScore.getJSONObject(name).getDouble("marksObtained")-penalty);
                            marksObtained = marksObtained-penalty;
                            continue;
                        }

                        // Same count: the answer is correct only when nothing in the selection is
                        // outside the key. Example: key [a, b] and answer [b, a] gives an empty
                        // difference and earns the mark.
                        JSONArray diff = subtractArrays(userSelOptions, correctOptionJSON);
                        if (diff.length() == 0) {
                            subjectWiseScore.getJSONObject(name).put("correctQuestions", subjectWiseScore.getJSONObject(name).getInt("correctQuestions") + 1);
                            userResponDet.getJSONArray("correct").put(questionId);
                            subjectWiseScore.getJSONObject(name).put("marksObtained",subjectWiseScore.getJSONObject(name).getDouble("marksObtained")+mark);
                            correct++;
                            marksObtained = marksObtained + mark;
                        } else {
                            subjectWiseScore.getJSONObject(name).put("incorrectQuestions", subjectWiseScore.getJSONObject(name).getInt("incorrectQuestions") + 1);
                            subjectWiseScore.getJSONObject(name).put("marksObtained",subjectWiseScore.getJSONObject(name).getDouble("marksObtained")-penalty);
                            userResponDet.getJSONArray("incorrect").put(questionId);
                            marksObtained = marksObtained-penalty;
                        }
                    } else {
                        // Skipped questions change neither marks nor the incorrect count.
                        subjectWiseScore.getJSONObject(name).put("skipped", subjectWiseScore.getJSONObject(name).getInt("skipped") + 1);
                        userResponDet.getJSONArray("skipped").put(questionId);
                        skipped++;
                    }
                }

                // Second pass over the loaded questions sets the revision list color, the remark
                // and option colors from the ids collected above.
                JSONArray correctIds = userResponDet.getJSONArray("correct");
                JSONArray incorrectIds = userResponDet.getJSONArray("incorrect");
                // Reads the options and key per question id, so every loaded question needs an
                // entry in both the user answers and the answer key.
                for( int i = 0; i < dataManager.getQuestionCount(); i++ ) {
                    QuestionEntity question = dataManager.getQuestion(i);
                    String questionId = question.getQuestionId();
                    String remark;

                    JSONArray userSelOptions = userResponse.getJSONArray(questionId);
                    JSONArray correctOptionJSON = correctAnsDet.getJSONArray(questionId);

                    // Correct answers color the chosen options green; only objective and
                    // multichoice questions have option colors.
                    if(containsString(correctIds, questionId)) {
                        remark = app.getLabel(R.string.right_question_remark,"right_question_remark");
                        question.setReviseListColor(getResources().getColor(R.color.green_button));
                        if (question.getQuestionType().equals("objective")
                                || question.getQuestionType().equals("multichoice")) {
                            try {
                                for (byte j = 0; j < userSelOptions.length(); j++) {
                                    String userChoice  = userSelOptions.getString(j);
                                    for(byte k=0;k<question.getOptions().size();k++) {
                                        if(question.getOptions().get(k).getOptionId().equals(userChoice))
                                            question.getOptions().get(k).setColor(getResources().getColor(R.color.green_button));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else if(containsString(incorrectIds, questionId)){
                        // Wrong answers color the chosen options red, then the correct ones green;
                        // an option that is both ends up green because the green pass runs second.
                        remark = app.getLabel(R.string.wrong_question_remark,"wrong_question_remark");
                        question.setReviseListColor(getResources().getColor(R.color.red));
                        if (question.getQuestionType().equals("objective")
                                || question.getQuestionType().equals("multichoice")) {
                            try {
                                for (byte j = 0; j < userSelOptions.length(); j++) {
                                    String userChoice  = userSelOptions.getString(j);
                                    for(byte k=0;k<question.getOptions().size();k++) {
                                        if(question.getOptions().get(k).getOptionId().equals(userChoice))
                                            question.getOptions().get(k).setColor(getResources().getColor(R.color.red));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Correct options are shown green next to the wrong picks.
                        if (question.getQuestionType().equals("objective")
                                || question.getQuestionType().equals("multichoice")) {
                                for (byte j = 0; j < correctOptionJSON.length(); j++) {
                                    String correctChoice  = correctOptionJSON.getString(j);
                                    for(byte k=0;k<question.getOptions().size();k++) {
                                        if(question.getOptions().get(k).getOptionId().equals(correctChoice))
                                            question.getOptions().get(k).setColor(getResources().getColor(R.color.green_button));
                                    }
                                }
                            }

                    }else {
                        // Skipped questions get a blue list color and only the correct options are
                        // shown green.
                        remark = app.getLabel(R.string.skipped_question_remark,"skipped_question_remark");
                        question.setReviseListColor(getResources().getColor(R.color.galridex_blue));
                        if (question.getQuestionType().equals("objective")
                                || question.getQuestionType().equals("multichoice")) {
                            //skipped way
                            for (byte j = 0; j < correctOptionJSON.length(); j++) {
                                String correctChoice  = correctOptionJSON.getString(j);
                                for(byte k=0;k<question.getOptions().size();k++) {
                                    if(question.getOptions().get(k).getOptionId().equals(correctChoice))
                                        question.getOptions().get(k).setColor(getResources().getColor(R.color.green_button));
                                }
                            }
                        }
                    }

                    question.setSolutionRemark(remark);
                }

                // Incorrect is derived from the declared total rather than counted. Example: total
                // 10, 6 correct, 2 skipped gives 2 incorrect.
                int incorrectCount = totalQuestionCount - (skipped + correct);
                // Marks are passed as a two-decimal string. Example: 2 becomes "2.00" and -1.5
                // becomes "-1.50".
                DecimalFormat df2 = new DecimalFormat("0.00");

                // The analytics screen receives the counts, marks and course context; IS_COMPLETED
                // is true because scoring is already done here.
                Intent intent = new Intent(this,
                        CourseAssessmentAnalyticsActivity.class);
                intent.putExtra("ASSESSMENT_id", assessmentId);
                intent.putExtra("ASSESSMENT_TITLE", assessmentTitle);
                intent.putExtra("ASSESSMENT_TYPE", assessmentType);
                intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
                intent.putExtra("IS_CONTROLLED_FLOW", isControlledFlow);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("INDEX", courseIndex);
                intent.putExtra("BOOKMARK_SUPPORT", dataManager.isBookmarkSupported());
                intent.putExtra("TOTAL_QUESTION", totalQuestionCount);
                intent.putExtra("CORRECT_COUNT", correct);
                intent.putExtra("INCORRECT_COUNT", incorrectCount);
                intent.putExtra("SKIPPED_COUNT", skipped);
                intent.putExtra("TIME_TAKEN_IN_SECS", timeTakenSecs);
                intent.putExtra("IS_COMPLETED",true);
                intent.putExtra("MARKS_OBTAINED",df2.format(marksObtained));
                intent.putExtra("TOTAL_MARKS",totalMarks);
                // Shared assessment data is cleared after the next screen starts and this player
                // closes.
                startActivity(intent);
                dataManager.clear();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the user's answers to the server and, when isSubmit is set, submits the assessment
     * after a successful save. The same class serves auto-save, saving on leave, and final submit;
     * the result string tells onPostExecute what happened.
     */
    private class SubmitTestTask extends AsyncTask<Void, Void, String> {

        /**
         * Starts with the default status so later checks read a defined response even when a post
         * throws.
         */
        ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
        boolean isSubmit;

        String responseBody;
        long totalTime;
        String userAnswers;
        boolean hasSubjective;
        String taskAssessmentId;

        /**
         * Answers, the subjective flag, the assessment id and total time are captured on the
         * calling thread so later changes to the activity do not affect this request.
         */
        SubmitTestTask(boolean isSubmit) {
            this.isSubmit = isSubmit;
            // A null answer object becomes a null string, which doInBackground treats as nothing
            // to save.
            userAnswers = dataManager.getUserAnswers() == null ? null : dataManager.getUserAnswers().toString();
            hasSubjective = dataManager.hasSubjectiveQuestions();
            taskAssessmentId = assessmentId;
            // Total time is this session's span plus time from earlier sessions. Example: start
            // 300000 ms ago with 120000 ms already elapsed gives 420000.
            totalTime = (new Date().getTime() - startMillis) + elapsedMillis;
        }

        /**
         * Result strings: "true" on success, "false" on failure, "no_internet" when offline, or
         * the raw body when the server reports an auth token mismatch.
         */
        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("totalTime", totalTime+"");

            if (isCourseAssessment) {
                requestParams.put("courseId", courseId);
            }
            if(userAnswers != null) {
                requestParams.put("answers", userAnswers);

                try {
                    if(isCourseAssessment && hasSubjective) {
                        requestParams.put("hasSubjectiveQuestions","true");
                    }
                    // First step always saves the answers; the submit call only follows if this
                    // returns 200.
                    response = ApiClient.post("assessments/"+taskAssessmentId+"/questions/attempted/update",requestParams);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }

                // If the post threw, response still holds the default or earlier value and its
                // status decides the branch.
                if (response.getStatusCode() == 200) {
                    if(isSubmit) {
                        requestParams.clear();
                        if (isCourseAssessment) {
                            requestParams.put("courseId", courseId);
                            requestParams.put("apiVersion", "2");
                        }
                        // The submit request sends only the course id and API version 2 for course
                        // assessments; the answers were already saved by the first request.
                        String submitUrl = "v1/assessments/" + assessmentId.trim() + "/submit";
                        try {
                            response = ApiClient.post(submitUrl, requestParams);
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                        }
                        // The response body is kept for course assessments only.
                        if (response.getStatusCode() == 200) {
                            if (isCourseAssessment) {
                                responseBody = response.getBody();
                            }
                            return "true";
                        }
                        return "false";
                    }else {
                        return "true";
                    }
                }else {
                    // A token mismatch is returned as the body text so onPostExecute can log the
                    // user out.
                    if (response.getBody().trim().equals("Auth token do not match")) {
                        return response.getBody();
                    }
                    // Every failure increments failedSaveCount, which limits the error toast to
                    // the first failed save.
                    if (response.getStatusCode() == 200 || AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                        if(response.getStatusCode() != 200) {
                            failedSaveCount++;
                            return "false";
                        }
                    }else {
                        failedSaveCount++;
                        return "no_internet";
                    }
                }

            }else if(isSubmit){
                // Nothing to save: submitting fails, while a plain save counts as success.
                return "false";
            }else {
                return "true";
            }

            return "true";
        }

        /**
         * Does nothing if the activity is finishing. The submit path closes the progress dialog
         * and routes to analytics, a confirmation, or a retry state; the save path only reacts to
         * failures.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(isFinishing()) return;

            String message;

            // Submit path: the progress dialog from onPreExecute is closed before any navigation
            // or error.
            if(isSubmit) {
                dismissProgressDialog();
                if (result.equals("true")) {

                    // Non-course submissions record the id for the detail screen. Non-live tests
                    // go straight to analytics; live tests show analytics for instant reports or
                    // otherwise a confirmation with the post-submit message, defaulting to a
                    // standard label when that message is null or empty.
                    if(!isCourseAssessment) {
                        AssessmentDetailActivity.lastSubmittedAssessmentId = assessmentId;
                        if(!assessmentType.equalsIgnoreCase("live")) {
                            openAnalytics();
                            return;
                        }

                        message = dataManager.getPostSubmitMessage() == null ? app.getLabel(R.string.answerssubmitted,"answerssubmitted")
                                : dataManager.getPostSubmitMessage().isEmpty() ? app.getLabel(R.string.answerssubmitted,"answerssubmitted") : dataManager.getPostSubmitMessage();

                        if(isInstantReport) {
                            openAnalytics();
                        }else {
                            new AlertDialog.Builder(AssessmentPlayerActivity2.this)
                                    .setTitle(app.getLabel(R.string.successfully_submitted,"successfully_submitted"))
                                    .setMessage(message)
                                    .setCancelable(true)
                                    .setPositiveButton(app.getLabel(us.zoom.core.R.string.ok,"ok"),this::exitAfterConfirm).show();
                        }

                        return;
                    }
                    // Course submissions stop time reporting before leaving the player.
                    stopTimeTimer();

                    // Live course tests only confirm the submission and close.
                    if(assessmentType.equalsIgnoreCase("live")) {
                        message = dataManager.getPostSubmitMessage() == null ? app.getLabel(R.string.answerssubmitted,"answerssubmitted")
                                : dataManager.getPostSubmitMessage().isEmpty() ? app.getLabel(R.string.answerssubmitted,"answerssubmitted") : dataManager.getPostSubmitMessage();
                        new AlertDialog.Builder(AssessmentPlayerActivity2.this)
                                .setTitle(app.getLabel(R.string.successfully_submitted,"successfully_submitted"))
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(app.getLabel(us.zoom.core.R.string.ok,"ok"),this::exitAfterClear).show();
                        return;
                    }

                    // With subjective questions the result is not final, so the user is told and
                    // the player closes without analytics.
                    if (dataManager.hasSubjectiveQuestions()) {
                        new AlertDialog.Builder(AssessmentPlayerActivity2.this)
                                .setTitle(app.getLabel(R.string.successfully_submitted,"successfully_submitted"))
                                .setMessage(app.getLabel(R.string.subjective_question_on_submit_msg,"subjective_question_on_submit_msg"))
                                .setCancelable(false)
                                .setPositiveButton(app.getLabel(us.zoom.core.R.string.ok,"ok"),this::exitAfterReset).show();
                    }else {
                        // Otherwise the course analytics screen opens with IS_COMPLETED false,
                        // unlike the local report path.
                        Intent intent = new Intent(AssessmentPlayerActivity2.this, CourseAssessmentAnalyticsActivity.class);
                        intent.putExtra("ASSESSMENT_id", assessmentId);
                        intent.putExtra("ASSESSMENT_TITLE", assessmentTitle);
                        intent.putExtra("ASSESSMENT_TYPE", assessmentType);
                        intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
                        intent.putExtra("IS_CONTROLLED_FLOW", isControlledFlow);
                        intent.putExtra("COURSE_ID", courseId);
                        intent.putExtra("COURSE_TYPE", courseType);
                        intent.putExtra("INDEX", courseIndex);
                        intent.putExtra("IS_COMPLETED", false);
                        intent.putExtra("BOOKMARK_SUPPORT", dataManager.isBookmarkSupported());
                        intent.putExtra("IS_LIVE_TEST",assessmentType.equals("livetest"));
                        // The shared data is cleared before the next activity starts.
                        dataManager.clear();
                        startActivity(intent);
                        finish();
                    }

                }else{
                    // Failed submit: auto-save restarts if the screen is visible, and the
                    // countdown cancelled in onPreExecute is rebuilt from the last tick's
                    // remaining time so the test can continue.
                    Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
                    if(isInForeground) startAutoSaveTimer();
                    if(testTimer != null && timeLeftMillis > 0) {
                        testTimer = new TestCountdownTimer(timeLeftMillis, 1000);
                        testTimer.start();
                    }
                }
            }else if(!result.equals("true")){
                // A token mismatch during a save clears the attempt, logs out and closes the
                // player.
                if (result.equals("Auth token do not match")) {
                    cancel(true);
                    dataManager.clear();
                    AppUtils.logout(AssessmentPlayerActivity2.this);
                    finish();
                    return;
                }
                // Errors from auto-save appear only on the first failed save.
                if(failedSaveCount != 1) return;

                if (result.equals("false")) {
                    message = app.getLabel(R.string.somethingwentwrong,"somethingwentwrong");
                } else if (result.equals("no_internet")) {
                    message = app.getLabel(R.string.no_internet_message_while_submitting_test,"no_internet_message_while_submitting_test");
                }else {
                    return;
                }
                Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_LONG).show();
            }
        }
        /**
         * All three exit handlers reset the shared data, dismiss the dialog and finish.
         */
        private void exitAfterClear(DialogInterface dialog, int which) {
            dataManager.reset();
            dialog.dismiss();
            finish();
        }
        private void exitAfterReset(DialogInterface dialog, int which) {
            dataManager.reset();
            dialog.dismiss();
            finish();
        }
        private void exitAfterConfirm(DialogInterface dialog, int which) {
            dataManager.reset();
            dialog.dismiss();
            finish();
        }

        /**
         * For a submit, auto-save and the countdown stop first so no save or timeout runs during
         * the submission; one progress dialog is created lazily and reused.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isSubmit) {
                stopAutoSaveTimer();
                if(testTimer!=null)
                    testTimer.cancel();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AssessmentPlayerActivity2.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(app.getLabel(R.string.saving,"saving"));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Opens the general analytics screen with the post-submit message and instant report flag,
     * then finishes.
     */
    private void openAnalytics() {
        Intent intent = new Intent(this, AssessmentAnalyticsActivity.class);
        intent.putExtra("ASSESSMENT_id", assessmentId);
        intent.putExtra("ASSESSMENT_TITLE", assessmentTitle);
        intent.putExtra("ASSESSMENT_TYPE", assessmentType);
        intent.putExtra("INSTANT_REPORT", isInstantReport);
        intent.putExtra("POST_SUBMIT_MESSAGE",dataManager.getPostSubmitMessage());
        startActivity(intent);
        finish();
    }

    /**
     * Builds the task that the auto-save timer runs every 30 seconds; it must be rebuilt for each
     * new timer because a TimerTask cannot be scheduled twice.
     */
    public void createAutoSaveTask() {

        autoSaveTask = new TimerTask() {

            private void autoSave() {
                // Saves only while the activity is in the foreground, so a tick that arrives after
                // a pause does nothing.
                if (isInForeground) {
                    new SubmitTestTask(false).execute();
                }
            }
            @Override
            public void run() {
                // Each tick starts a new thread that launches a save-only SubmitTestTask.
                Thread thread = new Thread(this::autoSave);
                thread.start();
            }
        };
    }

    /**
     * Posts time spent to the course time endpoint when online, or stores it locally for
     * downloaded courses; timeTakenSecs grows only in those two cases. Synchronized because the
     * minute timer and the pause task both call it and share requestParams.
     */
    private synchronized void sendTimeUpdate(int timeInSeconds) {
        if(AppUtils.isNetworkAvailable(this)) {
            timeTakenSecs += timeInSeconds;
            requestParams.put("itemId", assessmentId);
            requestParams.put("time", String.valueOf(timeInSeconds));
            requestParams.put("apiVersion", "2");
            try {
                ApiClient.post("/courses/" + courseId + "/time/update", requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }else if(isCourseDownloaded){
            // Offline time is saved per course and assessment.
            timeTakenSecs += timeInSeconds;
            appStorage.saveTimeSpent(courseId, assessmentId, timeInSeconds);
        }
    }

    /**
     * Every 60 seconds resets the slice start on the main thread and reports a full minute, so
     * sendElapsedTime on pause only reports the remainder.
     */
    public void createTimeTask() {

        timeTask = new TimerTask() {

            @Override
            public void run() {
                // The reset runs on the main thread, the same thread that reads pageStartMillis in
                // sendElapsedTime.
                runOnUiThread(()-> pageStartMillis = System.currentTimeMillis());
                sendTimeUpdate(60);
            }
        };

    }

    /**
     * Reports the whole seconds since the last slice reset, dropping the remainder. Example: 85400
     * ms since the reset reports 85 seconds.
     */
    private void sendElapsedTime() {
        if(dataManager.isPreviewMode()) return;
        long pageEndMillis = System.currentTimeMillis();
        int diff = (int) ((pageEndMillis - pageStartMillis) / 1000);
        // The report runs in the background because sendTimeUpdate makes a network call.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                sendTimeUpdate(diff);
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);

    }

    /**
     * In bookmark mode "next" starts a report task for the bookmark target; otherwise it moves one
     * page forward, and the page listener updates buttons and skip state.
     */
    private void goToNextQuestion() {
        if(isBookmarkMode) {
            new AssessmentReportTask(this, bookmarkTarget).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            int currentPos = questionPager.getCurrentItem();
            questionPager.setCurrentItem(currentPos + 1);
        }
    }

    /**
     * Moves one page back; the page listener handles buttons and bookkeeping.
     */
    private void goToPreviousQuestion() {
        int currentPos = questionPager.getCurrentItem();
        questionPager.setCurrentItem(currentPos - 1);
    }

    /**
     * Sets the buttons for locked flow from the page position and whether the current question
     * already shows its solution. On the last page, a shown solution relabels the check button to
     * submit, and the check listener then opens the result dialog.
     */
    public void updateBottomButtons(int currentPos) {
        boolean isShowInstantSolution =  dataManager.getQuestion(currentPos).isShowInstantSolution();
        boolean isFirst = currentPos == 0;
        boolean isLast = currentPos == questionCount - 1;
        // A single question: no previous or next, only the check button, which becomes submit once
        // the solution is shown.
        if(isFirst && isLast) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.GONE);
            checkButton.setVisibility(View.VISIBLE);
            if ( isShowInstantSolution) {
                    checkButton.setText(app.getLabel(com.paytm.pgsdk.R.string.submit,"submit"));
            } else {
                checkButton.setText(checkButtonLabel);
            }
        } else if(isFirst){
            // First page: next appears only after the answer is checked.
            prevButton.setVisibility(View.INVISIBLE);
            if(isShowInstantSolution){
                nextButton.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
            }
        } else if(isLast) {
            // Last page: the check button stays and the main submit button is shown only after the
            // solution is shown.
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            checkButton.setVisibility(View.VISIBLE);
            if (isShowInstantSolution) {
                checkButton.setText(app.getLabel(com.paytm.pgsdk.R.string.submit,"submit"));
                submitButton.setVisibility(View.VISIBLE);
            } else {
                checkButton.setText(checkButtonLabel);
                submitButton.setVisibility(View.INVISIBLE);
            }
        }else {
            prevButton.setVisibility(View.VISIBLE);
            if(isShowInstantSolution) {
                nextButton.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Sets previous and next for free paging from the page position; the check button is hidden in
     * review or unlocked mode.
     */
    public void updateNavButtons(int currentPos) {
        boolean isFirst = currentPos == 0;
        boolean isLast = currentPos == questionCount - 1;
        if(isReviewMode || !isQuestionLocked) {
            checkButton.setVisibility(View.GONE);
        }
        // With one question there is nothing to page through, so the whole bottom bar is hidden.
        if(isFirst && isLast) {
            bottomContainer.setVisibility(View.GONE);
        }else if(isFirst) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }else if(isLast) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the spinner to the objective of the current page. The name is stored before the
     * selection changes, so the spinner listener sees no change and does not navigate again.
     */
    public void selectObjective(String objective) {
        if(objective.equalsIgnoreCase(selectedObjective))
            return;

        // A byte index is used for the scan; an objective not in the list leaves the spinner
        // unchanged.
        int targetIdx = -1;
        for(byte i = 0; i< objectiveNames.size(); i++) {
            if(objectiveNames.get(i).equalsIgnoreCase(objective)) {
                targetIdx = i;
                break;
            }
        }

        if(targetIdx >= 0) {
            selectedObjective = objective;
            objectiveSpinner.setSelection(targetIdx);
        }
    }

    /**
     * The revise icon opens and closes the drawer through toggleDrawer; the listener keeps
     * isDrawerOpen right when the drawer is swiped.
     */
    private void setupDrawerListener() {
        reviseIcon.setOnClickListener(v -> toggleDrawer());

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {
            }

            @Override
            public void onDrawerOpened(@NonNull View view) {
                isDrawerOpen = true;
            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
                isDrawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });
    }

    /**
     * Method to start the file upload task
     */
    private void startFileUpload(Uri fileUrl,long fileSize,String fileName) {
        // Only one upload runs at a time; an unfinished earlier upload is cancelled.
        if(fileUploadTask != null) {
            fileUploadTask.cancel(true);
        }
        fileUploadTask = new FileUploadTask(fileUrl,fileSize,fileName);
        fileUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * AsyncTask to delete the file
     */
    private class DeleteFileTask extends AsyncTask<Void,Integer,String> {

        private Dialog progressDialog;

        /**
         * Posts a delete for the file on the question stored in currentQuestionId; the field is
         * read when the task runs.
         */
        @Override
        protected String doInBackground(Void... voids) {
            if(AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                Map<String,String> params = new HashMap<>();
                try {
                    String url = "courses/" + courseId + "/assessments/" + assessmentId+"/questions/"+currentQuestionId+"/file/delete";
                    ApiResponse response = ApiClient.post(url,params);
                    if (response.getStatusCode() == 200) {
                        return "true";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                return "no_internet";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success the file is removed from the shared data and the pages refresh to show
            // the change.
            if(result.equals("true")) {
                dataManager.removeFile(currentQuestionId);
                questionAdapter.refresh();
            }else if(result.equals("no_internet")){
                Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.nointernet,"nointernet"), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(AssessmentPlayerActivity2.this);
            progressDialog.setContentView(R.layout.upload_file_progress);
            ((TextView)progressDialog.findViewById(R.id.label)).setText(app.getLabel(R.string.removing_file,"removing_file"));
            progressDialog.show();
            super.onPreExecute();
        }

    }

    /**
     * AsyncTask class that uploads a file
     */
    private class FileUploadTask extends AsyncTask<Void,Integer,String> {
         /**
          * Holds the picked file's URI, size and name for a multipart upload; the progress dialog
          * is built in the constructor on the main thread and shown in onPreExecute.
          */
         private Uri fileUrl;
         private Dialog progressDialog;
         private long fileSize;
         private String fileName;
         private JSONObject jsonObject;

        /**
         * Created from onActivityResult on the main thread, where building the dialog is allowed.
         */
        private FileUploadTask(Uri fileUrl,long fileSize,String fileName) {
            this.fileUrl = fileUrl;
            this.fileSize = fileSize;
            this.fileName = fileName;
            progressDialog = new Dialog(AssessmentPlayerActivity2.this);
            progressDialog.setContentView(R.layout.upload_file_progress);
            ((TextView)progressDialog.findViewById(R.id.label)).setText(app.getLabel(R.string.uploading_file,"uploading_file"));
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The URL carries the org, user, auth token and app version as query parameters after
            // the question path.
            String url = "courses/" + courseId + "/assessments/" + assessmentId+"/questions/"
                    +currentQuestionId;

            url += "/mobile/upload";
            url = app.getHostUrl()+url+"?orgId="+app.getOrgId()
                    +"&userId="+app.getCurrentUserId()
                    +"&authToken="+app.getAuthToken()
                    +"&mobile=mobile"
                    +"&version="+app.getAppVersion();

            // setFollowRedirects is static, so this disables redirects for every HttpURLConnection
            // created afterwards in the process.
            HttpsURLConnection.setFollowRedirects(false);
            java.net.HttpURLConnection httpConn = null;
            try {

                URL urlObj = new URL(url);
                httpConn = (java.net.HttpURLConnection) urlObj.openConnection();
                httpConn.setRequestMethod("POST");

                // The multipart body is an empty metadata part, then the file part with its
                // headers and raw bytes, then the closing boundary.
                String boundary = "---------------------------boundary";
                String closingBoundary = "\r\n--" + boundary + "--\r\n";
                httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                httpConn.setDoOutput(true);

                // The metadata part carries an empty value.
                String metaData = "--" + boundary + "\r\n"
                        +"Content-Disposition: form-data; name=\"metadata\"\r\n\r\n\r\n";

                String request = "-----------------------------boundary\r\n"
                        + "Content-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + fileName + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n"
                        + "Content-Transfer-Encoding: binary\r\n";

                // The part's own length header counts the file bytes plus the closing boundary.
                long requestLength = fileSize + closingBoundary.length();
                request += "Content-length: "+requestLength + "\r\n";
                request += "\r\n";
                String metaDataAndRequest = metaData + request;
                // The whole body length is the file size, the closing boundary and all header text
                // written before the file. Example: a 1000 byte file with a closing boundary of C
                // characters and H characters of header text gives 1000 + C + H.
                long length = requestLength + metaDataAndRequest.length();
                httpConn.setRequestProperty("Content-length",length + "");
                // Fixed-length streaming sends the body without buffering it all in memory, so the
                // bytes written below must add up to exactly this length.
                httpConn.setFixedLengthStreamingMode((int)length);

                // For HTTPS, a host must appear in the configured host URL and also pass the
                // platform default hostname verifier.
                if (httpConn instanceof HttpsURLConnection) ((HttpsURLConnection) httpConn).setHostnameVerifier((hostname, session) -> isTrustedHost(hostname)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));

                httpConn.connect();

                // Header text is written as single bytes per character, so the header lengths
                // counted above match the bytes sent.
                DataOutputStream oos = new DataOutputStream(httpConn.getOutputStream());
                oos.writeBytes(metaDataAndRequest);
                oos.flush();
                int maxBufferSize = 1024;
                byte[] buf = new byte[maxBufferSize];
                int ret;
                // The file is copied in 1024 byte chunks from the content resolver.
                try (BufferedInputStream bis = new BufferedInputStream(getContentResolver().openInputStream(fileUrl))) {
                    while ((ret = bis.read(buf)) != -1) {
                        oos.write(buf, 0, ret);
                        oos.flush();
                    }
                }
                // The closing boundary completes the body length declared earlier.
                oos.writeBytes(closingBoundary);
                oos.flush();
                oos.close();

                String inputLine;
                StringBuilder response = new StringBuilder();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()))) {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                }

                // A "response" of true puts the server's file object in the field that
                // onPostExecute reads. The method returns "true" whenever the body parses, so a
                // false response leaves the field null and onPostExecute shows the error toast.
                JSONObject jsonObject = new JSONObject(response.toString());
                boolean result = jsonObject.optBoolean("response",false);
                if(result) {
                    this.jsonObject = jsonObject.getJSONObject("file");
                }
                return "true";

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }

            return "false";
        }

        /**
         * Matches by substring: the host name only has to occur somewhere in the configured host
         * URL.
         */
        private boolean isTrustedHost(String hostname) {
            return app.getHostUrl().contains(hostname);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only a parsed file object is added to the shared data before the pages refresh.
            if(result.equals("true") && jsonObject != null) {
                try {
                    dataManager.addFile(currentQuestionId,jsonObject);
                    questionAdapter.refresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Used by onDestroy and the submit task, so the dialog does not outlive the activity.
     */
    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Task to add a bookmark
     */
    private class BookmarkAddTask extends AsyncTask<String,Integer,String> {
        /**
         * Holds the server message, shown on success and also on failure when the server sent one.
         */
        String resultMessage;
        @Override
        protected String doInBackground(String... strings) {
            if(AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                // The string passed to addBookmark is the question index.
                int index = Integer.parseInt(strings[0]);
                QuestionEntity question = dataManager.getQuestion(index);
                Map<String, String> params = new HashMap<>();
                params.put("courseId", courseId);
                params.put("assessmentId", assessmentId);

                // Sub-questions of a group are bookmarked with the group id as the question id and
                // their own id as the sub-question id.
                if (question.isGroupQuestion()) {
                    params.put("questionId", question.getGroupId());
                    params.put("subQuestionId", question.getQuestionId());
                } else {
                    params.put("questionId", question.getQuestionId());
                }
                try {
                    ApiResponse apiResponse = ApiClient.post("bookmark/assessment/question/add", params);
                    if (apiResponse.getStatusCode() == 200) {
                        JSONObject jsonObject = new JSONObject(apiResponse.getBody());
                        // The message is read before the response flag, so a refused bookmark
                        // still shows the server's reason.
                        resultMessage = jsonObject.getString("message");
                        if (jsonObject.getBoolean("response")) {
                            question.setBookMarkId(jsonObject.getString("id"));
                            question.setBookmark(true);
                            return "true";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "false";
            }else {
                return "no_internet";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result.equals("true")) {
                questionAdapter.refresh();
                Toast.makeText(AssessmentPlayerActivity2.this, resultMessage, Toast.LENGTH_SHORT).show();
            }else if(result.equals("no_internet")){
                Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.nointernet,"nointernet"), Toast.LENGTH_SHORT).show();
            }else {
                // A null message means no usable reply, so a generic error is shown.
                if(resultMessage != null) {
                    Toast.makeText(AssessmentPlayerActivity2.this, resultMessage, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Task to remove a bookmark
     */
    private class BookmarkRemoveTask extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... strings) {
            if(AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                int index = Integer.parseInt(strings[0]);
                QuestionEntity question = dataManager.getQuestion(index);
                Map<String, String> params = new HashMap<>();
                // Removal uses the bookmark id stored by BookmarkAddTask or loaded with the
                // question.
                params.put("id", question.getBookMarkId());

                try {
                    ApiResponse apiResponse = ApiClient.post("bookmark/delete", params);
                    if (apiResponse.getStatusCode() == 200) {
                        question.setBookmark(false);
                        return "true";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return "false";
            }else {
                return "no_internet";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result.equals("true")) {
                questionAdapter.refresh();
                Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.bookmark_removed_msg,"bookmark_removed_msg"), Toast.LENGTH_SHORT).show();
            }else if(result.equals("no_internet")){
                Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.nointernet,"nointernet"), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * task that submit the error report
     */
    public class ErrorReportTask extends AsyncTask<String, Void, String> {

        /**
         * Posts the report title, description and question reference to the assessment's error
         * report endpoint; params are the description and the question id captured when it was
         * started.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                if (AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                    ApiResponse apiResponse;

                    String url = "/assessments/" + AssessmentPlayerActivity2.this.assessmentId + "/errorReport";
                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("title", assessmentTitle);
                    // After the test starts, the question id is sent as "qid"; before that, the
                    // 1-based page number from currentPosition is sent as "qno".
                    requestParams.put(appStorage.isTestStarted() ? "qid" : "qno", appStorage.isTestStarted() ? params[1] : String.valueOf(currentPosition));
                    requestParams.put("description", params[0]);
                    apiResponse = ApiClient.post(url, requestParams);
                    if (apiResponse.getStatusCode() == 200) {
                        return "true";
                    } else {
                        return "false";
                    }
                } else {
                    return "no_internet";
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog's progress is hidden for every result; it closes on success or when
            // offline and stays open after a server failure so the user can retry.
            if(errorReportDialog != null)
                errorReportDialog.hideProgress();

            switch (result) {
                case "true":
                    if(errorReportDialog != null) {
                        errorReportDialog.dismiss();
                    }
                    Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.error_reported_msg,"error_reported_msg"), Toast.LENGTH_SHORT).show();
                    break;
                case "false":
                    Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
                case "no_internet": {
                    if(errorReportDialog != null) {
                        errorReportDialog.dismiss();
                    }
                    Toast.makeText(AssessmentPlayerActivity2.this, app.getLabel(R.string.no_internet_connection2,"no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

    }
}
