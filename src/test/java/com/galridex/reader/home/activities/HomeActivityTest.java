/*
 * Drives HomeActivity the way the launcher starts it, through AppRun's launch, login and
 * tab-select helpers. The tests cover what a guest sees and what a logged-in user gets on each
 * bottom-navigation tab. They also cover the back-stack walk, GO_TO_TAB routing, the cart bar and
 * terms prompts. Several tests launch a first HomeActivity only to wait for the store, so the org
 * settings are saved before the activity under test starts. Server data is changed through
 * run.server before logging in.
 */
package com.galridex.reader.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.satyblissed.learn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import analytics.CartDialogFragment;
import analytics.TermsOfUseDialog;
import start.AppRun;

import static start.AppRun.dialogMessage;
import static start.AppRun.logInFromLibrary;
import static start.AppRun.select;
import static start.AppRun.texts;
import util.SessionUtility;

/** HomeActivity's jobs, started as the launcher starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public final AppRun run = new AppRun();

    /**
     * Polls until any text in the activity's views contains the given string, so tests can wait
     * for network-loaded store content.
     */
    private static void waitForText(HomeActivity home, String text) {
        AppRun.waitFor(text, () -> texts(home).stream().anyMatch(t -> t.contains(text)));
    }

    @Test
    public void guestOpensTheAppOnTheStoreListingTheServersCourses() {
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        waitForText(home, "Python from Scratch");
        assertTrue(texts(home).stream().anyMatch(t -> t.startsWith("Spoken English Basics")));
        assertTrue(texts(home).stream().anyMatch(t -> t.startsWith("Algebra Workbook")));
        assertEquals(R.id.home, home.binding.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void libraryAndCommunityAskAGuestToLogIn() {
        HomeActivity first = AppRun.launch(AppRun.launcherIntent()).get();
        waitForText(first, "Python from Scratch"); // the store fetched the org's settings
        // A second launch is needed because the first activity started before the settings
        // arrived; the new one reads them at creation.
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        select(home, R.id.library);
        assertEquals(home.getString(R.string.login_my_library_alert), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        select(home, R.id.community);
        assertEquals(home.getString(R.string.login_discussion_alert), dialogMessage());
        // The library screen never opened, because its heading is absent.
        assertFalse(texts(home).contains("My courses"));
    }

    @Test
    public void aLoggedInUserGetsLibraryCommunityAndAccount() {
        HomeActivity home = logInFromLibrary("asha@learn.example", "asha-pass");
        // Logging in from the library brings the user back to the library tab, which lists courses
        // and eBooks.
        AppRun.waitFor("library", () -> texts(home).contains("Algebra Workbook")); // GO_TO_TAB LIBRARY: courses and eBooks
        List<String> library = texts(home);
        assertTrue(library.containsAll(List.of("My courses", "Python from Scratch", "eBooks", "Algebra Workbook")));
        // A course shown only in the store must not appear among the user's own courses.
        assertFalse(library.contains("Spoken English Basics"));
        select(home, R.id.community);
        assertTrue(texts(home).containsAll(List.of("All", "Mine", "Commented", "Tagged"))); // the discussion feeds
        select(home, R.id.account);
        assertTrue(texts(home).containsAll(List.of("Asha Verma", "asha@learn.example", "Logout")));
    }

    @Test
    public void wrongPasswordIsRefusedByTheServer() {
        HomeActivity guest = AppRun.launch(AppRun.launcherIntent()).get();
        select(guest, R.id.account);
        assertTrue(texts(guest).contains("Guest"));
        // Builds the login screen directly, so the refusal is read from that screen's own views.
        EmailPhoneLoginActivity login = org.robolectric.Robolectric.buildActivity(EmailPhoneLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email)).setText("asha@learn.example");
        ((TextView) login.findViewById(R.id.login_password)).setText("nope");
        login.findViewById(R.id.login_button).performClick();
        AppRun.waitFor("refusal", () -> AppRun.visibleTexts(login.getWindow().getDecorView()).contains("Wrong email or password"));
        // A refused login must leave the session logged out.
        assertFalse(SessionUtility.getInstance(login).isLoggedIn());
    }

    @Test
    public void backWalksTheTabStackThenASecondBackWithinTwoSecondsExits() {
        HomeActivity home = logInFromLibrary("asha@learn.example", "asha-pass");
        for (int tab : new int[]{R.id.community, R.id.account, R.id.home, R.id.library}) select(home, tab);
        // at most four kept: [community, account, home, library]
        int[] expected = {R.id.home, R.id.account, R.id.community, R.id.home};
        for (int tab : expected) {
            home.onBackPressed();
            // Lets the main looper run the posted tab switch before the selection is read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(tab, home.binding.bottomNavigation.getSelectedItemId());
        }
        // The first back after the history is used up only arms the exit.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // the exit window closes
        // This back comes after the window lapsed, so it re-arms rather than exits; the next back
        // is within the window and finishes the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void goToTabOpensItsTabOnCreateAndItsScreenOnANewIntent() {
        HomeActivity loggedIn = logInFromLibrary("asha@learn.example", "asha-pass");
        assertEquals(R.id.library, loggedIn.binding.bottomNavigation.getSelectedItemId());
        ActivityController<HomeActivity> c = AppRun.launch(AppRun.launcherIntent().putExtra("GO_TO_TAB", "ACCOUNT"));
        assertEquals(R.id.account, c.get().binding.bottomNavigation.getSelectedItemId());
        // ORDER_DETAILS starts the order screen for the given order id, marked as opened by a
        // logged-in user.
        c.newIntent(new Intent().putExtra("GO_TO_TAB", "ORDER_DETAILS").putExtra("ORDER_ID", "o-7"));
        AppRun.idle();
        Intent order = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("o-7", order.getStringExtra("ORDER_ID"));
        assertTrue(order.getBooleanExtra("is_login", false));
        c.newIntent(new Intent().putExtra("GO_TO_TAB", "LIBRARY"));
        AppRun.idle();
        assertEquals(R.id.library, c.get().binding.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void theOpenTabTappedAgainKeepsItsScreenAndTheLiveSessionsListReplacesTheStore() {
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        select(home, R.id.account);
        select(home, R.id.account);
        assertTrue(texts(home).containsAll(List.of("Guest", "Login")));
        HomeActivity sessions = AppRun.launch(AppRun.launcherIntent().putExtra("GO_TO_TAB", "LIVE_SESSIONS")).get();
        // Only the live-sessions list may sit in the main frame container, with no store fragment
        // left under it.
        assertEquals(List.of(livesessions.LiveSessionsFragment.class), sessions.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.frame_container).map(Object::getClass).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void loggingInFromTheAccountTabComesBackToTheAccountTab() {
        HomeActivity guest = AppRun.launch(AppRun.launcherIntent()).get();
        select(guest, R.id.account);
        // Finds the login entry by its text among the touchable views and clicks it, which starts
        // the login activity.
        guest.binding.getRoot().getTouchables().stream()
                .filter(v -> v instanceof TextView && "Login".contentEquals(((TextView) v).getText())).findFirst().get().performClick();
        // Completes that login intent with valid credentials and launches the home intent that
        // results from it.
        HomeActivity home = AppRun.launch(AppRun.logIn(shadowOf(guest).getNextStartedActivity(), "asha@learn.example", "asha-pass")).get();
        assertEquals(R.id.account, home.binding.bottomNavigation.getSelectedItemId());
        assertTrue(texts(home).containsAll(List.of("Asha Verma", "Logout")));
    }

    @Test
    public void cartBarShowsTheItemsTheirCountAndTheTotalAndCheckoutOpensTheCart() {
        HomeActivity first = AppRun.launch(AppRun.launcherIntent()).get();
        waitForText(first, "Python from Scratch"); // org settings: currency ₹
        // Writes the cart straight into shared preferences, so a fresh launch reads two items with
        // subtotals 199.5 and 300.25.
        SessionUtility.getInstance(first).getPrefs().edit().putString("cart",
                "[{\"itemName\":\"Python from Scratch\",\"subTotal\":\"199.5\"},{\"itemName\":\"Algebra Workbook\",\"subTotal\":\"300.25\"}]").commit();
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        assertEquals(View.VISIBLE, home.binding.cartSummaryLayout.getVisibility());
        assertEquals("2 items", home.binding.cartTitleText.getText().toString());
        // 199.5 + 300.25 = 499.75, shown as the rounded whole amount ₹500 in the org's currency.
        assertEquals("₹500", home.binding.cartTotalText.getText().toString());
        home.binding.cartCheckoutButton.performClick();
        AppRun.idle();
        // Checkout opens the cart dialog under the tag "Order Dialog Fragment".
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("Order Dialog Fragment") instanceof CartDialogFragment);
    }

    @Test
    public void emptyCartHidesTheBar() {
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        // With no cart stored, the summary bar is hidden, not shown empty.
        assertEquals(View.GONE, home.binding.cartSummaryLayout.getVisibility());
    }

    @Test
    public void termsOfUseShowWhenTheOrgsVersionIsNewerAndAcceptingRecordsIt() {
        // Raises the org's terms version to 3 before login, above the version the user has
        // accepted.
        run.server.org.getAsJsonObject("settings").addProperty("termsOfUseVersion", 3);
        HomeActivity home = logInFromLibrary("asha@learn.example", "asha-pass");
        // The terms dialog is added under an empty tag, which is why it is looked up by "".
        TermsOfUseDialog terms = (TermsOfUseDialog) home.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(terms);
        ((AlertDialog) terms.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // Accepting must record version 3 both in the local session and on the server's record of
        // user u1.
        AppRun.waitFor("accepted", () -> SessionUtility.getInstance(home).getUserInt("termsOfUseVersion", 0) == 3);
        assertEquals(3, run.server.users.get("u1").get("termsOfUseVersion").getAsInt());
    }

    @Test
    public void courseAdminIsCheckedAgainstItsOwnTermsVersion() {
        // the org's learner terms (2) are newer than Ravi's (0), but his admin terms (1) are current
        HomeActivity home = logInFromLibrary("ravi@learn.example", "ravi-pass");
        assertNull(home.getSupportFragmentManager().findFragmentByTag(""));
        // Raising the admin terms version above the admin's accepted version makes the dialog
        // appear on the next login.
        run.server.org.getAsJsonObject("settings").addProperty("graphyTermsOfUseVersion", 2);
        HomeActivity again = logInFromLibrary("ravi@learn.example", "ravi-pass");
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("") instanceof TermsOfUseDialog);
    }

    @Test
    public void updateCheckFindsNoStoreAndPromptsNothing() {
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        AppRun.waitFor("store", () -> texts(home).stream().anyMatch(t -> t.startsWith("Python")));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertTrue(home.getSessionUtility().isUpdatePromptDue()); // no prompt time recorded
    }
}
