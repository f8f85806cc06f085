/*
 * Drives the live-session screens under Robolectric against the server that the AppRun rule
 * starts: the list inside HomeActivity, webinar search, a session's landing page, and the join,
 * recording, order and payment steps reached from its button. The open helper builds the landing
 * page for one id and waits until it has loaded. clickRegister checks the button label, presses
 * it, waits for any visible outcome, and returns the screen it started, or null. Tests that need a
 * user call logIn first. Settings saved through SessionUtility, such as the org and the user
 * details, last for the rest of that test, so later steps read what earlier steps saved.
 */
package com.galridex.reader.home.livesessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.visibleTexts;
import static start.AppRun.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.DyteLiveClassActivity;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.activity.PostPaymentActivity;
import com.galridex.reader.activity.ZoomLiveClassActivity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.models.LiveSessionModel;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.satyblissed.learn.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import adapters.LiveSessionsAdapter;
import analytics.WebinarSearchFragment;
import livesessions.LiveSessionsFragment;
import registration.RegistrationBottomSheet;
import start.AppRun;
import util.SessionUtility;
import utils.AppUtils;

/** The live-session jobs through their screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionsTest {
    /**
     * Per AppRun's before and after, each test gets a newly seeded server with the base-URL
     * preference pointing at it. After the test, background tasks are settled and the server is
     * stopped, so no test sees another's registrations.
     */
    @Rule
    public final AppRun run = new AppRun();
    /**
     * The application singleton serves as the Context for every intent built here and supplies
     * getHostUrl for the recording check.
     */
    private final ApplicationLevel app = ApplicationLevel.getInstance();

    /**
     * A null adapter gives an empty list, so waitFor conditions can poll before a fragment has
     * made its adapter without a NullPointerException.
     */
    private static List<String> titles(LiveSessionsAdapter adapter) {
        return adapter == null ? List.of() : adapter.getSessions().stream().map(LiveSessionModel::getTitle).collect(Collectors.toList());
    }

    /**
     * Idles the main looper first so pending fragment transactions and posted callbacks are
     * applied. It then returns the first top-level fragment of the given type (child fragments are
     * not searched), or null.
     */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        AppRun.idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Goes through the email login screen with a seeded account. The home intent that login
     * returns is dropped, because only the saved session matters here.
     */
    private void logIn() {
        AppRun.logIn(new Intent(app, EmailPhoneLoginActivity.class), "asha@learn.example", "asha-pass");
    }

    /** Opens a session's page as a card does and waits for it to show the session. */
    private LiveSessionsLandingPageActivity open(String id) {
        // setup() runs create, start and resume. ITEM_ID is the same extra a list card puts on its
        // intent, as the first test checks.
        LiveSessionsLandingPageActivity page = Robolectric.buildActivity(LiveSessionsLandingPageActivity.class,
                new Intent(app, LiveSessionsLandingPageActivity.class).putExtra("ITEM_ID", id)).setup().get();
        // A non-empty title is the sign that the session's details have arrived and been bound.
        waitFor("session " + id, () -> page.binding.titleText.getText().length() > 0);
        // Robolectric's WebView does not load or finish pages by itself, so onPageFinished is
        // called by hand for whatever the page does once the description is ready.
        if (shadowOf(page.binding.txtDescription).getWebViewClient() != null) { // the description's page loaded
            shadowOf(page.binding.txtDescription).getWebViewClient().onPageFinished(page.binding.txtDescription, "");
        }
        // Advances the main looper clock by 1.1 s so callbacks posted with a delay up to that long
        // run before assertions read the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return page;
    }

    /**
     * Gives null when the button is INVISIBLE or GONE, so a hidden button never matches an
     * expected label.
     */
    private static String button(LiveSessionsLandingPageActivity page) {
        return page.binding.registerBtn.getVisibility() == View.VISIBLE ? page.binding.registerBtn.getText().toString() : null;
    }

    /** Presses the button (its label checked) and waits for a screen, a new label, a sheet or a toast. */
    private static Intent clickRegister(LiveSessionsLandingPageActivity page, String label) {
        // The label is checked before the press so that a page in the wrong state fails here, not
        // as a timeout later.
        assertEquals(label, button(page));
        // Records whether the order sheet is already present, so the wait below reacts to a change
        // in either direction.
        boolean sheet = fragment(page, OrderSuccessBottomSheet.class) != null;
        // Baseline toast count; any toast shown after the press ends the wait.
        int toasts = ShadowToast.shownToastCount();
        page.binding.registerBtn.performClick();
        // Ends at the first of five outcomes: an activity start, a changed label on an enabled
        // button, the order sheet appearing or leaving, a registration sheet, or a new toast.
        // AppRun.waitFor throws after about 10 s if none happens.
        waitFor("after " + label, () -> shadowOf(page).peekNextStartedActivity() != null
                || (page.binding.registerBtn.isEnabled() && !label.equals(button(page))) // not while in progress
                || sheet != (fragment(page, OrderSuccessBottomSheet.class) != null)
                || fragment(page, RegistrationBottomSheet.class) != null || ShadowToast.shownToastCount() > toasts);
        // getNextStartedActivity pops the intent, so a later call sees only newer starts. It gives
        // null when the outcome was not a new screen, for example the toast at the end of the
        // gateway test.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void liveSessionsListHappeningNowChipsLoadMoreAndRefresh() {
        // The GO_TO_TAB extra makes HomeActivity open on the live-sessions tab instead of its
        // default.
        HomeActivity home = AppRun.launch(AppRun.launcherIntent().putExtra("GO_TO_TAB", "LIVE_SESSIONS")).get();
        // The first page holds 12 sessions. Until the past chip is pressed, this adapter shows
        // sessions that are not past, despite its name.
        waitFor("list", () -> fragment(home, LiveSessionsFragment.class) != null
                && titles(fragment(home, LiveSessionsFragment.class).getPastAdapter()).size() >= 12);
        LiveSessionsFragment list = fragment(home, LiveSessionsFragment.class);
        // Two seeded sessions are live, so the happening-now row settles at exactly two.
        waitFor("happening now", () -> titles(list.getHappeningNowAdapter()).size() == 2);
        assertEquals(List.of("Python Live Q&A", "Zoom Office Hours"), titles(list.getHappeningNowAdapter()));
        // not past: live, then upcoming, soonest first
        assertEquals(List.of("Python Live Q&A", "Zoom Office Hours", "Data Science Career Talk"), titles(list.getPastAdapter()).subList(0, 3));
        // the end of the page loads the next one (15 sessions not past)
        list.binding.scrollView.scrollTo(0, 100_000);
        // scrollTo alone does not run a draw pass in the test. Calling the hidden
        // dispatchOnScrollChanged notifies the tree observer's scroll listeners, which are what
        // notice the bottom of the page.
        ReflectionHelpers.callInstanceMethod(list.binding.scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        // 12 from the first page plus 3 from the second gives the 15 sessions that are not past,
        // and no third page is asked for.
        waitFor("page 2", () -> titles(list.getPastAdapter()).size() == 15);
        // Index 14 is the last of the 15, the latest upcoming session.
        assertEquals("Weekly Practice 10", titles(list.getPastAdapter()).get(14));
        // The past chip replaces the list with the two ended sessions only.
        list.binding.pastChipLayout.performClick();
        waitFor("past", () -> titles(list.getPastAdapter()).equals(List.of("Intro to Algebra", "Old Reading Workshop")));
        // SwipeRefreshLayout.setRefreshing does not call its listener, so the private mListener is
        // fetched and called directly, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.binding.refreshLayout, "mListener").onRefresh(); // a pull
        // A refresh returns to the first page of sessions that are not past (12), which resets
        // both the chip and the paging.
        waitFor("refreshed to upcoming", () -> titles(list.getPastAdapter()).size() == 12);
        // a card opens the session's page
        list.binding.happeningNowList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Position 0 of the happening-now row is ls1, the first live session asserted above, so
        // its id travels as ITEM_ID.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveSessionsLandingPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("ls1", page.getStringExtra("ITEM_ID"));
    }

    @Test
    public void theStoreLinksToLiveSessions() {
        // Without a tab extra, home opens on the store, which must offer its own link to the list.
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        waitFor("store", () -> AppRun.texts(home).contains("Live sessions"));
        home.findViewById(R.id.frame_container).getTouchables().stream()
                .filter(v -> v instanceof TextView && "Live sessions".contentEquals(((TextView) v).getText())).findFirst().get().performClick();
        waitFor("list", () -> fragment(home, LiveSessionsFragment.class) != null);
    }

    @Test
    public void searchWebinarsFindsSessionsNotPast() {
        // A bare BaseActivity hosts the search fragment. commitNow attaches it at once, so its
        // binding exists before search is called.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        WebinarSearchFragment search = new WebinarSearchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        // "a" matches most titles. Past sessions are filtered out and results come latest first.
        search.search("a");
        waitFor("results", () -> search.getAdapter() != null);
        List<String> found = titles(search.getAdapter());
        assertTrue(found.contains("Data Science Career Talk"));
        assertFalse(found.contains("Intro to Algebra")); // past
        assertFalse(found.contains("Old Reading Workshop")); // past
        assertEquals("Weekly Practice 10", found.get(0)); // latest first
        // A query matching nothing must show the empty layout instead of an empty list.
        search.search("no such webinar");
        waitFor("empty", () -> search.binding.emptyLayout.container.getVisibility() == View.VISIBLE);
        assertEquals("No results found", search.binding.emptyLayout.titleText.getText().toString());
    }

    @Test
    public void sessionPageShowsTheSession() {
        // ls1 is free and live, which is why the "Live now" and "Free" texts are expected.
        LiveSessionsLandingPageActivity page = open("ls1");
        List<String> texts = visibleTexts(page.binding.getRoot());
        assertTrue(texts.containsAll(List.of("Python Live Q&A", "Live now", "Free", "What you will learn",
                "\u2714  Fix your own bugs", "More about the host", "Testimonials")));
        // 12-hour clock with AM/PM (not "14:30 PM")
        assertTrue(page.binding.timeText.getText().toString(), page.binding.timeText.getText().toString()
                .matches("(0[1-9]|1[0-2]):[0-5]\\d (AM|PM) to (0[1-9]|1[0-2]):[0-5]\\d (AM|PM)"));
        // One host and one testimonial are seeded for ls1, so each slider has one page.
        assertEquals(1, page.binding.hostsSlider.getAdapter().getCount());
        assertEquals(1, page.binding.testimonialSlider.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.binding.coverCard.getVisibility());

        // ls4 is the paid session: price 299 against an MRP of 499.
        LiveSessionsLandingPageActivity paid = open("ls4");
        // The symbol comes from the app's own lookup, so these assertions do not hard-code a
        // currency glyph.
        String symbol = AppUtils.getCurrencySymbol("INR");
        assertEquals(symbol + "299.0", paid.binding.priceText.getText().toString());
        assertEquals(symbol + "499.0", paid.binding.mrpText.getText().toString());
        // (499 - 299) / 499 is about 40.1%, which the page shows as 40.
        assertEquals("40% off", paid.binding.discountText.getText().toString());
        assertEquals("Register for " + symbol + "299.0", button(paid));
    }

    @Test
    public void freeSeatLoggedInShowsTheOrderAndChangesTheLabel() {
        logIn();
        LiveSessionsLandingPageActivity page = open("ls3");
        // ls3 is seeded so that the hurry-up label shows before registration.
        assertEquals(View.VISIBLE, page.binding.hurryUpLabel.getVisibility());
        // A free seat for a signed-in user gives no new screen. The outcome is the order sheet,
        // waited for next.
        clickRegister(page, "Claim free seat");
        waitFor("order sheet", () -> fragment(page, OrderSuccessBottomSheet.class) != null);
        List<String> sheet = visibleTexts(fragment(page, OrderSuccessBottomSheet.class).requireView());
        assertEquals(List.of("Registration successful", "Order ID: LS-1001", "Join waiting room", "Close"), sheet);
        // The label changes on the same page without a reload once the order succeeds.
        assertEquals("Join waiting room", button(page));
        assertEquals(View.VISIBLE, page.binding.registeredLabel.getVisibility());
        // the page again, later: the server remembers the seat
        assertEquals("Join waiting room", button(open("ls3")));
    }

    @Test
    public void freeSeatAsGuestLeadsToLogin() {
        // No logIn here, so the press gives the registration sheet instead of an order.
        LiveSessionsLandingPageActivity page = open("ls3");
        clickRegister(page, "Claim free seat");
        RegistrationBottomSheet sheet = fragment(page, RegistrationBottomSheet.class);
        assertNotNull(sheet);
        sheet.requireView().getTouchables().stream()
                .filter(v -> v instanceof TextView && "Login".contentEquals(((TextView) v).getText())).findFirst().get().performClick();
        // The login intent carries GO_TO_TAB and sourceId so login can lead back to this session,
        // and the page finishes itself behind it.
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LIVE_SESSIONS", login.getStringExtra("GO_TO_TAB"));
        assertEquals("ls3", login.getStringExtra("sourceId"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void joinOpensDyteForWebinarV2AndZoomOtherwise() {
        logIn();
        LiveSessionsLandingPageActivity dytePage = open("ls1");
        // The first press claims the seat and the second, relabelled "Join now", starts the
        // meeting screen. Both use the same page, so the second check depends on the first
        // succeeding.
        clickRegister(dytePage, "Claim free seat");
        Intent dyteIntent = clickRegister(dytePage, "Join now");
        assertEquals(DyteLiveClassActivity.class.getName(), dyteIntent.getComponent().getClassName());
        // The participant token is issued by the server per session and user (ls1, u1) and reaches
        // the screen as an extra.
        assertEquals("dyte-ls1-u1", dyteIntent.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN"));
        DyteLiveClassActivity meeting = Robolectric.buildActivity(DyteLiveClassActivity.class, dyteIntent).setup().get();
        // The meeting state is set asynchronously, so it is polled. The ls2 meeting screen below
        // is read right after setup instead.
        waitFor("dyte joined", () -> "Joined the meeting".contentEquals(meeting.meeting.getStatus()));
        assertNotNull(meeting.findViewById(dyte.meeting.VideoRendererIds.video_renderer));

        LiveSessionsLandingPageActivity zoomPage = open("ls2");
        clickRegister(zoomPage, "Claim free seat");
        Intent zoom = clickRegister(zoomPage, "Join now");
        assertEquals(ZoomLiveClassActivity.class.getName(), zoom.getComponent().getClassName());
        // For ls2 the meeting password and SDK key travel as extras rather than a participant
        // token.
        assertEquals("LS2pw", zoom.getStringExtra("ZOOM_PASSWORD"));
        assertEquals("zoom-sdk-key", zoom.getStringExtra("KEY"));
        ZoomLiveClassActivity zoomMeeting = Robolectric.buildActivity(ZoomLiveClassActivity.class, zoom).setup().get();
        assertEquals("Joined the meeting", zoomMeeting.meeting.getStatus().toString());
    }

    @Test
    public void watchRecordingOpensThePlayerOnTheRecording() throws Exception {
        logIn();
        LiveSessionsLandingPageActivity page = open("ls6");
        // ls6 has ended with a recording, which shows in the chip before any press.
        assertEquals("Recording available", page.binding.genericChip.getText().toString());
        clickRegister(page, "Access free recording");
        // After the free access is claimed, the button becomes "Watch recording" and opens the
        // player.
        Intent player = clickRegister(page, "Watch recording");
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player URL is the app's host URL plus the session's HLS playlist path. The user and
        // org ids follow in the query, as the next assertion checks.
        assertTrue(player.getDataString(), player.getDataString().startsWith(app.getHostUrl() + "livesession/ls6/index.m3u8?"));
        assertTrue(player.getDataString().contains("&userId=u1&orgId=org1"));
        assertTrue(player.getBooleanExtra("is_live_session", false));
        // Fetches that URL over HTTP from the test thread to prove the server serves a real
        // playlist; "#EXTM3U" is the standard first line of an HLS playlist.
        java.net.HttpURLConnection playlist = (java.net.HttpURLConnection) new java.net.URL(player.getDataString()).openConnection();
        assertEquals(200, playlist.getResponseCode()); // the player's HLS playlist
        assertTrue(new String(playlist.getInputStream().readAllBytes()).startsWith("#EXTM3U"));
    }

    @Test
    public void paidSeatPicksTheGatewayFromThePaymentConfig() throws Exception {
        logIn();
        SessionUtility session = SessionUtility.getInstance(app);
        // Payment settings are read from the saved org, which is empty until saved, so it is saved
        // here as the store screen would save it.
        session.saveOrg(run.server.org.toString()); // as the store saves it
        Intent order = clickRegister(open("ls4"), "Register for " + AppUtils.getCurrencySymbol("INR") + "299.0");
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        // With no country-specific entry matching, the org's default gateway and its key are used
        // for the INR session.
        assertEquals("razorpay", order.getStringExtra("PAYMENT_GATEWAY"));
        assertEquals("rzp_test_org1", order.getStringExtra("payment_gateway_key"));
        assertEquals("INR", order.getStringExtra("currency_code"));
        // The item goes over as a serialized ShoppingCartOrderEntity whose JSON names the item's
        // type.
        ShoppingCartOrderEntity item = (ShoppingCartOrderEntity) order.getSerializableExtra("ITEM");
        assertEquals("ls4", item.getItemId());
        assertEquals("livesession", new JSONObject(item.getItemJsonObject()).getString("type"));
        // a country whose currency matches the session's: its gateway, the country's key
        JSONObject org = new JSONObject(run.server.org.toString());
        org.getJSONObject("settings").getJSONObject("paymentConfig").getJSONObject("multiCurrencyValues")
                .put("US", new JSONObject().put("currencyCode", "INR").put("paymentGateway", "stripe"));
        session.saveOrg(org.toString());
        // The user's country is set to US, so the lookup now picks that country's entry: its
        // gateway and the key for US.
        session.saveUserDetails(session.getUser().put("countryCode", "US").toString());
        order = clickRegister(open("ls4"), "Register for " + AppUtils.getCurrencySymbol("INR") + "299.0");
        assertEquals("stripe", order.getStringExtra("PAYMENT_GATEWAY"));
        assertEquals("pk_test_us", order.getStringExtra("payment_gateway_key"));
        // none fits: no order screen
        session.saveOrg(org.put("currencyCode", "USD").put("settings", org.getJSONObject("settings")
                .put("paymentConfig", new JSONObject().put("paymentGateway", "razorpay"))).toString());
        // The org is now in USD and its payment config holds only a gateway with no per-country
        // values, so nothing fits an INR session.
        LiveSessionsLandingPageActivity page = open("ls4");
        // The current label is passed, so the press goes ahead. The outcome is a toast, so no
        // activity starts and null comes back.
        assertEquals(null, clickRegister(page, button(page)));
        assertEquals("No payment gateway is set up for this currency", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidSeatIsOrderedUnpaidFromTheOrderScreen() {
        logIn();
        SessionUtility.getInstance(app).saveOrg(run.server.org.toString()); // as the store saves it
        String symbol = AppUtils.getCurrencySymbol("INR");
        Intent intent = clickRegister(open("ls4"), "Register for " + symbol + "299.0");
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // The order screen formats with two decimals (299.00), while the landing page showed
        // 299.0.
        assertTrue(order.binding.txtNetPay.getText().toString().endsWith(": " + symbol + "299.00"));
        assertTrue(order.binding.btnProceed.isEnabled());
        order.binding.btnProceed.performClick();
        // Proceeding places the order and finishes the screen, which is the signal that the
        // request has returned.
        waitFor("order placed", order::isFinishing);
        Intent post = shadowOf(order).getNextStartedActivity();
        assertEquals(PostPaymentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("LS-1001", post.getStringExtra("ORDER_ID"));
        // The order is created unpaid and handed to PostPaymentActivity with the server's order
        // id.
        assertEquals("unpaid", post.getStringExtra("RESPONSE"));
    }

    @Test
    public void batchFullAndExpiredSessionsChangeLabelAndChip() {
        // ls5 is full but not ended: registration is closed, and the button offers a notice for
        // the next session instead.
        LiveSessionsLandingPageActivity full = open("ls5");
        assertEquals("Get notified for the next session", button(full));
        assertEquals("The batch is full", full.binding.hurryUpLabel.getText().toString());
        assertEquals("Registrations closed", full.binding.genericChip.getText().toString());
        assertEquals(View.VISIBLE, full.binding.genericChip.getVisibility());
        // ls7 has ended and is full. Nothing is offered, so the button is not shown at all.
        LiveSessionsLandingPageActivity lapsed = open("ls7"); // ended, batch full
        assertEquals("Webinar lapsed", lapsed.binding.genericChip.getText().toString());
        assertFalse(lapsed.binding.registerBtn.isShown()); // nothing offered
    }
}
