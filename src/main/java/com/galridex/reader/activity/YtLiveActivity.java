/*
 * Plays a YouTube embed in a WebView for a course item, with a live chat fragment below it, a
 * moving user watermark and minute-by-minute watch-time reporting. onCreate reads the item from
 * the intent, builds the layout, adds the chat fragment and loads the embed. PlayerWebViewClient
 * then injects scripts that hide player parts and route the video's play and pause events and its
 * fullscreen button into JsBridge. Play events and onResume call startTimers; pause events and
 * onPause first report the seconds since the last tick, then call stopTimers, with lastTimeMillis
 * as the shared mark for that partial count. Chat visibility follows chatEnabled and
 * liveChatEnabled and is re-applied on orientation and chat-state changes.
 */
package com.galridex.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;

import utils.AppUtils;
import utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import analytics.ChatFragment;

import image.ImageRequestOptions;

import network.ApiClient;

import s6.GlideOptions;

public class YtLiveActivity extends AppCompatActivity implements ChatFragment.ChatListener, View.OnClickListener {
    /**
     * Period of the watch timer, 60 s, matching the 60 seconds that each tick reports.
     */
    private static final long DELAY_MILLIS = 60000;
    private FrameLayout playerContainer;
    private TextView debugTextView;
    private WebView secondaryWebView;
    /**
     * tracking is set true in onCreate and gates tick reporting and the back-press bookkeeping;
     * downloaded makes a back press mark the item completed in the session.
     */
    private boolean tracking = false, downloaded = false;
    private String itemId = "", itemTitle = "", courseId = "";
    private UserSession session;
    /**
     * Reused for every time-update post; access is synchronized because the timer thread and the
     * AsyncTask pool can both write it.
     */
    Map<String, String> requestParams = new HashMap<>();
    /**
     * Keeps the completed call to at most one post per activity instance; also read on back to
     * flag the course list for refresh.
     */
    private boolean completionSent = false;
    private LinearLayout progressContainer;
    private boolean allowWatermark = true, isSample = false, isCompleted = false;
    /**
     * True between startTimers and stopTimers, so repeated play events or onResume do not start a
     * second pair of timers.
     */
    private boolean timerRunning = false;
    private boolean isLive = true;
    private LinearLayout chatContainer;
    private boolean liveChatEnabled = true;
    private boolean chatEnabled = true;
    private String chatToken;
    private EditText inputMessage;
    private LinearLayout dummyChatContainer;
    private LinearLayout titleContainer;
    private RelativeLayout addMessageContainer;
    private ImageView sendButton;
    Timer watchTimer;
    Timer watermarkTimer;
    TimerTask watchTask;
    TimerTask watermarkTask;
    private ApplicationLevel appLevel;
    public ArrayList<String> hiddenClasses = new ArrayList<>();
    /**
     * Portrait player height in pixels, set in onCreate; 200 is also the floor applied there.
     */
    private int playerHeight = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        session = UserSession.getInstance(this);
        appLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        if (appLevel.isScreenshotBlocked()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        }
        setContentView(R.layout.activity_yt_live);
        getWindow().setStatusBarColor(getResources().getColor(com.paytm.pgsdk.R.color.black));

        int width = getResources().getDisplayMetrics().widthPixels;
        // 16:9 height from the screen width, e.g. 1080 px wide gives 1080*9/16 = 607 after integer
        // division, while 320 px gives 180, which the check below raises to 200.
        int height = width * 9 / 16;
        if (height < 200) {
            height = 200;
        }

        playerHeight = height;
        Intent intent = getIntent();

        tracking = true;
        downloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        allowWatermark = intent.getBooleanExtra("ALLOW_WATER_MARK", true);
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        String videoId = intent.getStringExtra("VIDEO_ID");
        // Defaults to false here, replacing the field's initial true.
        isLive = intent.getBooleanExtra("IS_LIVE", false);
        chatToken = intent.getStringExtra("CHAT_TOKEN");
        liveChatEnabled = intent.getBooleanExtra("IS_LIVE_CHAT", true);
        itemTitle = intent.getStringExtra("ITEM_TITLE");

        playerContainer = findViewById(R.id.player_container);
        debugTextView = findViewById(R.id.debug_text_view);
        secondaryWebView = findViewById(R.id.secondary_webview);
        progressContainer = findViewById(R.id.progress_container);
        chatContainer = findViewById(R.id.chat_container);
        ImageView userImage = findViewById(R.id.chat_profile_pic);
        inputMessage = findViewById(R.id.input_message);
        dummyChatContainer = findViewById(R.id.dummy_chat_container);
        titleContainer = findViewById(R.id.title_container);
        TextView titleTextView = findViewById(R.id.live_class_title);
        addMessageContainer = findViewById(R.id.add_message_container);
        sendButton = findViewById(R.id.send_chat);

        titleTextView.setText(itemTitle);

        sendButton.setOnClickListener(this);

        dummyChatContainer.setOnClickListener(this);

        // On recreation the flags come from the saved bundle rather than the intent, and the
        // fragment manager restores the chat fragment it already holds, so a new one is added only
        // on first creation.
        if (savedInstanceState != null) {
            isLive = savedInstanceState.getBoolean("is_live");
            chatEnabled = savedInstanceState.getBoolean("is_chat_enabled");
            liveChatEnabled = savedInstanceState.getBoolean("is_live_chat");
        } else {
            showChatFragment();
        }

        Glide.with(this)
                .load(appLevel.getHostUrl() + "profile/" + appLevel.getCurrentUserId() + "/thumb")
                .apply(ImageRequestOptions.getDefaultOptions())
                .placeholder(R.drawable.avatar)
                .transition(GlideOptions.defaultTransition())
                .into(userImage);

        // Sample items get no watermark text, and their playback never starts the watermark timer;
        // otherwise the text holds the display info, with the phone number on its own line above
        // it when one is stored.
        if (!isSample) {
            String phone = session.getUserField("phone");
            if (phone.isEmpty()) {
                debugTextView.setText(session.getDisplayInfo());
            } else {
                String text = "<p>" + phone + "<br>" + session.getDisplayInfo() +
                        "</p>";

                debugTextView.setText(Html.fromHtml(text));
            }
        }

        // Player elements removed from the embedded YouTube page once it has loaded
        hiddenClasses.add("ytp-chrome-top-buttons");
        hiddenClasses.add("ytp-title");
        hiddenClasses.add("ytp-youtube-button ytp-button yt-uix-sessionlink");
        hiddenClasses.add("ytp-button ytp-endscreen-next");
        hiddenClasses.add("ytp-button ytp-endscreen-previous");
        hiddenClasses.add("ytp-show-cards-title");
        hiddenClasses.add("ytp-endscreen-content");
        hiddenClasses.add("ytp-chrome-top");
        hiddenClasses.add("ytp-ce-covering-overlay");
        hiddenClasses.add("ytp-share-button");
        hiddenClasses.add("ytp-watch-later-button");
        hiddenClasses.add("ytp-pause-overlay");
        hiddenClasses.add("ytp-ce-element");
        hiddenClasses.add("ytp-ce-channel");
        hiddenClasses.add("ytp-ce-channel-this");
        hiddenClasses.add("ytp-ce-bottom-right-quad");
        hiddenClasses.add("ytp-ce-size-1280");

        // JavaScript is needed for the injected scripts and the bridge, and turning off the
        // user-gesture requirement lets autoplay=1 start playback without a tap.
        WebSettings settings = secondaryWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // This fixed desktop user agent is sent with every request the embed page makes.
        settings.setUserAgentString("Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:50.0) Gecko/20100101 Firefox/50.0");
        settings.setAllowContentAccess(false);

        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);

        // Third-party cookies are allowed for this WebView only, on top of the global cookie
        // acceptance above.
        manager.setAcceptThirdPartyCookies(secondaryWebView, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            secondaryWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }
        JsBridge jsBridge = new JsBridge();
        // The name JsInterface must match the object the injected scripts call in
        // PlayerWebViewClient.
        secondaryWebView.addJavascriptInterface(jsBridge, "JsInterface");

        secondaryWebView.setWebViewClient(new PlayerWebViewClient());
        secondaryWebView.setWebChromeClient(new WebChromeClient());

        // Sizes the player and sets chat visibility for the starting orientation before the page
        // loads.
        applyOrientationLayout();

        // With autoplay and the gesture setting, the video starts as soon as it loads, which fires
        // the injected play listener and so starts the timers.
        secondaryWebView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
    }
    /**
     * Portrait path for chat-state changes: chat list, input row and divider appear only when both
     * flags are true, and the tap-to-type placeholder is hidden either way.
     */
    private void applyChatVisibility() {
        chatContainer.setVisibility(chatEnabled && liveChatEnabled ? View.VISIBLE : View.GONE);
        addMessageContainer.setVisibility(chatEnabled && liveChatEnabled ? View.VISIBLE : View.GONE);
        dummyChatContainer.setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(chatEnabled && liveChatEnabled ? View.VISIBLE : View.GONE);
    }


    /**
     * Start of the current unreported interval; set at construction and reset by startTimers and
     * by each watch tick, so sendTimeInBackground can count the partial seconds.
     */
    long lastTimeMillis = System.currentTimeMillis();

    /**
     * Runs on a background thread, either the Timer's or the AsyncTask pool. When AppUtils reports
     * no network nothing is sent and those seconds are not retried. Before the first time post it
     * posts the completed call once, unless the item arrived completed. Exceptions from either
     * post are printed and swallowed.
     */
    private void sendTimeUpdate(int total) {
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                if (!isCompleted && !completionSent) {
                    completionSent = true;
                    ApiClient.post("/courses/" + courseId + "/videos/" + itemId + "/completed",
                            new HashMap<>());
                }

                synchronized (requestParams) {
                    requestParams.put("itemId", itemId);
                    requestParams.put("time", String.valueOf(total));
                    requestParams.put("apiVersion", "2");
                    ApiClient.post("/courses/" + courseId + "/time/update", requestParams);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the unreported part of the current minute off the main thread, e.g. a pause 25 s
     * after the last tick sends total 25. Sample items report nothing.
     */
    private void sendTimeInBackground() {
        if (isSample) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                long nowMillis = System.currentTimeMillis();

                // Milliseconds to whole seconds, truncated: 25,999 ms gives 25.
                int total = (int) ((nowMillis - lastTimeMillis) / 1000);

                sendTimeUpdate(total);

                return null;
            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
    }

    private void clearInput() {
        inputMessage.setText("");
    }

    /**
     * Acts only while the input has focus: it clears it, hides the keyboard and swaps the input
     * row back to the tap-to-type placeholder.
     */
    private void dismissInput() {
        if (inputMessage.hasFocus()) {
            clearInput();
            inputMessage.clearFocus();
            hideKeyboard(inputMessage);
            dummyChatContainer.setVisibility(View.VISIBLE);
            addMessageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Passes item, title, first name and chat token to a new ChatFragment and registers this
     * activity for its enabled and blocked callbacks; replace keeps at most one fragment in
     * chat_frame.
     */
    private void showChatFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        ChatFragment fragment = new ChatFragment();

        Bundle bundle = new Bundle();
        bundle.putString("ITEM_ID", itemId);
        bundle.putString("ITEM_TITLE", itemTitle);
        bundle.putString("FNAME", session.getUserField("fname"));
        bundle.putString("CHAT_TOKEN", chatToken);
        fragment.setArguments(bundle);
        fragment.setChatListener(this);

        transaction.replace(R.id.chat_frame, fragment);

        transaction.commit();
    }

    /**
     * A fresh task is built for each schedule because a TimerTask cannot be scheduled again once
     * used; showWatermark changes views, so it is posted to the UI thread.
     */
    private void createWatermarkTask() {
        watermarkTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> showWatermarkOnUi());
            }

            private void showWatermarkOnUi() {
                showWatermark();
            }
        };
    }

    /**
     * Empty input is ignored. Line separators are stripped so a multi-line entry goes out as one
     * line, and the input is cleared before the text goes to the chat fragment, which does the
     * sending; with no fragment in chat_frame the text is dropped.
     */
    private void sendChatMessage() {
        String message = inputMessage.getText().toString();

        if (message.equals("")) {
            return;
        }

        message = message.replaceAll(System.getProperty("line.separator"), "");
        clearInput();
        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_frame);
        if (chatFragment != null) {
            chatFragment.sendMessage(message);
        }
    }

    private void hideDebugText() {
        debugTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    private void applyOrientationLayout() {
        dummyChatContainer.setVisibility(View.GONE);
        int visibility;
        // Portrait keeps the player at the computed 16:9 height and shows the title and, when
        // enabled, the chat below it. Landscape makes the player fill the screen in immersive mode
        // and hides the chat.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            visibility = View.VISIBLE;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
            playerContainer.setLayoutParams(params);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            visibility = View.GONE;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            playerContainer.setLayoutParams(params);
        }

        titleContainer.setVisibility(visibility);
        // Chat parts follow the orientation only when both chat flags are set; otherwise they stay
        // gone in either orientation.
        chatContainer.setVisibility(chatEnabled && liveChatEnabled ? visibility : View.GONE);
        findViewById(R.id.divider).setVisibility(chatEnabled && liveChatEnabled ? visibility : View.GONE);
        addMessageContainer.setVisibility(chatEnabled && liveChatEnabled ? visibility : View.GONE);
    }

    // Shows the user's details at a random spot over the player for a few seconds
    public void showWatermark() {

        // x falls in 0 to half the width minus one, e.g. 0 to 539 on a 1080 px wide screen.
        // Portrait y is 0 to 159, near the top of the player. Landscape y starts 200 px above the
        // vertical middle and adds 0 to 349, e.g. a 1080 px tall screen gives 340 to 689.
        int movingX, movingY;
        Random random = new Random();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int half = metrics.widthPixels / 2;
        movingX = random.nextInt(half);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            movingY = random.nextInt(160);
        } else {
            movingY = random.nextInt(350) + (metrics.heightPixels / 2 - 200);
        }

        // A short landscape screen can push y below zero, e.g. height 300 gives -50 plus 0 to 349;
        // any negative result becomes 10.
        if (movingY < 0) {
            movingY = 10;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(movingX, movingY, 0, 0);
        debugTextView.setLayoutParams(params);
        debugTextView.setVisibility(View.VISIBLE);
        // The Handler uses the UI thread's looper, since this runs via runOnUiThread, and hides
        // the text after 5 s, so with the 15 s period it shows about a third of the time.
        new Handler().postDelayed(() -> hideDebugText(), 5000);
    }

    /**
     * Called from onResume and from the video's play event. The first watch tick comes one full
     * minute after start, and lastTimeMillis is reset here so a later pause counts only the
     * seconds from now. The watermark timer first fires after 15 s and repeats every 15 s.
     */
    public void startTimers() {
        if (timerRunning || isSample) {
            return;
        }

        timerRunning = true;

        watchTimer = new Timer();
        lastTimeMillis = System.currentTimeMillis();
        createWatchTask();
        watchTimer.schedule(watchTask, DELAY_MILLIS, DELAY_MILLIS);

        if (allowWatermark) {
            watermarkTimer = new Timer();
            createWatermarkTask();
            watermarkTimer.schedule(watermarkTask, 15000, 15000);
        }
    }

    /**
     * timerRunning is cleared before the sample check, so callers that read it (onPause,
     * JsBridge.onPause) must do so before calling this. Cancelled timers cannot be reused, so they
     * are set to null and rebuilt by startTimers.
     */
    public void stopTimers() {
        timerRunning = false;
        if (isSample) {
            return;
        }

        if (watchTimer != null) {
            watchTimer.cancel();
            watchTimer = null;
        }

        if (watermarkTimer != null) {
            watermarkTimer.cancel();
            watermarkTimer = null;
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Applies only to tracked, non-sample items: a sent completion raises the course list's static
     * refresh flag, and a downloaded item is marked completed in the session. Timers stop before
     * the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (tracking && !isSample) {
            if (completionSent) {
                CourseTocActivity2.resumeRefresh = true;
            }

            if (downloaded) {
                session.markItemCompleted(courseId, itemId);
            }
        }

        stopTimers();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Wakes any thread waiting on this activity's monitor before teardown.
        synchronized (this) {
            notifyAll();
        }

        // The WebView is destroyed and then set to null, which the null checks in onPause and
        // onResume rely on.
        secondaryWebView.stopLoading();
        secondaryWebView.removeAllViews();
        secondaryWebView.destroy();
        secondaryWebView = null;

        stopTimers();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (secondaryWebView != null) {
            secondaryWebView.onPause();

        }
        // The unreported seconds must be sent before stopTimers clears timerRunning.
        if (timerRunning) {
            sendTimeInBackground();
        }
        stopTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimers();
        if (secondaryWebView != null) {
            // resumeTimers resumes JavaScript timers for every WebView in the process, while
            // onResume resumes this WebView alone.
            secondaryWebView.resumeTimers();
            secondaryWebView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate; chatEnabled and liveChatEnabled may have changed through chat
        // callbacks since the intent was read.
        outState.putBoolean("is_live", isLive);
        outState.putBoolean("is_live_chat", liveChatEnabled);
        outState.putBoolean("is_chat_enabled", chatEnabled);
    }

    @Override
    public void onClick(View view) {
        // Tapping the placeholder swaps it for the real input row and focuses it; taps on the
        // thumbnail or timer view dismiss the input while chat is enabled.
        int id = view.getId();
        if (id == R.id.thumbnail) {
            if (chatEnabled) {
                dismissInput();
            }
        } else if (id == R.id.send_chat) {
            sendChatMessage();
        } else if (id == R.id.dummy_chat_container) {
            dummyChatContainer.setVisibility(View.GONE);
            addMessageContainer.setVisibility(View.VISIBLE);
            inputMessage.requestFocus();
        } else if (id == R.id.back_button) {
            onBackPressed();
        } else if (id == R.id.timer_view) {
            if (chatEnabled) {
                dismissInput();
            }
        }
    }

    @Override
    public void onChatEnabledChanged(boolean enabled) {
        chatEnabled = enabled;

        liveChatEnabled = enabled;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setChatEnabledState(chatEnabled);
        } else {
            applyChatVisibility();
        }
    }

    public void createWatchTask() {
        watchTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread: the mark reset is posted to the UI thread while the
                // 60 s post runs here, so the mark moves at about the time the minute is reported.
                if (isSample) {
                    return;
                }

                if (tracking) {
                    runOnUiThread(() -> updateStartTime());
                    sendTimeUpdate(60);
                }
            }

            private void updateStartTime() {
                lastTimeMillis = System.currentTimeMillis();
            }
        };
    }

    @Override
    public void onChatBlockedChanged(boolean block) {
        if (block) {
            sendButton.setVisibility(View.INVISIBLE);
            inputMessage.setHint(appLevel.getLabel(R.string.chat_blocked_user_msg, "chat_blocked_user_msg"));
            inputMessage.setEnabled(false);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            inputMessage.setHint(appLevel.getLabel(R.string.enter_chat_hint, "enter_chat_hint"));
            inputMessage.setEnabled(true);
        }
    }

    /**
     * Only chatEnabled changes here. With both flags set, the chat list shows with the tap-to-type
     * placeholder in place of the input row; otherwise the list, the input row and the placeholder
     * are all hidden.
     */
    public void setChatEnabledState(boolean enabled) {
        chatEnabled = enabled;

        chatContainer.setVisibility(chatEnabled && liveChatEnabled ? View.VISIBLE : View.GONE);
        if (chatEnabled && liveChatEnabled) {
            addMessageContainer.setVisibility(View.GONE);
            dummyChatContainer.setVisibility(View.VISIBLE);
        } else {
            addMessageContainer.setVisibility(View.GONE);
            dummyChatContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the page hidden behind the progress view while it loads, and reveals it once
     * onPageFinished has injected its scripts.
     */
    private class PlayerWebViewClient extends WebViewClient {
        // Hides YouTube branding and hooks player events into the JsInterface bridge
        @Override
        public void onPageFinished(WebView view, String url) {
            // A stylesheet goes in first, so the branding, menus and end-screen parts stay hidden
            // for the page's lifetime, including elements added later.
            view.loadUrl("javascript:(function() {document.head.insertAdjacentHTML('beforeend', '<style>.branding-img-container,"
                    + ".ytp-contextmenu,"
                    + ".ytp-generic-popup,"
                    + ".ytp-youtube-button, .ytp-endscreen-previous, .ytp-endscreen-next, .ytp-endscreen-content {display: none !important;} .ytp-settings-button {display: inline !important;}</style>')})()");
            try {

                // For each listed class the first match is hidden and then every match is removed;
                // removing from the live collection until it is empty handles any number of
                // matches, including none.
                for (String clz : hiddenClasses) {
                    view.loadUrl("javascript:(function() { document.getElementsByClassName('" + clz
                            + "')[0].style.display='none'; })()");

                    view.loadUrl("javascript:(function() { var elements = document.getElementsByClassName('"
                            + clz + "');while(elements.length > 0){elements[0].parentNode.removeChild(elements[0]);} })()");

                }
            } catch (Exception e) {
                Log.e("error player", e.toString());
            }

            // The settings and fullscreen buttons are forced visible again, and the fullscreen
            // button's onclick is set to call changeOrientation.
            view.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-button ytp-settings-button')[0].style.display='inline'; })()");


            view.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-fullscreen-button ytp-button')[0].style.display='inline'; })()");

            view.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-fullscreen-button')[0].onclick = " +
                    "function(e){JsInterface.changeOrientation();}; })()");

            // Listeners on the first html5-main-video element drive JsBridge, which reports time
            // and stops or starts the timers.
            view.loadUrl("javascript:(function() { document.getElementsByClassName('html5-main-video')[0].addEventListener('pause'," +
                    " function(e){JsInterface.onPause();}); })()");

            view.loadUrl("javascript:(function() { document.getElementsByClassName('html5-main-video')[0].addEventListener('play', " +
                    "function(e){JsInterface.onPlay();}); })()");

            view.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressContainer.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * WebView calls these methods on a background thread rather than the UI thread, so changes to
     * views and timer state are posted with runOnUiThread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void changeOrientation() {
            // Portrait switches to sensor landscape, and any other orientation switches back to
            // portrait.
            setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @JavascriptInterface
        public void onPause() {
            runOnUiThread(() -> {
                // The watched part of the minute is sent before the timers stop.
                if (timerRunning) {
                    sendTimeInBackground();
                }
                stopTimers();
            });
        }

        @JavascriptInterface
        public void onPlay() {
            // A play after a pause starts both timers again and resets the interval mark.
            runOnUiThread(() -> startTimers());
        }
    }
}
