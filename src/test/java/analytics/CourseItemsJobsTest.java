/*
 * Checks through a course's table of contents that each kind of item opens its screen with the
 * extras it needs, and that progress, drip release dates and live-class state follow the server.
 * Setup logs in and lands on the library. openToc taps a course in the courses fragment and builds
 * the TOC from the intent it starts, keeping the controller in tocRun so reload can pause and
 * resume that same instance. open taps a row and returns the next started intent, which the tests
 * build into the item screens. fetch reads URLs from those intents over HTTP to check what the
 * server serves.
 */
package analytics;

import static analytics.LibraryJobsTest.click;
import static analytics.LibraryJobsTest.shows;
import static analytics.LibraryJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.LiveClassActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.satyblissed.learn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import network.ApiClient;
import start.AppRun;
import standin.PlayerRoutes;
import utils.AppUtils;

/** The course TOC's items open with what their players need, and progress, release dates and live classes come from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CourseItemsJobsTest {
    @Rule
    public final AppRun run = new AppRun();
    private HomeActivity home;
    /**
     * The TOC's controller, kept so reload and the video test can cycle the same instance through
     * pause and resume.
     */
    private ActivityController<CourseTocActivity2> tocRun;

    @Before
    public void logIn() throws Exception {
        home = AppRun.logInFromLibrary("asha@learn.example", "asha-pass");
        // Waiting for a course title lets the library finish loading before the loop below drains
        // the intents started so far, so later nextStarted calls see only the test's own.
        shows(home, "Web Basics");
        while (shadowOf(home).getNextStartedActivity() != null) ;
    }

    private CourseTocActivity2 openToc(String title) {
        click(home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof tj.CoursesHostFragment).findFirst().orElseThrow().getView(), title);
        tocRun = Robolectric.buildActivity(CourseTocActivity2.class, nextStarted(home)).setup();
        return tocRun.get();
    }

    private static Intent nextStarted(Activity a) {
        // peek lets the wait leave the intent in place; get then removes it, so the next call sees
        // a later one.
        AppRun.waitFor("a screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private Intent open(CourseTocActivity2 toc, String row) {
        click(toc.getWindow().getDecorView(), row);
        return nextStarted(toc);
    }

    private void reload(CourseTocActivity2 toc) {
        // The flag is set before the pause and resume that read it; the wait for the loading text
        // to vanish keeps the caller from reading the list before the refetch lands.
        CourseTocActivity2.resumeRefresh = true;
        tocRun.pause().resume();
        AppRun.waitFor("reloaded", () -> !texts(toc).contains("Loading…"));
    }

    /** The status and body of a GET (the web view's own request). */
    private static String fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // For a status of 400 or more HttpURLConnection's getInputStream throws, so the body comes
        // from the error stream; a refused certificate yields, for example, "403 " followed by its
        // body.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return c.getResponseCode() + " " + new String(in.readAllBytes());
    }

    @Test
    public void completionLastsAndLiveClassCountsDownThenOffersItsRecording() {
        CourseTocActivity2 toc = openToc("Python from Scratch");
        shows(toc, "0 of 6 completed");
        Intent welcome = open(toc, "Welcome");
        // The first item is opened with INDEX "first", which is why its previous-item label is
        // hidden below.
        assertEquals("first", welcome.getStringExtra("INDEX"));
        WebviewActivity article = Robolectric.buildActivity(WebviewActivity.class, welcome).setup().get();
        WebView page = article.findViewById(R.id.webview);
        // The article arrives through loadDataWithBaseURL, so the wait is for the shadow to have
        // recorded that call.
        AppRun.waitFor("the article", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Welcome to Python."));
        assertEquals(View.GONE, article.findViewById(R.id.prev_item_label).getVisibility());
        article.findViewById(R.id.next_item_label).performClick(); // Complete and continue
        AppRun.waitFor("completed", article::isFinishing);
        reload(toc);
        shows(toc, "1 of 6 completed");
        // A new home screen from the launcher intent reads progress afresh; 1 of 6 items is
        // 16.67%, and it shows as 16, so the percentage is cut down rather than rounded.
        HomeActivity restarted = AppRun.launch(AppRun.launcherIntent()).get(); // My courses after a restart
        AppRun.select(restarted, R.id.library);
        shows(restarted, "16% complete");

        assertEquals("py-install", open(toc, "Installing Python").getStringExtra("VIDEO_ID"));

        Intent before = open(toc, "Live Q&A");
        // Only bounds are asserted, a positive value of at most 600, since the exact wait depends
        // on the clock.
        assertTrue(before.getLongExtra("TIME_TO_LIVE", 0) > 0 && before.getLongExtra("TIME_TO_LIVE", 0) <= 600);
        LiveClassActivity waiting = Robolectric.buildActivity(LiveClassActivity.class, before).setup().get();
        assertEquals("Class goes live in", ((TextView) waiting.findViewById(R.id.timer_label)).getText().toString());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.timer_text).getVisibility());

        // Moving the class start 7,200,000 ms (two hours) into the past ends it, so after reload
        // the same row carries a recording id instead of a countdown.
        PlayerRoutes.schedule(PlayerRoutes.of(run.server).liveClass("c1", "i4"), System.currentTimeMillis() - 7_200_000);
        reload(toc);
        Intent after = open(toc, "Live Q&A");
        assertEquals("rec-i4", after.getStringExtra("RECORDING_ID"));
        LiveClassActivity ended = Robolectric.buildActivity(LiveClassActivity.class, after).setup().get();
        // The recording panel appears only after the screen's own load, so its visibility is
        // polled.
        AppRun.waitFor("the recording", () -> ended.findViewById(R.id.view_recording_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void dripScormVideoAndCertificateOpenWithWhatTheyNeed() throws Exception {
        CourseTocActivity2 toc = openToc("Web Basics");
        shows(toc, "0 of 4 completed");
        click(toc.getWindow().getDecorView(), "\uD83D\uDD12 Forms and inputs"); // released three days after enrolment
        // The release date is the server's enrolment time for course c7 plus three days, 3 ×
        // 86,400,000 ms, formatted the way the toast shows it.
        long enrolled = run.server.users.get("u1").getAsJsonObject("enrolledAt").get("c7").getAsLong();
        assertEquals("This item opens on " + AppUtils.formatDate(enrolled + 3 * 86_400_000L, "dd MMMM yyyy HH:mm") + ".",
                ShadowToast.getTextOfLatestToast());

        Intent scorm = open(toc, "Tag drill");
        WebviewActivity drill = Robolectric.buildActivity(WebviewActivity.class, scorm).setup().get();
        // The drill loads a URL rather than inline data, so the test fetches that URL to find the
        // drill's heading.
        String url = shadowOf((WebView) drill.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(fetch(url).contains("<h1>Tag drill</h1>"));

        Intent video = open(toc, "Styling with CSS");
        // The video intent's data is an HLS playlist URL; a 200 status followed by the M3U header
        // #EXTM3U shows the server serves it.
        assertTrue(fetch(video.getDataString()).startsWith("200 #EXTM3U"));
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, video).setup().get();
        assertEquals(video.getData(), player.getPlayer().getCurrentMediaItem().localConfiguration.uri);
        // Ending playback marks the item completed; the wait on resumeRefresh shows the player
        // asked the TOC to reload, so a plain pause and resume is enough here.
        player.onPlaybackEnded();
        AppRun.waitFor("the video completed", () -> CourseTocActivity2.resumeRefresh);
        tocRun.pause().resume();
        shows(toc, "1 of 4 completed");

        String certificate = open(toc, "Download certificate").getStringExtra("URL");
        // The certificate is refused with 403 until items h1, h2 and h4 are also completed through
        // the API, after which it names the learner and the course.
        assertTrue(fetch(certificate).startsWith("403"));
        for (String item : new String[]{"h1", "h2", "h4"}) ApiClient.post("courses/c7/items/" + item + "/completed", new HashMap<>());
        assertTrue(fetch(certificate).contains("Asha Verma has completed Web Basics."));
    }
}
