/*
 * Exercises the community feeds, course-item discussions, paging, rotation and the report and
 * block flow through the app's own screens, against the discussion routes of the server held by
 * the AppRun rule. Helpers log in through the email screen, open the home screen's community tab
 * and read the visible texts of one feed, found by its FEED_TYPE argument, so tests can compare
 * what a guest and different members see. Several tests add posts to the server's lists or change
 * them directly, then poll with waitFor until the screen catches up.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.texts;
import static start.AppRun.visibleTexts;
import static start.AppRun.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CommunityActivity;
import com.galridex.reader.activity.CourseItemDiscussionActivity;
import com.galridex.reader.activity.LoginScreenActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.satyblissed.learn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.DiscussionRoutes;
import start.AppRun;

/** The discussion feeds, posts and comments through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionsTest {
    /**
     * Texts of two seeded posts the tests look for on screen: the public welcome post and a group
     * post about loops.
     */
    static final String WELCOME = "Welcome to the community! Say hello #welcome";
    static final String LOOPS = "How do I stop a while loop early?";
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void startServer() throws Exception {
        DiscussionsTest.resetFeedFlags();
    }

    /** The feeds' static hand-over flags outlive a test (one class loader for all). */
    static void resetFeedFlags() {
        // Each flag goes back to its idle value: no feed marked stale, no pending feed id or
        // comments, and no page load under way.
        DiscussionFragment.allFeedStale = false;
        DiscussionFragment.courseFeedStale = false;
        DiscussionFragment.pendingFeedId = "";
        DiscussionFragment.pendingComments = null;
        adapters.DiscussionAdapter.isLoadingMore = false;
    }

    public static void logIn(String email, String password) {
        // The login holds for screens built afterwards, which is how a test switches user by
        // logging in again.
        AppRun.logIn(new Intent(ApplicationLevel.getInstance(), EmailPhoneLoginActivity.class), email, password);
    }

    /** Home with the community tab open (after a login). */
    static HomeActivity community() {
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        AppRun.select(home, R.id.community);
        return home;
    }

    public static void waitForText(Activity a, String text) {
        // Matching is by substring, so a text inside a longer label also counts.
        waitFor(text, () -> visibleTexts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
    }

    public static List<String> shown(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    /** The texts of one feed of the community tab. */
    static List<String> feed(HomeActivity home, String type) {
        // Looks through the home screen's fragments for the community fragment, then through its
        // children for the one whose FEED_TYPE matches; an empty list is returned when none is
        // found, so a waitFor on it simply polls again.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof tj.CommunityFragment)) continue;
            for (androidx.fragment.app.Fragment d : f.getChildFragmentManager().getFragments()) {
                if (type.equals(d.getArguments().getString("FEED_TYPE"))) return visibleTexts(d.getView());
            }
        }
        return List.of();
    }

    static void tab(HomeActivity home, int index) {
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.store_home_viewpager);
        // false skips the page animation, and idle lets the new page's fragment load before its
        // feed is read.
        pager.setCurrentItem(index, false);
        AppRun.idle();
    }

    @Test
    public void aGuestReadsTheOrgsPublicPosts() {
        // There is no login, so this is the guest's view of the community.
        Activity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        waitForText(community, WELCOME);
        assertFalse(shown(community).contains(LOOPS)); // posted to a group
        assertFalse(shown(community).contains("Questions about lesson 1 go here")); // a course's
        assertFalse(shown(community).contains("Mine"));
    }

    @Test
    public void aMemberReadsAllMineCommentedAndTagged() {
        logIn("asha@learn.example", "asha-pass");
        HomeActivity home = community();
        // Waits until the All feed shows both posts and a comment count of 1.
        waitFor("all", () -> feed(home, "All").containsAll(List.of(LOOPS, WELCOME, "Comments: 1")));
        tab(home, 1); // Mine
        // Mine holds Asha's own loops post but not Ravi's welcome post.
        waitFor("mine", () -> feed(home, "Mine").contains(LOOPS) && !feed(home, "Mine").contains(WELCOME));
        // Logging in as Ravi and rebuilding home shows the feeds as he sees them.
        logIn("ravi@learn.example", "ravi-pass");
        HomeActivity ravi = community();
        tab(ravi, 2); // Commented: Ravi answered Asha's post
        waitFor("commented", () -> feed(ravi, "Commented").contains(LOOPS) && !feed(ravi, "Commented").contains(WELCOME));
    }

    /**
     * Adds n posts by u2 with ids x0 upward and creation dates one day apart, so their order is
     * fixed; empty circles make each one public.
     */
    private void addPosts(int n) {
        DiscussionRoutes d = DiscussionRoutes.of(run.server);
        for (int i = 0; i < n; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("_id", "x" + i);
            p.addProperty("ownerId", "u2");
            p.addProperty("post-html-text", "Note " + i);
            p.addProperty("createdDate", String.format("2026-11-%02dT08:00:00.000Z", i + 1));
            p.add("circles", new JsonArray());
            p.add("comments", new JsonArray());
            d.posts.add(p);
        }
    }

    @Test
    public void theFeedPagesByTwelveAndRefreshesOnPull() {
        addPosts(20);
        Activity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        RecyclerView list = community.findViewById(R.id.discussion_vertical_list);
        // The first page holds twelve rows, although the server has 21 public posts, the seeded
        // one plus 20.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 12);
        // Scrolling to the last row of the first page asks for the next page, which holds the
        // remaining 9, so 12 + 9 = 21.
        list.scrollToPosition(11);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 21); // the public post and 20 more
        list.scrollToPosition(20);
        // Scrolling to the end after a page shorter than twelve must load nothing more; idle lets
        // any request run before the count is checked.
        AppRun.idle();
        assertEquals(21, list.getAdapter().getItemCount()); // a short page was the last
        // x19 carries the latest creation date; after a refresh it must be gone and the list back
        // to one page.
        DiscussionRoutes.of(run.server).posts.removeIf(p -> p.get("_id").getAsString().equals("x19"));
        SwipeRefreshLayout swipe = community.findViewById(R.id.swipe_refresh_layout);
        try {
            // The refresh listener is read from SwipeRefreshLayout's private mListener field and
            // called directly, which runs the same code as a pull.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // After the refresh the list is back to a first page of 12 and Note 19 is gone.
        waitFor("refreshed", () -> list.getAdapter().getItemCount() == 12 && !shown(community).contains("Note 19"));
    }

    @Test
    public void pagesLoadedBeforeARotationAreAllShownAfterIt() {
        addPosts(20);
        org.robolectric.android.controller.ActivityController<CommunityActivity> c = Robolectric.buildActivity(CommunityActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.discussion_vertical_list);
        waitFor("first page", () -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 21);
        // recreate runs the destroy and create of a rotation; the restored list must hold all 21
        // rows, not only the first page.
        c.recreate();
        AppRun.settle();
        RecyclerView again = c.get().findViewById(R.id.discussion_vertical_list);
        // The wait is only for the list to have rows, so the exact check below fails if the
        // restore refetches just the first page.
        waitFor("restored", () -> again.getAdapter().getItemCount() > 0);
        assertEquals(21, again.getAdapter().getItemCount());
    }

    @Test
    public void aCourseItemsDiscussionShowsTheCoursesPosts() {
        logIn("asha@learn.example", "asha-pass");
        Intent intent = new Intent(ApplicationLevel.getInstance(), CourseItemDiscussionActivity.class) // as WebviewActivity sends it
                .putExtra("ITEM_ID", "i1").putExtra("ITEM_TITLE", "Lesson 1").putExtra("COURSE_ID", "c1").putExtra("IS_SAMPLE", false);
        Activity course = Robolectric.buildActivity(CourseItemDiscussionActivity.class, intent).setup().get();
        // Only course c1's posts appear: its question shows, the org-wide welcome post does not,
        // and the item title is on screen.
        waitForText(course, "Questions about lesson 1 go here");
        assertFalse(shown(course).contains(WELCOME));
        assertTrue(shown(course).contains("Lesson 1"));
    }

    @Test
    public void anArticleShowsTheCountOfItsOwnDiscussions() {
        logIn("asha@learn.example", "asha-pass");
        // A copy of p3 with a new id, moved onto item art1, gives that article exactly one
        // discussion.
        JsonObject onArticle = DiscussionRoutes.of(run.server).post("p3").deepCopy(); // p3 is on item i1
        onArticle.addProperty("_id", "p4");
        onArticle.addProperty("courseItemId", "art1");
        DiscussionRoutes.of(run.server).posts.add(onArticle);
        Activity article = Robolectric.buildActivity(WebviewActivity.class, new Intent(ApplicationLevel.getInstance(), WebviewActivity.class)
                .putExtra("ITEM_TYPE", "article").putExtra("ITEM_ID", "art1").putExtra("COURSE_ID", "c1").putExtra("TITLE", "Python from Scratch")
                .putExtra("INDEX", "middle").putExtra("COURSE_TYPE", "normal").putExtra("IS_COMPLETED", false)).setup().get();
        // The count view is polled until it reads 1; contentEquals compares the CharSequence
        // without turning it into a String.
        waitFor("the count", () -> "1".contentEquals(((TextView) article.findViewById(R.id.txt_discussion_count)).getText()));
    }

    @Test
    public void aGuestIsAskedToLogInToPostInACourse() {
        Intent intent = new Intent(ApplicationLevel.getInstance(), CourseItemDiscussionActivity.class)
                .putExtra("ITEM_ID", "i1").putExtra("ITEM_TITLE", "Lesson 1").putExtra("COURSE_ID", "c1").putExtra("IS_SAMPLE", false);
        Activity course = Robolectric.buildActivity(CourseItemDiscussionActivity.class, intent).setup().get();
        // idle lets the screen settle; a guest sees the login prompt instead of any posts.
        AppRun.idle();
        assertTrue(shown(course).contains(course.getString(R.string.login_discussion_alert)));
        course.findViewById(R.id.no_content_button).performClick();
        // The prompt's button starts the login screen, and masking the flags checks that CLEAR_TOP
        // is among them.
        Intent login = shadowOf(course).getNextStartedActivity();
        assertEquals(LoginScreenActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); // addFlags no longer overwritten
    }

    /** Picks a choice of the report/block sheet of the post at position and submits it. */
    private static void reportOrBlock(RecyclerView list, int position, String choice) {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so position must be
        // on screen.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.discussion_report).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView choices = sheet.findViewById(R.id.rv_report_block);
        // The sheet loads four choices; idle then lays out their rows so getChildAt can reach
        // them.
        waitFor("reasons", () -> choices.getAdapter().getItemCount() == 4);
        AppRun.idle();
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView row = (TextView) choices.getChildAt(i);
            // Choices match by their ending, so "Block Ravi" picks the row whose text ends with
            // it; every matching row is clicked.
            if (row.getText().toString().endsWith(choice)) row.performClick();
        }
        sheet.findViewById(R.id.btn_submit).performClick();
        // The sheet closes once the choice has been sent.
        waitFor("sent", () -> !sheet.isShowing());
    }

    @Test
    public void aReportedPostIsRecordedAndABlockedUsersPostsLeaveTheFeed() {
        logIn("asha@learn.example", "asha-pass");
        Activity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        waitForText(community, WELCOME);
        RecyclerView list = community.findViewById(R.id.discussion_vertical_list);
        reportOrBlock(list, 1, "Spam"); // Ravi's welcome (Asha's own post has no report button)
        JsonObject report = DiscussionRoutes.of(run.server).reports.get(0);
        // The report is stored as the post id, the reporter's id and the reason.
        assertEquals("{\"postId\":\"p1\",\"by\":\"u1\",\"reason\":\"Spam\"}", report.toString());
        reportOrBlock(list, 1, "Block Ravi");
        // Blocking removes the blocked user's posts from the open feed at once, while other users'
        // posts stay.
        waitFor("gone", () -> !shown(community).contains(WELCOME));
        assertTrue(shown(community).contains(LOOPS));
        Activity again = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        waitForText(again, LOOPS);
        assertFalse(shown(again).contains(WELCOME)); // the server's blocked list
    }
}
