/*
 * Posts discussions and comments through StartDiscussionActivity and CommentDetailActivity, then
 * checks the JSON the server stored and how the community feed shows it. A content provider on the
 * gallery authority plus an input stream supplier serve one 40 by 30 PNG, so image picking works
 * without a gallery app. pickImage answers a picker start with the gallery Uri, and mentionRavi
 * types a mention until the autocomplete offers one name. Tests log in through DiscussionsTest and
 * pause the home screen while another activity is in front.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.waitFor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CommentDetailActivity;
import com.galridex.reader.activity.StartDiscussionActivity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.home.activities.HomeActivity;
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

import java.util.ArrayList;
import java.util.List;

import standin.DiscussionRoutes;
import start.AppRun;

/** Starting a discussion and commenting, through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {
    @Rule
    public final AppRun run = new AppRun();

    /** The gallery: one picked image. */
    public static class Images extends ContentProvider {
        /**
         * Only the authority matters: getType reports PNG, the bytes come from the supplier
         * registered in startServer, and query and writes do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void startServer() throws Exception {
        DiscussionsTest.resetFeedFlags();
        Robolectric.setupContentProvider(Images.class, "gallery");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(com.galridex.applicationlevel.ApplicationLevel.getInstance().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://gallery/1"), () -> new java.io.ByteArrayInputStream(png.toByteArray()));
    }

    /**
     * Logs in, launches the app from its launcher Intent and selects the community tab; the
     * controller is returned so tests can pause and resume the home screen.
     */
    private static ActivityController<HomeActivity> communityAs(String email, String password) {
        DiscussionsTest.logIn(email, password);
        ActivityController<HomeActivity> c = AppRun.launch(AppRun.launcherIntent());
        AppRun.select(c.get(), R.id.community);
        return c;
    }

    /** Picks the gallery's image, as the picker answers request 1, and waits for its preview. */
    private static void pickImage(Activity a, ImageView preview) {
        // Consumes the picker start the screen just made and answers it with RESULT_OK and the
        // gallery Uri; the wait ends only on a BitmapDrawable, so a placeholder drawable does not
        // count as the preview.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/1")));
        waitFor("preview", () -> preview.getDrawable() instanceof BitmapDrawable);
    }

    /** Types "@ra", then "v" once the server's names came (the list filters as typing goes on), takes Ravi, types on. */
    private static void mentionRavi(MultiAutoCompleteTextView edit, String before, String after) {
        // Focus and a cursor at the end let the popup show for the typed token. Appending "v"
        // narrows the server's names to one; showing the dropdown and selecting index 0 before
        // performCompletion inserts that name, and after is typed behind it.
        edit.requestFocus();
        edit.setText(before + "@ra");
        edit.setSelection(edit.length());
        waitFor("suggestions", edit::isPopupShowing);
        edit.append("v");
        waitFor("Ravi offered", () -> edit.getAdapter().getCount() == 1);
        assertEquals("Ravi", edit.getAdapter().getItem(0).toString());
        edit.showDropDown();
        edit.setListSelection(0);
        edit.performCompletion();
        edit.append(after);
    }

    @Test
    public void aDiscussionWithAnImageAndAChosenGroupHeadsTheFeed() throws Exception {
        ActivityController<HomeActivity> home = communityAs("asha@learn.example", "asha-pass");
        waitFor("feed", () -> DiscussionsTest.feed(home.get(), "All").contains(DiscussionsTest.LOOPS));
        home.get().findViewById(R.id.community_start_discussion).performClick();
        waitFor("groups", () -> shadowOf(home.get()).peekNextStartedActivity() != null);
        Intent start = shadowOf(home.get()).getNextStartedActivity();
        home.pause();
        StartDiscussionActivity sda = Robolectric.buildActivity(StartDiscussionActivity.class, start).setup().get();
        TextView privacy = sda.findViewById(R.id.privacy_level_txt);
        assertEquals("Python learners", privacy.getText().toString()); // groups[1]; "Everyone" is not offered
        // groupMenu is private, so reflection reaches it; performIdentifierAction with id 2 picks
        // the menu item of id 2, shown as Study group.
        java.lang.reflect.Field menu = StartDiscussionActivity.class.getDeclaredField("groupMenu");
        menu.setAccessible(true);
        ((PopupMenu) menu.get(sda)).getMenu().performIdentifierAction(2, 0);
        assertEquals("Study group", privacy.getText().toString());
        sda.findViewById(R.id.add_image_button).performClick();
        pickImage(sda, sda.findViewById(R.id.feed_image));
        mentionRavi(sda.findViewById(R.id.add_post_edit_text), "Join us ", "for #revision tonight");
        shadowOf(sda).clickMenuItem(R.id.send_post);
        // Ends on finish or on any toast; asserting no toast then tells success from an error
        // message.
        waitFor("posted", () -> sda.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());

        DiscussionRoutes d = DiscussionRoutes.of(run.server);
        JsonObject post = d.posts.get(d.posts.size() - 1);
        assertEquals(post.toString(), "[\"g2\"]", post.get("circles").toString()); // the chosen group is sent
        assertEquals("[\"u2\"]", post.get("taggedUsers").toString());
        assertEquals("[\"revision\"]", post.get("hashTags").toString());
        assertTrue(post.getAsJsonArray("images").get(0).getAsJsonObject().get("name").getAsString().startsWith("post_"));
        home.resume();
        waitFor("new post first", () -> DiscussionsTest.feed(home.get(), "All").stream()
                .anyMatch(t -> t.startsWith("Join us @Ravi")));
        // Idling lets the RecyclerView bind its holders, so adapter position 0 proves the new post
        // heads the list.
        RecyclerView list = home.get().findViewById(R.id.discussion_vertical_list);
        AppRun.idle();
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.discussion_post);
        assertEquals("Join us @Ravi for #revision tonight", first.getText().toString());
        DiscussionsTest.tab(home.get(), 1); // Mine has it too, without a pull
        waitFor("on Mine", () -> DiscussionsTest.feed(home.get(), "Mine").stream().anyMatch(t -> t.startsWith("Join us @Ravi")));
    }

    @Test
    public void aCommentWithAMentionTagLinkAndImageFollowsInTheFeed() {
        ActivityController<HomeActivity> home = communityAs("asha@learn.example", "asha-pass");
        RecyclerView list = home.get().findViewById(R.id.discussion_vertical_list);
        waitFor("feed", () -> DiscussionsTest.feed(home.get(), "All").contains("Comments: 1"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // Asha's question
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        home.pause();
        CommentDetailActivity cda = Robolectric.buildActivity(CommentDetailActivity.class, open).setup().get();
        AppRun.waitFor("comments", () -> DiscussionsTest.shown(cda).contains("Use break."));
        cda.findViewById(R.id.add_image_btn).performClick();
        pickImage(cda, cda.findViewById(R.id.comment_image));
        mentionRavi(cda.findViewById(R.id.add_comment_edit_text), "Thanks ", "#python see https://docs.python.org/3/");
        cda.findViewById(R.id.add_comment_btn).performClick();
        TextView field = cda.findViewById(R.id.add_comment_edit_text);
        waitFor("comment shown", () -> field.length() == 0 && DiscussionsTest.shown(cda).stream().anyMatch(t -> t.startsWith("Thanks @Ravi")));

        // Index 1 because the post already had one comment, as the feed's Comments: 1 showed.
        JsonObject comment = DiscussionRoutes.of(run.server).post("p2").getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("[\"u2\"]", comment.get("taggedUsers").toString());
        assertEquals("[\"python\"]", comment.get("hashTags").toString());
        assertTrue(comment.get("comment-html-text").getAsString().contains("<a href='https://docs.python.org/3/"));
        assertEquals(1, comment.getAsJsonArray("images").size());
        cda.finish();
        home.resume();
        waitFor("count follows", () -> DiscussionsTest.feed(home.get(), "All").contains("Comments: 2"));
        DiscussionsTest.tab(home.get(), 2); // Commented, first shown after the comment: each post once
        waitFor("commented", () -> DiscussionsTest.feed(home.get(), "Commented").contains(DiscussionsTest.LOOPS));
        AppRun.settle();
        assertEquals(1, java.util.Collections.frequency(DiscussionsTest.feed(home.get(), "Commented"), DiscussionsTest.LOOPS));
        ActivityController<HomeActivity> ravi = communityAs("ravi@learn.example", "ravi-pass");
        DiscussionsTest.tab(ravi.get(), 3);
        waitFor("tagged", () -> DiscussionsTest.feed(ravi.get(), "Tagged").contains(DiscussionsTest.LOOPS));
    }

    @Test
    public void aCommentFromADownloadedCourseIsShownOnceItIsPosted() {
        DiscussionsTest.logIn("asha@learn.example", "asha-pass");
        DiscussionEntity post = new DiscussionEntity();
        post.setFeedId("p2");
        CommentDetailActivity cda = Robolectric.buildActivity(CommentDetailActivity.class, new Intent().putExtra("comments_data", post)
                .putExtra("COURSE_ID", "c1").putExtra("ITEM_ID", "i1").putExtra("IS_COURSE_DOWNLOADED", true)).setup().get();
        AppRun.settle();
        TextView field = cda.findViewById(R.id.add_comment_edit_text);
        field.setText("Thanks, that works");
        cda.findViewById(R.id.add_comment_btn).performClick();
        waitFor("posted", () -> field.length() == 0 || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, DiscussionRoutes.of(run.server).post("p2").getAsJsonArray("comments").size());
    }

    @Test
    public void aLinkInAPostEndsWhereTheUrlEnds() {
        DiscussionsTest.logIn("asha@learn.example", "asha-pass");
        StartDiscussionActivity sda = Robolectric.buildActivity(StartDiscussionActivity.class, new Intent(ApplicationLevel.getInstance(), StartDiscussionActivity.class)
                .putExtra("profile_url", "").putExtra("groups_data", new ArrayList<>())).setup().get();
        ((TextView) sda.findViewById(R.id.add_post_edit_text)).setText("Notes at https://docs.python.org/3/ are good");
        shadowOf(sda).clickMenuItem(R.id.send_post);
        waitFor("posted", sda::isFinishing);
        List<JsonObject> posts = DiscussionRoutes.of(run.server).posts;
        assertTrue(posts.get(posts.size() - 1).get("post-html-text").getAsString()
                .contains("<a href='https://docs.python.org/3/'>https://docs.python.org/3/</a> are good"));
    }
}
