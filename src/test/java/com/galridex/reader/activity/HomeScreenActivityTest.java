/*
 * Exercises HomeScreenActivity, the drawer-based home, under Robolectric with a fresh AppRun rule
 * for each test. It covers tab routing through the GO_TO_TAB extra with each tab's toolbar menu,
 * the drawer entries that the org and login state allow, organisation switching, the offers
 * banner, login and logout, the affiliate request, the sales dashboard's totals, ranges, filters
 * and paging, and the demo home. Helpers build the activity from an intent and idle the main
 * looper, read the fragment in content_frame, and pop started intents from the shadow, since under
 * Robolectric starting an activity only records its intent. logIn() stores the session first, so
 * each open() after it sees the logged-in user.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.ReferNEarnActivity;
import com.galridex.reader.home.activities.AboutUsActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.android.material.navigation.NavigationView;
import com.satyblissed.learn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import analytics.AffiliateFragment;
import analytics.MyCoursesFragment;
import analytics.TransactionFiltersBottomSheet;
import analytics.TransactionsFragment;
import start.AppRun;
import utils.AppUtils;
import util.SessionUtility;

/** The drawer home (HomeScreenActivity), its demo and the sales dashboard, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {
    @Rule
    public final AppRun run = new AppRun();

    /**
     * Logs in through the email/phone login screen; the session it stores is what every later
     * open() in the test reads.
     */
    private static void logIn(String email, String password) {
        AppRun.logIn(new Intent(ApplicationLevel.getInstance(), EmailPhoneLoginActivity.class), email, password);
    }

    /**
     * Builds and fully sets up a new HomeScreenActivity, putting a non-null tab in as GO_TO_TAB
     * ("Sales" opens on TransactionsFragment), then idles so posted fragment and menu work is done
     * before assertions; it returns the controller so a test can drive later lifecycle steps.
     */
    private static ActivityController<HomeScreenActivity> open(String tab) {
        Intent intent = new Intent(ApplicationLevel.getInstance(), HomeScreenActivity.class);
        if (tab != null) intent.putExtra("GO_TO_TAB", tab);
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        AppRun.idle();
        return c;
    }

    /**
     * The fragment now in content_frame, the container where both tab routing and drawer taps
     * place screens.
     */
    private static Fragment shown(HomeScreenActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The toolbar's menu holds the per-tab action items, while drawer() reads the navigation
     * drawer's entries.
     */
    private static Menu menu(HomeScreenActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    private static Menu drawer(HomeScreenActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Runs the drawer entry's action as if tapped, then idles so its fragment swap or activity
     * start has happened.
     */
    private static void tap(HomeScreenActivity home, int navItem) {
        drawer(home).performIdentifierAction(navItem, 0);
        AppRun.idle();
    }

    /**
     * Pops the next started activity and returns its class name, or null when none; each call
     * consumes one intent, so a second tap needs a second call.
     */
    private static String next(HomeScreenActivity home) {
        Intent i = shadowOf(home).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static List<String> texts(Fragment f) {
        return AppRun.visibleTexts(f.requireView());
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheGoToTabWithThatTabsMenu() {
        logIn("kiran.rao@learn.example", "kiran-pass");
        // "Sales" opens the transactions screen, and the toolbar shows only that tab's items: the
        // date spinner but not the cart.
        HomeScreenActivity home = open("Sales").get();
        assertTrue(shown(home) instanceof TransactionsFragment);
        assertTrue(menu(home).findItem(R.id.transaction_date_spinner).isVisible());
        assertFalse(menu(home).findItem(R.id.store_cart_item).isVisible());
        // My Courses: the tab routing
        home = open("My Courses").get();
        assertTrue(shown(home) instanceof MyCoursesFragment);
        assertTrue(menu(home).findItem(R.id.go_to_archive_courses).isVisible());
        assertFalse(menu(home).findItem(R.id.transaction_date_spinner).isVisible());
        home = open("Store").get();
        assertTrue(shown(home) instanceof tj.StoreFragment);
        assertTrue(menu(home).findItem(R.id.store_cart_item).isVisible());
        // The notification action view carries a count badge, "2" for this user; clicking the
        // badge's parent starts NotificationActivity.
        TextView badge = menu(home).findItem(R.id.app_notification).getActionView().findViewById(R.id.txtCount);
        assertEquals("2", badge.getText().toString());
        ((android.view.View) badge.getParent()).performClick();
        Intent notifications = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), notifications.getComponent().getClassName());
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, notifications).setup().get();
        // The notification list loads asynchronously, so the test waits for a known entry to be
        // shown.
        AppRun.waitFor("notifications", () -> AppRun.visibleTexts(list.getWindow().getDecorView()).contains("Commission paid"));
        home = open("My eBooks").get();
        assertTrue(shown(home) instanceof analytics.LibraryFragment);
        Fragment books = shown(home);
        // Kiran owns no eBooks, so the library shows the no-book message once its request
        // completes.
        AppRun.waitFor("Kiran's eBooks (none)", () -> texts(books).contains(books.getString(R.string.no_book_message)));
        assertTrue(menu(home).findItem(R.id.store_search).isVisible());
        assertTrue(open("Public Forum").get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof analytics.DiscussionFragment);
    }

    @Test
    public void theDrawerListsWhatTheOrgAllowsAndEachEntryOpensItsScreen() {
        // A guest gets neither affiliate nor discussion entries, and the login/logout entry reads
        // "Login".
        HomeScreenActivity guest = open(null).get();
        assertNull(drawer(guest).findItem(R.id.nav_affiliate));
        assertNull(drawer(guest).findItem(R.id.nav_discussion));
        assertEquals("Login", drawer(guest).findItem(R.id.nav_login_logout).getTitle().toString());
        logIn("kiran.rao@learn.example", "kiran-pass");
        HomeScreenActivity home = open(null).get();
        assertNotNull(drawer(home).findItem(R.id.nav_affiliate));
        assertNotNull(drawer(home).findItem(R.id.nav_discussion));
        assertNull(drawer(home).findItem(R.id.nav_insta));      // no Instagram page in the org's footer
        assertNotNull(drawer(home).findItem(R.id.nav_fb));
        assertEquals("Logout", drawer(home).findItem(R.id.nav_login_logout).getTitle().toString());
        tap(home, R.id.nav_about);
        assertEquals(AboutUsActivity.class.getName(), next(home));
        tap(home, R.id.nav_reffer_n_earn);
        // Refer and earn shows a signup link whose referralCode is the user's id, u4 for Kiran.
        Intent refer = shadowOf(home).getNextStartedActivity();
        assertEquals(ReferNEarnActivity.class.getName(), refer.getComponent().getClassName());
        ReferNEarnActivity referral = Robolectric.buildActivity(ReferNEarnActivity.class, refer).setup().get();
        assertTrue(AppRun.visibleTexts(referral.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("signup?referralCode=u4")));
        tap(home, R.id.nav_reffer_n_earn); // again
        // The second tap starts the screen again, so next() finds another intent.
        assertEquals(ReferNEarnActivity.class.getName(), next(home));
        tap(home, R.id.nav_affiliate_links);
        assertTrue(shown(home) instanceof AffiliateFragment);
        // The affiliate fragment loads the user's link asynchronously; it ends with the user's ref
        // code.
        AppRun.waitFor("affiliate link", () -> texts(shown(home)).stream().anyMatch(t -> t.endsWith("?ref=KIRAN10")));
        tap(home, R.id.nav_my_courses);
        assertTrue(shown(home) instanceof MyCoursesFragment);
        // Opening My Courses from the drawer also marks its entry checked.
        assertTrue(drawer(home).findItem(R.id.nav_my_courses).isChecked());
    }

    @Test
    public void switchingOrganisationOpensHomeForThePickedOne() {
        logIn("asha@learn.example", "asha-pass");
        HomeScreenActivity home = open(null).get();
        // Switching org while logged in ends the session before the picker opens, as the next
        // asserts check.
        home.findViewById(R.id.switch_org).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(SwitchOrgActivity.class.getName(), picker.getComponent().getClassName());
        assertFalse(SessionUtility.getInstance(home).isLoggedIn());
        SwitchOrgActivity switcher = Robolectric.buildActivity(SwitchOrgActivity.class, picker).setup().get();
        ListView orgs = switcher.findViewById(R.id.org_list);
        AppRun.waitFor("organisations", () -> orgs.getAdapter() != null);
        // Index 1 is the second organisation in the list; clicking it makes org2 current, and the
        // picker finishes after starting a new HomeScreenActivity.
        assertEquals("Satyblissed Schools", orgs.getAdapter().getItem(1));
        shadowOf(orgs).performItemClick(1);
        AppRun.waitFor("home", switcher::isFinishing);
        Intent next = shadowOf(switcher).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("org2", ApplicationLevel.getInstance().getOrgId());
        HomeScreenActivity schools = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        // The drawer titles and store contents of the new screen come from the picked org.
        assertEquals("School store", drawer(schools).findItem(R.id.nav_store).getTitle().toString());
        AppRun.waitFor("the org's store", () -> texts(shown(schools)).contains("School courses"));
    }

    @Test
    public void theOffersBannerPagesThroughTheOrgsOffers() throws Exception {
        // The first screen fetches the org's offers and saves them in prefs under storeOffers;
        // waiting for "p2" makes sure both are saved before the screen under test builds its
        // banner.
        HomeScreenActivity first = open(null).get();
        AppRun.waitFor("offers saved", () -> SessionUtility.getInstance(first).getPrefs().getString("storeOffers", "").contains("p2"));
        // bannerPageIndex is reset by reflection so the new screen starts on page 0 wherever the
        // first screen's timer left it.
        java.lang.reflect.Field index = HomeScreenActivity.class.getDeclaredField("bannerPageIndex");
        index.setAccessible(true);
        index.setInt(null, 0);      // static: shared by every screen of the process
        HomeScreenActivity home = open(null).get();
        ViewPager pager = home.findViewById(R.id.store_offers_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) home.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertTrue(AppRun.visibleTexts(pager).contains("Coding Starter Pack"));
        // Advances the main looper clock by 8.1 seconds, enough for the banner to move exactly one
        // page, from 0 to 1, as the next asserts check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8100));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppRun.visibleTexts(pager).contains("Speak and Code"));
    }

    @Test
    public void logInAndOutFromTheDrawer() {
        HomeScreenActivity guest = open(null).get();
        // For a guest the entry starts LoginActivity with IS_CART_READY "false" and flags that put
        // it at the top of a new task.
        tap(guest, R.id.nav_login_logout);
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("false", login.getStringExtra("IS_CART_READY"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());  // addFlags kept CLEAR_TOP
        logIn("kiran.rao@learn.example", "kiran-pass");
        HomeScreenActivity home = open(null).get();
        // For a logged-in user the same entry logs out and finishes the screen instead of starting
        // login.
        tap(home, R.id.nav_login_logout);
        assertTrue(home.isFinishing());
        assertFalse(SessionUtility.getInstance(home).isLoggedIn());
    }

    @Test
    public void switchOrganisation() {
        HomeScreenActivity guest = open(null).get();
        // A guest's switch starts SwitchOrgActivity marked IS_FROM_HOME and finishes home.
        guest.findViewById(R.id.switch_org).performClick();
        Intent i = shadowOf(guest).getNextStartedActivity();
        assertEquals(SwitchOrgActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("IS_FROM_HOME", false));
        assertTrue(guest.isFinishing());
        logIn("kiran.rao@learn.example", "kiran-pass");
        HomeScreenActivity home = open(null).get();
        // A logged-in user's switch also clears the session and the stored org, which then prints
        // as the empty JSON object "{}".
        home.findViewById(R.id.switch_org).performClick();
        assertTrue(home.isFinishing());
        assertFalse(SessionUtility.getInstance(home).isLoggedIn());
        assertEquals("{}", SessionUtility.getInstance(home).getOrg().toString());
        // This start is read from the application's shadow, not the finished activity's.
        assertEquals(SwitchOrgActivity.class.getName(), shadowOf(ApplicationLevel.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginFromADrawerHomePromptOpensHomeOnTheLibrary() {
        HomeScreenActivity first = open(null).get();
        // Waits until the org with its settings is saved to the session before building the guest
        // screen under test.
        AppRun.waitFor("org saved", () -> SessionUtility.getInstance(first).getOrg().has("settings"));
        HomeScreenActivity guest = open(null).get();
        // A guest tapping My courses gets a login prompt; its positive button starts
        // LoginActivity.
        tap(guest, R.id.nav_my_courses);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logging in through that same intent lands on HomeActivity with the library tab selected.
        HomeActivity home = AppRun.launch(AppRun.logIn(login, "kiran.rao@learn.example", "kiran-pass")).get();
        assertEquals(R.id.library, home.binding.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void becomeAnAffiliate() {
        // Meera is not an affiliate, so the drawer lacks the affiliate entry and become_affiliate
        // is shown.
        logIn("meera.das@learn.example", "meera-pass");
        HomeScreenActivity home = open(null).get();
        assertNull(drawer(home).findItem(R.id.nav_affiliate));
        TextView become = home.findViewById(R.id.become_affiliate);
        assertTrue(become.isShown() || become.getVisibility() == android.view.View.VISIBLE);
        become.performClick();
        AppRun.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm dialog, the success message appears and the server marks u13 as an
        // affiliate.
        AppRun.waitFor("affiliate answer", () -> home.getString(R.string.affiliate_success_message).equals(AppRun.dialogMessage()));
        assertTrue(run.server.users.get("u13").get("isAffiliate").getAsBoolean());
    }

    @Test
    public void salesDashboardTotalsRangesFiltersAndPages() {
        logIn("kiran.rao@learn.example", "kiran-pass");
        HomeScreenActivity home = open("Sales").get();
        Fragment sales = shown(home);
        // The Sales tab starts on the last 7 days: 9 transactions, 6 of them successful.
        AppRun.waitFor("7 days", () -> "9".equals(text(sales, R.id.total_transactions_text_view)));
        String rupee = AppUtils.getCurrencySymbol("INR");
        assertEquals("6", text(sales, R.id.successful_transactions_text_view));
        // Amounts carry the INR symbol from AppUtils; the 7-day total is 2394.0, and the
        // commission 239.4 is 10% of it.
        assertEquals(rupee + "2394.0", text(sales, R.id.transaction_amount_text_view));
        assertEquals(rupee + "239.4", text(sales, R.id.affiliate_commission_text_view));
        // the action bar's range reaches the fragment (DAYS)
        ((Spinner) menu(home).findItem(R.id.transaction_date_spinner).getActionView()).setSelection(1);
        AppRun.idle();
        // The spinner's change reaches the fragment already shown; 30 days gives 14 transactions,
        // 10 successful.
        Fragment month = shown(home);
        AppRun.waitFor("30 days", () -> "14".equals(text(month, R.id.total_transactions_text_view)));
        assertEquals("10", text(month, R.id.successful_transactions_text_view));
        RecyclerView list = month.requireView().findViewById(R.id.transactions_recycler_view);
        // The list first holds one page of 12 rows.
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(AppRun.visibleTexts(list).contains("Python from Scratch"));   // items joined without a leading ", "
        // Scrolling to the last loaded row and idling briefly triggers the request for the next
        // page.
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppRun.waitFor("second page", () -> list.getAdapter().getItemCount() == 14);  // 12, then the last row asks for 2 more
        // a date range: 17 to 8 days ago (orders 10, 12 and 15 days old)
        Spinner range = month.requireView().findViewById(R.id.date_spinner);
        // Selection 2 switches to a custom range; the dates are typed through d() as unpadded
        // day/month/year.
        range.setSelection(2);
        AppRun.idle();
        LocalDate today = LocalDate.now();
        ((TextView) month.requireView().findViewById(R.id.from_date)).setText(d(today.minusDays(17)));
        ((TextView) month.requireView().findViewById(R.id.to_date)).setText(d(today.minusDays(8)));
        month.requireView().findViewById(R.id.date_range_button).performClick();
        // Applying the range recounts the totals, 3 in this case.
        AppRun.waitFor("range", () -> "3".equals(text(month, R.id.total_transactions_text_view)));
        // filters: successful Android sales of the last 7 days
        range.setSelection(0);
        AppRun.waitFor("back to 7 days", () -> "9".equals(text(month, R.id.total_transactions_text_view)));
        month.requireView().findViewById(R.id.filter_btn).performClick();
        AppRun.idle();
        // The sheet is found by its tag in the fragment's parent manager; its spinners are picked
        // by child index in the root view (2 for status, 4 for channel), so a layout change must
        // update those indices.
        TransactionFiltersBottomSheet sheet = (TransactionFiltersBottomSheet) month.getParentFragmentManager().findFragmentByTag("TransactionFiltersBottomSheet");
        ((Spinner) ((android.view.ViewGroup) sheet.requireView()).getChildAt(2)).setSelection(1);   // Success
        ((Spinner) ((android.view.ViewGroup) sheet.requireView()).getChildAt(4)).setSelection(2);   // Android
        findButton(sheet, "Apply").performClick();
        // Of the 9 seven-day transactions, 3 are successful Android sales, and the tags echo the
        // chosen filters.
        AppRun.waitFor("filtered", () -> "3".equals(text(month, R.id.total_transactions_text_view)));
        assertEquals("Success", text(month, R.id.status_tag_text));
        assertEquals("Android", text(month, R.id.channel_tag_text));
    }

    @Test
    public void salesWithATokenTheServerNoLongerKnowsLogsOut() {
        logIn("kiran.rao@learn.example", "kiran-pass");
        // Clearing the server's tokens leaves the session's token unknown; the sales request then
        // fails and the screen finishes as a logout.
        run.server.tokens.clear();
        HomeScreenActivity home = open("Sales").get();
        AppRun.waitFor("logout", home::isFinishing);
    }

    @Test
    public void salesListIsShownAgainWhenItsViewIsRecreated() {
        logIn("kiran.rao@learn.example", "kiran-pass");
        HomeScreenActivity home = open("Sales").get();
        Fragment sales = shown(home);
        AppRun.waitFor("7 days", () -> "9".equals(text(sales, R.id.total_transactions_text_view)));
        // Detaching and attaching destroys and rebuilds the fragment's view while keeping the
        // fragment; the new list must still show the 9 seven-day rows.
        home.getSupportFragmentManager().beginTransaction().detach(sales).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(sales).commitNow();
        AppRun.idle();
        RecyclerView list = sales.requireView().findViewById(R.id.transactions_recycler_view);
        assertEquals(9, list.getAdapter().getItemCount());
    }

    /**
     * Formats as day/month/year without zero padding, the form the range fields accept; the fifth
     * of March gives "5/3/" followed by the year.
     */
    private static String d(LocalDate date) {
        return date.getDayOfMonth() + "/" + date.getMonthValue() + "/" + date.getYear();
    }

    /**
     * Scans only the root view's direct children for a Button with exactly this label, so nested
     * buttons are not found and a miss fails the test.
     */
    private static android.view.View findButton(Fragment f, String label) {
        android.view.ViewGroup column = (android.view.ViewGroup) f.requireView();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i) instanceof android.widget.Button && ((TextView) column.getChildAt(i)).getText().toString().equals(label)) {
                return column.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void theDemoHomeStartsWithBannerProfileHeaderAndTimeCheck() {
        logIn("kiran.rao@learn.example", "kiran-pass");
        HomeScreenActivity first = open(null).get();
        // A logged-in first screen saves the offers, which the demo then shows as 2 banner pages
        // with the user's first name in the drawer header.
        AppRun.waitFor("offers saved", () -> SessionUtility.getInstance(first).getPrefs().getString("storeOffers", "").contains("p2"));
        // Turning off automatic time makes the demo show its time error dialog; AUTO_TIME is set
        // back to 1 at the end.
        Settings.Global.putInt(ApplicationLevel.getInstance().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        HomeScreenActivityDemo demo = Robolectric.buildActivity(HomeScreenActivityDemo.class).setup().get();
        AppRun.idle();
        assertEquals(2, ((ViewPager) demo.findViewById(R.id.store_offers_pager)).getAdapter().getCount());
        assertEquals("Kiran", ((TextView) ((NavigationView) demo.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profile_name)).getText().toString());
        assertEquals(demo.getString(R.string.time_error_message), AppRun.dialogMessage());
        Settings.Global.putInt(ApplicationLevel.getInstance().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    @Test
    public void handsOverToHomeActivityOnRestartWithATabItKnows() {
        ActivityController<HomeScreenActivity> c = open(null);
        // The flag is static and set only after setup, so just the restart path sees it: the
        // restart hands off to HomeActivity with GO_TO_TAB naming a HomeTab value, STORE here, and
        // finishes this screen.
        HomeScreenActivity.restartHomeOnResume = true;
        c.pause().stop().restart();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(navigation.HomeTab.STORE, navigation.HomeTab.valueOf(i.getStringExtra("GO_TO_TAB")));
        assertTrue(c.get().isFinishing());
    }
}
