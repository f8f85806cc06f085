/*
 * Shows one course's table of contents and the learner's progress through it. onCreate reads the
 * course id and flags from the launching intent, or from a VIEW intent that names a .spk file, and
 * resolves where the course's files live before starting a LoadTocTask. That task builds
 * tocParents in the background from one of several sources: a sample TOC carried in the intent,
 * the toc endpoint, a decrypted downloaded course, the course get endpoint, or a cached
 * course_toc.json. While it parses, it sets the progress counters and feature flags on the
 * activity. onPostExecute then shows progress and hands those fields to a CourseContentFragment as
 * arguments. Later item events, arriving as "OPEN_COURSE_ITEM" local broadcasts or new intents, go
 * through handleItemBroadcast to whatever TocActionListener was registered with setTocListener.
 */
package com.galridex.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import analytics.CourseContentFragment;
import analytics.MyCoursesFragment;
import analytics.ReviewDialog;

import com.community.activities.MessageActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.satyblissed.learn.R;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.CourseDecryptManager;

import errors.ApiError;
import network.ApiClient;
import utils.AppUtils;
import helpers.DownloadPaths;
import helpers.TocCache;
import utils.UserSession;
import cache.CourseCache;

import navigation.HomeTab;

import broadcast.LocalBroadcaster;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tracking.EventTracker;

import network.ApiResponse;
import storage.StorageDocument;

public class CourseTocActivity2 extends AppCompatActivity {
    /**
     * Static, so it is visible to other screens; onDestroy sets it back to false.
     */
    public static boolean courseOpen = false;
    /**
     * Static request to reload the TOC on the next onResume. onResume clears it before checking
     * the network, so a request made while offline is consumed without a reload.
     */
    public static boolean resumeRefresh = false;
    private String courseId = "";
    private String courseTitle = "";

    private AppCompatTextView titleView, progressText;
    private AppCompatImageButton communityButton, reviewButton;
    private ShimmerFrameLayout shimmerLayout;
    private LinearProgressIndicator progressBar;

    /**
     * Selects the decrypting branch of doInBackground. It is forced to true for a VIEW intent,
     * because such an intent always points at a course file on the device.
     */
    private boolean isDownloaded;
    /**
     * Starts from the IS_ITEM_DOWNLOADABLE extra (default true). A parse overwrites it only when
     * the course JSON carries galridex:offlineUsageMobile; otherwise the intent value is kept.
     */
    private boolean itemDownloadable;

    /**
     * Receives item events from handleItemBroadcast. While it is null, incoming broadcasts are
     * dropped.
     */
    private CourseTocActivity2.TocActionListener tocListener;
    private String courseType;
    private String sampleSections;
    /**
     * When true, the item parsers lock every item that is not completed. It starts from the course
     * type or the "course-controlled-flow" preference, and parseTocResponse may OR in
     * galridex:sequentialAccess. It is forced to false for sample TOCs and for "sdcard" courses.
     */
    private boolean controlledFlow;
    /**
     * Set only when the download root is a content URI. The "sdcard" branch of doInBackground
     * reads the course through it.
     */
    private StorageDocument documentFolder;
    /**
     * Rebuilt on every parse: it is cleared first, then gets one entry per top-level item and,
     * when certificates are on, a certificate entry at the end. onPostExecute saves it to
     * TocCache.
     */
    private final ArrayList<CourseTocParent> tocParents = new ArrayList<>();

    /**
     * Effective bookmark support: the device-level preference in bookmarkEnabled AND the course's
     * galridex:bookmarkSupport flag.
     */
    private boolean bookmarkSupported = false;
    private boolean bookmarkEnabled = false;
    /**
     * The load in flight. startTocLoad cancels it before replacing it, and onDestroy cancels it.
     */
    private CourseTocActivity2.LoadTocTask tocTask;

    /**
     * Checked with String.contains, so an item is marked new whenever its id appears anywhere in
     * this string, including as part of a longer id.
     */
    private String addedItemIds;
    /**
     * Forwarded to CourseContentFragment. goToPage is read only when this extra is present.
     */
    private String openItem;
    /**
     * scheduleType, nowDate and startDate are assigned only when a parse finds
     * galridex:contentScheduling true. The item parsers compare nowDate against dates built from
     * startDate to decide locks.
     */
    private String scheduleType;
    private long nowDate;
    private long startDate;
    /**
     * totalItems counts the non-label items seen during a parse, and completedItems counts those
     * whose progress says completed. Both are reset before each load, and progress is
     * completedItems * 100 / totalItems in integer arithmetic.
     */
    private int totalItems = 0;
    private int completedItems = 0;
    /**
     * Set from galridex:allowReviews. onPostExecute ANDs it with ratingsEnabled before showing the
     * review button.
     */
    private boolean reviewsAllowed = true;
    private boolean userReviewed;
    private  boolean ratingsEnabled = true;
    /**
     * Maps item id to a status string taken from the "livetests" and "liveclasses" objects of the
     * course answer. It stays null until one of them appears, so readers check for null first.
     */
    private Map<String, String> testStatuses;
    /** The course answer's liveclasses: item id to its entry (JSON), for the TOC to hand LiveClassActivity. */
    private final Map<String, String> liveClasses = new HashMap<>();
    /**
     * A directory path for file-based courses. For content-URI roots it holds the base URI string
     * itself. It is passed to the fragment as COURSE_PATH.
     */
    private String coursePath = "";
    /**
     * The first entry of the answer's discussionCircles array, when there is one.
     */
    private String discussionCircle = "";
    private String discussionAction = "startdiscussion";

    private ReviewDialog reviewDialog;
    /**
     * Reset to empty whenever handleItemBroadcast runs.
     */
    private String pendingItemId = "";

    /**
     * Makes sure updateCourseTitle is called at most once per activity instance; both onStart and
     * parseTocResponse check and set it.
     */
    private boolean titleSynced = false;
    private ApplicationLevel app;
    /**
     * Becomes true as soon as an item parser meets a prerequisite item that is not completed. From
     * then on, every later item in parse order is locked unless completed. onPostExecute and the
     * onResume refresh reset it so that the next parse starts unlocked.
     */
    private boolean lockPrerequisite = false;
    private UserSession prefs;

    /**
     * discussionsAllowed is the effective result: course flag AND the "courseDiscussions"
     * preference in discussionsEnabled AND not restricted. In the sample path it takes the
     * intent's ALLOW_DISCUSSION instead of the course flag.
     */
    private boolean discussionsAllowed = true;
    private boolean discussionsEnabled = false;

    /**
     * isSample routes loading to the sample TOC path, skips download status and locks, and
     * suppresses offline title syncing.
     */
    private boolean isSample = false;
    private boolean contentScheduled = false;
    private boolean forceVideoCompletion = false;

    /**
     * Decides whether createCertificateItem is appended. parseTocResponse can turn it off again
     * from the report's data.
     */
    private boolean certificateEnabled = false;
    private boolean availableOnAndroid = true;
    /**
     * When true, the course-level discussion screen is opened after each successful load.
     */
    private boolean openDiscussionOnLoad = false;
    /**
     * 0 means no page. It is forwarded only when greater than zero and only together with
     * openItem.
     */
    private int goToPage = 0;
    /**
     * Set from the course JSON only for restricted users. When true, the community button opens
     * MessageActivity and the fragment gets ALLOW_DISCUSSION false.
     */
    private boolean communityEnabled = false;

    /**
     * Builds a new dialog on each call. Its listener either opens the user's own review or
     * re-queries the review status, which refreshes the button icon and click handler.
     */
    private void showReviewDialog() {
        reviewDialog = new ReviewDialog(courseId);
        reviewDialog.setListener(new ReviewDialog.Listener() {
            @Override
            public void onOpenMyReview() {
                Intent intent = new Intent(CourseTocActivity2.this, ReviewDetailActivity.class);
                intent.putExtra("IS_NEW_UI", true);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("IS_MY_REVIEW", true);
                startActivity(intent);
            }

            @Override
            public void onRefreshReview() {
                fetchReviewStatus(courseId);
            }
        });
        reviewDialog.show(getSupportFragmentManager(), reviewDialog.getTag());
    }

    /**
     * handleItemBroadcast calls this from a worker thread, so the view update is posted to the UI
     * thread here.
     */
    private void updateProgress(int progress) {
        runOnUiThread(() ->
                setProgressUi(progress));
    }

    /**
     * A review counts as posted when the response has a "userReview" key. That single check sets
     * userReviewed, the button icon and, through bindReviewClick, the click handler. Because the
     * handler is only attached after a successful answer, the button does nothing until one
     * arrives. An unparsable body or an API error leaves both unchanged.
     */
    private void fetchReviewStatus(String courseId) {
        String periodFilterType = "4";
        String fromDate = "0";

        ApiClient.instance.getReviewStatus(periodFilterType, fromDate, courseId, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(String resp) {
                try {
                    // If user has reviewed, API may return "userReview" object
                    JSONObject jsonObject = new JSONObject(resp);
                    if (jsonObject.has("userReview")) {
                        userReviewed = true;
                        reviewButton.setImageResource(R.drawable.ic_add_review_new_selected);
                    } else {
                        userReviewed = false;
                        reviewButton.setImageResource(R.drawable.ic_add_review_new);
                    }
                    bindReviewClick();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * communityEnabled takes precedence: it opens MessageActivity keyed by the course id.
     * Otherwise, if discussions are allowed, it opens CourseItemDiscussionActivity with an empty
     * item id and title. When neither holds, the click does nothing.
     */
    private void onCommunityClick(View v) {
        if (communityEnabled) {
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("entityExternalId", courseId);
            startActivity(intent);
            EventTracker.logEvent("course_page_navbar", courseTitle);
        } else {
            if (discussionsAllowed) {
                Intent intent = new Intent(this, CourseItemDiscussionActivity.class);
                intent.putExtra("ITEM_ID", "");
                intent.putExtra("ITEM_TITLE", "");
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("IS_SAMPLE", isSample);
                intent.putExtra("IS_DOWNLOADED", isDownloaded);
                startActivity(intent);
            }
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Posting or viewing reviews needs a logged-in user. Someone who has reviewed goes to their
     * review detail; anyone else gets the review dialog. Logged-out users only see a toast.
     */
    private void onReviewClick(View v) {
        if (prefs.isLoggedIn()) {
            if (userReviewed) {
                Intent intent = new Intent(CourseTocActivity2.this, ReviewDetailActivity.class);
                intent.putExtra("IS_NEW_UI", true);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("IS_MY_REVIEW", userReviewed);
                startActivity(intent);
            } else
                showReviewDialog();
        } else
            Toast.makeText(this, app.getLabel(R.string.post_comment_login_alert, "post_comment_login_alert"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after each review-status answer so the handler reads the updated userReviewed through
     * onReviewClick.
     */
    private void bindReviewClick() {
        reviewButton.setOnClickListener(null); // clear previous
        reviewButton.setOnClickListener(view -> onReviewClick(view));

    }

    /**
     * The text is built from the completedItems and totalItems fields, while the bar takes the
     * percentage argument, so callers should compute the percentage from the same counters. It
     * touches views and must run on the UI thread.
     */
    private void setProgressUi(int progress) {
        progressText.setText(app.getFormattedString(R.string.course_completed_progress, "course_completed_progress", completedItems, totalItems));
        progressBar.setProgress(progress);
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest load
     * updates the UI. The counters are zeroed here and again at the start of doInBackground.
     */
    private void startTocLoad() {
        if (tocTask != null) {
            tocTask.cancel(true);
            tocTask = null;
        }
        tocTask = new CourseTocActivity2.LoadTocTask();
        totalItems = completedItems = 0;
        // SERIAL_EXECUTOR queues this load behind any earlier load, so a cancelled load finishes
        // before the next one starts.
        tocTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
    }

    /**
     * Writes the raw course answer to rootFolder/userId/courseId/course_toc.json, the same path
     * the offline branch of doInBackground reads back. File.mkdir creates only the last directory,
     * so when rootFolder/userId does not exist yet the method returns without writing anything.
     */
    private void saveTocCache(String tocData, String rootFolder) throws IOException {
        if (rootFolder.length() > 0)
            rootFolder +=
                    File.separator + ApplicationLevel.getInstance().getCurrentUserId() + File.separator + courseId;

        File courseFolderFile = new File(rootFolder);

        File tocFile;

        if (!courseFolderFile.exists()) {
            if (!courseFolderFile.mkdir())
                return;
            tocFile = new File(courseFolderFile, "course_toc.json");
        } else {
            tocFile = new File(courseFolderFile, "course_toc.json");
        }

        // Overwrites any earlier cache for this user and course.
        FileUtils.writeStringToFile(tocFile, tocData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefs and app are used by almost every later method, so they must be set before anything
        // else reads them.
        prefs = UserSession.getInstance(this);
        app = ApplicationLevel.getInstance();

        // FLAG_SECURE has to be set before the content view appears for the window to be protected
        // from screenshots.
        if (app.isScreenshotBlocked())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_course_toc);
        AppCompatImageView backBtn = findViewById(R.id.back);
        communityButton = (AppCompatImageButton) findViewById(R.id.ib_open_community);
        reviewButton = (AppCompatImageButton) findViewById(R.id.ib_add_review);
        titleView = findViewById(R.id.txt_title);
        progressText = findViewById(R.id.txt_course_progress);
        progressBar = findViewById(R.id.course_progress_bar);
        shimmerLayout = findViewById(R.id.shimmer_layout_vertical);
        // These device-level switches are combined later with course-level JSON flags; see
        // bookmarkSupported, ratingsEnabled and discussionsAllowed.
        bookmarkEnabled = prefs.getBoolean("bookmarkSupport", false);
        ratingsEnabled = prefs.getBoolean("courseRatings", false);
        discussionsEnabled = prefs.getBoolean("courseDiscussions", false);

        // A non-empty "scenesKey" hides the community button. onPostExecute repeats this check
        // because it may make the button visible again.
        String sceneKey = prefs.getString("scenesKey");
        if (sceneKey != null && !sceneKey.isEmpty())
            communityButton.setVisibility(View.GONE);
        // Moves an existing download folder to a dot-prefixed name. For example, "/x/Download" is
        // renamed to "/x/.Download", and prefs are then pointed at the new path. String.replace
        // changes every "Download" in the path. If the rename fails, prefs keep the old path. An
        // empty path only triggers refreshDownloadFolder.
        String path = prefs.getDownloadPath("");

        if (!path.isEmpty() && !path.contains(".Download")) {
            File file = new File(path);
            String newPath = path.replace("Download", ".Download");
            if (file.renameTo(new File(newPath))) {
                prefs.refreshDownloadFolder();
                prefs.moveDownloadFolder(newPath, "");
            }
        } else if (path.isEmpty()) {
            prefs.refreshDownloadFolder();
        }

        Intent intent = getIntent();

        boolean isExternalIntent = false;

        // The normal launch path: the course id and flags come from extras. IS_ITEM_DOWNLOADABLE
        // defaults to true, and the others default to false or null.
        if (intent.hasExtra("COURSE_ID")) {
            courseId = intent.getStringExtra("COURSE_ID");
            courseTitle = intent.getStringExtra("TITLE");
            isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
            itemDownloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", true);
            isSample = intent.getBooleanExtra("IS_SAMPLE", false);
            courseType = intent.getStringExtra("COURSE_TYPE");
            openDiscussionOnLoad = intent.getBooleanExtra("OPEN_DISCUSSION", false);
            if (isSample)
                sampleSections = intent.getStringExtra("SAMPLE_SECTIONS");
            if (intent.hasExtra("ITEMS_ADDED"))
                addedItemIds = intent.getStringExtra("ITEMS_ADDED");
            if (intent.hasExtra("OPEN_ITEM")) {
                openItem = intent.getStringExtra("OPEN_ITEM");
                // The default of 1 here is never used, because hasExtra has already confirmed the
                // extra exists.
                if (intent.hasExtra("GO_TO_PAGE"))
                    goToPage = intent.getIntExtra("GO_TO_PAGE", 1);
            }
            if (intent.hasExtra("POST_ID"))
                intent.getStringExtra("POST_ID");
        } else {
            // External launch: a VIEW intent whose data names a course file. Such a course is
            // treated as downloaded and gamified.
            String action = intent.getAction();
            String data = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && data != null && data.length() > 0) {
                isExternalIntent = true;
                isDownloaded = true;
                courseType = "gamified";
                // When the data does not end in ".spk", its last path segment is resolved to a
                // file path through AppUtils.
                if (!data.endsWith(".spk")) {
                    data = AppUtils.resolveSpkPath(this, data.substring(data.lastIndexOf("/") + 1));
                }
                // The course id is the last path segment with ".spk" removed. For example,
                // ".../files/abc123.spk" gives "abc123".
                courseId = data.substring(data.lastIndexOf("/") + 1).replace(".spk", "");
            }
        }

        DownloadPaths.prepare(this, courseId);

        if (isDownloaded) {
            String basePath = prefs.getDownloadPath(courseType);
            // Content-URI roots are storage-access trees. The course folder is the child named
            // exactly courseId, or else the first child whose name contains it.
            if (basePath.startsWith("content")) {
                StorageDocument rootFolder = StorageDocument.fromTree(this, Uri.parse(basePath));
                documentFolder = rootFolder.findFile(courseId);
                if (documentFolder == null) {
                    StorageDocument[] nestedFolders = rootFolder.listFiles();
                    if (nestedFolders != null) {
                        for (StorageDocument nestedFolder : nestedFolders) {
                            if (nestedFolder.getName().contains(courseId)) {
                                documentFolder = rootFolder.findFile(nestedFolder.getName());
                                break;
                            }
                        }
                    }
                }
                coursePath = basePath;
            } else {
                // File roots use basePath/userId/courseId. If that folder is missing, the first
                // sibling folder whose name contains the id is used. For example, "abc" can match
                // "abc_v2". This local variable shadows the field and is copied into it below.
                String coursePath = basePath + File.separator + app.getCurrentUserId() + File.separator + courseId;
                File file = new File(coursePath);
                if (!file.exists()) {
                    File[] folders = new File(basePath + File.separator + app.getCurrentUserId()).listFiles();
                    if (folders != null) {
                        for (File folder : folders) {
                            if (folder.getName().contains(courseId)) {
                                coursePath = basePath + File.separator + app.getCurrentUserId() + File.separator + folder.getName();
                                break;
                            }
                        }
                    }
                }

                this.coursePath = coursePath;

            }

            // An external launch for a course that cannot be found on the device sends the user to
            // the library tab in a fresh task. finish runs first, so this activity does not stay
            // behind it.
            if (isExternalIntent && (basePath.startsWith("content") ? documentFolder == null : !new File(coursePath).exists())) {
                Intent mIntent = new Intent(this, com.galridex.reader.home.activities.HomeActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                finish();

                startActivity(mIntent);
                return;
            }
        } else {
            // Courses that are not downloaded still get a path under the app's download root; the
            // fragment receives it as COURSE_PATH.
            String coursePath = DownloadPaths.getRootFolder(this) + File.separator + app.getCurrentUserId() + File.separator + courseId;
            this.coursePath = coursePath;
        }

        // Either a sequential course type or the global preference starts the course in controlled
        // flow. Parsing can only add to this, except for sample and "sdcard" courses.
        controlledFlow = AppUtils.isSequentialType(courseType) || prefs.getBoolean("course-controlled-flow", false);

        titleView.setText(courseTitle);
        // Registered before the first load and unregistered in onDestroy. Broadcasts that arrive
        // before a listener is set are dropped by handleItemBroadcast.
        LocalBroadcaster.getInstance(this).registerReceiver(handleItemReceiver, new IntentFilter("OPEN_COURSE_ITEM"));

        startTocLoad();

        // Records a "course_page_visit" event with id and title, only when tracking is turned on.
        if (app.isTrackingEnabled()) {
            Analytics.with(this).track("course_page_visit", new Properties().putValue("courseId", courseId).putValue("courseName", courseTitle));
        }

        this.communityButton.setOnClickListener(this::onCommunityClick);
        backBtn.setOnClickListener(this::onBackClick);
    }

    /**
     * Callbacks for item events relayed by handleItemBroadcast. onRefresh is called for "refresh"
     * and for a successful "next", which is also followed by onNextItem and onItemAction(...,
     * true). Every other action goes only to onItemAction. onAllItemsDone is called from a worker
     * thread once progress reaches 100.
     */
    public interface TocActionListener {
        void onItemAction(String itemId, String action, boolean enableNext);

        void onRefresh(String itemId);

        void onNextItem(String itemId);

        void onAllItemsDone();
    }

    /**
     * Clears both static flags so they do not carry over to the next course. It also stops a load
     * still running and releases the shared decrypt state.
     */
    @Override
    protected void onDestroy() {
        courseOpen = false;
        resumeRefresh = false;
        LocalBroadcaster.getInstance(this).unregisterReceiver(handleItemReceiver);

        if (tocTask != null) {
            tocTask.cancel(true);
        }
        CourseDecryptManager.release(this);
        super.onDestroy();
    }

    public void setTocListener(CourseTocActivity2.TocActionListener listener) {
        tocListener = listener;
    }

    /**
     * Lets the fragment know whether the course has drip scheduling.
     */
    public boolean isScheduled() {
        return contentScheduled;
    }

    /**
     * Expects a scheduled, already parsed course, because scheduleType is assigned only then. For
     * "fixedDates" it shows the item's own dates. Otherwise the dates are offsets from the
     * learner's startDate in whole days: dripDays 3 gives startDate + 259,200,000 ms, and adding
     * dripTotalDays 2 gives an end of startDate + 5 days.
     */
    public void showSchedulingToast(CourseTocItem item) {
        String text;
        if (scheduleType.equalsIgnoreCase("fixedDates")) {
            long endDate = item.getDripEndDate();
            long startDate = item.getDripdate();
            if (endDate > 0) {
                text = app.getFormattedString(R.string.content_scheuling_toast2, "content_scheuling_toast2", AppUtils.formatDate(startDate, "dd MMMM yyyy HH:mm"), AppUtils.formatDate(endDate, "dd MMMM yyyy HH:mm"));
            } else {
                text = app.getFormattedString(R.string.content_scheuling_toast, "content_scheuling_toast", AppUtils.formatDate(startDate, "dd MMMM yyyy HH:mm"));
            }
        } else {
            int dripDays = item.getDripDays();
            int dripTotalDays = item.getDripTotalDays();

            // The long cast keeps the multiplication in 64-bit arithmetic, so large day counts do
            // not overflow int.
            long startingDate = this.startDate + ((long) dripDays * 24 * 60 * 60 * 1000L);

            if (dripTotalDays > 0) {
                long endingDate = this.startDate + ((long) (dripDays + dripTotalDays) * 24 * 60 * 60 * 1000L);
                text = app.getFormattedString(R.string.content_scheuling_toast2, "content_scheuling_toast2", AppUtils.formatDate(startingDate, "dd MMMM yyyy HH:mm"), AppUtils.formatDate(endingDate, "dd MMMM yyyy HH:mm"));
            } else {
                text = app.getFormattedString(R.string.content_scheuling_toast, "content_scheuling_toast", AppUtils.formatDate(startingDate, "dd MMMM yyyy HH:mm"));
            }
        }

        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns "NONE" for sample courses, for items locked by scheduling, and for course types that
     * are not downloadable. Otherwise it returns whatever DownloadPaths reports for this item.
     */
    public String resolveDownloadStatus(boolean isLocked, String itemId) {
        String downloadStatus = "NONE";
        if (isSample || isLocked)
            return downloadStatus;
        if (AppUtils.isDownloadableType(courseType))
            downloadStatus = DownloadPaths.getCoursePath(prefs, courseId, itemId);
        return downloadStatus;
    }

    /**
     * A logged-in user is taken to the library tab before this screen closes. A logged-out user
     * just leaves.
     */
    @Override
    public void onBackPressed() {
        if (prefs.isLoggedIn()) {
            Intent intent = new Intent(this, com.galridex.reader.home.activities.HomeActivity.class);
            intent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * Forwards every "OPEN_COURSE_ITEM" local broadcast to handleItemBroadcast.
     */
    private final BroadcastReceiver handleItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleItemBroadcast(intent);
        }
    };

    /**
     * If this is non-empty when a load finishes, onPostExecute replays it to the listener as a
     * successful "next" action and then clears it.
     */
    private String queuedItemId = "";

    /**
     * Only intents marked IS_TAB are handled, and only when they carry this course's id, compared
     * without regard to case. A missing COURSE_ID never matches, so the intent is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("IS_TAB")) {
            String receivedCourseId = intent.getStringExtra("COURSE_ID");
            if (!courseId.equalsIgnoreCase(receivedCourseId)) return;
            handleItemBroadcast(intent);
        }
    }

    /**
     * The review status is queried on every resume. A requested TOC reload also resets
     * lockPrerequisite, so the new parse starts unlocked, and it is skipped entirely when there is
     * no network.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CourseTocActivity2.resumeRefresh) {
            CourseTocActivity2.resumeRefresh = false;
            lockPrerequisite = false;
            if (AppUtils.isNetworkAvailable(this)) {
                startTocLoad();
            }
        }

        fetchReviewStatus(courseId);
    }

    /**
     * While offline, and only for non-sample courses, the title from the intent is written to
     * prefs once per activity; titleSynced guards the repeat.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!AppUtils.isNetworkAvailable(this) && !isSample) {
            if (courseTitle != null && !titleSynced && !courseTitle.isEmpty()) {
                titleSynced = true;
                prefs.updateCourseTitle(courseId, courseTitle, true);
            }
        }
    }

    /**
     * Reads the item id, action and ENABLE_NEXT_ITEM flag from the intent. Only a "next" action
     * with that flag counts as a completion: completedItems goes up by one, and the new percentage
     * is shown and saved. The listener then gets refresh, next and item calls in that order.
     */
    public void handleItemBroadcast(Intent intent) {
        String itemId = intent.getStringExtra("CURRENT_ITEM_ID");
        String action = intent.getStringExtra("ACTION");
        boolean success = intent.getBooleanExtra("ENABLE_NEXT_ITEM", false);

        pendingItemId = "";

        if (tocListener == null)
            return;


        if (action.equals("refresh"))
            tocListener.onRefresh(itemId);
        else if (action.equals("next") && success) {
            completedItems++;
            MyCoursesFragment.needsProgressRefresh=true;
            // The percentage is computed, shown and saved off the main thread. For example, 7 of
            // 20 gives 35. Integer division means only 20 of 20 passes the "> 99" check. The three
            // listener calls after start() can run before or after this thread.
            new Thread() {
                public void run() {
                    int progress = totalItems > 0 ? (completedItems * 100) / totalItems : 0;

                    updateProgress(progress);

                    try {
                        CourseCache.saveProgress(CourseTocActivity2.this, app.getCurrentUserId(), courseId, progress);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (progress > 99) {
                        tocListener.onAllItemsDone();
                    }
                }
            }.start();
            tocListener.onRefresh(itemId);
            tocListener.onNextItem(itemId);
            tocListener.onItemAction(itemId, action, true);
        } else {
            tocListener.onItemAction(itemId, action, success);
        }
    }

    /**
     * doInBackground always returns resultCode, so the result and resultCode seen in onPostExecute
     * hold the same value. That value is "true" after a successful parse; "false", "expired",
     * "Auth token do not match" or "no_internet" after a failure; or "" when parsing threw before
     * finishing.
     */
    public class LoadTocTask extends AsyncTask<String, String, String> {
        String resultCode = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shimmer placeholder stays up until onPostExecute hides it.
            shimmerLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is touched once the activity is finishing. This also skips hiding the
            // shimmer.
            if (isFinishing())
                return;

            shimmerLayout.setVisibility(View.GONE);

            lockPrerequisite = false;
            // A session mismatch logs the user out and closes the screen. A 424 reply shows the
            // expired-course toast and closes it.
            if (resultCode.equals("Auth token do not match")) {
                cancel(true);
                AppUtils.logout(CourseTocActivity2.this);
                finish();
            } else if (resultCode.equals("expired")) {
                cancel(true);
                Toast.makeText(CourseTocActivity2.this, app.getLabel(R.string.course_expired_msg, "course_expired_msg"), Toast.LENGTH_SHORT).show();
                finish();
            } else if (result.equals("true")) {
                // Courses not offered on this platform show a toast and close instead of showing
                // the TOC.
                if (availableOnAndroid) {
                    titleView.setText(courseTitle);

                    // With no countable items, for example a sample TOC, the progress text and bar
                    // are hidden instead of showing 0 of 0.
                    if (totalItems > 0) {
                        int progress = (completedItems * 100) / totalItems;

                        updateProgress(progress);
                    } else {
                        progressText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                    TocCache.forCourse(courseId).save(tocParents);

                    // The fragment is rebuilt on every successful load, and every flag the parse
                    // produced is passed to it through its arguments.
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new CourseContentFragment();
                    Bundle args = new Bundle();
                    args.putString("COURSE_PATH", coursePath);
                    args.putString("COURSE_ID", courseId);
                    args.putString("TITLE", courseTitle);
                    args.putString("COURSE_TYPE", courseType);
                    args.putBoolean("IS_CONTROLLED_FLOW", controlledFlow);
                    args.putBoolean("IS_DOWNLOADED", isDownloaded);
                    args.putBoolean("IS_ITEM_DOWNLOADABLE", itemDownloadable);
                    args.putBoolean("IS_SAMPLE", isSample);
                    // When community is on, item-level discussion is turned off in the fragment,
                    // matching how onCommunityClick prefers MessageActivity.
                    if (!communityEnabled)
                        args.putBoolean("ALLOW_DISCUSSION", discussionsAllowed);
                    else
                        args.putBoolean("ALLOW_DISCUSSION", false);
                    args.putBoolean("BOOKMARK_SUPPORT", bookmarkSupported);
                    args.putString("SAMPLE_SECTIONS", sampleSections);
                    if (openItem != null && openItem.length() > 0) {
                        args.putString("OPEN_ITEM", openItem);
                        if (goToPage > 0)
                            args.putInt("GO_TO_PAGE", goToPage);
                    }

                    fragment.setArguments(args);

                    transaction.replace(R.id.toc_frame, fragment);
                    transaction.commit();

                    // Applied after each successful load, not only the first one.
                    if (openDiscussionOnLoad && discussionsAllowed) {
                        Intent intent = new Intent(CourseTocActivity2.this, CourseItemDiscussionActivity.class);
                        intent.putExtra("ITEM_ID", "");
                        intent.putExtra("ITEM_TITLE", "");
                        intent.putExtra("COURSE_ID", courseId);
                        intent.putExtra("IS_SAMPLE", isSample);
                        intent.putExtra("IS_DOWNLOADED", isDownloaded);
                        startActivity(intent);
                    }
                    if (!queuedItemId.isEmpty()) {
                        tocListener.onItemAction(queuedItemId, "next", true);
                        queuedItemId = "";
                    }
                    // The button starts out per the layout and is shown here once community or
                    // discussion is available. The scenesKey check afterwards can hide it again.
                    if (communityEnabled || discussionsAllowed) {
                        communityButton.setVisibility(View.VISIBLE);
                    }
                    String sceneKey = prefs.getString("scenesKey");
                    if (sceneKey != null && !sceneKey.isEmpty())
                        communityButton.setVisibility(View.GONE);
                    // Reviews need both the course's galridex:allowReviews and the device's
                    // "courseRatings" preference.
                    reviewsAllowed = reviewsAllowed && ratingsEnabled;
                    if (reviewsAllowed)
                        reviewButton.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(CourseTocActivity2.this, app.getLabel(R.string.course_not_available_on_device_alert, "course_not_available_on_device_alert"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (result.equals("no_internet")) {
                Toast.makeText(CourseTocActivity2.this, app.getLabel(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CourseTocActivity2.this, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the serial background thread and writes activity fields directly, which
            // onPostExecute then reads on the UI thread.
            totalItems = completedItems = 0;
            // Sample path: a TOC array passed in COURSE_TOC_ITEMS wins. Otherwise the toc endpoint
            // is queried, and a 200 reply with a "toc" array is parsed. Any other outcome leaves
            // resultCode without "true".
            if (isSample) {
                try {
                    String coursetoc = getIntent().getStringExtra("COURSE_TOC_ITEMS");
                    if (coursetoc != null && !TextUtils.isEmpty(coursetoc)) {
                        JSONArray toc = new JSONArray(coursetoc);
                        parseGamifiedToc(toc);
                        return resultCode;
                    }

                    ApiResponse response = new ApiResponse("",AppUtils.DEFAULT_STATUS);
                    HashMap<String, String> map = new HashMap<>();
                    try {
                        // On an exception the response constructed above is kept, so the status
                        // check below does not see 200.
                        response = ApiClient.getWithFlag("courses/" + courseId +"/toc", map, false);
                    } catch(IllegalStateException e) {
                        e.printStackTrace();
                        resultCode = "false";
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultCode = "false";
                    }
                    if (response.getStatusCode() == 200) {
                        JSONObject data = new JSONObject(response.getBody());

                        if (data.has("toc")) {
                            JSONArray toc = data.optJSONArray("toc");
                            parseGamifiedToc(toc);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (isDownloaded) {
                // Downloaded courses are decrypted from local storage. "sdcard" courses go through
                // the storage document found in onCreate; all others go through coursePath. Any
                // read or cipher error leaves resultCode empty, which ends in the generic error
                // toast.
                CourseDecryptManager manager;
                if (courseType.equalsIgnoreCase("sdcard"))
                    manager = CourseDecryptManager.fromDocument(CourseTocActivity2.this, courseId, documentFolder);
                else
                    manager = CourseDecryptManager.fromPath(courseId, coursePath);

                try {
                    String tocData = manager.readToc(courseId);
                    parseOfflineToc(tocData);
                } catch (IOException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
                    e.printStackTrace();
                }
            } else {
                // Online path: the course get endpoint. The body is checked against the
                // session-mismatch text before the status codes. A 200 reply is cached to disk for
                // downloadable types and then parsed as an online answer.
                String rootFolder = prefs.getDownloadPath(courseType);

                if (AppUtils.isNetworkAvailable(CourseTocActivity2.this)) {
                    ApiResponse response = new ApiResponse("",AppUtils.DEFAULT_STATUS);
                    HashMap<String, String> map = new HashMap<>();
                    try {
                        response = ApiClient.getWithFlag("courses/" + courseId +"/get", map, true);
                    } catch(IllegalStateException e) {
                        e.printStackTrace();
                        resultCode = "false";
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultCode = "false";
                    }
                    if (response.getBody().equals("Auth token do not match")) {
                        resultCode = "Auth token do not match";
                        return resultCode;
                    } else if (response.getStatusCode() == 424) {
                        resultCode = "expired";
                        return resultCode;
                    } else if (response.getStatusCode() == 200) {
                        if (rootFolder.length() > 0 && AppUtils.isDownloadableType(courseType)) {
                            try {
                                saveTocCache(response.getBody(), rootFolder);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        parseTocResponse(response.getBody(), false);
                    } else {
                        resultCode = "false";
                    }


                } else if (rootFolder.length() > 0 && AppUtils.isDownloadableType(courseType)) {
                    String filePath = rootFolder + File.separator + app.getCurrentUserId() + File.separator + courseId +
                            File.separator + "course_toc.json";
                    File tocFile = new File(filePath);
                    if (tocFile.exists()) {
                        try {
                            byte[] data = FileUtils.readFileToByteArray(tocFile);
                            parseTocResponse(new String(data, StandardCharsets.UTF_8), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Offline with nothing cached to fall back on.
                    resultCode = "no_internet";
                }
            }

            return resultCode;
        }

        /**
         * Turns a course get answer into flags and tocParents. Flags that the item parsers read
         * (controlledFlow, contentScheduled, scheduleType, nowDate, startDate,
         * forceVideoCompletion) are set before the item loop. resultCode becomes "true" only when
         * the whole method finishes; any JSONException stops it partway.
         */
        private void parseTocResponse(String response, boolean offlineMode) {
            try {
                JSONObject json = new JSONObject(response);

                JSONObject jsonCourse = json.getJSONObject("galridex:resource");
                JSONObject reports = null;

                if (jsonCourse.has("galridex:offlineUsageMobile"))
                    itemDownloadable = jsonCourse.optBoolean("galridex:offlineUsageMobile");

                reviewsAllowed = jsonCourse.optBoolean("galridex:allowReviews", true);
                bookmarkSupported = bookmarkEnabled && jsonCourse.optBoolean("galridex:bookmarkSupport", true);
                // Community needs prefs.isRestricted() true, while discussionsAllowed needs it
                // false. A single parse therefore never enables both.
                communityEnabled = jsonCourse.optBoolean("communityEnabled", false) && prefs.isRestricted();

                String availability = jsonCourse.optString("galridex:courseAvailability", "");
                availableOnAndroid = jsonCourse.optBoolean("galridex:availableForAndroid", true) || jsonCourse.optBoolean("galridex:availableForPrivate", false);
                // The value kept for availableOnAndroid: available when
                // galridex:courseAvailability is empty or contains "all", "android" or "mobile".
                // For example, "web,android" passes and "web" does not.
                availableOnAndroid = availability.isEmpty() || availability.contains("all") || availability.contains("android") || availability.contains("mobile");

                certificateEnabled = jsonCourse.optBoolean("galridex:certificate", false);
                String certGenType = jsonCourse.optString("galridex:certificateGenType", "Automatic");
                controlledFlow = controlledFlow || jsonCourse.optBoolean("galridex:sequentialAccess", false);
                discussionsAllowed = jsonCourse.optBoolean("galridex:allowDiscussions", true) && discussionsEnabled && !prefs.isRestricted();

                // Live tests and live classes share testStatuses. Live classes also keep their
                // whole JSON entry in liveClasses for the item parsers.
                if (json.has("livetests")) {
                    testStatuses = new HashMap<>();
                    JSONObject jsonTests = json.getJSONObject("livetests");
                    Iterator<String> keys = jsonTests.keys();
                    while (keys.hasNext()) {
                        String testItemId = keys.next();
                        String status = jsonTests.getJSONObject(testItemId).getString("status");
                        testStatuses.put(testItemId, status);
                    }
                }

                if (json.has("liveclasses")) {
                    if (testStatuses == null)
                        testStatuses = new HashMap<>();
                    JSONObject jsonTests = json.getJSONObject("liveclasses");
                    Iterator<String> keys = jsonTests.keys();
                    while (keys.hasNext()) {
                        String liveclassItemId = keys.next();
                        String liveClassStatus = jsonTests.getJSONObject(liveclassItemId).getString("status");
                        testStatuses.put(liveclassItemId, liveClassStatus);
                        liveClasses.put(liveclassItemId, jsonTests.getJSONObject(liveclassItemId).toString());
                    }
                }

                // The course title is taken from the answer only when the intent supplied none,
                // and it is synced to prefs only while offline.
                if (courseTitle.isEmpty()) {
                    courseTitle = jsonCourse.getString("galridex:title");
                    if (!AppUtils.isNetworkAvailable(CourseTocActivity2.this) && !isSample) {
                        if (!titleSynced && !courseTitle.isEmpty()) {
                            titleSynced = true;
                            prefs.updateCourseTitle(courseId, courseTitle, true);
                        }
                    }
                }

                if (json.has("discussionCircles") && json.getJSONArray("discussionCircles").length() > 0) {
                    discussionCircle = json.getJSONArray("discussionCircles").getString(0);
                }

                // Online answers carry their own "reports", which are stored in prefs as
                // {course_id, report}. Offline and downloaded parses reuse that stored copy
                // instead. Without it, resultCode becomes "no_internet" and the method returns
                // before tocParents is touched.
                if (!isDownloaded && !offlineMode) {
                    reports = json.getJSONObject("reports");
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("course_id", courseId);
                    rootObject.put("report", reports);

                    prefs.saveCourseReport(courseId, rootObject);
                } else {
                    reports = prefs.getCachedToc(courseId);
                    if (reports != null && reports.has("discussionCircles") && reports.getJSONArray("discussionCircles").length() > 0) {
                        discussionCircle = reports.getJSONArray("discussionCircles").getString(0);
                    }

                    if (reports == null) {
                        resultCode = "no_internet";
                        return;
                    }
                }

                // A blacklisted certificate is always hidden. A manually generated one shows only
                // once the report has "certificateDetails".
                if (reports.has("blacklistCertificate")) {
                    certificateEnabled = false;
                } else if (certificateEnabled && certGenType.equalsIgnoreCase("manual")) {
                    certificateEnabled = reports.has("certificateDetails");
                }

                contentScheduled = jsonCourse.optBoolean("galridex:contentScheduling", false);
                forceVideoCompletion = jsonCourse.optBoolean("galridex:forceVideoCompletion", false);

                if (contentScheduled) {
                    scheduleType = jsonCourse.optString("galridex:contentSchedulingType", null);
                    nowDate = json.optLong("nowDate", 0);
                    startDate = json.getJSONObject("reports").optLong("startDate", 0);
                }
                JSONArray items = jsonCourse.getJSONArray("galridex:items");
                tocParents.clear();

                // The report's courseItems arrive in two shapes. One is an array of progress
                // objects, which is searched by id for every item. The other is an object keyed by
                // item id, which is looked up directly.
                if (reports.get("courseItems") instanceof JSONArray) {
                    JSONArray progress = reports.getJSONArray("courseItems");

                    for (int index = 0; index < items.length(); index++) {
                        JSONObject item = items.getJSONObject(index);

                        // Every non-label item counts toward totalItems, at both the top level and
                        // the child level.
                        if (!item.getString("type").equalsIgnoreCase("label"))
                            totalItems += 1;

                        CourseTocItem itemModel = parseItemWithProgress(item, progress);

                        // An item without an "items" array becomes a parent with no children.
                        if (!item.has("items") || !(item.get("items") instanceof JSONArray)) {
                            CourseTocParent parent = new CourseTocParent(itemModel, null);
                            tocParents.add(parent);
                            continue;
                        }

                        JSONArray subItems = item.getJSONArray("items");

                        // Children are tallied for the label's subtitle. An exact "video" counts
                        // as a video. "assessment", or any type containing "livetest" or
                        // "assignment", counts as a test. A type containing "pdf" counts as an
                        // article, and one containing "liveclass" counts as a live class.
                        // Everything else counts as other. For example, [video, pdf, assessment,
                        // article] gives 1, 1, 1 and 1 other.
                        int videos = 0, articles = 0, others = 0, tests = 0, lives = 0;

                        ArrayList<CourseTocItem> subItemsList = new ArrayList<>();

                        for (int subIndex = 0; subIndex < subItems.length(); subIndex++) {
                            JSONObject subItem = subItems.getJSONObject(subIndex);

                            if (!subItem.getString("type").equalsIgnoreCase("label"))
                                totalItems += 1;

                            CourseTocItem subModel = parseItemWithProgress(subItem, progress);
                            String type = subModel.getType();

                            if (type.equals("video")) {
                                videos++;
                            } else if (type.equals("assessment") || type.contains("livetest") || type.contains("assignment")) {
                                tests++;
                            } else if (type.contains("pdf")) {
                                articles++;
                            } else if (type.contains("liveclass")) {
                                lives++;
                            } else {
                                others++;
                            }

                            subItemsList.add(subModel);
                        }

                        // Only label parents get the tally as their subtitle. Other parents keep
                        // the subtitle their parser set.
                        if (itemModel.getType().equals("label")) {
                            itemModel.setSubTitle(AppUtils.buildLabelSubtitle(videos, articles, others, tests, lives));
                        }

                        CourseTocParent parent = new CourseTocParent(itemModel, subItemsList);
                        tocParents.add(parent);
                    }

                } else {
                    // Object-shaped courseItems: optJSONObject returns null for items without
                    // progress, and parseItemWithOptionalProgress then treats them as not started.
                    JSONObject progress = reports.getJSONObject("courseItems");

                    for (int index = 0; index < items.length(); index++) {
                        JSONObject item = items.getJSONObject(index);

                        if (!item.getString("type").equalsIgnoreCase("label"))
                            totalItems += 1;

                        // Parents are parsed before their children, so prerequisite locking
                        // follows document order through both levels.
                        CourseTocItem itemModel = parseItemWithOptionalProgress(item, progress.optJSONObject(item.getString("id")));

                        if (!item.has("items") || !(item.get("items") instanceof JSONArray)) {
                            CourseTocParent parent = new CourseTocParent(itemModel, null);
                            tocParents.add(parent);
                            continue;
                        }

                        JSONArray subItems = item.getJSONArray("items");

                        int videos = 0, articles = 0, others = 0, tests = 0, lives = 0;

                        ArrayList<CourseTocItem> subItemsList = new ArrayList<>();

                        for (int subIndex = 0; subIndex < subItems.length(); subIndex++) {
                            JSONObject subItem = subItems.getJSONObject(subIndex);

                            if (!subItem.getString("type").equalsIgnoreCase("label"))
                                totalItems += 1;

                            CourseTocItem subModel = parseItemWithOptionalProgress(subItem, progress.optJSONObject(subItem.getString("id")));
                            String type = subModel.getType();

                            if (type.equals("video")) {
                                videos++;
                            } else if (type.equals("assessment") || type.contains("livetest") || type.contains("assignment")) {
                                tests++;
                            } else if (type.contains("pdf")) {
                                articles++;
                            } else if (type.contains("liveclass")) {
                                lives++;
                            } else {
                                others++;
                            }

                            subItemsList.add(subModel);
                        }

                        if (itemModel.getType().equals("label")) {
                            itemModel.setSubTitle(AppUtils.buildLabelSubtitle(videos, articles, others, tests, lives));
                        }

                        CourseTocParent parent = new CourseTocParent(itemModel, subItemsList);
                        tocParents.add(parent);
                    }
                }

                // The certificate entry always comes last, after every course item.
                if (certificateEnabled) {
                    tocParents.add(new CourseTocParent(createCertificateItem(), null));
                }

                resultCode = "true";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses a decrypted downloaded course. There is no report, so items go through
         * parseGamifiedItem, which marks each one completed. completedItems is not advanced here,
         * so after a successful parse the bar shows 0 of totalItems. Scheduling and flags are set
         * before the item loop because parseGamifiedItem reads them.
         */
        private void parseOfflineToc(String response) {
            try {
                JSONObject json = new JSONObject(response);

                JSONObject jsonCourse = json.getJSONObject("galridex:resource");

                if (jsonCourse.has("galridex:offlineUsageMobile"))
                    itemDownloadable = jsonCourse.optBoolean("galridex:offlineUsageMobile");

                reviewsAllowed = jsonCourse.optBoolean("galridex:allowReviews", true);
                bookmarkSupported = bookmarkEnabled && jsonCourse.optBoolean("galridex:bookmarkSupport", true);

                certificateEnabled = jsonCourse.optBoolean("galridex:certificate", false);

                discussionsAllowed = jsonCourse.optBoolean("galridex:allowDiscussions", true) && discussionsEnabled && !prefs.isRestricted();

                // "sdcard" courses are never in controlled flow. Other downloaded courses keep the
                // flag from onCreate, ORed with galridex:sequentialAccess.
                if (courseType.equalsIgnoreCase("sdcard"))
                    controlledFlow = false;
                else
                    controlledFlow = controlledFlow || jsonCourse.optBoolean("galridex:sequentialAccess", false);
                JSONArray items = jsonCourse.getJSONArray("galridex:items");


                if (json.has("discussionCircles") && json.getJSONArray("discussionCircles").length() > 0) {
                    discussionCircle = json.getJSONArray("discussionCircles").getString(0);
                }

                // Offline copies never force video completion.
                forceVideoCompletion = false;
                contentScheduled = jsonCourse.optBoolean("galridex:contentScheduling", false);

                if (contentScheduled) {
                    scheduleType = jsonCourse.optString("galridex:contentSchedulingType", null);
                    nowDate = json.optLong("nowDate", 0);
                    startDate = json.getJSONObject("reports").optLong("startDate", 0);
                }

                tocParents.clear();

                for (int index = 0; index < items.length(); index++) {
                    JSONObject item = items.getJSONObject(index);

                    CourseTocItem itemModel = parseGamifiedItem(item);

                    // Counting here uses the parsed type, which is the same "type" string the
                    // online parsers compare.
                    if (!itemModel.getType().equalsIgnoreCase("label"))
                        totalItems += 1;

                    if (!item.has("items") || !(item.get("items") instanceof JSONArray)) {
                        CourseTocParent parent = new CourseTocParent(itemModel, null);
                        tocParents.add(parent);
                        continue;
                    }

                    JSONArray subItems = item.getJSONArray("items");

                    int videos = 0, articles = 0, others = 0, tests = 0, lives = 0;

                    ArrayList<CourseTocItem> subItemsList = new ArrayList<>();

                    for (int subIndex = 0; subIndex < subItems.length(); subIndex++) {
                        JSONObject subItem = subItems.getJSONObject(subIndex);
                        CourseTocItem subModel = parseGamifiedItem(subItem);

                        if (!subModel.getType().equalsIgnoreCase("label"))
                            totalItems += 1;

                        String type = subModel.getType();

                        if (type.equals("video")) {
                            videos++;
                        } else if (type.equals("assessment") || type.contains("livetest") || type.contains("assignment")) {
                            tests++;
                        } else if (type.contains("pdf")) {
                            articles++;
                        } else if (type.contains("liveclass")) {
                            lives++;
                        } else {
                            others++;
                        }

                        subItemsList.add(subModel);
                    }

                    if (itemModel.getType().equals("label")) {
                        itemModel.setSubTitle(AppUtils.buildLabelSubtitle(videos, articles, others, tests, lives));
                    }

                    CourseTocParent parent = new CourseTocParent(itemModel, subItemsList);
                    tocParents.add(parent);
                }

                if (certificateEnabled) {
                    tocParents.add(new CourseTocParent(createCertificateItem(), null));
                }

                resultCode = "true";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds tocParents from a sample TOC array. It does not count items, so totalItems stays
         * 0 and onPostExecute hides the progress views. JSON errors propagate to doInBackground,
         * which catches JSONException for this path.
         */
        private void parseGamifiedToc(JSONArray items) throws JSONException {
            controlledFlow = false;
            // For samples, discussions depend on the launching intent's ALLOW_DISCUSSION (default
            // true) instead of a course flag, still ANDed with the preference and the restriction
            // check.
            discussionsAllowed = discussionsEnabled && getIntent().getBooleanExtra("ALLOW_DISCUSSION", true) && !prefs.isRestricted();

            tocParents.clear();

            for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.getJSONObject(index);

                CourseTocItem itemModel = parseGamifiedItem(item);

                if (!item.has("items") || !(item.get("items") instanceof JSONArray)) {
                    CourseTocParent parent = new CourseTocParent(itemModel, null);
                    tocParents.add(parent);
                    continue;
                }

                JSONArray subItems = item.getJSONArray("items");

                int videos = 0, articles = 0, others = 0, tests = 0, lives = 0;

                ArrayList<CourseTocItem> subItemsList = new ArrayList<>();

                for (int subIndex = 0; subIndex < subItems.length(); subIndex++) {
                    JSONObject subItem = subItems.getJSONObject(subIndex);
                    CourseTocItem subModel = parseGamifiedItem(subItem);

                    String type = subModel.getType();

                    if (type.equals("video")) {
                        videos++;
                    } else if (type.equals("assessment") || type.contains("livetest") || type.contains("assignment")) {
                        tests++;
                    } else if (type.contains("pdf")) {
                        articles++;
                    } else if (type.contains("liveclass")) {
                        lives++;
                    } else {
                        others++;
                    }

                    subItemsList.add(subModel);
                }

                if (itemModel.getType().equals("label")) {
                    itemModel.setSubTitle(AppUtils.buildLabelSubtitle(videos, articles, others, tests, lives));
                }

                CourseTocParent parent = new CourseTocParent(itemModel, subItemsList);
                tocParents.add(parent);
            }

            resultCode = "true";
        }

        /**
         * Builds an item that has no progress data: it is always completed, with time spent 100
         * and no post or comment. Scheduling locks are applied when contentScheduled is set.
         */
        private CourseTocItem parseGamifiedItem(JSONObject object) throws JSONException {
            CourseTocItem item = new CourseTocItem();

            item.setNewItem(addedItemIds != null && addedItemIds.contains(object.getString("id")));

            if (contentScheduled) {
                // "fixedDates" without an end locks only future items. For example, dripDate 1000
                // with nowDate 500 is locked. With dripEndDate 2000, the item is unlocked only
                // while nowDate is between 1000 and 2000 inclusive, so 2500 is locked. An item
                // already released and without an end keeps the default lock value.
                if (scheduleType.equalsIgnoreCase("fixedDates") && object.has("dripDate")) {
                    long endingDate = object.optLong("dripEndDate", 0);
                    item.setDripEndDate(endingDate);
                    long startingDate = object.getLong("dripDate");
                    item.setDripdate(startingDate);
                    if (!(endingDate > 0)) {
                        if (startingDate > nowDate)
                            item.setLocked(true);
                    } else {
                        item.setLocked(!(nowDate >= startingDate && nowDate <= endingDate));
                    }
                } else if (scheduleType.equalsIgnoreCase("enrollmentWise") && object.has("dripDays")) {
                    int startingDrip = object.getInt("dripDays");
                    int endingDrip = object.optInt("dripTotalDays", 0);

                    item.setDripDays(startingDrip);
                    item.setDripTotalDays(endingDrip);

                    long startingDate = startDate + ((long) startingDrip * 24 * 60 * 60 * 1000L);

                    if (endingDrip > 0) {
                        long endingDate = startDate + ((long) (startingDrip + endingDrip) * 24 * 60 * 60 * 1000L);

                        item.setLocked(!(nowDate >= startingDate && nowDate <= endingDate));
                    } else {
                        item.setLocked(!(nowDate >= startingDate));
                    }
                }
            }

            item.setForceVideoCompletion(forceVideoCompletion);
            item.setType(object.getString("type"));

            item.setId(object.getString("id"));
            item.setTitle(object.getString("title"));
            // Download status here ignores scheduling locks; only sample and course-type checks
            // apply.
            item.setDownloadStatus(resolveDownloadStatus(false, object.getString("id")));
            item.setCompleted(true);
            item.setTotalTimeSpent(100);
            item.setPostId("");
            item.setCommentId("");
            item.setPostInstruction(object.optString("instructions", ""));
            item.setActivityDataJson("");

            // Icon, subtitle and download-icon visibility depend on the type. Types not listed
            // keep the article icon, an empty subtitle and no download icon.
            boolean downloadVisible = false;
            int resourceId = R.drawable.ic_article_new;
            String subtitle = "";

            switch (item.getType()) {
                case "pdf":
                    downloadVisible = true;
                    resourceId = R.drawable.ic_pdf_new;
                    if (object.optInt("pages", 0) > 0)
                        subtitle = app.getFormattedString(R.string.pages_count, "pages_count", object.optInt("pages", 0));
                    break;
                case "video":
                    resourceId = R.drawable.ic_graphy_video_new;
                    item.setVideoSeekPosition(0);
                    // A missing videoType defaults to "upload", so the download icon shows unless
                    // another source is named.
                    item.setVideoType(object.optString("videoType", "upload"));
                    item.setVideoId(object.optString("videoId", ""));
                    downloadVisible = item.getVideoType().equalsIgnoreCase("upload");
                    // Duration is in minutes and is turned into seconds for formatDuration. For
                    // example, 2.5 becomes 150.
                    if (object.optDouble("duration", 0) > 0)
                        subtitle = AppUtils.formatDuration((int) (object.optDouble("duration", 0) * 60));
                    break;
                case "article":
                    if (object.optInt("duration", 0) > 0)
                        subtitle = app.getFormattedString(R.string.min_read_time, "min_read_time", object.optInt("duration", 0));
                    break;
                case "assessment":
                    if (object.optInt("questions", 0) > 0)
                        subtitle = app.getFormattedString(R.string.questionscount, "questionscount", object.optInt("questions", 0) + "");
                    // assessments also take the quiz icon below
                case "livetest":
                    resourceId = R.drawable.ic_quiz_new;
                    break;
                case "scorm":
                    resourceId = R.drawable.ic_scorm_new;
                    break;
                case "discussion":
                    resourceId = R.drawable.ic_discussion_new;
                    break;
                case "liveclass":
                    resourceId = R.drawable.ic_live_class_new;
                    break;
                case "label":
                    resourceId = R.drawable.empty_image;
                    break;
                case "file":
                    resourceId = R.drawable.ic_file_new;
                    break;
                case "form":
                case "activity":
                    resourceId = R.drawable.ic_form_new;
                    break;
                case "assignment":
                    resourceId = R.drawable.ic_assignment_new;
                    break;
                case "aiheading":
                    resourceId = R.drawable.ic_ai_header;
                    subtitle = "Coming soon";
                    break;
                case "code":
                    resourceId = R.drawable.ic_codes;
                    break;
                case "audio":
                    resourceId = R.drawable.ic_audio_new;
                    if (object.optDouble("duration", 0) > 0)
                        subtitle = AppUtils.formatDuration((int) (object.optDouble("duration", 0) * 60));
                    downloadVisible = true;
                    break;
                case "link":
                    resourceId = R.drawable.ic_link_new;
                    break;
            }

            // Samples and "sdcard" courses are never locked by flow. Otherwise the controlled-flow
            // and prerequisite rules apply; every item here is already completed, so none of them
            // is locked by those rules.
            if (isSample || courseType.equalsIgnoreCase("sdcard")) {
                item.setLocked2(false);
            } else {
                if (controlledFlow || lockPrerequisite) {
                    item.setLocked2(!item.isCompleted());
                } else {
                    if (item.isPrerequisite() && !item.isCompleted()) {
                        lockPrerequisite = true;
                    }
                    item.setLocked2(false);
                }
            }

            item.setResourceId(resourceId);
            item.setSubTitle(subtitle);
            item.setShowDownloadIcon(downloadVisible);

            return item;
        }

        /**
         * Builds an item from the course JSON and the array of progress entries. Scheduling runs
         * first because resolveDownloadStatus reads the schedule lock it sets. The progress search
         * stops at the first entry with the same id, so completedItems goes up at most once per
         * item. Items without a matching entry keep the defaults of CourseTocItem.
         */
        private CourseTocItem parseItemWithProgress(JSONObject object, JSONArray progress) throws JSONException {
            CourseTocItem item = new CourseTocItem();

            // The test status is attached only when the item's id appears in testStatuses.
            if (testStatuses != null && testStatuses.containsKey(object.getString("id"))) {
                item.setTestStatus(testStatuses.get(object.getString("id")));
            }

            item.setNewItem(addedItemIds != null && addedItemIds.contains(object.getString("id")));

            if (contentScheduled) {
                if (scheduleType.equalsIgnoreCase("fixedDates") && object.has("dripDate")) {
                    long endingDate = object.optLong("dripEndDate", 0);
                    item.setDripEndDate(endingDate);
                    long startingDate = object.getLong("dripDate");
                    item.setDripdate(startingDate);
                    if (!(endingDate > 0)) {
                        if (startingDate > nowDate)
                            item.setLocked(true);
                    } else {
                        item.setLocked(!(nowDate >= startingDate && nowDate <= endingDate));
                    }
                } else if (scheduleType.equalsIgnoreCase("enrollmentWise") && object.has("dripDays")) {
                    int startingDrip = object.getInt("dripDays");
                    int endingDrip = object.optInt("dripTotalDays", 0);
                    item.setDripDays(startingDrip);
                    item.setDripTotalDays(endingDrip);
                    long startingDate = startDate + ((long) startingDrip * 24 * 60 * 60 * 1000L);
                    if (endingDrip > 0) {
                        long endingDate = startDate + ((long) (startingDrip + endingDrip) * 24 * 60 * 60 * 1000L);
                        item.setLocked(!(nowDate >= startingDate && nowDate <= endingDate));
                    } else {
                        item.setLocked(!(nowDate >= startingDate));
                    }
                }
            }

            item.setForceVideoCompletion(forceVideoCompletion);
            item.setType(object.getString("type"));

            item.setId(object.getString("id"));
            item.setPrerequisite(object.optBoolean("prerequisite", false));
            // A schedule-locked item gets download status "NONE".
            item.setDownloadStatus(resolveDownloadStatus(item.isLocked(), object.getString("id")));
            item.setTitle(object.getString("title"));
            item.setPostInstruction(object.optString("instructions", ""));
            item.setChatToken(object.optString("chatToken", "")); // a YouTube live item's chat

            for (int index = 0; index < progress.length(); index++) {
                JSONObject progressItem = progress.getJSONObject(index);

                if (!object.getString("id").equals(progressItem.getString("id")))
                    continue;

                // Copies completion, time spent, seek position, post and comment ids, and any
                // activity data from the matching progress entry.
                if (progressItem.optBoolean("completed", false)) {
                    item.setCompleted(true);
                    completedItems++;
                } else {
                    item.setCompleted(false);
                }

                item.setTotalTimeSpent(progressItem.optInt("totalTime", 0));
                item.setVideoSeekPosition(progressItem.optLong("seekTime", 0));
                item.setPostId(progressItem.optString("postId", ""));
                item.setCommentId(progressItem.optString("commentId", ""));

                if (progressItem.has("activityData"))
                    item.setActivityDataJson(progressItem.getJSONObject("activityData").toString());

                break;
            }

            boolean downloadVisible = false;
            int resourceId = R.drawable.ic_article_new;
            String subtitle = "";

            switch (item.getType()) {
                case "pdf":
                    downloadVisible = true;
                    resourceId = R.drawable.ic_pdf_new;
                    if (object.optInt("pages", 0) > 0)
                        subtitle = app.getFormattedString(R.string.pages_count, "pages_count", object.optInt("pages", 0));
                    break;
                case "video":
                    resourceId = R.drawable.ic_graphy_video_new;
                    // This parser defaults a missing videoType to "", so only an explicit "upload"
                    // shows the download icon.
                    item.setVideoType(object.optString("videoType", ""));
                    item.setVideoId(object.optString("videoId", ""));
                    downloadVisible = item.getVideoType().equalsIgnoreCase("upload");
                    // The duration in minutes is stored as whole seconds. For example, 1.25 is
                    // stored as 75.
                    item.setVideoDuration((int) (object.optDouble("duration", 0) * 60));
                    if (object.optDouble("duration", 0) > 0)
                        subtitle = AppUtils.formatDuration((int) (object.optDouble("duration", 0) * 60));
                    break;
                case "article":
                    if (object.optInt("duration", 0) > 0)
                        subtitle = app.getFormattedString(R.string.min_read_time, "min_read_time", object.optInt("duration", 0));
                    break;
                case "assessment":
                    if (object.optInt("questions", 0) > 0)
                        subtitle = app.getFormattedString(R.string.questionscount, "questionscount", object.optInt("questions", 0) + "");
                    // assessments also take the quiz icon below
                case "livetest":
                    resourceId = R.drawable.ic_quiz_new;
                    break;
                case "scorm":
                    resourceId = R.drawable.ic_scorm_new;
                    break;
                case "discussion":
                    resourceId = R.drawable.ic_discussion_new;
                    break;
                case "liveclass":
                    resourceId = R.drawable.ic_live_class_new;
                    // Attaches the live class's stored JSON entry, or "" when the answer had none
                    // for this id.
                    item.setLiveClass(liveClasses.getOrDefault(item.getId(), ""));
                    break;
                case "label":
                    resourceId = R.drawable.empty_image;
                    break;
                case "file":
                    resourceId = R.drawable.ic_file_new;
                    break;
                case "assignment":
                    resourceId = R.drawable.ic_assignment_new;
                    break;
                case "activity":
                case "form":
                    resourceId = R.drawable.ic_form_new;
                    break;
                case "aiheading":
                    resourceId = R.drawable.ic_ai_header;
                    // Unlike the other parsers, this one takes the subtitle from the label table.
                    subtitle = app.getLabel(R.string.coming_soon, "coming_soon");
                    break;
                case "code":
                    resourceId = R.drawable.ic_codes;
                    break;
                case "audio":
                    resourceId = R.drawable.ic_audio_new;
                    if (object.optDouble("duration", 0) > 0)
                        subtitle = AppUtils.formatDuration((int) (object.optDouble("duration", 0) * 60));
                    downloadVisible = true;
                    break;
                case "link":
                    resourceId = R.drawable.ic_link_new;
                    break;
            }

            // Locking runs after completion is known. For example, with items A (prerequisite,
            // incomplete), B and C, A itself stays unlocked and sets lockPrerequisite, and then B
            // and C are locked unless completed. In controlled flow, every incomplete item is
            // locked.
            if (controlledFlow || lockPrerequisite) {
                item.setLocked2(!item.isCompleted());
            } else {
                if (item.isPrerequisite() && !item.isCompleted()) {
                    lockPrerequisite = true;
                }
                item.setLocked2(false);
            }


            item.setResourceId(resourceId);
            item.setSubTitle(subtitle);
            item.setShowDownloadIcon(downloadVisible);

            return item;
        }

        /**
         * Like parseItemWithProgress, but progress is the item's own entry from an object-shaped
         * report. The same scheduling, download-status, icon and locking rules apply.
         */
        private CourseTocItem parseItemWithOptionalProgress(JSONObject object, JSONObject progress) throws JSONException {
            CourseTocItem item = new CourseTocItem();

            if (testStatuses != null && testStatuses.containsKey(object.getString("id"))) {
                item.setTestStatus(testStatuses.get(object.getString("id")));
            }

            item.setNewItem(addedItemIds != null && addedItemIds.contains(object.getString("id")));

            if (contentScheduled) {
                if (scheduleType.equalsIgnoreCase("fixedDates") && object.has("dripDate")) {
                    long endingDate = object.optLong("dripEndDate", 0);
                    item.setDripEndDate(endingDate);
                    long startingDate = object.getLong("dripDate");
                    item.setDripdate(startingDate);
                    if (!(endingDate > 0)) {
                        if (startingDate > nowDate)
                            item.setLocked(true);
                    } else {
                        item.setLocked(!(nowDate >= startingDate && nowDate <= endingDate));
                    }
                } else if (scheduleType.equalsIgnoreCase("enrollmentWise") && object.has("dripDays")) {
                    int startingDrip = object.getInt("dripDays");
                    int endingDrip = object.optInt("dripTotalDays", 0);
                    item.setDripDays(startingDrip);
                    item.setDripTotalDays(endingDrip);
                    long startingDate = startDate + ((long) startingDrip * 24 * 60 * 60 * 1000L);
                    if (endingDrip > 0) {
                        long endingDate = startDate + ((long) (startingDrip + endingDrip) * 24 * 60 * 60 * 1000L);
                        item.setLocked(!(nowDate >= startingDate && nowDate <= endingDate));
                    } else {
                        item.setLocked(!(nowDate >= startingDate));
                    }
                }
            }

            item.setForceVideoCompletion(forceVideoCompletion);

            item.setId(object.getString("id"));
            item.setType(object.getString("type"));
            item.setTitle(object.getString("title"));
            item.setPrerequisite(object.optBoolean("prerequisite", false));
            item.setDownloadStatus(resolveDownloadStatus(item.isLocked(), object.getString("id")));
            item.setPostInstruction(object.optString("instructions", ""));
            item.setChatToken(object.optString("chatToken", "")); // a YouTube live item's chat

            // A null progress entry means the item was never started: not completed, time spent
            // 100, no seek, post, comment or activity data.
            if (progress != null) {
                if (progress.optBoolean("completed", false)) {
                    item.setCompleted(true);
                    completedItems++;
                } else {
                    item.setCompleted(false);
                }

                item.setTotalTimeSpent(progress.optInt("totalTime", 0));
                item.setVideoSeekPosition(progress.optLong("seekTime", 0));
                item.setPostId(progress.optString("postId", ""));
                item.setCommentId(progress.optString("commentId", ""));
                if (progress.has("activityData"))
                    item.setActivityDataJson(progress.getJSONObject("activityData").toString());

            } else {
                item.setCompleted(false);
                item.setTotalTimeSpent(100);
                item.setVideoSeekPosition(0);
                item.setPostId("");
                item.setCommentId("");
                item.setPostInstruction(object.optString("instructions", ""));
                item.setActivityDataJson("");
            }

            boolean downloadVisible = false;
            int resourceId = R.drawable.ic_article_new;
            String subtitle = "";

            switch (item.getType()) {
                case "pdf":
                    downloadVisible = true;
                    resourceId = R.drawable.ic_pdf_new;
                    if (object.optInt("pages", 0) > 0)
                        subtitle = app.getFormattedString(R.string.pages_count, "pages_count", object.optInt("pages", 0));
                    break;
                case "video":
                    resourceId = R.drawable.ic_graphy_video_new;
                    // A missing videoType defaults to "upload" here, unlike parseItemWithProgress.
                    item.setVideoType(object.optString("videoType", "upload"));
                    item.setVideoId(object.optString("videoId", ""));
                    downloadVisible = item.getVideoType().equalsIgnoreCase("upload");
                    item.setVideoDuration((int) (object.optDouble("duration", 0) * 60));
                    if (object.optDouble("duration", 0) > 0)
                        subtitle = AppUtils.formatDuration((int) (object.optDouble("duration", 0) * 60));
                    break;
                case "article":
                    if (object.optInt("duration", 0) > 0)
                        subtitle = app.getFormattedString(R.string.min_read_time, "min_read_time", object.optInt("duration", 0));
                    break;
                case "assessment":
                    if (object.optInt("questions", 0) > 0)
                        subtitle = app.getFormattedString(R.string.questionscount, "questionscount", object.optInt("questions", 0) + "");
                    // assessments also take the quiz icon below
                case "livetest":
                    resourceId = R.drawable.ic_quiz_new;
                    break;
                case "scorm":
                    resourceId = R.drawable.ic_scorm_new;
                    break;
                case "discussion":
                    resourceId = R.drawable.ic_discussion_new;
                    break;
                case "liveclass":
                    resourceId = R.drawable.ic_live_class_new;
                    item.setLiveClass(liveClasses.getOrDefault(item.getId(), ""));
                    break;
                case "label":
                    resourceId = R.drawable.empty_image;
                    break;
                case "file":
                    resourceId = R.drawable.ic_file_new;
                    break;
                case "activity":
                case "form":
                    resourceId = R.drawable.ic_form_new;
                    break;
                case "assignment":
                    resourceId = R.drawable.ic_assignment_new;
                    break;
                case "aiheading":
                    resourceId = R.drawable.ic_ai_header;
                    subtitle = "Coming soon";
                    break;
                case "code":
                    resourceId = R.drawable.ic_codes;
                    break;
                case "audio":
                    resourceId = R.drawable.ic_audio_new;
                    if (object.optDouble("duration", 0) > 0)
                        subtitle = AppUtils.formatDuration((int) (object.optDouble("duration", 0) * 60));
                    downloadVisible = true;
                    break;
                case "link":
                    resourceId = R.drawable.ic_link_new;
                    break;
            }

            // This is the same prerequisite rule as in parseItemWithProgress. Because
            // lockPrerequisite is a field, a prerequisite met in one parent carries over to all
            // later parents.
            if (controlledFlow || lockPrerequisite) {
                item.setLocked2(!item.isCompleted());
            } else {
                if (item.isPrerequisite() && !item.isCompleted()) {
                    lockPrerequisite = true;
                }
                item.setLocked2(false);
            }

            item.setResourceId(resourceId);
            item.setSubTitle(subtitle);
            item.setShowDownloadIcon(downloadVisible);

            return item;
        }

        /**
         * Builds the certificate entry appended at the end of tocParents: type "certificate", an
         * empty id, no download icon and download status "NONE", and not schedule-locked.
         */
        private CourseTocItem createCertificateItem() {
            CourseTocItem item = new CourseTocItem();
            item.setTitle(app.getLabel(R.string.download_certificate, "download_certificate"));
            item.setType("certificate");
            item.setResourceId(R.drawable.ic_certificate_new);
            item.setShowDownloadIcon(false);
            item.setNewItem(false);
            item.setCompleted(true);
            item.setDownloadStatus("NONE");
            item.setPostInstruction("");
            item.setLocked(false);
            item.setPrerequisite(false);
            item.setTotalTimeSpent(0);
            item.setCompleted(false);
            item.setVideoSeekPosition(0L);
            item.setVideoType("");
            item.setPostId("");
            item.setCommentId("");
            item.setId("");
            item.setSubTitle("");
            return item;
        }
    }
}
