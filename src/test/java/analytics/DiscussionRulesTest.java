/*
 * Checks three rules of the discussion screens: a post with only the organisation's group goes to
 * no circles, texts below the organisation's minimum length are refused before reaching the
 * server, and a guest or a learner on a sample course cannot comment. start builds the intent for
 * the post composer from a given list of groups, and each test clears the static feed flags first.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CommentDetailActivity;
import com.galridex.reader.activity.StartDiscussionActivity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.entities.GroupEntity;
import com.google.gson.JsonObject;
import com.satyblissed.learn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.DiscussionRoutes;
import start.AppRun;

/** The rules the discussion jobs rest on: groups, minimum lengths, who may comment. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionRulesTest {
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void startServer() throws Exception {
        // The feed flags are static and shared across tests, so each test starts from cleared
        // values.
        DiscussionsTest.resetFeedFlags();
    }

    private static Intent start(ArrayList<GroupEntity> groups) {
        // The composer reads the profile picture URL and the list of groups from these extras.
        return new Intent(ApplicationLevel.getInstance(), StartDiscussionActivity.class)
                .putExtra("profile_url", "").putExtra("groups_data", groups);
    }

    @Test
    public void withOnlyTheOrgsGroupAPostGoesToTheWholeOrg() {
        DiscussionsTest.logIn("asha@learn.example", "asha-pass");
        // The only group is the organisation-wide Everyone, so there is no second group to pick,
        // and the post's circles must come out empty.
        ArrayList<GroupEntity> one = new ArrayList<>(List.of(new GroupEntity("g0", "Everyone", false)));
        StartDiscussionActivity sda = Robolectric.buildActivity(StartDiscussionActivity.class, start(one)).setup().get(); // no groups.get(1)
        ((TextView) sda.findViewById(R.id.add_post_edit_text)).setText("Hello all");
        shadowOf(sda).clickMenuItem(R.id.send_post);
        waitFor("posted", sda::isFinishing);
        List<JsonObject> posts = DiscussionRoutes.of(run.server).posts;
        // The newest post is the last in the server's list; circles printed as [] means it went to
        // no group.
        assertEquals("[]", posts.get(posts.size() - 1).get("circles").toString());
    }

    @Test
    public void textsShorterThanTheOrgsMinimumAreRefused() {
        // The minimum is raised before login, so the organisation settings the app loads already
        // include it.
        run.server.org.getAsJsonObject("settings").addProperty("minCharLimitDiscussion", 10);
        DiscussionsTest.logIn("asha@learn.example", "asha-pass");
        StartDiscussionActivity sda = Robolectric.buildActivity(StartDiscussionActivity.class, start(new ArrayList<>())).setup().get();
        ((TextView) sda.findViewById(R.id.add_post_edit_text)).setText("a b c d e f g h i"); // 9 without spaces
        shadowOf(sda).clickMenuItem(R.id.send_post);
        assertEquals("A post needs at least 10 characters", ShadowToast.getTextOfLatestToast());

        DiscussionEntity post = new DiscussionEntity();
        post.setFeedId("p2");
        // A comment screen for post p2, built from an entity that has only its id set.
        Activity cda = Robolectric.buildActivity(CommentDetailActivity.class,
                new Intent().putExtra("comments_data", post)).setup().get();
        ((MultiAutoCompleteTextView) cda.findViewById(R.id.add_comment_edit_text)).setText("too short");
        cda.findViewById(R.id.add_comment_btn).performClick();
        assertEquals("A comment needs at least 10 characters", ShadowToast.getTextOfLatestToast());
        // p2 keeps its single existing comment, so the short comment never reached the server.
        assertEquals(1, DiscussionRoutes.of(run.server).post("p2").getAsJsonArray("comments").size());
    }

    @Test
    public void aSampleLearnerOrAGuestCannotComment() {
        DiscussionEntity post = new DiscussionEntity();
        post.setFeedId("p1");
        // No one has logged in yet, so this screen runs as a guest.
        Activity guest = Robolectric.buildActivity(CommentDetailActivity.class, new Intent().putExtra("comments_data", post)).setup().get();
        ((MultiAutoCompleteTextView) guest.findViewById(R.id.add_comment_edit_text)).setText("Hello there");
        guest.findViewById(R.id.add_comment_btn).performClick();
        assertEquals(guest.getString(R.string.post_comment_login_alert), ShadowToast.getTextOfLatestToast());

        DiscussionsTest.logIn("asha@learn.example", "asha-pass");
        // IS_SAMPLE marks a sampled rather than enrolled course, so even a logged-in learner is
        // told to enrol.
        Activity sample = Robolectric.buildActivity(CommentDetailActivity.class, new Intent().putExtra("comments_data", post)
                .putExtra("COURSE_ID", "c1").putExtra("ITEM_ID", "i1").putExtra("IS_SAMPLE", true)).setup().get();
        ((MultiAutoCompleteTextView) sample.findViewById(R.id.add_comment_edit_text)).setText("Hello there");
        sample.findViewById(R.id.add_comment_btn).performClick();
        assertEquals(sample.getString(R.string.enroll_in_course_alert), ShadowToast.getTextOfLatestToast());
        // After both refusals p1 still has no comments on the server.
        assertTrue(DiscussionRoutes.of(run.server).post("p1").getAsJsonArray("comments").isEmpty());
    }
}
