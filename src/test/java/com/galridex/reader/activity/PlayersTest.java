/*
 * Robolectric tests that start each course-item screen with the intent extras the course table of
 * contents would send, then check what its shadowed WebView loaded, which activity or service it
 * started, and what the test server recorded for the logged-in user. The AppRun rule holds the
 * server, and every test first logs in through the email login screen. Each test also registers a
 * local-broadcast receiver, so the OPEN_COURSE_ITEM intents a player sends collect in tocHeard in
 * arrival order. Results that arrive after a click or setup returns are polled with
 * AppRun.waitFor, and time-spent and completion checks read the server's user record rather than
 * the UI.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.google.gson.JsonObject;
import com.satyblissed.learn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.AppRun;
import standin.PlayerRoutes;

/** The course item players, started with the extras the course TOC gives them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    @Rule
    public final AppRun run = new AppRun();
    private ApplicationLevel app;
    /**
     * Every OPEN_COURSE_ITEM broadcast heard since logIn, oldest first; tests read the last
     * element for the most recent navigation request. JUnit makes a new instance per test, so the
     * list starts empty each time.
     */
    private final List<Intent> tocHeard = new ArrayList<>();

    /**
     * Logs in with the test account before each test, then starts listening, so broadcasts from
     * any screen built in the test are captured.
     */
    @Before
    public void logIn() throws Exception {
        app = ApplicationLevel.getInstance();
        AppRun.logIn(new Intent(app, EmailPhoneLoginActivity.class), "asha@learn.example", "asha-pass");
        // the course TOC listens on the in-app bus
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The whole intent is kept so tests can check its ACTION, CURRENT_ITEM_ID and
                // ENABLE_NEXT_ITEM extras afterwards.
                tocHeard.add(intent);
            }
        }, new IntentFilter("OPEN_COURSE_ITEM"));
    }

    /**
     * Shared extras for an item of course c1 that is not yet completed; the type extra picks the
     * player path, as the article, link, form and scorm tests show.
     */
    static Intent item(String type, String itemId) {
        return new Intent(ApplicationLevel.getInstance(), WebviewActivity.class).putExtra("ITEM_TYPE", type)
                .putExtra("ITEM_ID", itemId).putExtra("COURSE_ID", "c1").putExtra("TITLE", "Python from Scratch")
                .putExtra("INDEX", "middle").putExtra("COURSE_TYPE", "normal").putExtra("IS_COMPLETED", false);
    }

    /**
     * The logged-in user's record on the test server, id u1; timeSpent and completed are keyed by
     * course id, then item id.
     */
    private JsonObject asha() {
        return run.server.users.get("u1");
    }

    /**
     * findViewById infers WebView as the return type, so an id pointing at another kind of view
     * fails with a ClassCastException.
     */
    private static WebView web(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * With only TITLE and URL and no ITEM_TYPE, the screen passes the address straight to loadUrl.
     */
    @Test
    public void plainWebPageLoadsItsAddress() {
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, new Intent(app, WebviewActivity.class)
                .putExtra("TITLE", "Blog").putExtra("URL", "https://learn.example/blog")).setup().get();
        assertEquals("https://learn.example/blog", shadowOf(web(a, R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void customTabOpensAndTheScreenLoadsNothing() {
        // A browser activity that handles http VIEW intents and a service declaring the Custom
        // Tabs action make the package manager report a Custom Tabs provider, which the IS_TAB
        // path needs.
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        view.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("org.browser", "org.browser.Tabs");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));

        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, new Intent(app, WebviewActivity.class)
                .putExtra("IS_TAB", true).putExtra("URL", "learn.example/terms")).setup().get();
        assertEquals("http://learn.example/terms", shadowOf(a).getNextStartedActivity().getDataString());
        // The screen hands the page to the tab and finishes itself instead of showing a WebView.
        assertTrue(a.isFinishing());
        assertNull(a.findViewById(R.id.webview)); // it returns before building the page
    }

    @Test
    public void articleLoadsCompletesAndMovesTheToc() throws Exception {
        // The controller is kept so the test can drive pause and resume later.
        ActivityController<WebviewActivity> c = Robolectric.buildActivity(WebviewActivity.class, item("article", "art1")).setup();
        WebviewActivity a = c.get();
        // The article body arrives after setup, so the test waits until HTML has been loaded as
        // data with a base URL; the page carries the updateFontSize script that reader settings
        // call.
        AppRun.waitFor("the article", () -> shadowOf(web(a, R.id.webview)).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web(a, R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h2>Variables</h2>"));
        assertTrue(page.contains("function updateFontSize"));
        assertEquals(app.getHostUrl(), shadowOf(web(a, R.id.webview)).getLastLoadDataWithBaseURL().baseUrl);

        // its pictures are fetched with the session
        String picture = app.getHostUrl().replace("/readerapi/", "") + "/articles/art1/images/diagram.svg";
        android.webkit.WebResourceResponse pic = shadowOf(web(a, R.id.webview)).getWebViewClient().shouldInterceptRequest(web(a, R.id.webview), picture);
        assertTrue(new String(pic.getData().readAllBytes()).contains(">diagram</text>"));

        // initTimerTask creates timerTask; one run stands for a minute's tick, so 60 seconds land
        // under c1/art1. Pausing then reports the remaining time, which is why the next check
        // accepts any total of at least 60.
        a.initTimerTask(); // each minute's tick reports 60 s, and a pause the rest
        a.timerTask.run();
        assertEquals(60, asha().getAsJsonObject("timeSpent").getAsJsonObject("c1").get("art1").getAsInt());
        c.pause();
        AppRun.waitFor("time spent", () -> asha().getAsJsonObject("timeSpent").getAsJsonObject("c1").get("art1").getAsInt() >= 60);

        // Resumed again so the click happens in the normal foreground state.
        c.resume();
        // Next records the completion on the server, finishes the screen and broadcasts "next" for
        // art1 with the next item enabled.
        a.findViewById(R.id.next_item_label).performClick();
        AppRun.waitFor("completion", a::isFinishing);
        // completed.c1 is a JSON array holding exactly the one finished item.
        assertEquals("[\"art1\"]", asha().getAsJsonObject("completed").get("c1").toString());
        Intent next = tocHeard.get(tocHeard.size() - 1);
        assertEquals("next", next.getStringExtra("ACTION"));
        assertEquals("art1", next.getStringExtra("CURRENT_ITEM_ID"));
        assertTrue(next.getBooleanExtra("ENABLE_NEXT_ITEM", false));

        // A fresh screen for the same item; its prev label broadcasts "prev", and idle() delivers
        // the broadcast before tocHeard is read.
        WebviewActivity again = Robolectric.buildActivity(WebviewActivity.class, item("article", "art1")).setup().get();
        again.findViewById(R.id.prev_item_label).performClick();
        AppRun.idle();
        assertEquals("prev", tocHeard.get(tocHeard.size() - 1).getStringExtra("ACTION"));
    }

    @Test
    public void linkIsCompletedThenOpened() {
        // A link item is marked complete first, then opened outside the app.
        // peekNextStartedActivity leaves the intent in place for the later getNextStartedActivity.
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, item("link", "link1")).setup().get();
        AppRun.waitFor("the link opens", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("[\"link1\"]", asha().getAsJsonObject("completed").get("c1").toString());
        assertEquals("https://docs.python.org/3/tutorial/", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void formAndScormLoadWithTheSession() throws Exception {
        // The form loads a server address built from course, item, apiVersion=2 and the auth
        // token; opening that address directly proves the server serves the form for this session.
        WebviewActivity form = Robolectric.buildActivity(WebviewActivity.class, item("form", "form1")).setup().get();
        String url = shadowOf(web(form, R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(app.getHostUrl() + "/courses/mobile/c1/activities/form1/get?apiVersion=2&authToken=" + app.getAuthToken()));
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("What do you want to build"));
        }

        // The page's submit button calls the JavaScript bridge registered as FormJsInterface;
        // reflection reaches onSubmit, and setAccessible covers a bridge class that is not public.
        // After submit, Next must broadcast with ENABLE_NEXT_ITEM true.
        Object bridge = shadowOf(web(form, R.id.webview)).getJavascriptInterface("FormJsInterface");
        java.lang.reflect.Method submit = bridge.getClass().getMethod("onSubmit");
        submit.setAccessible(true);
        submit.invoke(bridge); // the page's Submit
        form.findViewById(R.id.next_item_label).performClick();
        AppRun.idle();
        assertTrue(tocHeard.get(tocHeard.size() - 1).getBooleanExtra("ENABLE_NEXT_ITEM", false));

        String scorm = app.getHostUrl() + "scorm/c1/scorm1/index.html";
        WebviewActivity s = Robolectric.buildActivity(WebviewActivity.class, item("scorm", "scorm1").putExtra("URL", scorm)).setup().get();
        assertEquals(scorm, shadowOf(web(s, R.id.webview)).getLastLoadedUrl());
        String cookies = android.webkit.CookieManager.getInstance().getCookie("127.0.0.1");
        assertTrue(cookies, cookies.contains("authToken=" + app.getAuthToken()) && cookies.contains("userId=u1"));
    }

    @Test
    public void readerSettingsCallThePagesScript() {
        // With ALLOW_DISCUSSION false the header has no discussion button, so the title must have
        // width and end left of the text-settings button.
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, item("article", "art1").putExtra("ALLOW_DISCUSSION", false)).setup().get();
        View title = a.findViewById(R.id.txt_title), settings = a.findViewById(R.id.ib_text_settings);
        assertTrue(title.getWidth() > 0 && title.getRight() <= settings.getLeft()); // the header without discussions: back, title, then the buttons
        // Opening the text-settings panel shows the font and theme buttons; each one calls the
        // page's script through a "javascript:" URL.
        a.findViewById(R.id.ib_text_settings).performClick();
        a.findViewById(R.id.increase_font_btn).performClick();
        assertTrue(shadowOf(web(a, R.id.webview)).getLastLoadedUrl().startsWith("javascript: updateFontSize('"));
        a.findViewById(R.id.sepia_background).performClick();
        assertEquals("javascript: changeTheme('sepia');", shadowOf(web(a, R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void zoomsATableOrAnImage() throws Exception {
        // A table's HTML is wrapped in a body and loaded as data with the host URL as base, so
        // relative addresses inside it resolve against the server.
        Intent table = new Intent(app, ImageZoomerActivity.class).putExtra("TABLE_HTML", "<table><tr><td>42</td></tr></table>");
        WebView t = web(Robolectric.buildActivity(ImageZoomerActivity.class, table).setup().get(), R.id.image_zoomer_webview);
        assertTrue(shadowOf(t).getLastLoadDataWithBaseURL().data.contains("<body><table><tr><td>42</td></tr></table></body>"));
        assertEquals(app.getHostUrl(), shadowOf(t).getLastLoadDataWithBaseURL().baseUrl);
        // an image alone (no TABLE_HTML) is shown, not a crash
        Intent image = new Intent(app, ImageZoomerActivity.class).putExtra("URL", "images/chart.png");
        WebView i = web(Robolectric.buildActivity(ImageZoomerActivity.class, image).setup().get(), R.id.image_zoomer_webview);
        assertTrue(shadowOf(i).getLastLoadDataWithBaseURL().data.contains("src='images/chart.png'"));
        // a downloaded book's image comes from the kept copy
        String chart = "https://learn.example/books/b1/images/chart.png";
        // CacheResponseProvider.fileFor maps the address to its cache file; writing "PNG" there
        // and passing IS_DOWNLOADED with an empty TABLE_HTML makes the intercepted request return
        // those bytes instead of a network reply.
        java.io.File kept = helper.CacheResponseProvider.fileFor(chart);
        kept.getParentFile().mkdirs();
        java.nio.file.Files.write(kept.toPath(), "PNG".getBytes());
        Intent offline = new Intent(app, ImageZoomerActivity.class).putExtra("URL", chart).putExtra("IS_DOWNLOADED", true).putExtra("TABLE_HTML", "");
        WebView o = web(Robolectric.buildActivity(ImageZoomerActivity.class, offline).setup().get(), R.id.image_zoomer_webview);
        assertEquals("PNG", new String(shadowOf(o).getWebViewClient().shouldInterceptRequest(o, chart).getData().readAllBytes()));
    }

    @Test
    public void youTubeItemEmbedsTheVideoWithChatAndWatermark() {
        // VIDEO_ID becomes an embed URL with autoplay=1 in secondary_webview, ITEM_TITLE fills the
        // title, and the watermark text includes the logged-in user's login address.
        Intent intent = new Intent(app, YtLiveActivity.class).putExtra("VIDEO_ID", "rfscVS0vtbw").putExtra("ITEM_ID", "yt1")
                .putExtra("COURSE_ID", "c1").putExtra("ITEM_TITLE", "Python in 4 hours").putExtra("CHAT_TOKEN", "chat-yt1");
        ActivityController<YtLiveActivity> c = Robolectric.buildActivity(YtLiveActivity.class, intent).setup();
        YtLiveActivity a = c.get();
        assertEquals("https://www.youtube.com/embed/rfscVS0vtbw?autoplay=1", shadowOf(web(a, R.id.secondary_webview)).getLastLoadedUrl());
        assertEquals("Python in 4 hours", ((TextView) a.findViewById(R.id.live_class_title)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.debug_text_view)).getText().toString().contains("asha@learn.example"));

        // With a chat token in the extras, a chat fragment sits in chat_frame and its container is
        // visible.
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.chat_frame));
        assertEquals(View.VISIBLE, a.findViewById(R.id.chat_container).getVisibility());

        // The position is checked over 20 calls so a placement that leaves the range on only some
        // calls is caught: left margin in [0, half the screen width), top margin in [0, 160).
        for (int i = 0; i < 20; i++) { // the watermark moves about the player's upper left
            a.showWatermark();
            android.widget.FrameLayout.LayoutParams at = (android.widget.FrameLayout.LayoutParams) a.findViewById(R.id.debug_text_view).getLayoutParams();
            assertTrue(at.leftMargin >= 0 && at.leftMargin < app.getResources().getDisplayMetrics().widthPixels / 2 && at.topMargin >= 0 && at.topMargin < 160);
        }
        // Pausing sends the first watch report, which records both time spent and completion for
        // yt1.
        c.pause(); // the first report completes the video
        AppRun.waitFor("completion", () -> asha().has("completed") && asha().has("timeSpent"));
        assertEquals("[\"yt1\"]", asha().getAsJsonObject("completed").get("c1").toString());
    }

    /**
     * Assignment asg1 of course c1, opened as the first item.
     */
    static Intent assignment() {
        return new Intent(ApplicationLevel.getInstance(), CourseAssignmentActivity.class).putExtra("TITLE", "Write a calculator")
                .putExtra("INDEX", "first").putExtra("ITEM_ID", "asg1").putExtra("COURSE_ID", "c1");
    }

    @Test
    public void assignmentTakesANoteAndAFileAndShowsTheHistory() {
        // main_container turns visible once the assignment loads; the instruction button shows the
        // brief's name and size in KB, and the history card stays hidden until a submission
        // exists.
        CourseAssignmentActivity a = Robolectric.buildActivity(CourseAssignmentActivity.class, assignment()).setup().get();
        AppRun.waitFor("the assignment", () -> a.findViewById(R.id.main_container).getVisibility() == View.VISIBLE);
        assertEquals("calculator-brief.pdf(20 KB)", ((TextView) a.findViewById(R.id.instruction_download_button)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.assignment_history_card).getVisibility());

        ((TextView) a.findViewById(R.id.assignment_note)).setText("Done, see the file.");
        // A picked file of 2048 bytes shows in the history as "(2 KB)", since 2048 / 1024 = 2. The
        // wait message includes the latest toast, so a rejected submit shows its reason when the
        // wait fails.
        TestFiles.pick(a, "calculator.py", 2048);
        a.findViewById(R.id.submit_assignment_button).performClick();
        AppRun.waitFor("the history " + ShadowToast.getTextOfLatestToast(), () -> a.findViewById(R.id.assignment_history_card).getVisibility() == View.VISIBLE
                && AppRun.visibleTexts(a.findViewById(R.id.assignment_history_recycler_view)).size() > 0);
        List<String> row = AppRun.visibleTexts(a.findViewById(R.id.assignment_history_recycler_view));
        assertTrue(row.toString(), row.contains("under review") && row.contains("Done, see the file.") && row.contains("calculator.py (2 KB)"));
    }

    @Test
    public void assignmentRefusesAFileOver200MbAndDownloadsTheTemplate() {
        CourseAssignmentActivity a = Robolectric.buildActivity(CourseAssignmentActivity.class, assignment()).setup().get();
        AppRun.waitFor("the assignment", () -> a.findViewById(R.id.main_container).getVisibility() == View.VISIBLE);
        // 201 × 1024 × 1024 = 210,763,776 bytes, just above 200 MiB, so submit is refused with
        // file_size_error before anything is uploaded.
        TestFiles.pick(a, "video.mp4", 201L * 1024 * 1024);
        a.findViewById(R.id.submit_assignment_button).performClick();
        assertEquals(app.getString(R.string.file_size_error), ShadowToast.getTextOfLatestToast());

        // With the storage permission already granted, tapping the brief enqueues a
        // DownloadManager request for host + "files/assignments/asg1/" + the brief's file name,
        // with no permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.instruction_download_button).performClick();
        android.app.DownloadManager dm = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        AppRun.waitFor("the template download", () -> shadowOf(dm).getRequestCount() > 0);
        assertEquals(app.getHostUrl() + "files/assignments/asg1/calculator-brief.pdf", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    /**
     * Live class live1 of c1 with its title, pre-live message and stream URL; tests add the timing
     * and recording extras.
     */
    private static Intent liveClass() {
        return new Intent(ApplicationLevel.getInstance(), LiveClassActivity.class).putExtra("ITEM_ID", "live1")
                .putExtra("COURSE_ID", "c1").putExtra("ITEM_TITLE", "Ask me anything").putExtra("TITLE", "Python from Scratch")
                .putExtra("PRE_LIVE_MESSAGE", "Bring your questions.").putExtra("URL", "https://meet.learn.example/live1");
    }

    @Test
    public void liveClassCountsDownGoesLiveAndAsksBeforeLeaving() {
        // The server start is set 3 seconds ahead and TIME_TO_LIVE is 3, so the countdown and the
        // server agree.
        PlayerRoutes.schedule(PlayerRoutes.of(run.server).liveClass("c1", "live1"), System.currentTimeMillis() + 3000);
        ActivityController<LiveClassActivity> c = Robolectric.buildActivity(LiveClassActivity.class, liveClass().putExtra("TIME_TO_LIVE", 3L)).setup();
        LiveClassActivity a = c.get();
        assertEquals("Class goes live in", ((TextView) a.findViewById(R.id.timer_label)).getText().toString());
        // createWatchTask builds refreshTask; one run reports 60 seconds under c1/live1, even
        // before the class is live.
        a.createWatchTask(); // watch time: 60 s a minute, from the countdown on
        a.refreshTask.run();
        assertEquals(60, asha().getAsJsonObject("timeSpent").getAsJsonObject("c1").get("live1").getAsInt());
        // After 1.1 s of main-looper time the countdown reads one or two seconds in its
        // "00h:00m:00s" form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(((TextView) a.findViewById(R.id.timer_text)).getText().toString().matches("00h:00m:0[12]s"));
        // The server compares against the real clock, so the test spins until real time passes
        // startAt; advancing the looper then lets the countdown end and the screen ask the server
        // again.
        while (System.currentTimeMillis() < PlayerRoutes.of(run.server).liveClass("c1", "live1").get("startAt").getAsLong()) {
            AppRun.idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // countdown ends: the server says live
        AppRun.waitFor("the stream", () -> "https://meet.learn.example/live1".equals(shadowOf(web(a, R.id.webview)).getLastLoadedUrl()));
        assertEquals(View.GONE, a.findViewById(R.id.timer_view).getVisibility());

        // Back while live asks for confirmation; the neutral button says "Leave" in mixed case,
        // not all caps.
        a.onBackPressed();
        android.app.AlertDialog leave = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave", leave.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertFalse(leave.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).isAllCaps());
    }

    @Test
    public void endedClassStreamsDownloadsPlaysOfflineAndDeletesItsRecording() throws Exception {
        // The start is set 7,200,000 ms (two hours) in the past, so the class is over and its
        // recording exists.
        PlayerRoutes.schedule(PlayerRoutes.of(run.server).liveClass("c1", "live1"), System.currentTimeMillis() - 7_200_000);
        // The download folder comes from the downloadPath preference; the service's COURSE_PATH is
        // that folder plus /u1/c1/live1, user then course then item.
        java.io.File chosen = new java.io.File(app.getFilesDir(), "sdcard-downloads");
        util.SessionUtility.getInstance(app).getPrefs().edit().putString("downloadPath", chosen.getAbsolutePath()).commit();
        Intent intent = liveClass().putExtra("IS_STREAM_ENDED", true).putExtra("SHOW_RECORDING2", true)
                .putExtra("IS_RECORDING_IN_PROGRESS", false).putExtra("RECORDING_ID", "rec1").putExtra("IS_ITEM_DOWNLOADABLE", true);
        LiveClassActivity a = Robolectric.buildActivity(LiveClassActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_recording_container).getVisibility());

        // Before any download, viewing the recording starts ExoPlayerActivity on the HLS index
        // with the auth token in its query; the player must load that same URI and show the item
        // title.
        a.findViewById(R.id.view_recording_button).performClick(); // stream it
        AppRun.waitFor("the player", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent stream = shadowOf(a).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), stream.getComponent().getClassName());
        assertTrue(stream.getDataString(), stream.getDataString().startsWith(app.getHostUrl() + "courses/c1/liveclasses/live1/videos/rec1/index.m3u8?authToken="));
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, stream).setup().get();
        assertEquals(stream.getData(), player.getPlayer().getCurrentMediaItem().localConfiguration.uri);
        assertTrue(AppRun.visibleTexts(player.findViewById(R.id.bottom_section)).contains("Ask me anything"));

        // Robolectric records started services without running them, so the test builds
        // DownloadService from the recorded intent and sends one start command, then waits for
        // downloadStatus to contain DOWNLOADED.
        a.findViewById(R.id.download_recording).performClick(); // download it
        AppRun.waitFor("the download service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent job = shadowOf(app).getNextStartedService();
        assertTrue(job.getStringExtra("COURSE_PATH").startsWith(chosen.getAbsolutePath() + "/u1/c1/live1"));
        Robolectric.buildService(com.galridex.reader.reciever.DownloadService.class, job).create().startCommand(0, 1);
        AppRun.waitFor("downloaded", () -> util.SessionUtility.getInstance(app).getPrefs().getString("downloadStatus", "").contains("DOWNLOADED"));
        AppRun.idle();

        // Once downloaded, viewing plays the local file instead of streaming; its bytes are the
        // recording the server sent.
        a.findViewById(R.id.view_recording_button).performClick(); // play it offline
        Intent offline = shadowOf(a).getNextStartedActivity();
        assertEquals("file", offline.getData().getScheme());
        assertEquals("RECORDING Ask me anything", new String(java.nio.file.Files.readAllBytes(new java.io.File(offline.getData().getPath()).toPath())));

        // When the recording is on disk, the download button offers deletion; the neutral button
        // confirms, which removes the folder and drops live1 from downloadStatus.
        a.findViewById(R.id.download_recording).performClick(); // delete it
        android.app.AlertDialog delete = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        delete.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.idle();
        assertFalse(new java.io.File(job.getStringExtra("COURSE_PATH")).exists());
        assertFalse(util.SessionUtility.getInstance(app).getPrefs().getString("downloadStatus", "").contains("live1"));
    }

    @Test
    public void aFailedDownloadCanBeTriedAgain() {
        // No IS_STREAM_ENDED here; the recording extras alone make the download button usable.
        PlayerRoutes.schedule(PlayerRoutes.of(run.server).liveClass("c1", "live1"), System.currentTimeMillis() - 7_200_000);
        Intent intent = liveClass().putExtra("SHOW_RECORDING2", true).putExtra("IS_RECORDING_IN_PROGRESS", false)
                .putExtra("RECORDING_ID", "rec1").putExtra("IS_ITEM_DOWNLOADABLE", true);
        LiveClassActivity a = Robolectric.buildActivity(LiveClassActivity.class, intent).setup().get();
        // A FAILED progress broadcast for c1/live1 puts the screen in its failed state, after
        // which tapping download must start a new service.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS")
                .putExtra("COURSE_ID", "c1").putExtra("ITEM_ID", "live1").putExtra("STATUS", "FAILED"));
        AppRun.idle();
        a.findViewById(R.id.download_recording).performClick();
        AppRun.waitFor("a new download", () -> shadowOf(app).peekNextStartedService() != null);
    }
}
