/*
 * Checks the rules behind live sessions: the action button's label for each session state, date
 * formatting, the server's seat and meeting rules, and the meeting screen's failure and cleanup.
 * The label helper is called directly with a fixed "$5" price. The server rules are exercised
 * through ApiClient after a real login, and the meeting screen is built and destroyed through
 * Robolectric.
 */
package com.galridex.reader.home.livesessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.DyteLiveClassActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.TimeZone;

import network.ApiClient;
import start.AppRun;
import utils.AppUtils;

/** Rules the live-session jobs rest on: the button's labels, times, seats and meetings. */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionRulesTest {
    @Rule
    public final AppRun run = new AppRun();
    /**
     * The application instance that supplies resources to the label helper.
     */
    private final ApplicationLevel app = ApplicationLevel.getInstance();

    /**
     * Fixes the price at "$5" and the last argument at 0, so only status, recording, paid and
     * registered vary between cases.
     */
    private String label(String status, boolean recording, boolean paid, boolean registered) {
        return LiveSessionButtonHelper.INSTANCE.getButtonLabel(app, recording, paid, registered, "$5", status, 0L);
    }

    @Test
    public void theButtonSaysWhatTheSessionAllows() {
        assertEquals("Claim free seat", label("upcoming", false, false, false));
        assertEquals("Register for $5", label("upcoming", false, true, false));
        assertEquals("Join waiting room", label("upcoming", false, true, true));
        assertEquals("Join now", label("live", false, false, true));
        // An expired session without a recording maps to "Hide", meaning the button is not shown.
        assertEquals("Hide", label("expired", false, false, true)); // no recording: no button
        assertEquals("Get recording for $5", label("expired", true, true, false));
        assertEquals("Watch recording", label("expired", true, true, true));
    }

    @Test
    public void timesShowOnATwelveHourClock() {
        TimeZone zone = TimeZone.getDefault();
        // Pins the default zone to UTC so the +0000 timestamp formats as 14:30; the finally block
        // restores the zone so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 14:30 on a twelve-hour clock is 02:30 PM.
            assertEquals("02:30 PM", AppUtils.formatDate("2026-12-16T14:30:00.000+0000", "hh:mm a"));
            assertEquals("16 December 2026", AppUtils.formatDate("2026-12-16T14:30:00.000+0000", "dd MMMM yyyy"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPaidSeatIsOnlyAnUnpaidOrderAndMeetingsNeedASeat() throws Exception {
        // Logs in first, so the ApiClient calls below carry the user's token.
        AppRun.logIn(new Intent(app, EmailPhoneLoginActivity.class), "asha@learn.example", "asha-pass");
        // Registering for paid session ls4 is refused with a message that sends the user to
        // checkout.
        assertEquals("This is a paid seat: check out to register",
                new JSONObject(ApiClient.post("livesessions/ls4/register", new HashMap<>()).getBody()).getString("message"));
        // Ordering a paid seat creates an unpaid order and does not register the user.
        JSONObject order = new JSONObject(ApiClient.post("livesessions/ls4/order", new HashMap<>()).getBody());
        assertEquals("unpaid", order.getString("status"));
        assertFalse(new JSONObject(ApiClient.get("livesessions/ls4", new HashMap<>()).getBody()).getBoolean("userRegistered"));
        // Asking for the meeting of ls1 without a seat is refused with 403.
        assertEquals(403, ApiClient.get("livesessions/ls1/meeting", new HashMap<>()).getStatusCode());
        // Session ls5 has no seats left, so registration is refused.
        assertEquals("The batch is full",
                new JSONObject(ApiClient.post("livesessions/ls5/register", new HashMap<>()).getBody()).getString("message"));
    }

    @Test
    public void dyteWithoutATokenShowsTheSocketErrorCodeAndItsThreadEndsWithTheScreen() {
        ActivityController<DyteLiveClassActivity> screen = Robolectric.buildActivity(DyteLiveClassActivity.class,
                new Intent(app, DyteLiveClassActivity.class).putExtra("ITEM_ID", "ls1")).setup();
        DyteLiveClassActivity meeting = screen.get();
        // Polls until the status text reports the failure, because joining runs off the main
        // thread.
        AppRun.waitFor("join", () -> meeting.meeting.getStatus().toString().startsWith("Could"));
        assertEquals("Could not join the meeting (code 13)", meeting.meeting.getStatus().toString());
        screen.destroy();
        // Destroying the screen must also end its meeting thread, found by its name prefix.
        AppRun.waitFor("meeting thread ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("DyteScope")));
    }
}
