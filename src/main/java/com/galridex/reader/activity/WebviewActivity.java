/*
 * Shows one course item or a plain URL inside a WebView, and picks how to load it from the
 * ITEM_TYPE extra. Form and activity items, code items and some other types load a server page.
 * Article-like items are fetched from the API, or decrypted from a download, then wrapped in HTML
 * with bundled scripts and styles. Image and asset requests may be served from the decrypted
 * download or re-fetched with auth parameters. While the screen is resumed, a timer reports each
 * minute spent on the item. Next and previous taps may first mark the item completed, then
 * broadcast which item to open and finish. A settings panel changes reading options by calling
 * page JavaScript.
 */
package com.galridex.reader.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.NestedWebView;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.reciever.CustomTabsBottomBarManager;
import com.galridex.reader.utility.CourseDecryptManager;

import utils.AppUtils;
import helpers.DimenUtil;
import helpers.ItemCompletionTask;
import utils.UserSession;

import broadcast.LocalBroadcaster;
import storage.StorageDocument;
import navigation.HomeTab;
import tabs.CustomTabLauncher;
import listeners.ContentCallback;
import network.ApiClient;
import network.ApiResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed twice to ItemCompletionTask when an item is completed online. Its ContentCallback methods
 * then show or hide progress, show toasts, or broadcast the next item and close the screen.
 */
public class WebviewActivity extends AppCompatActivity implements ContentCallback {


    private NestedWebView webView;
    private ProgressBar progressBar;
    /**
     * Empty defaults mean string comparisons and URL building never see null when the screen is
     * opened without an item.
     */
    private String itemId = "";
    private String courseId = "";
    private String title;
    /**
     * Stays empty when no ITEM_TYPE extra is given. An empty type skips every typed branch in
     * onCreate and falls through to the plain WebView loader.
     */
    private String itemType = "";
    private String courseType;
    private ApplicationLevel appLevel;
    private UserSession dataManager;
    /**
     * When true, article content is decrypted from local storage, intercepted images come from
     * courseDecryptManager, and offline minutes are saved locally instead of being dropped.
     */
    private boolean isDownloaded;
    private ItemCompletionTask completionTask;
    /**
     * Completion state passed in by the caller. It picks the next-button label and whether tapping
     * next must complete the item first.
     */
    private boolean isCompleted;
    /**
     * Preview mode: the timer and time reports are skipped, preview endpoints are used, and the
     * previous/next controls are hidden.
     */
    private boolean isSample;
    /**
     * True only when the ITEM_ID extra is present. It gates the timer, text settings, discussions
     * and printing.
     */
    private boolean hasItem;
    private AppCompatImageButton printButton;
    /**
     * Filled from the article response on the background thread. It is read in onPostExecute to
     * decide whether the print button appears.
     */
    private boolean allowPrint;
    /**
     * Assigned inside ArticleLoadTask for downloaded items. Until then it is null, so intercepted
     * requests take the network branch of loadInterceptedResource.
     */
    private CourseDecryptManager courseDecryptManager;
    private String communityType = "";
    /**
     * Created in startTimer; cancelled and set to null in stopTimer so that a second stop does
     * nothing.
     */
    Timer timer;
    TimerTask timerTask;
    private boolean allowDiscussion = true;
    private AppCompatTextView discussionCountView;

    /**
     * The pending upload callback, held between onShowFileChooser and onActivityResult. At most
     * one is kept at a time.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Mirrors whether the settings panel was last shown or hidden. toggleSettingsPanel reads this
     * flag rather than the view's visibility, so every hide path must reset it.
     */
    public boolean settingsVisible = false; // Keeps track of the panel's visibility
    /**
     * Set once the item is confirmed complete, online or offline. After that, reportTimeSpentAsync
     * sends nothing more. CompletionTask writes it from its background thread.
     */
    private boolean completed = false;
    /**
     * Start of the interval not yet reported, in epoch milliseconds. It is reset by startTimer, by
     * each timer tick and by completeItemAndNavigate, so each span is counted only once.
     */
    long startTime = System.currentTimeMillis();
    /**
     * For form and activity items, true when ACTIVITY_DATA was non-empty or after the page calls
     * onSubmit. It lets the next button mark the item completed locally.
     */
    private boolean hasActivityData = false;
    /**
     * Written by loadDiscussionCount on a background thread, then shown by updateDiscussionCount
     * after onPostExecute.
     */
    private int discussionCount = 0;

    /**
     * Giving the panel background a click listener makes it clickable, so taps on empty panel
     * space are consumed and do not reach the views underneath.
     */
    private static void ignoreClick(View view) {
    }

    /**
     * Any touch on the article closes the settings panel. Returning false lets the WebView still
     * handle the touch for scrolling and selection.
     */
    private boolean onWebViewTouch(View v, MotionEvent event) {
        hideBottomSettings();
        settingsVisible = false;
        return false;
    }

    /**
     * Passes the current item's id, title, course and sample flag so the discussion screen can
     * load the matching thread.
     */
    private void openDiscussion(View view) {
        Intent discussionsIntent = new Intent(this, CourseItemDiscussionActivity.class);
        discussionsIntent.putExtra("ITEM_ID", itemId);
        discussionsIntent.putExtra("ITEM_TITLE", title);
        discussionsIntent.putExtra("COURSE_ID", courseId);
        discussionsIntent.putExtra("IS_SAMPLE", isSample);
        startActivity(discussionsIntent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    /**
     * Used only for link items that are not yet completed. It posts completion for the item, and
     * on success opens the link target in a custom tab, which also closes this screen.
     */
    private class CompletionTask extends AsyncTask<Void, Void, String> {
        String itemUrl;

        public CompletionTask(String url) {
            super();
            itemUrl = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";

            // The "no_internet" code is mapped to onNoInternet in onPostExecute, so no request is
            // attempted offline.
            if (!AppUtils.isNetworkAvailable(WebviewActivity.this)) return "no_internet";

            // Placeholder used when post throws IOException; its status is then compared with 200
            // below like any real reply.
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);

            Map<String, String> requestParams = new HashMap<>();
            // Link items send zero minutes here because their reading time is not measured in this
            // screen.
            requestParams.put("time", "0");

            try {
                response = ApiClient.post("courses/" + courseId.toString() + "/items/" + itemId + "/completed", requestParams);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only a 200 reply whose body parses gives "true". For
            // {"response":false,"message":"M"} the result is "true", completed stays false, and M
            // is shown as an error toast.
            if (response.getStatusCode() == 200) {

                try {
                    JSONObject res = new JSONObject(response.getBody());
                    completed = res.getBoolean("response");
                    if (!completed) {
                        message = res.getString("message");
                    }
                    result = "true";
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    result = "false";
                }
            } else {
                result = "false";
            }
            return result;
        }

        String message;

        /**
         * Runs on the main thread. It maps the three result codes to opening the link, a
         * no-network toast, or a generic error toast.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result.equalsIgnoreCase("true")) {
                if (completed) {
                    dataManager.markItemCompleted(courseId, itemId);
                    // The item is recorded locally before the link opens. openInCustomTab then
                    // finishes the activity.
                    openInCustomTab(itemUrl);
                } else {
                    onError(message);
                }
            } else if (result.equalsIgnoreCase("no_internet")) {
                onNoInternet();
            } else {
                onError(appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"));
            }

        }
    }

    /**
     * Called from onResume for real items. It resets startTime and schedules a task that first
     * runs one minute later and then once every minute.
     */
    public void startTimer() {
        if (isSample) return;
        //set a new Timer
        timer = new Timer();

        startTime = System.currentTimeMillis();

        //initialize the TimerTask's job
        initTimerTask();

        //schedule the timer: first run after one minute, then every minute
        timer.schedule(timerTask, 1 * 60000, 1 * 60000);
    }

    /**
     * Called from navigation, back, pause and destroy. Timer.cancel stops future runs, and
     * clearing the field makes repeated calls do nothing.
     */
    public void stopTimer() {
        if (isSample) return;
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Builds the per-minute job. It runs on the Timer's own thread, so the startTime reset is
     * posted to the UI thread while the blocking report runs on the timer thread.
     */
    public void initTimerTask() {
        if (isSample) return;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // reset the start time on the UI thread, then report the elapsed minute
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startTime = System.currentTimeMillis();


                    }
                });
                // A fixed 60 is sent because each run marks exactly one scheduling period of one
                // minute.
                reportTimeSpent(60);
            }
        };
    }

    View settingsView;
    ViewStub settingsStub;

    /**
     * Calls updateFontSize in the loaded page. The value is wrapped in single quotes, so 18
     * becomes updateFontSize('18') and reaches the page as a string.
     */
    public void updateFontSize(int currentFontSize) {
        webView.loadUrl("javascript: updateFontSize(" + "'" + currentFontSize + "'" + ");");
    }

    /**
     * Calls changeTheme in the page with one of the names white, night or sepia chosen by the
     * theme cards.
     */
    public void applyTheme(String theme) {
        webView.loadUrl("javascript: changeTheme(" + "'" + theme + "'" + ");");
    }

    /**
     * Calls changeLineHeight in the page with a keyword such as line-height-medium.
     */
    public void applyLineHeight(String lineHeight) {
        webView.loadUrl("javascript: changeLineHeight(" + "'" + lineHeight + "'" + ");");
    }

    /**
     * Calls changeTextAlignment in the page with justify-left, justify-center or justify.
     */
    public void applyTextAlignment(String alignment) {
        webView.loadUrl("javascript: changeTextAlignment(" + "'" + alignment + "'" + ");");
    }

    /**
     * The comparison ignores case. Form and activity items share loading, link handling,
     * completion and panel-visibility rules.
     */
    private boolean isFormOrActivityItem() {
        return itemType.equalsIgnoreCase("activity") || itemType.equalsIgnoreCase("form");
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The type and community extras are read first because the landscape and fullscreen setup
        // below uses requestWindowFeature, which has to run before content is set.
        if (getIntent().hasExtra("ITEM_TYPE")) {
            itemType = getIntent().getStringExtra("ITEM_TYPE");
        }

        if (getIntent().hasExtra("COMMUNITY_TYPE")) {
            communityType = getIntent().getStringExtra("COMMUNITY_TYPE");
        }

        // These checks are case-sensitive, while some later type checks ignore case, so only
        // lowercase graphylive and code get the fullscreen landscape window.
        if (itemType.equals("graphylive") || itemType.equals("code")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);


        // Gives the status bar dark icons and paints it with the primary color.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary99));

        Intent intent = getIntent();


        if (intent.hasExtra("IS_TAB")) {
            CustomTabLauncher customTabLauncher = AppUtils.getCustomTabLauncher(this);
            if (customTabLauncher != null) {
                String baseUrl = intent.getStringExtra("URL");
                if (!baseUrl.startsWith("https://") && !baseUrl.startsWith("http://")) {
                    baseUrl = "http://" + baseUrl;
                }
                Uri uri = Uri.parse(baseUrl);
                customTabLauncher.launch(this, uri);
                finish();
                return;
            }

        }

        dataManager = UserSession.getInstance(this);

        appLevel = ApplicationLevel.getInstance();

        // FLAG_SECURE keeps the window out of screenshots and screen recordings when the app level
        // asks for it.
        if (appLevel.isScreenshotBlocked()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_webview2);

        webView = (NestedWebView) findViewById(R.id.webview);
        LinearLayoutCompat bottomContainer = (LinearLayoutCompat) findViewById(R.id.bottom_container);
        settingsStub = findViewById(R.id.stub_settings);
        TextView nextItem = (TextView) findViewById(R.id.next_item_label);
        TextView prevItem = (TextView) findViewById(R.id.prev_item_label);
        AppCompatImageButton back = (AppCompatImageButton) findViewById(R.id.ib_back);
        AppCompatImageButton textSettings = (AppCompatImageButton) findViewById(R.id.ib_text_settings);
        printButton = (AppCompatImageButton) findViewById(R.id.ib_printers);
        discussionCountView = (AppCompatTextView) findViewById(R.id.txt_discussion_count);
        FrameLayout discussionsView = (FrameLayout) findViewById(R.id.frame_discussions);
        AppCompatImageButton discussions = (AppCompatImageButton) findViewById(R.id.ib_discussions);
        View seperatorView = (View) findViewById(R.id.view_seperator);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.rl_header);


        title = intent.getStringExtra("TITLE");

        back.setOnClickListener(v -> closeScreen(v));
        printButton.setOnClickListener(v -> onPrintClicked(v));
        textSettings.setOnClickListener(v -> toggleSettingsPanel(v));
        // The scenes community shows the page alone, with no header or bottom navigation.
        if (communityType.equals("scenes")) {
            header.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
        }


        // Item mode: the extras identify the course item and control navigation, completion and
        // the timer.
        if (intent.hasExtra("ITEM_ID")) {

            hasItem = true;
            isSample = intent.getBooleanExtra("IS_SAMPLE", false);
            itemId = intent.getStringExtra("ITEM_ID");
            courseId = intent.getStringExtra("COURSE_ID");
            // A value of "first" hides the previous control below.
            String index = intent.getStringExtra("INDEX");
            isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
            courseType = intent.getStringExtra("COURSE_TYPE");
            isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);

            // allowDiscussion keeps its true default when the extra is absent.
            if (intent.hasExtra("ALLOW_DISCUSSION"))
                allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true);

            // Only form and activity items read ACTIVITY_DATA, and an empty string counts as no
            // saved data.
            if (isFormOrActivityItem() && intent.hasExtra("ACTIVITY_DATA")) {
                String activityData = intent.getStringExtra("ACTIVITY_DATA");
                hasActivityData = (activityData != null && activityData.length() > 0);
            }


            if (itemType.equals("graphylive") || itemType.equals("code")) {
                header.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
            } else {
                // "Next item" is shown when moving on needs no completion step; otherwise the
                // label is "complete and continue", matching the logic in onNextItemClicked.
                if (isCompleted || isSample || isFormOrActivityItem() || AppUtils.isCompletionExempt(courseType)) {
                    nextItem.setText(appLevel.getLabel(R.string.next_item, "next_item"));
                } else {
                    nextItem.setText(appLevel.getLabel(R.string.complete_and_continue, "complete_and_continue"));
                }

                prevItem.setText(appLevel.getLabel(R.string.prev_item, "prev_item"));


                // Sample mode uses INVISIBLE, so the bar keeps its height. The first item uses
                // GONE, so the remaining next control takes up the freed space.
                if (isSample) {
                    prevItem.setVisibility(View.INVISIBLE);
                    seperatorView.setVisibility(View.INVISIBLE);
                    nextItem.setVisibility(View.INVISIBLE);
                } else if (index.equals("first")) {
                    prevItem.setVisibility(View.GONE);
                    seperatorView.setVisibility(View.GONE);

                }
                nextItem.setOnClickListener(v -> onNextItemClicked(v));
                prevItem.setOnClickListener(v -> onPreviousItemClicked(v));

            }

        } else {
            // URL-only mode has no course navigation, so the bottom bar is removed.
            bottomContainer.setVisibility(View.GONE);
        }

        // Fullscreen graphylive and code items skip the title, because their header is hidden or
        // unused.
        if (!itemType.equals("graphylive") && !itemType.equals("code")) {
            AppCompatTextView itemTitle = (AppCompatTextView) findViewById(R.id.txt_title);
            itemTitle.setText(title);
        }

        // The later LOAD_DEFAULT call replaces the LOAD_NO_CACHE set here, so normal HTTP caching
        // applies.
        WebSettings setting = webView.getSettings();
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setLoadsImagesAutomatically(true);


        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDisplayZoomControls(false);
        setting.setMediaPlaybackRequiresUserGesture(false);

        webView.getSettings().setLoadsImagesAutomatically(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cookies, third-party cookies included, are accepted for this WebView, which the scorm
        // branch relies on for the cookies it sets.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Lets http resources load inside pages that have an https base.
        setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Type dispatch: form and activity items load a server page, code loads the compiler page,
        // other non-empty types except scorm and graphylive go through ArticleLoadTask, scorm sets
        // cookies and loads URL, graphylive loads URL with a back bridge, and anything else uses a
        // bare WebView.
        if (itemType.length() > 0 && isFormOrActivityItem()) {


            FormJsBridge bridge = new FormJsBridge();

            WebViewClient webViewClient = new ReaderWebViewClient();

            WebChromeClient webChromeClient = new ReaderWebChromeClient();

            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            // The page script must call this exact interface name, and its onSubmit sets
            // hasActivityData.
            webView.addJavascriptInterface(bridge, "FormJsInterface");
            String url;
            if (isSample) {
                // Preview URLs carry only the org id. Regular URLs add the API version, auth
                // token, user and org as query parameters, since the page is loaded directly
                // rather than through ApiClient.
                url = appLevel.getHostUrl() + "preview/" + "courses/mobile/" + courseId + "/activities/" + itemId + "/get?orgId=" + appLevel.getOrgId();
            } else {
                url = appLevel.getHostUrl() + "/courses/mobile/" + courseId + "/activities/" + itemId;

                url += ("/get?apiVersion=2&authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getCurrentUserId() + "&orgId=" + appLevel.getOrgId());
            }
            webView.loadUrl(url);

        } else if (itemType.equalsIgnoreCase("code")) {


            CompilerJsBridge bridge = new CompilerJsBridge();

            WebViewClient webViewClient = new ReaderWebViewClient();

            WebChromeClient webChromeClient = new ReaderWebChromeClient();

            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);


            webView.addJavascriptInterface(bridge, "GraphyCompilerJsInterface");
            // Focus goes to the WebView, and the touch listener below requests it again on press
            // and release so that editor fields can take keyboard input. Returning false keeps
            // normal WebView handling.
            webView.requestFocus(View.FOCUS_DOWN);

            webView.setOnTouchListener((View view, MotionEvent motionEvent) -> {

                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            });

            String url;
            if (isSample) {
                // Preview builds the host from the session domain, while regular mode uses the
                // host URL. Both then get the same auth query, which starts with "?" because
                // neither path has one yet.
                url = "https://" + dataManager.getDomain() + "/readerapi/preview/courses/mobile/" + courseId + "/codes/" + itemId;
            } else {
                url = appLevel.getHostUrl() + "courses/mobile/" + courseId + "/codes/" + itemId;
            }

            url += ("?authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getCurrentUserId() + "&orgId=" + appLevel.getOrgId() + "&os=android");
            webView.loadUrl(url);

        } else {

            if (itemType.length() > 0 && !itemType.equalsIgnoreCase("scorm") && !itemType.equalsIgnoreCase("graphylive")) {
                ArticleJsBridge bridge = new ArticleJsBridge();

                WebViewClient webViewClient = new ReaderWebViewClient();

                WebChromeClient webChromeClient = new ReaderWebChromeClient();

                webView.setWebViewClient(webViewClient);
                webView.setWebChromeClient(webChromeClient);

                webView.addJavascriptInterface(bridge, "JsInterface");

                String url;
                if (isSample) {
                    // Relative paths for ApiClient; preview content comes from the preview route,
                    // regular content from v1.
                    url = "preview/" + "courses/" + courseId + "/articles/" + itemId + "/get";
                } else {
                    url = "v1/" + "courses/" + courseId + "/articles/" + itemId + "/get";
                }
                // The task fetches or decrypts the article off the main thread and later calls
                // loadDataWithBaseURL. Progress stays visible until onPageFinished.
                new ArticleLoadTask().execute(url);
                webView.setOnTouchListener((view, motionEvent) -> onWebViewTouch(view, motionEvent));
            } else {
                if (itemType.equalsIgnoreCase("scorm")) {
                    // host stays null if the URL does not parse. The three cookies set below carry
                    // user, org and token to the scorm host.
                    String host = null;
                    try {
                        URL route = new URL(intent.getStringExtra("URL"));
                        host = route.getHost();

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    ReaderWebViewClient webViewClient = new ReaderWebViewClient();

                    webView.setWebViewClient(webViewClient);
                    webView.setWebChromeClient(new WebChromeClient());

                    cookieManager = CookieManager.getInstance();
                    cookieManager.setCookie(host, "userId=" + appLevel.getCurrentUserId() + "; Path=/;");
                    cookieManager.setCookie(host, "orgId=" + appLevel.getOrgId() + "; Path=/;");
                    cookieManager.setCookie(host, "authToken=" + appLevel.getAuthToken() + "; Path=/;");
                    // Loading after the cookies are set means the first request already carries
                    // them.
                    webView.loadUrl(intent.getStringExtra("URL"));
                } else if (itemType.equalsIgnoreCase("graphylive")) {

                    GraphyLiveJsBridge bridge = new GraphyLiveJsBridge();

                    WebViewClient webViewClient = new ReaderWebViewClient();

                    webView.setWebViewClient(webViewClient);
                    webView.setWebChromeClient(new ReaderWebChromeClient());

                    webView.addJavascriptInterface(bridge, "ClxAndroidJsInterface");

                    webView.loadUrl(intent.getStringExtra("URL"));
                } else {
                    // The stock WebViewClient never calls hideProgress through onPageFinished, so
                    // progress is hidden up front.
                    hideProgress();
                    webView.setWebViewClient(new WebViewClient());

                    webView.setWebChromeClient(new WebChromeClient());
                    webView.loadUrl(intent.getStringExtra("URL"));
                }
            }
        }

        // The count is fetched only for article items with discussions enabled, a network
        // connection and allowDiscussion. The badge updates once the reply arrives.
        if (hasItem && itemType.equals("article") && dataManager.isDiscussionEnabled() && AppUtils.isNetworkAvailable(this) && allowDiscussion) {
            loadDiscussionCount();
        }

        // Text settings apply to rendered reader content, so scorm, link, form and activity items
        // hide the button. Other item types show it only when an item is open.
        if (!itemType.equals("scorm") && !itemType.equals("link") && !isFormOrActivityItem()) {
            if (hasItem) {
                textSettings.setVisibility(View.VISIBLE);
            }
        } else {
            textSettings.setVisibility(View.GONE);
        }
        // updateDiscussionCount hides the badge here, since the count is still zero until
        // loadDiscussionCount replies.
        if (hasItem && itemType.equals("article") && allowDiscussion) {
            discussionsView.setVisibility(View.VISIBLE);
            updateDiscussionCount();

            discussions.setOnClickListener(view -> openDiscussion(view));
        } else {
            discussionsView.setVisibility(View.GONE);
        }

    }

    /**
     * The badge is shown only for counts above zero, so a zero or failed load leaves it hidden.
     */
    private void updateDiscussionCount() {
        if (discussionCount > 0) {
            discussionCountView.setVisibility(View.VISIBLE);
            discussionCountView.setText(String.valueOf(discussionCount));
        } else {
            discussionCountView.setVisibility(View.GONE);
        }
    }

    /**
     * A ViewStub can inflate only once, so the first call inflates it and later calls just make it
     * visible. Labels and listeners are set again on every call, and each set replaces the
     * previous listener.
     */
    private void showSettingsPanel() {
        if (settingsView == null) {
            // Inflate the settings panel layout if it's not already inflated
            settingsView = settingsStub.inflate();
        } else {
            settingsView.setVisibility(View.VISIBLE);
        }

        LinearLayoutCompat textSizeLayout = settingsView.findViewById(R.id.ll_text_size);
        LinearLayoutCompat backgroundLayout = settingsView.findViewById(R.id.ll_bg);
        AppCompatTextView fontSizeTextView = settingsView.findViewById(R.id.txt_text_size);
        AppCompatSeekBar seekBar = settingsView.findViewById(R.id.text_size_seek_bar);
        Button decreaseFontButton = settingsView.findViewById(R.id.decrease_font_btn);
        Button increaseFontButton = settingsView.findViewById(R.id.increase_font_btn);
        TextView fontSizeLabel = settingsView.findViewById(R.id.text_size_label);
        AppCompatTextView settingsTitleView = settingsView.findViewById(R.id.popup_heading);
        AppCompatTextView fontsizeLabelView = settingsView.findViewById(R.id.font_size_label);
        AppCompatTextView themeLabel = settingsView.findViewById(R.id.theme_label);
        MaterialButton resumeLearning = settingsView.findViewById(R.id.btn_resume_learning);
        MaterialButton cancelBtn = settingsView.findViewById(R.id.btn_cancel);
        settingsTitleView.setText(appLevel.getLabel(R.string.text_settings, "text_settings"));
        fontsizeLabelView.setText(appLevel.getLabel(R.string.fontsize_label, "fontsize_label"));
        themeLabel.setText(appLevel.getLabel(R.string.theme, "theme"));
        resumeLearning.setText(appLevel.getLabel(R.string.resume_learning, "resume_learning"));
        cancelBtn.setText(appLevel.getLabel(R.string.later, "later"));

        WebviewActivity activity = this;

        settingsView.findViewById(R.id.btn_resume_learning).setOnClickListener(v -> {
            activity.onResumeLearningClicked(v);
        });


        // Apply listeners...
        settingsView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            // The font size label is passed so that cancelling can re-send whatever size the label
            // shows.
            activity.onCancelSettingsClicked(fontSizeLabel, v);
        });
        backgroundLayout.setOnClickListener(v -> ignoreClick(v));

        decreaseFontButton.setOnClickListener(v -> {
            activity.decreaseFontSize(fontSizeLabel, decreaseFontButton, increaseFontButton, v);
        });
        increaseFontButton.setOnClickListener(v -> {
            activity.increaseFontSize(fontSizeLabel, increaseFontButton, decreaseFontButton, v);
        });


        // The seek bar spans 0 to 7, and 15 is added to get sizes 15 to 22. For example, progress
        // 3 gives 18, shows "18/22", calls updateFontSize(18), and moves the size label to follow
        // the thumb plus 48 dp.
        seekBar.setMax((22 - 15)); // Set the max value for font size range
        seekBar.setOnSeekBarChangeListener(new AppCompatSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress += 15;

                fontSizeTextView.setText(progress + "/22");

                updateFontSize(progress);


                int thumbLeft = seekBar.getThumb().getBounds().left; // Get the position of the thumb
                textSizeLayout.setX(thumbLeft + DimenUtil.INSTANCE.dpToPx(48f)); // Adjust the position
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Apply listeners...
        MaterialCardView whiteBg = settingsView.findViewById(R.id.white_background);
        MaterialCardView blackBg = settingsView.findViewById(R.id.black_background);
        MaterialCardView sepiaBg = settingsView.findViewById(R.id.sepia_background);

        ImageView lineHeightSmall = settingsView.findViewById(R.id.line_height_small);
        ImageView lineHeightMedium = settingsView.findViewById(R.id.line_height_medium);
        ImageView lineHeightLarge = settingsView.findViewById(R.id.line_height_large);


        ImageView textAlignLeft = settingsView.findViewById(R.id.justify_left);
        ImageView textAlignCenter = settingsView.findViewById(R.id.justify_center);
        ImageView textAlignJustify = settingsView.findViewById(R.id.justify);

        // The chosen theme card gets a 2 dp outline while the other two get none, and the matching
        // theme name is sent to the page.
        whiteBg.setOnClickListener(v -> activity.applyWhiteTheme(whiteBg, blackBg, sepiaBg, v));
        blackBg.setOnClickListener(v -> activity.applyNightTheme(whiteBg, blackBg, sepiaBg, v));
        sepiaBg.setOnClickListener(v -> activity.applySepiaTheme(whiteBg, blackBg, sepiaBg, v));

        textAlignLeft.setOnClickListener(v -> {
            activity.alignTextLeft(textAlignLeft, textAlignCenter, textAlignJustify, v);
        });
        textAlignCenter.setOnClickListener(v -> {
            activity.alignTextCenter(textAlignLeft, textAlignCenter, textAlignJustify, v);
        });
        textAlignJustify.setOnClickListener(v -> {
            activity.alignTextJustify(textAlignLeft, textAlignCenter, textAlignJustify, v);
        });


        lineHeightSmall.setOnClickListener(v -> {
            activity.setLineHeightSmall(lineHeightSmall, lineHeightMedium, lineHeightLarge, v);
        });
        lineHeightMedium.setOnClickListener(v -> {
            activity.setLineHeightMedium(lineHeightSmall, lineHeightMedium, lineHeightLarge, v);
        });
        lineHeightLarge.setOnClickListener(v -> {
            activity.setLineHeightLarge(lineHeightSmall, lineHeightMedium, lineHeightLarge, v);
        });

    }

    /**
     * Left, center and justify alignment share one pattern: the chosen icon gets the enabled
     * background, the other two get the gray one, and a keyword is sent to the page.
     */
    private void alignTextLeft(ImageView left, ImageView center, ImageView justify, View view) {
        left.setBackgroundResource(R.drawable.bg_image_enabled);
        center.setBackgroundResource(R.drawable.bg_image_gray);
        justify.setBackgroundResource(R.drawable.bg_image_gray);
        applyTextAlignment("justify-left");
    }

    private void alignTextCenter(ImageView left, ImageView center, ImageView justify, View view) {
        left.setBackgroundResource(R.drawable.bg_image_gray);
        center.setBackgroundResource(R.drawable.bg_image_enabled);
        justify.setBackgroundResource(R.drawable.bg_image_gray);
        applyTextAlignment("justify-center");
    }

    private void alignTextJustify(ImageView left, ImageView center, ImageView justify, View view) {
        left.setBackgroundResource(R.drawable.bg_image_gray);
        center.setBackgroundResource(R.drawable.bg_image_gray);
        justify.setBackgroundResource(R.drawable.bg_image_enabled);
        applyTextAlignment("justify");
    }


    /**
     * The three line-height options follow the same highlight-and-send pattern as alignment.
     */
    private void setLineHeightSmall(ImageView small, ImageView med, ImageView large, View view) {
        small.setBackgroundResource(R.drawable.bg_image_enabled);
        med.setBackgroundResource(R.drawable.bg_image_gray);
        large.setBackgroundResource(R.drawable.bg_image_gray);
        applyLineHeight("line-height-small");
    }

    private void setLineHeightMedium(ImageView small, ImageView med, ImageView large, View view) {
        small.setBackgroundResource(R.drawable.bg_image_gray);
        med.setBackgroundResource(R.drawable.bg_image_enabled);
        large.setBackgroundResource(R.drawable.bg_image_gray);
        applyLineHeight("line-height-medium");
    }

    private void setLineHeightLarge(ImageView small, ImageView med, ImageView large, View view) {
        small.setBackgroundResource(R.drawable.bg_image_gray);
        med.setBackgroundResource(R.drawable.bg_image_gray);
        large.setBackgroundResource(R.drawable.bg_image_enabled);
        applyLineHeight("line-height-large");
    }

    /**
     * Closes the panel and keeps any changes already sent to the page.
     */
    private void onResumeLearningClicked(View view) {
        hideBottomSettings();
        settingsVisible = false;
    }

    /**
     * Closes the panel, re-sends the size currently shown in the label and resets the page to the
     * white theme. The label text must be a plain integer, or parseInt throws.
     */
    private void onCancelSettingsClicked(TextView fontSizeLabel, View view) {
        hideBottomSettings();
        settingsVisible = false;
        updateFontSize(Integer.parseInt(fontSizeLabel.getText().toString()));
        applyTheme("white");
    }

    private void applyWhiteTheme(MaterialCardView whiteBg, MaterialCardView blackBg, MaterialCardView sepiaBg, View view) {
        whiteBg.setStrokeWidth(DimenUtil.INSTANCE.dpToPx(2f));
        blackBg.setStrokeWidth(0);
        sepiaBg.setStrokeWidth(0);
        applyTheme("white");
    }

    private void applyNightTheme(MaterialCardView whiteBg, MaterialCardView blackBg, MaterialCardView sepiaBg, View view) {
        whiteBg.setStrokeWidth(0);
        blackBg.setStrokeWidth(DimenUtil.INSTANCE.dpToPx(2f));
        sepiaBg.setStrokeWidth(0);
        applyTheme("night");
    }

    private void applySepiaTheme(MaterialCardView whiteBg, MaterialCardView blackBg, MaterialCardView sepiaBg, View view) {
        whiteBg.setStrokeWidth(0);
        blackBg.setStrokeWidth(0);
        sepiaBg.setStrokeWidth(DimenUtil.INSTANCE.dpToPx(2f));
        applyTheme("sepia");
    }

    /**
     * The size is bounded to 15–22 by the label value. From 21 a tap sets 22 and applies it; a
     * further tap at 22 only disables this button. Any step up re-enables the decrease button.
     */
    private void increaseFontSize(TextView fontSizeLabel, Button increaseFontButton, Button decreaseFontButton, View v) {
        int fontSize = Integer.parseInt(fontSizeLabel.getText().toString());
        if (fontSize >= 22) {
            increaseFontButton.setEnabled(false);
        } else {
            fontSize += 1;
            decreaseFontButton.setEnabled(true);
            fontSizeLabel.setText(String.valueOf(fontSize));
            updateFontSize(fontSize);

        }
    }

    /**
     * Mirror of increaseFontSize for the lower bound of 15. A tap at 15 disables this button, and
     * any step down re-enables the increase button.
     */
    private void decreaseFontSize(TextView fontSizeLabel, Button decreaseFontButton, Button increaseFontButton, View v) {
        int fontSize = Integer.parseInt(fontSizeLabel.getText().toString());
        if (fontSize <= 15) {
            decreaseFontButton.setEnabled(false);
        } else {
            fontSize -= 1;
            increaseFontButton.setEnabled(true);
            fontSizeLabel.setText(String.valueOf(fontSize));
            updateFontSize(fontSize);
        }
    }


    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before the stub is inflated or when the panel is already hidden. Callers reset
     * settingsVisible themselves.
     */
    private void hideBottomSettings() {
        if (settingsView != null && settingsView.getVisibility() == View.VISIBLE) {
            settingsView.setVisibility(View.GONE);
        }
    }

    /**
     * Driven by settingsVisible, so the flag must stay in step with the other hide paths, which
     * all reset it.
     */
    private void toggleSettingsPanel(View view) {
        if (!settingsVisible) {
            showSettingsPanel();
            settingsVisible = true;
        } else {
            hideBottomSettings();
            settingsVisible = false;
        }
    }

    /**
     * Sends OPEN_COURSE_ITEM through LocalBroadcaster with the current item, "next" or "prev", and
     * ENABLE_NEXT_ITEM set to allowNextChange.
     */
    private void sendCourseItemBroadcast(String currentItemId, String action, boolean allowNextChange) {
        Intent intent = new Intent("OPEN_COURSE_ITEM");
        intent.putExtra("CURRENT_ITEM_ID", currentItemId);
        intent.putExtra("ACTION", action);
        intent.putExtra("ENABLE_NEXT_ITEM", allowNextChange); // Enable/disable the next menu item
        LocalBroadcaster.getInstance(this).sendBroadcast(intent);
    }

    /**
     * An item that is incomplete, not a sample and not exempt goes through
     * completeItemAndNavigate, which broadcasts after completion. Form or activity items skip that
     * step: with data they are marked completed and broadcast with next enabled; without data they
     * broadcast with false.
     */
    private void onNextItemClicked(View view) {
        boolean allowNextChange = false;
        String currentItemId = itemId;
        if (!isCompleted && !isSample && !AppUtils.isCompletionExempt(this.courseType)) {
            if (!this.isFormOrActivityItem()) {
                this.completeItemAndNavigate();
                return;
            }
            if (hasActivityData) {
                allowNextChange = true;
                dataManager.markItemCompleted(courseId, itemId);
            }

        }

        sendCourseItemBroadcast(currentItemId, "next", allowNextChange);
        stopTimer();
        finish();
    }

    /**
     * Going back never needs completion, so it broadcasts "prev" with next disabled and closes the
     * screen.
     */
    private void onPreviousItemClicked(View view) {
        sendCourseItemBroadcast(itemId, "prev", false);
        stopTimer();
        finish();
    }

    /**
     * Seconds since startTime are measured and startTime is reset, so this span is not reported
     * twice. For example, 90,500 ms elapsed gives 90. Online, any earlier task is cancelled and a
     * new one runs on the thread pool. Offline, the completion is queued locally and the screen
     * moves on at once.
     */
    private void completeItemAndNavigate() {
        long currentTime = System.currentTimeMillis();
        long timeSpent = (currentTime - startTime) / 1000;
        startTime = System.currentTimeMillis();
        if (AppUtils.isNetworkAvailable(this)) {
            if (completionTask != null) {
                completionTask.cancel(true);
            }
            completionTask = new ItemCompletionTask(this, this, courseId, itemId, timeSpent);
            completionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            // Setting completed stops the onPause time report, because the offline completion
            // already stores this time.
            this.completed = true;
            dataManager.saveOfflineCompletion(courseId, itemId, (int) timeSpent, true);
            sendCourseItemBroadcast(itemId, "next", true);
            finish();
        }

    }

    /**
     * Blocking call: it runs on the timer thread or in an AsyncTask, never the main thread.
     * Offline, the time is saved only for downloaded items and is otherwise dropped. Post errors
     * are only logged.
     */
    private void reportTimeSpent(int timeSpentInSecs) {

        if (AppUtils.isNetworkAvailable(this)) {

            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("itemId", itemId);
            requestParams.put("time", String.valueOf(timeSpentInSecs));
            requestParams.put("apiVersion", "2");
            try {
                ApiClient.post("/courses/" + courseId + "/time/update", requestParams);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            if (isDownloaded) {
                dataManager.saveTimeSpent(courseId, itemId, timeSpentInSecs);
            }
        }
    }


    /**
     * Sends nothing for samples or completed items. The elapsed seconds are computed when the
     * background job runs, from the latest startTime.
     */
    private void reportTimeSpentAsync() {

        if (isSample || completed) return;
        AsyncTask<Void, Void, Void> reportTimeTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                long currentTime = System.currentTimeMillis();
                int diff = (int) ((currentTime - startTime) / 1000);
                reportTimeSpent(diff);
                return null;
            }
        };
        reportTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * A three-argument helper, not the framework callback. If the permission is missing it either
     * shows a rationale toast or requests it with the given code. The origin argument is unused.
     */
    public void onRequestPermissionsResult(String origin, String permission, int requestCode) {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), permission);

        if (result != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(WebviewActivity.this, permission)) {
                Toast.makeText(WebviewActivity.this, "shouldShowRequestPermissionRationale", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(WebviewActivity.this, new String[]{permission}, requestCode);
            }
        }
    }

    /**
     * Progress shows while ItemCompletionTask works and is hidden by the other callbacks.
     */
    @Override
    public void onLoadingStarted() {
        showProgress();
    }

    @Override
    public void onCourseItemCompleted(String courseId, String itemId) {
        // Ignores callbacks for any other item, comparing ids without case. A match records
        // completion, broadcasts next with next enabled and finishes.
        if (!itemId.equalsIgnoreCase(this.itemId)) return;

        hideProgress();
        completed = true;
        dataManager.markItemCompleted(this.courseId, this.itemId);

        sendCourseItemBroadcast(this.itemId, "next", true);
        finish();
    }

    @Override
    public void onNoInternet() {
        hideProgress();
        Toast.makeText(this, appLevel.getLabel(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String message) {
        hideProgress();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles fullscreen video by laying the custom view over the decor view, prompts for page
     * permission requests, and forwards file uploads to a system chooser.
     */
    public class ReaderWebChromeClient extends WebChromeClient {

        private View customView;
        private WebChromeClient.CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalSystemUiVisibility;

        private ReaderWebChromeClient() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Decodes a fixed drawable resource id as the poster shown before a video starts.
            return BitmapFactory.decodeResource(WebviewActivity.this.getResources(), 2130837573);
        }

        /**
         * The overlay is removed first, then the saved system UI flags and orientation are
         * restored and the WebView is told the view is gone. The callback is cleared so a later
         * show starts fresh.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) WebviewActivity.this.getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            WebviewActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
            WebviewActivity.this.setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        /**
         * Builds readable names, so AUDIO_CAPTURE plus VIDEO_CAPTURE reads "microphone, camera".
         * The dialog cannot be cancelled, so the request is always answered by grant or deny.
         * After a grant with audio, RECORD_AUDIO is checked and requested with code 101 if
         * missing.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            String[] resources = request.getResources();
            StringBuilder names = new StringBuilder();
            for (String res : resources) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(res)) {
                    names.append("microphone");
                } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(res)) {
                    names.append("camera");
                } else {
                    names.append(res);
                }
            }

            new AlertDialog.Builder(WebviewActivity.this)
                    .setMessage(request.getOrigin() + " requests access to: " + names)
                    .setCancelable(false)
                    .setPositiveButton(appLevel.getLabel(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> {
                        request.grant(resources);

                        for (String res : resources) {
                            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(res)) {
                                onRequestPermissionsResult(request.getOrigin().toString(),
                                        Manifest.permission.RECORD_AUDIO, 101);
                            }
                        }
                    })
                    .setNegativeButton(appLevel.getLabel(R.string.later, "later"), (dialog, which) -> request.deny())
                    .show();
        }

        /**
         * If a custom view is already showing, this call hides it and ignores the new one.
         * Otherwise the current UI flags and orientation are saved before the overlay is added, so
         * onHideCustomView can restore them.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            this.originalSystemUiVisibility = WebviewActivity.this.getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = WebviewActivity.this.getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout) WebviewActivity.this.getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            WebviewActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);
        }

        /**
         * Any pending callback is answered with null so the earlier upload does not wait forever.
         * The new callback is stored for onActivityResult under request code 100. If no chooser
         * app exists, it is cleared and false is returned.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            if (WebviewActivity.this.filePathCallback != null) {
                WebviewActivity.this.filePathCallback.onReceiveValue(null);
                WebviewActivity.this.filePathCallback = null;
            }

            WebviewActivity.this.filePathCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                WebviewActivity.this.filePathCallback = null;
                Toast.makeText(WebviewActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    }


    /**
     * Only request code 100 belongs to the file chooser. parseResult returns the chosen URIs, or
     * null on cancel, and the callback is cleared after its single use.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {

            if (null == this.filePathCallback) {
                return;
            }
            Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);


            this.filePathCallback.onReceiveValue(result);
            this.filePathCallback = null;
        }
    }

    /**
     * The timer is stopped before leaving. When configured, or for scenes, HomeActivity opens on
     * the default tab, or on the account tab for a community-only app. super.onBackPressed then
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (hasItem) {
            stopTimer();
        }

        if (AppUtils.shouldOpenHomeOnBack(this) || communityType.equals("scenes")) {
            Intent intent = new Intent(this, HomeActivity.class);

            String action = AppUtils.getDefaultTab(this);
            if (this.dataManager.getBoolean("communityOnlyApp", false) && this.communityType.equals("scenes")) {
                action = HomeTab.ACCOUNT.name();
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("GO_TO_TAB", action);
            startActivity(intent);
        }

        super.onBackPressed();
    }

    /**
     * Stops the timer again in case the activity is destroyed without a normal pause path.
     */
    @Override
    public void onDestroy() {
        if (hasItem) {
            stopTimer();
        }
        super.onDestroy();
    }

    /**
     * Reports the time since the last tick or resume, stops the timer so no tick runs while
     * paused, and drops the keep-screen-on flag for items.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (hasItem) {
            reportTimeSpentAsync();
            stopTimer();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * A fresh timer and startTime on each resume, so paused time is never counted.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasItem) {
            startTimer();
        }
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so both page-facing back
     * bridges move the back handling to the UI thread.
     */
    private class GraphyLiveJsBridge {

        @JavascriptInterface
        public void onBackPressed() {
            goBackOnUiThread();
        }
    }

    private class CompilerJsBridge {

        @JavascriptInterface
        public void onBackPressed() {
            goBackOnUiThread();
        }
    }

    private void goBackOnUiThread() {

        runOnUiThread(() -> goBack());

    }


    private void goBack() {
        this.onBackPressed();
    }

    /**
     * onSubmit is called by the form page after saving. Setting hasActivityData lets the next
     * button mark the item completed locally.
     */
    private class FormJsBridge {

        @JavascriptInterface
        public void onSubmit() {
            Toast.makeText(WebviewActivity.this, appLevel.getLabel(R.string.data_saved_successfully, "data_saved_successfully"), Toast.LENGTH_SHORT).show();
            hasActivityData = true;
        }
    }

    /**
     * finish triggers onPause and onDestroy, which report the time and stop the timer.
     */
    private void closeScreen(View view) {
        finish();
    }


    private void onPrintClicked(View view) {


        printPage();


    }

    /**
     * Exposes submitFormData with an empty body, so article scripts that call it do not meet a
     * missing interface.
     */
    private static class ArticleJsBridge {

        @JavascriptInterface
        public void submitFormData(String parameter, String callbackId) {
            // Do nothing
        }
    }

    private class ReaderWebViewClient extends WebViewClient {

        /**
         * Link and scorm pages navigate freely. Form and activity pages keep only links under the
         * host's course pages and send others to the system. Article links go to mailto/tel
         * handlers, a fixed browser package, a custom tab or NewsLinkActivity. true is returned
         * whenever the app handles the link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (itemType.equals("link") || itemType.equals("scorm")) {
                return false;
            } else if (isFormOrActivityItem()) {

                // The prefix matches the non-sample activity URL built in onCreate, so in-activity
                // links stay inside the WebView.
                if (url.startsWith(appLevel.getHostUrl() + "/courses/mobile/")) {
                    return false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }

            } else {

                String baseUrl = url;

                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }

                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    baseUrl = "http://" + url;
                }


                // A plain substring test anywhere in the URL sends it to a fixed browser package.
                // If that package is absent, the intent is retried with no package so any handler
                // may open it.
                if (baseUrl.contains("zoom")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.android.chrome");

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        intent.setPackage(null);
                        startActivity(intent);
                    }

                } else {
                    // Builds whose package name string contains "partnerapp", or devices without a
                    // custom-tab launcher, use the in-app news viewer.
                    String packageName = getResources().getString(R.string.packageName);
                    CustomTabLauncher customTabLauncher = AppUtils.getCustomTabLauncher(WebviewActivity.this);
                    if (packageName.contains("partnerapp") || customTabLauncher == null) {
                        openNewsLink(baseUrl);
                    } else {
                        Uri uri = Uri.parse(baseUrl);
                        customTabLauncher.launch(WebviewActivity.this, uri);
                    }


                }
                return true;
            }
        }

        @SuppressLint({"NewApi"})
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String strURL;
            strURL = request.getUrl().toString();

            String baseURL = appLevel.getHostUrl().replace("/readerapi/", "");

            if (strURL.startsWith(baseURL) && !itemType.equals("scorm") && !itemType.equals("graphylive") && !itemType.equals("code")) {
                if (strURL.contains("images") || strURL.contains("assets")) {
                    return loadInterceptedResource(request.getUrl().toString());
                }
            }
            return super.shouldInterceptRequest(view, request);
        }


        /**
         * String-based overload for older WebView versions, applying the same prefix and type
         * rules.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String strURL) {

            String baseURL = appLevel.getHostUrl().replace("/readerapi/", "");
            if (strURL.startsWith(baseURL) && !itemType.equals("scorm") && !itemType.equals("graphylive") && !itemType.equals("code")) {
                if (strURL.contains("images") || strURL.contains("assets")) {
                    return loadInterceptedResource(strURL);
                }
            }
            return super.shouldInterceptRequest(view, strURL);

        }

        /**
         * Hides the progress bar started at launch or by the completion flow once a page finishes.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            hideProgress();

        }

        /**
         * Returning null lets the WebView fetch the request itself, which happens on any caught
         * failure or a non-200 reply.
         */
        private WebResourceResponse loadInterceptedResource(String strURL) {


            if (isDownloaded && courseDecryptManager != null) {
                try {
                    // Downloaded items: the URL is decoded and its last segment is used as the
                    // file name. For example, ".../images/a%20b.png" gives "a b.png".
                    String decodedUrl = URLDecoder.decode(strURL, "UTF-8");

                    String fileName = decodedUrl.substring(decodedUrl.lastIndexOf('/') + 1);

                    return courseDecryptManager.getResource(decodedUrl, itemId, fileName);


                } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException |
                         InvalidAlgorithmParameterException | InvalidKeyException e) {
                    e.printStackTrace();

                }
            } else {
                // Paths with "/s/articles" are fetched as they are. Other article URLs are
                // rewritten to the readerapi path, which replaces every "articles", and get auth
                // parameters. Any other URL becomes null, so new URL throws MalformedURLException,
                // which is caught as an IOException and leads to null.
                if (!strURL.contains("/s/articles")) {
                    if (strURL.contains("articles")) {
                        strURL = strURL.replace("articles", "readerapi/articles");
                        strURL = strURL + "?authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getCurrentUserId() + "&orgId=" + appLevel.getOrgId();

                    } else {
                        strURL = null;
                    }
                }

                try {
                    URL url = new URL(strURL);
                    java.net.HttpURLConnection httpsConnection = (java.net.HttpURLConnection) url.openConnection();
                    // A 5-second connect timeout keeps a slow host from stalling page rendering
                    // for long.
                    httpsConnection.setConnectTimeout(5000);
                    httpsConnection.setRequestMethod("GET");

                    httpsConnection.setRequestProperty("Accept-Charset", "UTF-8");
                    HostnameVerifier allHostsValid = (hostname, session) -> {
                        if (HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                            return true;
                        } else if (hostname.equalsIgnoreCase(Uri.parse(appLevel.getHostUrl()).getHost())) {
                            return true;
                        } else if (hostname.equalsIgnoreCase("videos.example")) {
                            return true;
                        } else {
                            return false;
                        }
                    };
                    if (httpsConnection instanceof HttpsURLConnection) ((HttpsURLConnection) httpsConnection).setHostnameVerifier(allHostsValid);
                    httpsConnection.connect();

                    InputStream inputStream = httpsConnection.getInputStream();
                    int responseCode = httpsConnection.getResponseCode();

                    // Only HTTP 200 gives a response, with its MIME type guessed from the URL. Any
                    // other code returns null.
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        return new WebResourceResponse(AppUtils.getMimeType(strURL), "UTF-8", inputStream);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }


    }

    /**
     * The custom tab gets a bottom bar with a next-item label for this course item. Without a
     * launcher, the in-app news viewer is used. This screen always finishes afterwards.
     */
    private void openInCustomTab(String url) {
        String nextItemLabel = appLevel.getLabel(R.string.next_item, "next_item");
        CustomTabLauncher customTabLauncher = CustomTabsBottomBarManager.createLauncher(this, courseId, itemId, true, nextItemLabel, isSample);

        if (customTabLauncher != null) {
            Uri uri = Uri.parse(url);
            customTabLauncher.launch(this, uri);
        } else {
            openNewsLink(url);
        }
        finish();
    }

    /**
     * Opens the URL in NewsLinkActivity with the current title and the same slide animation as
     * discussions.
     */
    void openNewsLink(String baseUrl) {
        Intent newsIntent = new Intent(WebviewActivity.this, NewsLinkActivity.class);
        newsIntent.putExtra("TITLE", title);
        newsIntent.setData(Uri.parse(baseUrl));
        startActivity(newsIntent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Returns "true", "no_data", "not_availabe" or "false", and onPostExecute switches on these
     * exact strings, spelling included. articleContent holds the HTML to show, or the target URL
     * for link items.
     */
    private class ArticleLoadTask extends AsyncTask<String, Void, String> {

        String availableFrom;
        String availableTo;
        String articleContent;

        @Override
        protected String doInBackground(String... params) {

            ApiResponse response;

            String url = params[0];


            String result = "";
            if (!isDownloaded) {

                response = new ApiResponse("", AppUtils.DEFAULT_STATUS);

                Map<String, String> urlParams = new HashMap<String, String>();
                // Only regular content sends apiVersion 2. Preview replies are used as the raw
                // body.
                if (!isSample) {
                    urlParams.put("apiVersion", "2");
                }
                JSONObject data;
                try {
                    response = ApiClient.get(url, urlParams);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response.getStatusCode() == 200) {

                    // Preview bodies are the content itself. For link items the body is the target
                    // URL and is used without wrapping.
                    if (isSample) {
                        if (itemType.equals("link")) {
                            articleContent = response.getBody();
                            return "true";
                        }

                        result = response.getBody();
                    } else {

                        try {
                            data = new JSONObject(response.getBody());
                            // Time-based items marked unavailable stop here with their window
                            // formatted for the alert. A missing isAvailable counts as available.
                            if (data.has("galridex:availability")) {
                                if (data.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                                    boolean isAvailable = data.optBoolean("galridex:isAvailable", true);

                                    if (!isAvailable) {

                                        long startTimeMillis = data.getLong("galridex:startTime");
                                        long endTimeMillis = data.getLong("galridex:endTime");

                                        availableFrom = AppUtils.formatDate(startTimeMillis, "dd/MM/yyyy hh:mm aaa");
                                        availableTo = AppUtils.formatDate(endTimeMillis, "dd/MM/yyyy hh:mm aaa");

                                        return "not_availabe";

                                    }
                                }
                            }
                            // Missing content becomes an empty string, which is turned into
                            // "no_data" below. Print permission defaults to false.
                            result = data.optString("galridex:content", "");
                            allowPrint = data.optBoolean("galridex:allowPrint", false);
                            if (itemType.equals("link")) {
                                articleContent = result;
                                return "true";
                            }

                        } catch (JSONException e) {
                            return "false";
                        }


                    }

                } else {
                    return "false";
                }
            } else {
                // The download path decides the storage kind: a "content" URI is a document tree,
                // a "file" path is read as plain files, and any other path gets the user id and
                // course id appended.
                try {
                    String directory = dataManager.getDownloadPath(courseType);

                    if (directory.startsWith("content")) {
                        Uri courseUri = Uri.parse(directory);

                        StorageDocument courseDirectory = StorageDocument.fromTree(WebviewActivity.this, courseUri);


                        // The folder named exactly after courseId is preferred; otherwise the
                        // first folder whose name contains it is used. For example, courseId "c42"
                        // matches "c42_v2".
                        StorageDocument courseDir = courseDirectory.findFile(courseId); // Directory named after the course

                        if (courseDir == null) {

                            StorageDocument[] courseDirs = courseDirectory.listFiles(); // All course directories

                            if (courseDirs != null) {
                                for (StorageDocument itemDir : courseDirs) {
                                    String dirName = itemDir.getName();

                                    if (dirName.contains(courseId)) {
                                        courseDir = courseDirectory.findFile(itemDir.getName());
                                        break;
                                    }
                                }
                            }

                        }

                        courseDecryptManager = CourseDecryptManager.fromDocument(WebviewActivity.this, courseId, courseDir);

                    } else if (directory.startsWith("file")) {
                        String coursePath = directory + File.separator + courseId;
                        File courseDirectory = new File(coursePath);

                        if (!courseDirectory.exists()) {

                            File[] courseDirs = new File(directory).listFiles();

                            if (courseDirs != null) {
                                for (File itemDir : courseDirs) {
                                    String dirName = itemDir.getName();

                                    if (dirName.contains(courseId)) {
                                        coursePath = directory + File.separator + itemDir.getName();
                                        break;
                                    }
                                }
                            }
                        }
                        courseDecryptManager = CourseDecryptManager.fromPath(courseId, coursePath);
                    } else {


                        directory = dataManager.getDownloadPath(courseType) + File.separator + appLevel.getCurrentUserId() + File.separator + courseId;
                        courseDecryptManager = CourseDecryptManager.fromPath(courseId, directory);
                    }

                    // The decrypted item is JSON whose text lives at galridex:resource then
                    // galridex:content. Any failure in this branch gives an empty result, shown as
                    // no data.
                    String decryptedData = courseDecryptManager.decryptItem(itemId);
                    JSONObject data = new JSONObject(decryptedData);

                    JSONObject articleObject = data.getJSONObject("galridex:resource");
                    result = articleObject.getString("galridex:content");
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "";
                }

            }

            if (result.isEmpty()) {
                result = "no_data";
            } else {

                // JSONObject.quote escapes each user value, so quotes in a name cannot break the
                // script that defines SPUSER.
                String user = "<script>var SPUSER = {name: " + JSONObject.quote(dataManager.getUserField("fname")) + ",type: " + JSONObject.quote(dataManager.getUserField("type")) + ",segment: " + JSONObject.quote(dataManager.getUserField("segment")) + ", email: " + JSONObject.quote(dataManager.getEmail()) + "};</script>";

                String script = "";
                String jquery = "";
                String mathJax = "";
                String css = "";

                try {
                    Resources res = getResources();

                    InputStream in_s = res.openRawResource(R.raw.course_activity_js);

                    // available() is used as the whole raw resource size, and a single read fills
                    // the buffer.
                    byte[] b_js = new byte[in_s.available()];
                    in_s.read(b_js);
                    script = new String(b_js);
                    script = "\n<script type=\"text/javascript\">\n" + script + "\n</script>\n";
                    in_s.close();

                    in_s = res.openRawResource(R.raw.jquery_min);
                    b_js = new byte[in_s.available()];
                    in_s.read(b_js);
                    jquery = "\n<script type=\"text/javascript\">\n" + new String(b_js) + "\n</script>\n";
                    in_s.close();


                    in_s = res.openRawResource(R.raw.mathjax);
                    b_js = new byte[in_s.available()];
                    in_s.read(b_js);
                    mathJax += "\n<script type=\"text/javascript\">\n" + new String(b_js) + "\n</script>\n";
                    in_s.close();

                    in_s = res.openRawResource(R.raw.course_activity_css);
                    b_js = new byte[in_s.available()];
                    in_s.read(b_js);
                    in_s.close();
                    css += "<style type=\"text/css\">\n\n" + new String(b_js) + "\n\n</style>";
                    // The regex matches a backslash followed by a double quote, and each match is
                    // turned into &quot; in the CSS block.
                    css = css.replaceAll("\\\\\"", "&quot;");


                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                // Form and activity content is wrapped in a form with a Submit button carrying the
                // item id. Both layouts load CSS, jQuery, the activity script, SPUSER and the
                // MathJax loader in the head, with inline MathJax at the end of the body.
                if (isFormOrActivityItem()) {
                    articleContent = "<html> <head>\n\n<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" + css + "\n" + jquery + script + "\n" + user + "\n\n<script type=\"text/javascript\" src=\"file:///android_asset/mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>\n\n" + "\n</head><body><form><div id=\"articleHtml\">" + result + "</div>\n<div style=\"text-align:center\"><button id=\"submitBtn\" class=\"btn\" data-id='" + itemId + "'>Submit</button></div></form>" + mathJax + "</body></html>";
                } else {

                    articleContent = "<html> <head>\n\n<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" + css + "\n" + jquery + script + "\n" + user + "\n\n<script type=\"text/javascript\" src=\"file:///android_asset/mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>\n\n" + "\n</head><body><div id=\"articleHtml\">" + result + "</div>" + mathJax + "</body></html>";
                }


                result = "true";

            }
            return result;

        }

        private void onAlertDismissed(DialogInterface dialog, int which) {


            dialog.dismiss();
            WebviewActivity.this.finish();
        }

        /**
         * Runs on the main thread. It shows the print button when allowed, then opens link items
         * or renders HTML, or reports no data, unavailability or a generic error.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            switch (result) {
                case "true":
                    if (allowPrint && hasItem) {
                        printButton.setVisibility(View.VISIBLE);
                    }
                    if (itemType.equals("link")) {
                        if (isCompleted) {
                            // A completed link opens at once; otherwise CompletionTask records
                            // completion first and then opens it.
                            openInCustomTab(articleContent);
                        } else {
                            CompletionTask complete = new CompletionTask(articleContent);
                            complete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }

                    } else {
                        // Content that embeds the player URL checked here gets a base URL on the
                        // session domain. All other content uses the host URL, so relative images
                        // resolve under the host and can be intercepted.
                        if (articleContent.contains("https://player.vimeo.com")) {
                            webView.loadDataWithBaseURL("https://" + dataManager.getDomain() + "/", articleContent, "text/html", "UTF-8", null);
                        } else {
                            webView.loadDataWithBaseURL(appLevel.getHostUrl(), articleContent, "text/html", "UTF-8", null);
                        }
                    }

                    break;
                case "no_data":
                    hideProgress();
                    Toast.makeText(WebviewActivity.this, appLevel.getLabel(R.string.no_data_found, "no_data_found"), Toast.LENGTH_SHORT).show();
                    break;
                // Only the OK button finishes the screen. Because the dialog is cancelable,
                // backing out of it leaves the empty screen open.
                case "not_availabe":
                    hideProgress();
                    ArticleLoadTask task = this;

                    String alertMsg = appLevel.getFormattedString(R.string.item_availability_alert,
                            "item_availability_alert",
                            availableFrom,
                            availableTo);

                    new AlertDialog.Builder(WebviewActivity.this)
                            .setMessage(alertMsg).setCancelable(true).setPositiveButton(appLevel.getLabel(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> {
                                task.onAlertDismissed(dialog, which);
                            }).show();

                    break;
                default:
                    hideProgress();
                    Toast.makeText(WebviewActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    }

    /**
     * Prints what the WebView is currently showing, using its own print adapter and a job name
     * built from an app name string plus " Document".
     */
    private void printPage() {

        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);


        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        // Create a print job with name and adapter instance
        String jobName = getString(com.razorpay.R.string.app_name) + " Document";
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }


    /**
     * Asks for at most one activity record, since only the "total" field is used. A failed request
     * or parse leaves result null, and the badge is left unchanged.
     */
    private void loadDiscussionCount() {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @SuppressLint("WrongThread")
            @Override
            protected String doInBackground(Void... params) {
                String result = null;

                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);

                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("limit", "1");
                requestParams.put("skip", "0");
                requestParams.put("courseId", courseId);
                requestParams.put("courseItemId", itemId);


                try {
                    response = ApiClient.getWithFlag("activities/organization/" + appLevel.getOrgId(), requestParams, true);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }

                if (response.getStatusCode() == 200) {

                    try {
                        JSONObject activitiesObj = new JSONObject(response.getBody());
                        // A missing "total" counts as zero, which keeps the badge hidden.
                        discussionCount = activitiesObj.optInt("total", 0);
                        result = "true";


                    } catch (JSONException e1) {

                        e1.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result != null && result.equalsIgnoreCase("true")) {
                    updateDiscussionCount();
                }
            }

        };

        task.execute(null, null, null);

    }
}
