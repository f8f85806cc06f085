/*
 * Checks the rules behind HomeActivity's behaviour: how the tab history reorders on revisits,
 * which GO_TO_TAB values start which screens and how the cart bar totals. It also checks that
 * current terms are not asked again and that a token the server has dropped ends the session.
 * Tests start through AppRun's launch or login-from-library helpers and then drive
 * bottom-navigation selection and back presses. run.server is changed mid-test where a rule
 * depends on server state.
 */
package com.galridex.reader.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.logInFromLibrary;
import static start.AppRun.select;

import android.content.Intent;
import android.view.View;

import com.galridex.reader.fragments.ReferNEarnActivity;
import com.satyblissed.learn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import start.AppRun;
import util.SessionUtility;

/** The rules HomeActivity's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void revisitingATabMovesItToTheTopInsteadOfStackingItTwice() {
        HomeActivity home = logInFromLibrary("asha@learn.example", "asha-pass"); // [home, library]
        select(home, R.id.account);
        // Selecting library again moves it from second place to the top: [home, library, account]
        // becomes [home, account, library].
        select(home, R.id.library); // [home, account, library]
        home.onBackPressed();
        assertEquals(R.id.account, home.binding.bottomNavigation.getSelectedItemId());
        home.onBackPressed();
        assertEquals(R.id.home, home.binding.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void revisitingATabInAFullStackDropsOnlyTheRevisitedEntry() {
        HomeActivity home = logInFromLibrary("asha@learn.example", "asha-pass"); // [home, library]
        // Trace: from [home, library], account and community grow the history to four. Reselecting
        // home gives [library, account, community, home], and reselecting account gives [library,
        // community, home, account].
        for (int tab : new int[]{R.id.account, R.id.community, R.id.home, R.id.account}) select(home, tab);
        // Back then shows home, community and library in turn: each revisit removed only its own
        // earlier entry.
        for (int tab : new int[]{R.id.home, R.id.community, R.id.library}) { // [library, community, home, account]
            home.onBackPressed();
            // Lets the posted tab switch run before the selection is read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            assertEquals(tab, home.binding.bottomNavigation.getSelectedItemId());
        }
    }

    @Test
    public void goToTabScreensOpenTheirScreens() {
        ActivityController<HomeActivity> c = AppRun.launch(AppRun.launcherIntent());
        // Maps each GO_TO_TAB value that opens a separate screen to the activity it must start.
        Map<String, Class<?>> screens = Map.of("BLOGS", BlogActivity.class, "HELP", ContactUsActivity.class,
                "ABOUT", AboutUsActivity.class, "AFFILIATE", AffiliateActivity.class, "REFERRERS", ReferNEarnActivity.class);
        screens.forEach((tab, screen) -> {
            c.newIntent(new Intent().putExtra("GO_TO_TAB", tab));
            AppRun.idle();
            // The tab name is the assertion message, so a failure names the value that routed
            // wrongly.
            assertEquals(tab, screen.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        });
        // LIVE_SESSIONS is shown inside the activity over the store tab, so the home tab stays
        // selected and no activity is started.
        c.newIntent(new Intent().putExtra("GO_TO_TAB", "LIVE_SESSIONS")); // the list over the store tab
        AppRun.idle();
        assertEquals(R.id.home, c.get().binding.bottomNavigation.getSelectedItemId());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void oneCartItemShowsItsNameAndTheResourceCurrencyBeforeTheOrgsArrives() {
        // Stores the cart before any launch, so the activity renders the bar before the org's
        // settings have been fetched.
        SessionUtility.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getPrefs().edit()
                .putString("cart", "[{\"itemName\":\"Algebra Workbook\",\"subTotal\":\"199.5\"}]").commit();
        HomeActivity home = AppRun.launch(AppRun.launcherIntent()).get();
        // With one item, the bar's title is that item's name instead of an item count.
        assertEquals("Algebra Workbook", home.binding.cartTitleText.getText().toString());
        // The currency symbol comes from the app's resources here; 199.5 rounds to ₹200.
        assertEquals("₹200", home.binding.cartTotalText.getText().toString());
        // The second item image is hidden when the cart holds only one item.
        assertEquals(View.GONE, home.binding.cartSecondImage.getVisibility());
    }

    @Test
    public void acceptedTermsOfTheCurrentVersionAreNotAskedAgain() {
        // The org's version and the user's accepted version are both 2, so no dialog is added
        // under the empty tag.
        HomeActivity home = logInFromLibrary("asha@learn.example", "asha-pass"); // org 2, user 2
        assertNull(home.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsTheSessionOut() {
        HomeActivity home = logInFromLibrary("asha@learn.example", "asha-pass");
        AppRun.waitFor("library", () -> AppRun.texts(home).contains("My courses"));
        assertTrue(home.getSessionUtility().isLoggedIn());
        // Forgets every issued token on the server, so the session's token is no longer valid.
        run.server.tokens.clear();
        select(home, R.id.account);
        // Switching away and back builds a new library fragment, whose request uses the stale
        // token and is refused.
        select(home, R.id.library); // a new library fragment asks with the old token
        AppRun.waitFor("logout", () -> !home.getSessionUtility().isLoggedIn());
        assertFalse(home.getSessionUtility().isLoggedIn());
    }
}
