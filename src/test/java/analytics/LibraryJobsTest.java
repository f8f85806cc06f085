/*
 * Drives the library tab's course and eBook screens end to end under Robolectric by clicking real
 * views after logging one user in before each test. The static helpers shows, texts, click and
 * find walk the views under a window's decor view, and LibraryRulesTest reuses them. nextStarted
 * waits for the activity a click asks Android to start and consumes it; tests then build that
 * activity themselves from the same Intent. openToc keeps the TOC's controller in tocRun so later
 * steps can pause, resume or recreate that same screen, and asynchronous results are awaited
 * through AppRun.waitFor conditions before assertions.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AnnotationsActivity2;
import com.galridex.reader.activity.CourseAssignmentActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.activity.ReflowReaderActivity;
import com.galridex.reader.activity.TestFiles;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.activity.YtLiveActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.satyblissed.learn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import broadcast.LocalBroadcaster;
import start.AppRun;

/** The library tab's jobs (my courses, the course TOC, eBooks, downloads, bookmarks) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp") // every row of the lists on screen
public class LibraryJobsTest {
    /**
     * Per-test rule; its server field is the backend that tests read from, edit (a user's profile)
     * and stop.
     */
    @Rule
    public final AppRun run = new AppRun();
    /**
     * Home screen of the user logged in by logIn; twoUsersChatBesideALiveVideo replaces it with a
     * second user's home screen.
     */
    private HomeActivity home;

    /**
     * Runs before each test. Waiting for a course title and an eBook title means both the My
     * courses list and the eBook pager have loaded, so tests can find rows without their own first
     * wait. The loop then drains every activity start queued so far, so nextStarted later sees
     * only starts caused by the test itself.
     */
    @Before
    public void logIn() throws Exception {
        home = AppRun.logInFromLibrary("asha@learn.example", "asha-pass");
        shows(home, "Weekly Writing Club");
        shows(home, "Geometry Atlas"); // the eBooks too
        while (shadowOf(home).getNextStartedActivity() != null) ; // the notification permission asked at start
    }

    /**
     * Waits until some visible text contains text as a substring; on timeout the AssertionError is
     * rethrown with every visible text appended, so a failure shows what the screen held.
     */
    static void shows(Activity a, String text) {
        try {
            AppRun.waitFor(text, () -> AppRun.visibleTexts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + texts(a));
        }
    }

    /**
     * Idles first so pending main-looper work has run. Callers test the result with List.contains,
     * which needs a whole-text match, unlike the substring match in shows.
     */
    static List<String> texts(Activity a) {
        AppRun.idle();
        return AppRun.visibleTexts(a.getWindow().getDecorView());
    }

    /** Clicks the clickable view holding the text (a row, a button). */
    static void click(View root, String text) {
        // Starts from the first shown TextView whose text begins with text, then climbs parents to
        // the nearest view with a click listener, so clicking a row's title clicks the whole row.
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        // Reached when find matched nothing or no ancestor had a listener.
        if (v == null) throw new AssertionError("no " + text);
        v.performClick();
        // Idles so the click's posted work, such as a started activity, a toast or a dialog, is in
        // place before the caller asserts.
        AppRun.idle();
    }

    /**
     * Depth-first search that checks a view before its children and children in index order, so
     * the first match in layout order wins. Matching is by prefix, so "Week 1" also matches "Week
     * 1: Openings", and views that are not shown are passed over.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text) && v.isShown()) return v;
        // The instanceof check sits in the loop condition, so leaf views skip the loop and no cast
        // is attempted on them.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * The CoursesHostFragment among the home screen's top-level fragments; orElseThrow fails the
     * test when the library tab is not in place.
     */
    private Fragment host() {
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof tj.CoursesHostFragment).findFirst().orElseThrow();
    }

    /**
     * Peeks while waiting so the wait itself does not consume the start, then takes it once
     * present; what labels the wait in a timeout message.
     */
    private Intent nextStarted(Activity a, String what) {
        AppRun.waitFor(what, () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Controller of the TOC last opened by openToc, kept so tests can drive its lifecycle after
     * openToc returns.
     */
    private org.robolectric.android.controller.ActivityController<CourseTocActivity2> tocRun;

    /**
     * Clicks the course row inside the host fragment, checks that the started Intent targets
     * CourseTocActivity2, and builds that activity through setup with the Intent the app itself
     * made.
     */
    private CourseTocActivity2 openToc(String title) {
        shows(home, title); // the list has loaded
        click(host().getView(), title);
        Intent toc = nextStarted(home, "the TOC");
        assertEquals(CourseTocActivity2.class.getName(), toc.getComponent().getClassName());
        tocRun = Robolectric.buildActivity(CourseTocActivity2.class, toc).setup();
        return tocRun.get();
    }

    /**
     * Only the logged-in user's courses appear: a course that is not theirs must be absent, an
     * expired one is marked, and progress shows as a percentage.
     */
    @Test
    public void myCoursesListTheUsersCoursesWithProgressAndExpiry() {
        List<String> t = texts(home);
        assertTrue(t.containsAll(List.of("Python from Scratch", "Data Science Basics", "Expired", "Weekly Writing Club")));
        assertTrue(t.contains("0% complete"));
        assertFalse(t.contains("Spoken English Basics"));
    }

    @Test
    public void theFilterSheetNarrowsTheCourses() {
        // The filter sheet is a child fragment of the My courses fragment, found by its
        // transaction tag once the filters text is clicked.
        MyCoursesFragment courses = (MyCoursesFragment) host().getChildFragmentManager().findFragmentById(R.id.my_courses_frame);
        courses.getView().findViewById(R.id.txt_filters).performClick();
        AppRun.waitFor("filters", () -> courses.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment") != null);
        FilterSheetFragment sheet = (FilterSheetFragment) courses.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        // Idling lets the sheet's dialog lay out its checkboxes before find searches its window.
        AppRun.idle();
        ((CheckBox) find(sheet.getDialog().getWindow().getDecorView(), "Programming (1)")).setChecked(true);
        sheet.getDialog().findViewById(R.id.btn_apply).performClick();
        // Both conditions are needed so the wait ends after the list was refiltered, not while it
        // is briefly empty.
        AppRun.waitFor("filtered", () -> !texts(home).contains("Weekly Writing Club") && texts(home).contains("Python from Scratch"));
        // The applied filter also shows as a chip carrying its own label text.
        assertTrue(texts(home).containsAll(List.of("Python from Scratch", "Programming  \u2715")));
    }

    @Test
    public void archivingACourseTakesItOffTheList() {
        // The title's parent is the course row, so click searches only that row for Archive
        // instead of the first Archive on screen.
        View row = (View) find(host().getView(), "Weekly Writing Club").getParent();
        click(row, "Archive");
        AppRun.waitFor("archived", () -> !texts(home).contains("Weekly Writing Club"));
        assertEquals("Course archived.", ShadowToast.getTextOfLatestToast());
        // The server's archived list must now hold the course as well.
        assertTrue(AppRun.get("v1/users/courses/archived").contains("Weekly Writing Club"));
    }

    @Test
    public void anExpiredCourseDoesNotOpen() {
        click(host().getView(), "Data Science Basics");
        assertEquals(home.getString(R.string.course_validity_expired_msg), AppRun.dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, new Intent(home, CourseTocActivity2.class)
                .putExtra("COURSE_ID", "c3").putExtra("TITLE", "Data Science Basics").putExtra("COURSE_TYPE", "online")).setup().get();
        AppRun.waitFor("the server's expiry", toc::isFinishing); // a link into an expired course
        assertEquals("This course has expired.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTocShowsSectionsProgressAndOpensItems() {
        // Each click below starts a different activity by item type, and nextStarted consumes each
        // start in turn, so every assertion sees only the Intent of its own click.
        CourseTocActivity2 toc = openToc("Python from Scratch");
        shows(toc, "0 of 6 completed");
        assertTrue(texts(toc).containsAll(List.of("Getting started", "Welcome", "5 min read", "Download certificate")));
        click(toc.getWindow().getDecorView(), "Welcome");
        Intent article = nextStarted(toc, "article");
        assertEquals(WebviewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("i1", article.getStringExtra("ITEM_ID"));
        assertEquals("c1", article.getStringExtra("COURSE_ID"));
        click(toc.getWindow().getDecorView(), "Live Q&A");
        assertEquals("com.galridex.reader.activity.LiveClassActivity", nextStarted(toc, "live").getComponent().getClassName());
        click(toc.getWindow().getDecorView(), "First program");
        Intent assignment = nextStarted(toc, "assignment");
        assertEquals("com.galridex.reader.activity.CourseAssignmentActivity", assignment.getComponent().getClassName());
        assertEquals("First program", assignment.getStringExtra("TITLE"));
        assertEquals("i5", assignment.getStringExtra("ITEM_ID"));
        assertFalse(assignment.getBooleanExtra("IS_COMPLETED", true));
        click(toc.getWindow().getDecorView(), "Quick check");
        assertEquals("com.galridex.reader.activity.AssessmentInstructionActivity", nextStarted(toc, "test").getComponent().getClassName());

        // The assignment screen is built from the Intent the TOC sent; the picked file of 2048
        // bytes must be listed as 2 KB in the history after submitting.
        CourseAssignmentActivity a = Robolectric.buildActivity(CourseAssignmentActivity.class, assignment).setup().get();
        AppRun.waitFor("the assignment", () -> a.findViewById(R.id.main_container).getVisibility() == View.VISIBLE);
        assertEquals("first-program.txt(1 KB)", ((TextView) a.findViewById(R.id.instruction_download_button)).getText().toString());
        TestFiles.pick(a, "name.py", 2048);
        a.findViewById(R.id.submit_assignment_button).performClick();
        AppRun.waitFor("the report", () -> AppRun.visibleTexts(a.findViewById(R.id.assignment_history_recycler_view)).contains("name.py (2 KB)"));
    }

    @Test
    public void completingAnItemUpdatesProgressAndOpensTheNext() {
        CourseTocActivity2 toc = openToc("Python from Scratch");
        shows(toc, "0 of 6 completed");
        LocalBroadcaster.getInstance(toc).sendBroadcast(new Intent("OPEN_COURSE_ITEM")
                .putExtra("CURRENT_ITEM_ID", "i1").putExtra("ACTION", "next").putExtra("ENABLE_NEXT_ITEM", true));
        shows(toc, "1 of 6 completed");
        Intent next = nextStarted(toc, "next item");
        assertEquals("com.galridex.reader.activity.YtLiveActivity", next.getComponent().getClassName());
        assertEquals("i2", next.getStringExtra("ITEM_ID"));
        assertTrue(MyCoursesFragment.needsProgressRefresh);
    }

    @Test
    public void dripAndSequenceLocksKeepItemsClosed() {
        CourseTocActivity2 toc = openToc("Weekly Writing Club");
        shows(toc, "Week 1: Openings");
        assertFalse(texts(toc).contains("Download certificate"));
        click(toc.getWindow().getDecorView(), "\uD83D\uDD12 Week 2");
        assertEquals("Complete the earlier items first.", ShadowToast.getTextOfLatestToast());
        click(toc.getWindow().getDecorView(), "\uD83D\uDD12 Week 3");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This item opens on 01 January 2100"));
        click(toc.getWindow().getDecorView(), "Week 1");
        assertEquals("w1", nextStarted(toc, "week 1").getStringExtra("ITEM_ID"));
    }

    @Test
    public void theTocCountsAgainAfterAReload() {
        CourseTocActivity2 toc = openToc("Python from Scratch");
        shows(toc, "0 of 6 completed");
        CourseTocActivity2.resumeRefresh = true; // an item screen asks for a reload
        tocRun.pause().resume();
        AppRun.waitFor("reloaded", () -> !texts(toc).contains("Loading…"));
        assertTrue(texts(toc).contains("0 of 6 completed"));
    }

    /** Opens the course's review sheet from its TOC. */
    private ReviewDialog reviewSheet(CourseTocActivity2 toc) {
        // The review button gets its listener only once the review status has arrived, so clicking
        // earlier would do nothing.
        AppRun.waitFor("the review status", () -> toc.findViewById(R.id.ib_add_review).hasOnClickListeners());
        toc.findViewById(R.id.ib_add_review).performClick();
        AppRun.idle();
        return sheetOf(toc);
    }

    /** Picks the stars (0: none) and submits; the answer is not awaited. */
    private static void rate(ReviewDialog sheet, int stars) {
        ((android.widget.RatingBar) ((ViewGroup) ((ViewGroup) sheet.requireView()).getChildAt(0)).getChildAt(1)).setRating(stars);
        // The rating bar is reached by position, the second child of the first child of the
        // sheet's root view, so a layout change there breaks this helper; Submit is clicked
        // without waiting for the server.
        find(sheet.requireView(), "Submit").performClick();
    }

    /**
     * Null when no ReviewDialog is attached to the TOC's fragment manager; tests use that to see
     * the sheet has closed.
     */
    private static ReviewDialog sheetOf(CourseTocActivity2 toc) {
        return (ReviewDialog) toc.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ReviewDialog).findFirst().orElse(null);
    }

    @Test
    public void theReviewSheetComesBackWithItsCourseWhenTheTocIsRecreated() {
        reviewSheet(openToc("Python from Scratch"));
        rate(sheetOf(tocRun.recreate().get()), 4);
        tocRun.pause().stop(); // Home, before the answer
        AppRun.waitFor("the sheet closed", () -> sheetOf(tocRun.get()) == null);
        assertTrue(AppRun.get("courses/c1/reviews").contains("\"userReview\""));
    }

    @Test
    public void theReviewsAnswerAfterTheSheetIsGoneBreaksNothing() throws Exception {
        ReviewDialog sheet = reviewSheet(openToc("Python from Scratch"));
        android.content.SharedPreferences prefs = util.SessionUtility.getInstance(home).getPrefs();
        // Kept to restore the real server for the second half of the test.
        String server = prefs.getString("api_base_url", "");
        try (java.net.ServerSocket slow = new java.net.ServerSocket(0)) { // a network that fails only after the sheet is gone
            prefs.edit().putString("api_base_url", "http://127.0.0.1:" + slow.getLocalPort() + "/readerapi/").commit();
            rate(sheet, 4);
            sheetOf(tocRun.get()).getDialog().cancel(); // swiped away
            AppRun.idle();
        }
        prefs.edit().putString("api_base_url", server).commit();
        AppRun.waitFor("the refusal", () -> "Something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
        rate(reviewSheet(tocRun.get()), 4);
        View button = tocRun.get().findViewById(R.id.ib_add_review);
        button.setOnClickListener(null); // bound again once the answer has refreshed this screen's review status
        tocRun.recreate(); // before the answer
        AppRun.waitFor("the answer", button::hasOnClickListeners);
    }

    /** Opens the live video from its course's TOC and says something in its chat. */
    private YtLiveActivity chat(String message) {
        // Opens the course's live item from its TOC and builds YtLiveActivity from the started
        // Intent; the message ends with a line separator before send is clicked.
        CourseTocActivity2 toc = openToc("Python Live Hour");
        shows(toc, "Live: Ask the teacher");
        click(toc.getWindow().getDecorView(), "Live: Ask the teacher");
        YtLiveActivity live = Robolectric.buildActivity(YtLiveActivity.class, nextStarted(toc, "live video")).setup().get();
        ((TextView) live.findViewById(R.id.input_message)).setText(message + System.lineSeparator());
        live.findViewById(R.id.send_chat).performClick();
        return live;
    }

    @Test
    public void twoUsersChatBesideALiveVideo() {
        YtLiveActivity asha = chat("Is this recorded?");
        shows(asha, ": Is this recorded?");
        run.server.users.get("u13").addProperty("city", "Goa"); // Meera's profile has what My courses asks for
        home = AppRun.launch(AppRun.logIn(new Intent(home, EmailPhoneLoginActivity.class), "meera.das@learn.example", "meera-pass")).get();
        AppRun.select(home, R.id.library);
        YtLiveActivity meera = chat("Yes, it is.");
        shows(meera, "Meera: Yes, it is.");
        assertTrue(texts(meera).stream().anyMatch(t -> t.startsWith("Asha") && t.endsWith(": Is this recorded?")));
        DiscussionsTest.logIn("asha@learn.example", "asha-pass");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)); // Asha's chat reloads
        shows(asha, "Meera: Yes, it is.");
    }

    /**
     * Clicks scoped to the eBook pager avoid matching course rows that carry the same text.
     */
    private ViewPager books() {
        return host().getView().findViewById(R.id.organizationLibraryViewPager);
    }

    @Test
    public void allEbooksWithTheSubjectStripAndASubjectsBooks() {
        shows(home, "Physical Science");
        shows(home, "Physics Notes"); // a book with no authors
        assertTrue(texts(home).containsAll(List.of("All eBooks", "Mathematics", "Algebra Workbook", "R. Rao,S. Iyer · reflow",
                "Geometry Atlas", "Physics Notes", "pdf")));
        click(books(), "Physical Science"); // a subject with a space in its name
        AppRun.waitFor("the subject's books", () -> !texts(home).contains("Algebra Workbook") && texts(home).contains("Physics Notes"));
    }

    @Test
    public void allEbooksListTheirBooksAgainWhenThePagerComesBack() {
        books().setCurrentItem(2, false); // the All eBooks page's view is destroyed
        books().setCurrentItem(0, false);
        View all = host().getChildFragmentManager().getFragments().stream().filter(f -> f instanceof LibraryFragment
                && "All eBooks".equals(((LibraryFragment) f).tabTitle)).findFirst().orElseThrow().getView();
        AppRun.waitFor("all eBooks", () -> AppRun.visibleTexts(all).contains("Algebra Workbook"));
    }

    @Test
    public void booksOpenTheirReaderAndRecentListsThem() {
        shows(home, "Algebra Workbook");
        click(books(), "Geometry Atlas"); // a fixed book opens once downloaded
        assertNull(shadowOf(home).getNextStartedActivity());
        click(books(), "Algebra Workbook");
        Intent reader = nextStarted(home, "reader");
        assertEquals(ReflowReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("b1", reader.getStringExtra("BOOK_ID_EXIST"));
        assertFalse(reader.getBooleanExtra("BOOK_DOWNLOAD_FLAG", true));
        books().setCurrentItem(1);
        View recent = host().getChildFragmentManager().getFragments().stream().filter(f -> f instanceof LibraryFragment
                && "Recent".equals(((LibraryFragment) f).tabTitle)).findFirst().orElseThrow().getView();
        AppRun.waitFor("recent", () -> AppRun.visibleTexts(recent).contains("Algebra Workbook"));
        assertFalse(AppRun.visibleTexts(recent).contains("Geometry Atlas"));
    }

    @Test
    public void downloadedCourseAndBookOpenWithNoNetwork() {
        View row = (View) find(host().getView(), "Python from Scratch").getParent();
        click(row, "Download");
        AppRun.waitFor("course download", () -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()));
        View geometry = (View) find(books(), "Geometry Atlas").getParent();
        click(geometry, "Download");
        AppRun.waitFor("book download", () -> ShadowToast.shownToastCount() == 2);
        click((View) find(books(), "Physics Notes").getParent(), "Download");
        AppRun.waitFor("pdf download", () -> ShadowToast.shownToastCount() == 3);
        books().setCurrentItem(2);
        shows(home, "Remove");
        run.server.stop();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        click(books(), "Geometry Atlas");
        Intent fixed = nextStarted(home, "fixed reader");
        assertEquals(FixedFormatReaderActivity.class.getName(), fixed.getComponent().getClassName());
        FixedFormatReaderActivity reader = Robolectric.buildActivity(FixedFormatReaderActivity.class, fixed).setup().get();
        shows(reader, "Plate 1: Triangles.");
        click(books(), "Physics Notes");
        Intent pdf = nextStarted(home, "pdf reader");
        assertEquals(MainPdfReaderActivity.class.getName(), pdf.getComponent().getClassName());
        shows(Robolectric.buildActivity(MainPdfReaderActivity.class, pdf).setup().get(), "Motion and force.");

        // Offline the TOC still opens, and the item's Intent must carry IS_DOWNLOADED as true.
        CourseTocActivity2 toc = openToc("Python from Scratch");
        shows(toc, "\uD83D\uDD12 Loops"); // after the unfinished prerequisite
        click(toc.getWindow().getDecorView(), "Welcome");
        assertTrue(nextStarted(toc, "offline item").getBooleanExtra("IS_DOWNLOADED", false));
    }

    @Test
    public void aBookmarkTakesTheReaderToItsPage() {
        click(books(), "Algebra Workbook");
        ReflowReaderActivity reader = Robolectric.buildActivity(ReflowReaderActivity.class, nextStarted(home, "reader")).setup().get();
        shows(reader, "Chapter 1: Linear equations.");
        click(reader.getWindow().getDecorView(), "Bookmarks");
        Intent marks = nextStarted(reader, "bookmarks");
        AnnotationsActivity2 list = Robolectric.buildActivity(AnnotationsActivity2.class, marks).setup().get();
        shows(list, "Inequalities");
        click(list.getWindow().getDecorView(), "Quadratics");
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals("p2", shadowOf(list).getResultIntent().getStringExtra("GO_TO_PAGE"));
        shadowOf(reader).receiveResult(marks, 1, shadowOf(list).getResultIntent());
        shows(reader, "Chapter 2: Quadratics.");
        assertTrue(texts(reader).contains("Page 2 of 3"));
    }
}
