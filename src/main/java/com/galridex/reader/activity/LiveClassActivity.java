/*
 * Runs one live class screen that shows one of several states: a pre-live countdown or wait
 * message, the live stream or a web recording in a WebView, or a post-live view with recording
 * playback and download. onCreate takes the state from intent extras, which saved instance state
 * overrides, and picks the first matching mode. When the class is neither live nor ended,
 * pollLiveStatus asks the server every five seconds and switches the view once the class goes live
 * or ends. While the activity is started, a timer posts 60 seconds of watch time each minute, and
 * onStop posts the partial remainder. Download progress reaches the screen through a local
 * broadcast, and per-item download status is read back from a JSON map kept in the user
 * preferences.
 */
package com.galridex.reader.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.satyblissed.learn.R;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.reciever.DownloadService;
import com.galridex.reader.utility.CourseDecryptManager;

import helpers.DownloadUtility;
import utils.AppUtils;
import utils.UserSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

/**
 * The fields below are shared by the UI thread, AsyncTask background threads, the watch Timer
 * thread and the WebView request thread. Most mode flags are written on background threads in the
 * polling and recording tasks and then read in onPostExecute on the UI thread.
 */
public class LiveClassActivity extends AppCompatActivity {

    /**
     * Rebuilt by createWatchTask on every startWatchTimer call, because a TimerTask that was
     * scheduled once cannot be scheduled again on a new Timer.
     */
    TimerTask refreshTask;

    /**
     * Null while watch reporting is stopped. stopWatchTimer cancels the timer and clears this
     * field, so a repeated stop call does nothing.
     */
    Timer refreshTimer;

    /**
     * Reused by each sendWatchTime call. Each call overwrites the same three keys, and the
     * synchronized method keeps the timer thread and the AsyncTask threads from filling it at the
     * same time.
     */
    Map<String, String> requestParams = new HashMap<>();

    private WebView webView;
    /**
     * The empty defaults are replaced in onCreate by the intent extras. The broadcast filter and
     * every API path are built from these ids.
     */
    private String itemId = "", itemTitle = "", courseId = "";
    /**
     * Seconds until the class goes live. startCountdown multiplies it by 1000, onCreate compares
     * it with 86,400, and each countdown tick decrements it so that saved state holds roughly the
     * time that remains.
     */
    private long timeToLive = 0;
    /**
     * Loaded into the WebView in live and web-recording modes, reloaded in onResume, and replaced
     * by the "url" field when polling succeeds.
     */
    private String streamUrl;
    private TextView timerText;
    private TextView timerLabel;
    private TextView messageText;
    private TextView downloadStatusText;
    private LinearLayout timerView;
    private ImageView thumbnailView;
    private Button viewRecordingButton;
    private LinearLayout viewRecordingContainer;
    private LinearLayout downloadStatusLayout;
    private ImageView downloadRecordingIcon;
    private FrameLayout downloadIconContainer;
    /**
     * Read from the intent only when the recording-ready extra is set, and otherwise left null. It
     * goes into the recording API paths, the player's ITEM_ID and the preference entry that is
     * removed on delete.
     */
    String recordingId;
    private ApplicationLevel appLevel;
    private boolean completed;
    /**
     * When false, showPostLiveView hides the download icon container, so no download can be
     * started from this screen.
     */
    private boolean downloadable;
    private UserSession preferences;
    /**
     * Download state string. It comes from a progress broadcast, from the stored status JSON, or
     * is reset to "" after a failure. An empty string means no download exists, and the switches
     * in updateDownloadState and onDownloadIconClicked depend on it being non-null.
     */
    private String downloadStatus;
    /**
     * Fullscreen view handed over by the WebView. It is non-null only between onShowCustomView and
     * onHideCustomView.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The system UI flags and the requested orientation as they were before fullscreen, restored
     * when the custom view is hidden.
     */
    private int savedSystemUiVisibility;
    private int savedOrientation;
    /**
     * Kept so that onDestroy can cancel it; otherwise the countdown could still finish and start
     * polling after the screen is gone.
     */
    private CountDownTimer countDownTimer;
    boolean isLive = false;
    boolean isStreamEnded = false;
    /**
     * Set for a recording that plays as a web page in the WebView. In that mode,
     * shouldInterceptRequest fetches the page's media requests itself with credentials added.
     */
    boolean showRecording = false;
    /**
     * Filled from the SHOW_RECORDING2 extra or key. It marks a recording that plays in the native
     * player and can be downloaded, and it makes onPause and onResume leave the WebView alone.
     */
    boolean recordingReady = false;
    /**
     * Defaults to true when the extra is missing. A recording therefore counts as still processing
     * until a StatusCheckTask in recording mode reports it finished.
     */
    boolean isRecordingInProgress = false;
    /**
     * Built in loadRecordingUrl on a background thread and read in onPostExecute to start the
     * player.
     */
    Uri videoUri;
    private String preLiveMessage;
    private String postLiveMessage;
    private String startDate;

    /**
     * Start of the watch interval not yet reported. startWatchTimer and every minute tick reset
     * it, and reportTimeSpent measures from it.
     */
    long sessionStartMillis = System.currentTimeMillis();

    /**
     * Null until loadRecordingUrl parses a recording response. After that it is forwarded to the
     * player as ITEM_DESCRIPTION.
     */
    String itemDescription;

    /**
     * Registered in onCreate for the download progress action and unregistered in onDestroy.
     * Broadcasts on that action for any other course or item are dropped before any view is
     * touched.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileKey = intent.getStringExtra("COURSE_ID");
            String itemKey = intent.getStringExtra("ITEM_ID");
            if (!courseId.equals(fileKey) || !itemId.equals(itemKey)) return;

            // A missing PROGRESS extra counts as 0. The STATUS is stored before
            // updateDownloadState runs, because that method switches on the field and not on a
            // parameter.
            int progress = intent.getIntExtra("PROGRESS", 0);
            downloadStatus = intent.getStringExtra("STATUS");
            updateDownloadState(progress);
        }
    };

    /**
     * Checks the processing state of the recording and reduces it to one result string: the auth
     * mismatch text, "underProcess", "not_completed", "true", "false" or "no_internet". In
     * recording mode it only refreshes the post-live view once the recording is ready. Otherwise
     * it is the first step of a user-started download.
     */
    private class StatusCheckTask extends AsyncTask<String, Void, String> {
        boolean recordingMode;

        StatusCheckTask(boolean recordingMode) {
            this.recordingMode = recordingMode;
        }

        @Override
        protected String doInBackground(String... params) {
            if (AppUtils.isNetworkAvailable(LiveClassActivity.this)) {
                // A placeholder with an empty body. If the request throws, the checks below still
                // run on a non-null response instead of the previous value.
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
                HashMap<String, String> headers = new HashMap<>();
                try {
                    response = ApiClient.getWithFlag("courses/" + courseId + "/liveclasses/" + itemId + "/videos/" + recordingId + "/get", headers, true);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                // The auth mismatch body is checked before the status code, so it is reported
                // whatever status came with it.
                if (response.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody()).getJSONObject("galridex:resource");
                        // underProcess is tested first. A missing completed flag defaults to true,
                        // so a resource such as {"underProcess":false} with no completed key
                        // yields "true".
                        if (jsonObject.optBoolean("galridex:underProcess", false)) return "underProcess";
                        if (!jsonObject.optBoolean("galridex:completed", true)) return "not_completed";
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                }
                return "false";
            }
            return "no_internet";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // In recording mode, every result other than "true" is ignored, errors included, and
            // the post-live view keeps showing the processing message.
            if (recordingMode) {
                if (result.equalsIgnoreCase("true")) {
                    isRecordingInProgress = false;
                    showPostLiveView();
                }
            } else {
                switch (result) {
                    case "Auth token do not match":
                        this.cancel(true);
                        Toast.makeText(LiveClassActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                        break;
                    case "not_completed":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLabel(R.string.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG).show();
                        break;
                    case "underProcess":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLabel(R.string.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG).show();
                        break;
                    case "true":
                        // The recording is processed, so the service download can start. Only this
                        // case changes any state; the others just show a toast.
                        startDownload();
                        break;
                    case "false":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                        break;
                    case "no_internet":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLabel(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * Called from onStart. The first report comes after a one-minute delay and then every minute,
     * 60,000 ms each, and each run reports a fixed 60 seconds.
     */
    public void startWatchTimer() {
        refreshTimer = new Timer();
        // Resetting the start here keeps time spent while the activity was stopped out of the next
        // partial report.
        sessionStartMillis = System.currentTimeMillis();
        createWatchTask();
        refreshTimer.schedule(refreshTask, 1 * 60 * 1000, 1 * 60 * 1000);
    }

    public void stopWatchTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * While the class is live, back asks for confirmation first. The leave button goes through
     * onLeaveConfirmed, and the negative button only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (isLive) {
            AlertDialog alert = new AlertDialog.Builder(LiveClassActivity.this)
                    .setTitle(appLevel.getLabel(R.string.leave_class_title, "leave_class_title"))
                    .setMessage(appLevel.getLabel(R.string.leave_class_alert, "leave_class_alert"))
                    .setCancelable(true)
                    .setNeutralButton(appLevel.getLabel(R.string.leave_class_button_label, "leave_class_button_label"),
                            (di, i) -> onLeaveConfirmed(di, i))
                    .setNegativeButton(appLevel.getLabel(R.string.no, "no"), (di, i) -> dismissDialog(di, i))
                    .create();
            alert.show();
            // getButton returns the buttons only after the dialog has been shown, so these calls
            // must come after show().
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } else {
            // The class is not live, so back behaves normally and needs no confirmation.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_class);

        // Keeps the display awake for the stream. onPause clears the flag and onResume adds it
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preferences = UserSession.getInstance(this);
        appLevel = ApplicationLevel.getInstance();

        // FLAG_SECURE keeps the window out of screenshots and screen recordings when the app-level
        // setting asks for it.
        if (appLevel.isScreenshotBlocked())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        getWindow().setStatusBarColor(getResources().getColor(R.color.live_class_bg_color));
        webView = findViewById(R.id.webview);

        Intent intent = getIntent();
        itemId = intent.getStringExtra("ITEM_ID");
        completed = intent.getBooleanExtra("IS_COMPLETED", false);
        courseId = intent.getStringExtra("COURSE_ID");
        itemTitle = intent.getStringExtra("ITEM_TITLE");
        String courseName = intent.getStringExtra("TITLE");
        timeToLive = intent.getLongExtra("TIME_TO_LIVE", 0);
        preLiveMessage = intent.getStringExtra("PRE_LIVE_MESSAGE");
        postLiveMessage = intent.getStringExtra("POST_LIVE_MESSAGE");
        startDate = intent.getStringExtra("START_DATE");
        isLive = intent.getBooleanExtra("IS_LIVE", false);
        downloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", false);
        isStreamEnded = intent.getBooleanExtra("IS_STREAM_ENDED", false);
        // The SHOW_RECORDING2 extra selects the native-player recording mode. It differs from
        // SHOW_RECORDING, which plays a recording in the WebView.
        recordingReady = intent.getBooleanExtra("SHOW_RECORDING2", false);
        // Absent means true, so the first check of a ready recording goes through StatusCheckTask
        // before the view-recording controls appear.
        isRecordingInProgress = intent.getBooleanExtra("IS_RECORDING_IN_PROGRESS", true);
        showRecording = intent.getBooleanExtra("SHOW_RECORDING", false);
        streamUrl = intent.getStringExtra("URL");
        if (recordingReady) {
            recordingId = intent.getStringExtra("RECORDING_ID");
        }

        timerText = findViewById(R.id.timer_text);
        messageText = findViewById(R.id.message_text);
        downloadStatusText = findViewById(R.id.download_status);
        timerLabel = findViewById(R.id.timer_label);
        timerView = findViewById(R.id.timer_view);
        thumbnailView = findViewById(R.id.thumbnail);
        viewRecordingButton = findViewById(R.id.view_recording_button);
        viewRecordingContainer = findViewById(R.id.view_recording_container);
        downloadStatusLayout = findViewById(R.id.download_status_layout);
        downloadRecordingIcon = findViewById(R.id.download_recording);
        downloadIconContainer = findViewById(R.id.download_icon_container);

        // Registered before the mode is chosen, so progress broadcasts for this item can update
        // the view as soon as it is built. onDestroy removes it.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(progressReceiver, new IntentFilter("PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS"));

        // After recreation, the saved flags and remaining time replace the intent values. The mode
        // chosen below is then the one reached by polling or the countdown, not the one the
        // activity was launched with.
        if (savedInstanceState != null) {
            isLive = savedInstanceState.getBoolean("is_live");
            isStreamEnded = savedInstanceState.getBoolean("is_stream_ended");
            recordingReady = savedInstanceState.getBoolean("SHOW_RECORDING2");
            showRecording = savedInstanceState.getBoolean("SHOW_RECORDING");
            timeToLive = savedInstanceState.getLong("time_to_live");
            streamUrl = savedInstanceState.getString("stream_url", streamUrl);
        }

        // WebView setup for the stream page: JavaScript, DOM storage, wide viewport with pinch
        // zoom but no zoom buttons, and media that may start without a tap.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // This second setCacheMode call replaces the LOAD_NO_CACHE set above, so the default cache
        // mode is the one in effect.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cookies, including third-party cookies for this WebView, are accepted for the pages that
        // load into it.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Handles fullscreen video, which the page shows as a custom view laid over the decor
        // view, and camera or microphone requests from the page.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                ((FrameLayout) getWindow().getDecorView()).removeView(customView);
                customView = null;
                getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.live_class_bg_color));
                getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
                setRequestedOrientation(savedOrientation);
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Every resource the page asks for is granted at once. For audio capture the app
                // also asks the system for RECORD_AUDIO, with request code 101, if it is not held.
                request.grant(request.getResources());
                String[] resources = request.getResources();
                for (String resource : resources) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                        requestPermissionIfNeeded(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, 101);
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A show request that arrives while a custom view is already up hides the current
                // one and drops the new view.
                if (customView != null) {
                    onHideCustomView();
                    return;
                }
                customView = view;
                // Saved before the fullscreen flags are applied, so that onHideCustomView can
                // restore the exact previous state.
                savedSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                savedOrientation = getRequestedOrientation();
                customViewCallback = callback;
                ((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });

        // shouldInterceptRequest runs on a WebView worker thread rather than the UI thread, so any
        // view change made from it is posted with runOnUiThread.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Outside web-recording mode, every request passes through unchanged. In that mode
                // only data HTML, index.html and resources/ URLs pass; any other URL, such as a
                // media segment, is fetched by buildAuthenticatedResponse.
                if (!showRecording || url.contains("data:text/html") || url.contains("index.html") || url.contains("resources/")) {
                    // The meeting-end marker is checked only on the pass-through path. In
                    // web-recording mode it is therefore seen only in URLs that match one of those
                    // three patterns.
                    if (url.contains("meetingEnded")) {
                        runOnUiThread(() -> showPostLive());
                    }
                    return super.shouldInterceptRequest(view, request);
                }
                return buildAuthenticatedResponse(url);
            }

            private void showPostLive() {
                showPostLiveView();
            }
        });

        // Loads the class cover from the host into the thumbnail, with a placeholder until it
        // arrives and then a crossfade.
        RequestBuilder glideRequest = (RequestBuilder) Glide.with(this)
                .load(appLevel.getHostUrl() + "videos/" + itemId + "/cover")
                .placeholder(R.drawable.bg_course_cover);
        glideRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(thumbnailView);

        // The first matching mode wins. The two recording modes return early, so only the
        // remaining modes reach the camera, microphone and notification permission request at the
        // end.
        if (recordingReady) {
            showPostLiveView();
            if (isRecordingInProgress) {
                // Runs on the thread pool rather than the default serial executor, so it does not
                // queue behind other AsyncTasks.
                new StatusCheckTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return;
        } else if (showRecording) {
            timerView.setVisibility(View.GONE);
            timerLabel.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.GONE);
            viewRecordingContainer.setVisibility(View.GONE);
            webView.loadUrl(streamUrl);
            return;
        } else if (timeToLive > 0) {
            thumbnailView.setVisibility(View.VISIBLE);
            timerView.setVisibility(View.VISIBLE);
            timerLabel.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            viewRecordingContainer.setVisibility(View.GONE);

            // Classes more than 86,400 seconds away show a dated label without a countdown. For
            // example, 90,000 seconds shows the start date, while 3,600 seconds starts a countdown
            // from 01h:00m:00s.
            if (timeToLive > 24 * 60 * 60) {
                timerLabel.setText(appLevel.getFormattedString(R.string.live_class_timer_label, "live_class_timer_label", startDate));
                timerText.setVisibility(View.GONE);
            } else {
                timerLabel.setText(appLevel.getLabel(R.string.time_to_go_live, "time_to_go_live"));
                timerText.setVisibility(View.VISIBLE);
                startCountdown();
            }
            messageText.setText(preLiveMessage);
        } else if (isLive) {
            timerView.setVisibility(View.GONE);
            timerLabel.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.GONE);
            viewRecordingContainer.setVisibility(View.GONE);
            webView.loadUrl(streamUrl);
            // The attendance event is sent only when analytics is enabled. It carries the course
            // id and name together with the live class id and title.
            if (appLevel.isAnalyticsEnabled()) {
                Analytics.with(this).track("live_class_attended",
                        new Properties()
                                .putValue("courseId", courseId)
                                .putValue("courseName", courseName)
                                .putValue("liveClassId", itemId)
                                .putValue("liveClassName", itemTitle));
            }
        } else if (isStreamEnded) {
            showPostLiveView();
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
            timerView.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.GONE);
            viewRecordingContainer.setVisibility(View.GONE);
            timerLabel.setText(appLevel.getLabel(R.string.pre_live_class_message, "pre_live_class_message"));
            timerLabel.setVisibility(View.VISIBLE);
            messageText.setText(preLiveMessage);
            new Handler().postDelayed(() -> pollLiveStatus(), 5000);
        }

        // Camera and microphone are requested up front with request code 1. From Android 13 on,
        // notifications are a runtime permission and are added to the same request.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.POST_NOTIFICATIONS
            };
        }
        if (!AppUtils.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * Streams a processed recording. It fetches the recording's metadata, builds an HLS address
     * that carries the session credentials, and opens ExoPlayerActivity on it. It uses the plain
     * execute() executor, unlike the status checks.
     */
    private void loadRecordingUrl() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                if (AppUtils.isNetworkAvailable(LiveClassActivity.this)) {
                    ApiResponse response;
                    HashMap<String, String> headers = new HashMap<>();
                    try {
                        response = ApiClient.getWithFlag("courses/" + courseId + "/liveclasses/" + itemId + "/videos/" + recordingId + "/get", headers, true);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                        return "false";
                    }
                    if (response.getBody().equals("Auth token do not match")) return "Auth token do not match";
                    if (response.getStatusCode() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getBody()).getJSONObject("galridex:resource");
                            if (jsonObject.optBoolean("galridex:underProcess", false))
                                return "underProcess";
                            if (!jsonObject.optBoolean("galridex:completed", true))
                                return "not_completed";
                            // recordingReady is set on the background thread before the result
                            // reaches the UI. It stays true even if the activity finishes before
                            // onPostExecute runs.
                            recordingReady = true;
                            itemDescription = jsonObject.optString("galridex:description", "");
                            videoUri = Uri.parse(appLevel.getHostUrl() + "courses/" + courseId + "/liveclasses/" + itemId + "/videos/" + recordingId + "/index.m3u8?authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getCurrentUserId() + "&orgId=" + appLevel.getOrgId() + "&mobile=mobile");
                            return "true";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return "false";
                }
                return "no_internet";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Skips UI work and the player launch when the activity is already closing.
                if (isFinishing()) return;
                switch (result) {
                    // An auth mismatch logs out and closes the screen. "underProcess" and
                    // "not_completed" have no case here, so those results show nothing.
                    case "Auth token do not match":
                        this.cancel(true);
                        AppUtils.logout(LiveClassActivity.this);
                        finish();
                        break;
                    case "false":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                        break;
                    case "no_internet":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLabel(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                        break;
                    case "true":
                        // The player gets a streaming, non-downloadable item. ITEM_ID carries the
                        // recording id and LIVE_CLASS_ITEM_ID carries the live class id.
                        Intent intent = new Intent(LiveClassActivity.this, ExoPlayerActivity.class);
                        intent.setData(videoUri);
                        intent.putExtra("IS_ITEM_DOWNLOADED", false);
                        intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
                        intent.putExtra("IS_DOWNLOADED", false);
                        intent.putExtra("IS_COMPLETED", completed);
                        intent.putExtra("COURSE_ID", courseId);
                        intent.putExtra("COURSE_TYPE", "normal");
                        intent.putExtra("SEEK_TO", 0l);
                        intent.putExtra("ITEM_TITLE", itemTitle);
                        intent.putExtra("IS_SAMPLE", false);
                        intent.putExtra("ALLOW_DISCUSSION", false);
                        intent.putExtra("ITEM_DESCRIPTION", itemDescription);
                        intent.putExtra("INDEX", "");
                        intent.putExtra("LIVE_CLASS_ITEM_ID", itemId);
                        intent.putExtra("ITEM_ID", recordingId)
                                .setAction("com.google.android.exoplayer.demo.action.VIEW");
                        startActivity(intent);
                        break;
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Converts the remaining seconds to milliseconds with a one-second tick. For example, 3,600
     * seconds becomes 3,600,000 ms and 3,600 ticks.
     */
    private void startCountdown() {
        long millisInFuture = timeToLive * 1000;
        countDownTimer = new LiveCountdownTimer(millisInFuture, 1000);
        countDownTimer.start();
    }

    /**
     * Asks the server for the class state and copies it into the activity fields on the background
     * thread. onPostExecute then switches the view, and it polls again after five seconds only
     * while the class is neither live nor ended. A "false", "no_internet" or auth result ends the
     * polling chain.
     */
    private void pollLiveStatus() {
        new AsyncTask<Void, Void, String>() {
            String statusMessage;

            @Override
            protected String doInBackground(Void... arg0) {
                if (AppUtils.isNetworkAvailable(LiveClassActivity.this)) {
                    ApiResponse response;
                    HashMap<String, String> headers = new HashMap<>();
                    try {
                        response = ApiClient.getWithFlag("v1/courses/" + courseId + "/liveclasses/" + itemId + "/get", headers, true);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                        return "false";
                    }
                    if (response.getBody().equals("Auth token do not match")) return "Auth token do not match";
                    if (response.getStatusCode() == 200) {
                        try {
                            JSONObject responseObject = new JSONObject(response.getBody());
                            JSONObject jsonObject = responseObject.getJSONObject("galridex:resource");
                            // secondsTillLive and url come from the top-level object, while the
                            // other fields come from the nested resource object.
                            timeToLive = responseObject.optLong("secondsTillLive", 0);
                            streamUrl = responseObject.optString("url", "");
                            preLiveMessage = jsonObject.optString("galridex:preClassMessage", "");
                            postLiveMessage = jsonObject.optString("galridex:postClassMessage", "");
                            isLive = jsonObject.optBoolean("galridex:isLive", false);
                            // Falls back to the pre-live label when the error key is absent. An
                            // empty value is replaced by the same label in onPostExecute.
                            statusMessage = jsonObject.optString("error", appLevel.getLabel(R.string.pre_live_class_message, "pre_live_class_message"));
                            isStreamEnded = jsonObject.optBoolean("galridex:streamEnded", false);
                            return "true";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return "false";
                }
                return "no_internet";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (isFinishing()) return;
                switch (result) {
                    case "Auth token do not match":
                        this.cancel(true);
                        AppUtils.logout(LiveClassActivity.this);
                        finish();
                        break;
                    case "false":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                        break;
                    case "no_internet":
                        Toast.makeText(LiveClassActivity.this, appLevel.getLabel(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                        break;
                    case "true":
                        if (isLive) {
                            // The shared static flag on CourseTocActivity2 is set each time this
                            // screen sees the class go live or end.
                            CourseTocActivity2.resumeRefresh = true;
                            timerView.setVisibility(View.GONE);
                            timerLabel.setVisibility(View.GONE);
                            timerText.setVisibility(View.GONE);
                            messageText.setVisibility(View.GONE);
                            thumbnailView.setVisibility(View.GONE);
                            // Loads the stream that the poll returned. This works because a fresh
                            // poll has just replaced streamUrl.
                            webView.loadUrl(streamUrl);
                        } else if (isStreamEnded) {
                            CourseTocActivity2.resumeRefresh = true;
                            thumbnailView.setVisibility(View.VISIBLE);
                            timerView.setVisibility(View.VISIBLE);
                            timerText.setVisibility(View.GONE);
                            timerLabel.setText(appLevel.getLabel(R.string.post_live_class_message, "post_live_class_message"));
                            timerLabel.setVisibility(View.VISIBLE);
                            messageText.setText(postLiveMessage);
                        } else {
                            thumbnailView.setVisibility(View.VISIBLE);
                            timerView.setVisibility(View.VISIBLE);
                            timerText.setVisibility(View.GONE);
                            if (statusMessage == null || statusMessage.isEmpty()) {
                                timerLabel.setText(appLevel.getLabel(R.string.pre_live_class_message, "pre_live_class_message"));
                            } else {
                                timerLabel.setText(statusMessage);
                            }
                            timerLabel.setVisibility(View.VISIBLE);
                            messageText.setText(preLiveMessage);
                            // Each repeat builds a new task, because a single AsyncTask instance
                            // can run only once.
                            new Handler().postDelayed(() -> pollAgain(), 5000);
                        }
                        break;
                }
            }

            private void pollAgain() {
                pollLiveStatus();
            }
        }.execute(null, null, null);
    }

    /**
     * Maps the current downloadStatus to the icon, the status row and the label. progress is shown
     * only for DOWNLOADING, and any status not listed leaves the views unchanged.
     */
    private void updateDownloadState(int progress) {
        switch (downloadStatus) {
            // Every terminal failure status resets the state to "" through showDownloadFailure, so
            // the next tap on the icon starts a fresh check.
            case "DELETED":
            case "FAILED":
            case "REMOVED":
            case "ERROR":
                showDownloadFailure(appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"));
                break;
            case "DOWNLOADING":
                downloadStatusLayout.setVisibility(View.VISIBLE);
                showDownloadProgress(progress);
                break;
            case "DOWNLOADED":
                updateDownloadIcon();
                break;
            case "NONE":
            case "QUEUED":
                downloadStatusLayout.setVisibility(View.VISIBLE);
                downloadStatusText.setText(appLevel.getLabel(R.string.starting_download, "starting_download"));
                downloadRecordingIcon.setBackgroundResource(R.drawable.ic_recording_queued);
                break;
            // An empty status means nothing is downloaded, so the plain download icon and its
            // listeners are installed.
            case "":
                updateDownloadIcon();
                break;
            case "CANCELLED":
                showDownloadFailure(appLevel.getLabel(R.string.download_cancelled, "download_cancelled"));
                break;
            case "PROCESSING":
                downloadStatusLayout.setVisibility(View.VISIBLE);
                downloadRecordingIcon.setBackgroundResource(android.R.drawable.stat_sys_download);
                // The platform download drawable is cast to AnimationDrawable and started so that
                // the icon animates while the download is processing.
                AnimationDrawable animation = (AnimationDrawable) downloadRecordingIcon.getBackground();
                animation.start();
                downloadStatusText.setText(appLevel.getLabel(com.paytm.pgsdk.R.string.processing, "processing"));
                break;
            case "PAUSED":
                // A paused download shows the play icon and the paused label.
                downloadRecordingIcon.setBackgroundResource(us.zoom.videomeetings.R.drawable.exo_icon_play);
                downloadStatusText.setText(appLevel.getLabel(R.string.download_paused, "download_paused"));
                break;
        }
    }

    /**
     * Clears the status so that onDownloadIconClicked treats the item as not downloaded, then
     * restores the download icon and reports the message.
     */
    private void showDownloadFailure(String message) {
        downloadStatus = "";
        downloadRecordingIcon.setBackgroundResource(R.drawable.ic_recording_download);
        viewRecordingButton.setText(appLevel.getLabel(R.string.view_recording, "view_recording"));
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showDownloadProgress(int progress) {
        downloadRecordingIcon.setBackgroundResource(android.R.drawable.stat_sys_download);
        AnimationDrawable animation = (AnimationDrawable) downloadRecordingIcon.getBackground();
        animation.start();
        downloadStatusLayout.setVisibility(View.VISIBLE);
        downloadStatusText.setText(appLevel.getFormattedString(R.string.downloading_progress_label, "downloading_progress_label", progress));
        // Turns off the icon while the download runs, so taps cannot start a second check or a
        // delete. updateDownloadIcon turns it back on.
        downloadRecordingIcon.setEnabled(false);
    }

    /**
     * Records the status as NONE with progress -1 before the service starts. It then hands
     * DownloadService the destination, the URL with the session credentials, and the activity's
     * display state as extras.
     */
    private void startDownload() {
        DownloadUtility.updateDownloadStatus(preferences, courseId, itemId, "NONE", -1);
        // Uses the chosen download location, or the default directory when none is set, followed
        // by user, course and item. For example, an empty location with user u1, course c1 and
        // item i1 gives the default directory plus "/u1/c1/i1".
        String destinationPath = (preferences.getDownloadLocation("").isEmpty() ? DownloadUtility.getDownloadDirectory(this) : preferences.getDownloadLocation("")) + "/" + appLevel.getCurrentUserId() + "/" + courseId + "/" + itemId;
        // File.separator is "/" on Android, so this is an ordinary URL path. The download is keyed
        // by the live class item id, not the recording id.
        String url = appLevel.getHostUrl() + "courses" + File.separator + courseId
                + File.separator + "videos" + File.separator + itemId
                + "/download/v1?deviceId=" + AppUtils.getDeviceId(this)
                + "&orgId=" + appLevel.getOrgId()
                + "&userId=" + appLevel.getCurrentUserId()
                + "&authToken=" + appLevel.getAuthToken()
                + "&mobile=mobile&apiVersion=2";
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("COURSE_PATH", destinationPath);
        intent.putExtra("DOWNLOAD_URL", url);
        intent.putExtra("URL", streamUrl);
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("ITEM_TITLE", itemTitle);
        intent.putExtra("TIME_TO_LIVE", timeToLive);
        intent.putExtra("IS_LIVE", isLive);
        intent.putExtra("SHOW_RECORDING", showRecording);
        intent.putExtra("SHOW_RECORDING2", recordingReady);
        intent.putExtra("RECORDING_ID", recordingId);
        intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
        intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
        intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
        intent.putExtra("START_DATE", startDate);
        intent.putExtra("ITEM_TYPE", "liveclass");
        startService(intent);
    }

    /**
     * Plays a downloaded recording. A null URI, for example when decryption produced none, shows
     * an error toast and starts nothing.
     */
    private void playDownloadedVideo(Uri uri, boolean isLocal) {
        if (uri == null) {
            Toast.makeText(this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ExoPlayerActivity.class);
        intent.setData(uri);
        intent.putExtra("IS_ITEM_DOWNLOADED", true);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
        intent.putExtra("IS_DOWNLOADED", false);
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("SEEK_TO", 0l);
        intent.putExtra("ITEM_TITLE", itemTitle);
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("ALLOW_DISCUSSION", true);
        intent.putExtra("ITEM_DESCRIPTION", itemDescription);
        // isLocal is passed as ALLOW_WATER_MARK, and the only caller passes true.
        intent.putExtra("ALLOW_WATER_MARK", isLocal);
        intent.putExtra("INDEX", "disable");
        intent.putExtra("ITEM_ID", itemId)
                .setAction("com.google.android.exoplayer.demo.action.VIEW");
        startActivity(intent);
    }

    /**
     * Makes a network call, so it must run off the main thread; the timer thread and
     * reportTimeSpent both call it. Exceptions are swallowed, and an auth mismatch logs out on the
     * UI thread.
     */
    private synchronized void sendWatchTime(int seconds) {
        requestParams.put("itemId", itemId);
        requestParams.put("time", String.valueOf(seconds));
        requestParams.put("apiVersion", "2");
        ApiResponse response = null;
        try {
            response = ApiClient.post("/courses/" + courseId + "/time/update", requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // response stays null when the post throws, so a failed request ends here without any
        // further action.
        if (response != null && response.getBody().equals("Auth token do not match")) {
            runOnUiThread(() -> logoutAndExit());
        }
    }

    private void logoutAndExit() {
        AppUtils.logout(this);
        finish();
    }

    /**
     * Reports the partial interval since the last minute tick. Seconds are truncated, so 95,400 ms
     * since sessionStartMillis is sent as 95 seconds.
     */
    private void reportTimeSpent() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long endTime = System.currentTimeMillis();
                long duration = endTime - sessionStartMillis;
                int seconds = (int) (duration / 1000);
                sendWatchTime(seconds);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Fetches a web-recording request itself. Addresses under the host URL, or under the same
     * address with "/readerapi" removed, get the auth token, user id and org id appended. Any
     * other address that does not end in logo.png is not fetched.
     */
    private WebResourceResponse buildAuthenticatedResponse(String url) {
        InputStream inputStream = null;
        String cdnUrl = appLevel.getHostUrl().replace("/readerapi", "");
        // Requests to the reader API get the session credentials appended
        if (url.startsWith(appLevel.getHostUrl()) || url.startsWith(cdnUrl)) {
            // Appends with "&" when a query already exists and with "?" otherwise. For example,
            // "a.m3u8" becomes "a.m3u8?authToken=…" and "a.ts?x=1" becomes "a.ts?x=1&authToken=…".
            if (url.contains("?")) {
                url = url + "&authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getCurrentUserId() + "&orgId=" + appLevel.getOrgId() + "&mobile=mobile";
            } else {
                url = url + "?authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getCurrentUserId() + "&orgId=" + appLevel.getOrgId() + "&mobile=mobile";
            }
        } else if (!url.endsWith("logo.png")) {
            // A null URL makes the URL constructor throw MalformedURLException, an IOException
            // caught below, so the response is built around a null stream.
            url = null;
        }
        try {
            inputStream = ApiClient.openStream(new URL(url));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The MIME type is taken from the final URL, and the opened stream becomes the body the
        // WebView receives.
        return new WebResourceResponse(AppUtils.getMimeType(url), "UTF-8", inputStream);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWatchTimer();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (recordingReady) return;
        if (isLive || showRecording) {
            webView.loadUrl("file:///android_asset/loading.html");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (recordingReady) return;
        if (isLive || showRecording) {
            webView.loadUrl(streamUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
        outState.putLong("time_to_live", timeToLive);
        outState.putBoolean("is_live", isLive);
        outState.putBoolean("SHOW_RECORDING", showRecording);
        outState.putBoolean("SHOW_RECORDING2", recordingReady);
        outState.putBoolean("is_stream_ended", isStreamEnded);
        outState.putString("stream_url", streamUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        startWatchTimer();
    }

    @Override
    public void onStop() {
        // The partial interval is reported first and the timer is stopped after, so the report
        // still measures from the last minute tick.
        super.onStop();
        reportTimeSpent();
        stopWatchTimer();
    }

    /**
     * Each run moves the interval start forward on the UI thread and reports 60 seconds from the
     * timer thread, so reportTimeSpent later sends only what remains.
     */
    public void createWatchTask() {
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> sessionStartMillis = System.currentTimeMillis());
                sendWatchTime(60);
            }
        };
    }

    /**
     * Does nothing when the permission is already held. If the system suggests explaining the
     * permission, it shows a toast and makes no request; otherwise it asks the system for that
     * single permission.
     */
    public void requestPermissionIfNeeded(final String resource, final String androidPermission, int requestCode) {
        boolean permissionGranted =
                ContextCompat.checkSelfPermission(getApplicationContext(), androidPermission)
                        == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            return;
        }
        boolean shouldShowRequestPermissionRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, androidPermission);
        if (shouldShowRequestPermissionRationale) {
            Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_LONG).show();
        } else {
            String[] rationalePermissions = new String[]{androidPermission};
            ActivityCompat.requestPermissions(this, rationalePermissions, requestCode);
        }
    }

    /**
     * Post-live view. A recording that is ready and finished processing shows the view-recording
     * button, and the download icon too when the item is downloadable. Otherwise the post-class
     * message is shown.
     */
    private void showPostLiveView() {
        thumbnailView.setVisibility(View.VISIBLE);
        timerView.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
        timerLabel.setText(appLevel.getLabel(R.string.post_live_class_message, "post_live_class_message"));
        timerLabel.setVisibility(View.VISIBLE);
        if (recordingReady && !isRecordingInProgress) {
            viewRecordingContainer.setVisibility(View.VISIBLE);
            if (downloadable)
                downloadIconContainer.setVisibility(View.VISIBLE);
            else
                downloadIconContainer.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            // The stored status is read before the two UI updates. updateDownloadIcon then always
            // runs, hiding the status row, choosing the icon from the status and installing both
            // click listeners, which no other method installs.
            downloadStatus = getDownloadStatus(courseId, itemId);
            updateDownloadState(-1);
            updateDownloadIcon();
        } else {
            messageText.setText(postLiveMessage);
            viewRecordingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the item's entry in the stored status JSON under the key "course-item". For
     * example, course c1 and item i1 read "c1-i1" and return its status field. An empty store, a
     * missing key, a missing status or invalid JSON all give "".
     */
    private String getDownloadStatus(String course, String item) {
        String statusJson = preferences.getDownloadStatusJson();
        if (statusJson.isEmpty()) {
            return "";
        }
        try {
            JSONObject statuses = new JSONObject(statusJson);
            String key = course + "-" + item;
            if (statuses.has(key)) {
                return statuses.getJSONObject(key).getString("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Picks one of three icons: the download icon for "", the done icon for DOWNLOADED, and the
     * queued icon for any other status. It also re-enables both controls and sets their click
     * handlers.
     */
    private void updateDownloadIcon() {
        if (downloadStatus.isEmpty()) {
            downloadRecordingIcon.setBackgroundResource(R.drawable.ic_recording_download);
        } else if (downloadStatus.equals("DOWNLOADED")) {
            downloadRecordingIcon.setBackgroundResource(R.drawable.ic_recording_downloaded);
        } else {
            downloadRecordingIcon.setBackgroundResource(R.drawable.ic_recording_queued);
        }
        downloadStatusLayout.setVisibility(View.GONE);
        downloadRecordingIcon.setEnabled(true);
        viewRecordingButton.setEnabled(true);
        viewRecordingButton.setText(appLevel.getLabel(R.string.view_recording, "view_recording"));
        viewRecordingButton.setOnClickListener(view -> onViewRecordingClicked(view));
        downloadRecordingIcon.setOnClickListener(view -> onDownloadIconClicked(view));
    }

    /**
     * A downloaded recording is decrypted from the user and course folder, looked up by the item
     * id, and played locally. Every other status streams the recording through loadRecordingUrl
     * instead.
     */
    private void onViewRecordingClicked(View view) {
        if (downloadStatus.equals("DOWNLOADED")) {
            String savedDir = preferences.getDownloadLocation("");
            String path = savedDir.isEmpty()
                    ? DownloadUtility.getDownloadDirectory(this) + "/" + appLevel.getCurrentUserId() + "/" + courseId
                    : savedDir + "/" + appLevel.getCurrentUserId() + "/" + courseId;
            Uri uri = CourseDecryptManager.fromPath(courseId, path).getDecryptedVideoUri(itemId);
            playDownloadedVideo(uri, true);
        } else {
            loadRecordingUrl();
        }
    }

    /**
     * A tap on a downloaded item offers deletion, and a tap with status "" checks processing
     * before starting a download. Taps during any other status are ignored.
     */
    private void onDownloadIconClicked(View view) {
        switch (downloadStatus) {
            case "DOWNLOADED":
                confirmDeleteDownload();
                break;
            case "":
                new StatusCheckTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * Calls the superclass directly so the confirmation in this class's onBackPressed does not run
     * again.
     */
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        super.onBackPressed();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The neutral OK button deletes the download and the negative button only closes the dialog.
     */
    private void confirmDeleteDownload() {
        new AlertDialog.Builder(this)
                .setTitle(appLevel.getLabel(R.string.delete_item_label, "delete_item_label"))
                .setMessage(appLevel.getLabel(R.string.delete_course_item_alert, "delete_course_item_alert"))
                .setCancelable(true)
                .setNeutralButton(appLevel.getLabel(us.zoom.core.R.string.ok, "ok"),
                        (di, i) -> onDeleteConfirmed(di, i))
                .setNegativeButton(appLevel.getLabel(us.zoom.core.R.string.cancel, "cancel"), (di, i) -> cancelDialog(di, i))
                .show();
    }

    /**
     * Removes the preference entry by recording id, then the files and the stored status by course
     * and item. The status is read back afterwards, which gives "" once the entry is gone.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        preferences.removeDownloadEntry(recordingId);
        DownloadUtility.deleteDownloadedFiles(courseId, itemId, this);
        DownloadUtility.removeDownloadStatus(preferences, courseId, itemId);
        downloadRecordingIcon.setBackgroundResource(R.drawable.ic_recording_download);
        viewRecordingButton.setText(appLevel.getLabel(R.string.view_recording, "view_recording"));
        downloadStatus = getDownloadStatus(courseId, itemId);
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Counts down to the start of the class, showing the remaining time each second. When it
     * finishes it polls at once instead of waiting the usual five seconds.
     */
    private class LiveCountdownTimer extends CountDownTimer {
        private LiveCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            CourseTocActivity2.resumeRefresh = true;
            thumbnailView.setVisibility(View.VISIBLE);
            timerLabel.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            pollLiveStatus();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The int cast applies before the % operator. This is exact here because the whole
            // seconds stay far below the int range.
            String seconds = "" + (int) (millisUntilFinished / 1000) % 60;
            String minutes = "" + (int) ((millisUntilFinished / (1000 * 60)) % 60);
            String hours = "" + (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
            if (Integer.parseInt(seconds) < 10) {
                seconds = "0" + seconds;
            }
            if (Integer.parseInt(minutes) < 10) {
                minutes = "0" + minutes;
            }
            if (Integer.parseInt(hours) == 0) {
                hours = "00";
            } else if (Integer.parseInt(hours) < 10) {
                hours = "0" + hours;
            }
            // Keeps timeToLive close to the remaining seconds, so onSaveInstanceState can restart
            // the countdown from about the same point.
            timeToLive--;
            timerText.setText(hours + "h:" + minutes + "m:" + seconds + "s");
        }
    }
}
