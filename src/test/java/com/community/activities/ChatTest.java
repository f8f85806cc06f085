/*
 * Robolectric tests of the chat screens against the chat routes on run.server. The first test logs
 * in, launches home and waits for the unread badge on the community tab. It then opens the channel
 * list and the general channel, sends a message, marks a message unread with a long click, and
 * checks that the badge and unread count come back. The second test checks that the audio rooms
 * screen lists a room's members. badge reads the bottom navigation, and row/collect search the
 * window's view tree for a TextView by its exact text.
 */
package com.community.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.material.badge.BadgeDrawable;
import com.satyblissed.learn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import analytics.DiscussionsTest;
import standin.DiscussionRoutes;
import start.AppRun;

/** The chat on ChatApi against the stand-in's chat routes, and the home's unread badge. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * run.server is read directly to check what the chat routes stored.
     */
    @Rule
    public final AppRun run = new AppRun();

    /**
     * getBadge returns null when no badge was ever created for the item, so both a missing badge
     * and a hidden one count as no badge.
     */
    private static boolean badge(HomeActivity home) {
        BadgeDrawable b = home.binding.bottomNavigation.getBadge(R.id.community);
        return b != null && b.isVisible();
    }

    /**
     * Depth-first search from the decor view; the first matching TextView is returned, and get(0)
     * throws when nothing matches.
     */
    private static TextView row(Activity a, String text) {
        List<TextView> found = new java.util.ArrayList<>();
        collect(a.getWindow().getDecorView(), text, found);
        return found.get(0);
    }

    private static void collect(android.view.View v, String text, List<TextView> into) {
        // Only exact, whole-text matches are collected.
        if (v instanceof TextView t && t.getText().toString().equals(text)) into.add(t);
        if (v instanceof android.view.ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), text, into);
    }

    @Test
    public void channelsMessagesUnreadAndTheHomesBadge() {
        DiscussionsTest.logIn("asha@learn.example", "asha-pass");
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        waitFor("badge", () -> badge(home)); // Ravi wrote twice in #general

        // MessageActivity started without extras shows the channel list.
        Activity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
        DiscussionsTest.waitForText(list, "# general · 2 unread");
        assertTrue(DiscussionsTest.shown(list).contains("# python-help"));
        row(list, "# general · 2 unread").performClick();
        // getNextStartedActivity hands back the intent that the row click launched, so its extras
        // can be checked and replayed.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("ch1", open.getStringExtra("CHAT_ID"));

        // Replaying that intent, with CHAT_ID ch1, opens the same activity as the channel view.
        Activity channel = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        DiscussionsTest.waitForText(channel, "Ravi: Class starts at 10");
        assertTrue(DiscussionsTest.shown(channel).contains("Ravi: Hello everyone"));
        // The home activity is still alive, so its badge clears once the opened channel counts as
        // read.
        waitFor("read", () -> !badge(home));
        ((EditText) channel.findViewById(R.id.chat_message_field)).setText("See you there");
        channel.findViewById(R.id.chat_send).performClick();
        DiscussionsTest.waitForText(channel, "Asha Verma: See you there");
        // The first channel on the server now holds three messages: the two already there plus the
        // one just sent.
        assertEquals(3, DiscussionRoutes.of(run.server).channels.get(0).getAsJsonArray("messages").size());

        // A long click on a message marks the channel unread from that message onward, which
        // brings the badge back.
        row(channel, "Ravi: Class starts at 10").performLongClick();
        waitFor("unread again", () -> badge(home));
        // A new list screen is built so the count is fetched again rather than read from the
        // earlier list.
        Activity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        DiscussionsTest.waitForText(again, "# general · 1 unread");
    }

    @Test
    public void audioRoomsListTheirMembers() {
        DiscussionsTest.logIn("ravi@learn.example", "ravi-pass");
        Activity rooms = Robolectric.buildActivity(AudioRoomsActivity.class).setup().get();
        // The room row names its member count and the members in one line.
        DiscussionsTest.waitForText(rooms, "2 members: Asha Verma, Ravi");
        assertTrue(DiscussionsTest.shown(rooms).contains("Study room"));
    }
}
