/*
 * Runs the app's main screen: a navigation drawer, a toolbar, an offers banner pager and a tab
 * strip sit above one content frame. Each drawer choice becomes a tab title string, and showTab
 * either swaps a fragment into that frame or starts a separate activity. The currentTab string is
 * the shared state: onPrepareOptionsMenu reads it to pick which toolbar actions are visible,
 * onResume reads it to size the app bar, and updateNavCheckedState reads it to highlight the
 * drawer. Public static flags let other screens request a relaunch, logout, profile refresh or
 * library jump, and onRestart and onResume act on them. onCreate must fill blogInSidebar before
 * updateNavMenu runs, and only then shows the first tab.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import adapters.OffersPagerAdapter;

import utils.AppUtils;
import helpers.DownloadPaths;
import utils.LocaleHelper;
import utils.UserSession;

import analytics.AffiliateFragment;
import analytics.BookmarksFragment;
import com.galridex.reader.fragments.ReferNEarnActivity;
import com.galridex.reader.home.activities.AboutUsActivity;
import com.galridex.reader.home.activities.BlogActivity;
import com.galridex.reader.home.activities.ContactUsActivity;
import analytics.CartDialogFragment;
import analytics.DiscussionFragment;
import analytics.LibraryFragment;
import analytics.MyCoursesFragment;
import analytics.NoInternetFragment;
import tj.StoreFragment;
import analytics.TermsOfUseDialog;
import analytics.TransactionsFragment;

import tabs.CustomTabLauncher;

import network.ApiClient;
import network.ApiResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drawer's item listener, so onNavigationItemSelected turns each menu id into a tab
 * title and routes it through showTab like every other navigation path here.
 */
public class HomeScreenActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set by onLoginConfirmed when the user logs in to reach a library tab. onRestart uses it to
     * pick the library destination and onResume uses it to show My Courses. Opening a library tab,
     * logging out or switching organisation clears it.
     */
    public static boolean openLibraryOnResume = false;
    /**
     * When onResume finds this set, it logs the user out and finishes the activity, then clears
     * the flag.
     */
    public static boolean logoutOnResume = false;
    /**
     * Lets My Courses open once even when hasCompletedProfile fails; showTab clears it as soon as
     * it has been used.
     */
    public static boolean skipProfileCheck = false;
    /**
     * When set, onRestart finishes this screen and relaunches HomeActivity in a fresh task instead
     * of resuming here.
     */
    public static boolean restartHomeOnResume = false;
    /**
     * When set and the user is logged in, onRestart reloads the drawer's profile thumbnail, then
     * clears the flag.
     */
    public static boolean refreshProfilePicOnResume = false;
    /**
     * Makes showTab rebuild a guarded tab even when currentTab already equals its title; showTab
     * resets it at the end of every call.
     */
    public static boolean forceTabReload = false;
    /**
     * Static, so it outlives a recreated activity within the same process and the post-login
     * message is shown at most once per process.
     */
    private static boolean loginMessageShown = false;
    /**
     * Static index of the next banner page for bannerRunnable. Nothing in this class resets it, so
     * a recreated activity continues from the value the previous one left.
     */
    private static int bannerPageIndex = 0;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private FrameLayout offerContainer;
    private AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Pixel height of the app bar when the offers banner is fully shown; computed once in onCreate
     * from the screen size and orientation.
     */
    private int expandedAppBarHeight = 0;
    /**
     * Toolbar height in pixels resolved from the theme's actionBarSize attribute. It stays 0 if
     * that attribute can't be resolved, which flattens every height derived from it.
     */
    private int actionBarHeight = 0;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Title of the tab whose content is shown. It is compared with literal titles across the class
     * and is saved under "mCurrentIndex" so it survives recreation.
     */
    public String currentTab = "";
    /**
     * Starts as "Store" and is replaced by the GO_TO_TAB extra and then by every drawer choice.
     * onNavigationItemSelected falls back to it for unknown menu ids.
     */
    private String initialTab = "Store";
    /**
     * Passed unchanged to LibraryFragment as SUB_TAB_TITLE; only the GO_TO_SUB_TAB extra sets it.
     */
    private String initialSubTab = "";
    /**
     * One-shot marker set when login starts from the Store tab. The next onPrepareOptionsMenu
     * shows the Store actions whatever currentTab holds, then clears it.
     */
    private boolean returnToStore = false;
    private Button becomeAffiliateButton;
    private Button switchOrgButton;
    private ImageView profilePicView;
    private TextView profileEmailView;
    private TextView profileNameView;
    private ActionBarDrawerToggle drawerToggle;
    private UserSession session = null;
    /**
     * Library search text handed to LibraryFragment. The search dialog sets it, and onCreate and
     * onResume reset it to empty.
     */
    private String searchQuery = "";
    ApplicationLevel applicationLevel;
    /**
     * True only when the organisation's androidOptions enable the blog and place it in the
     * sidebar. It decides whether the nav_news item stays and whether "Blog" may be the shown tab.
     */
    boolean blogInSidebar = false;
    private ViewPager offersPager;
    private OffersPagerAdapter offersAdapter;
    private LinearLayout dotsContainer;
    private ImageView[] dotViews;
    /**
     * Number of banner pages, copied from the adapter in setupOfferDots; it bounds the dot-reset
     * loop in the page listener.
     */
    private int offerCount;
    /**
     * Last date-range spinner position the user picked, or -1 before any pick. It survives menu
     * re-creation, so the spinner can be restored and a repeat of the same position ignored.
     */
    private int dateFilterIndex = -1;
    /**
     * Created with no looper argument, so it posts to the thread that built the activity. onPause
     * removes the banner callback from it.
     */
    private Handler handler = new Handler();
    /**
     * Auto-advances the offers pager every four seconds by re-posting itself until the index runs
     * past the page count.
     */
    private Runnable bannerRunnable = new Runnable() {
        public void run() {
            // A single banner never scrolls, so the chain is only started or continued when there
            // are at least two pages.
            if (offersAdapter.getCount() > 1) {
                // Past the page count, the runnable stops re-posting itself and the automatic
                // scrolling ends. For 3 pages, indexes 0 through 3 are applied and index 4 ends
                // the chain.
                if(bannerPageIndex > offersAdapter.getCount())
                 handler.removeCallbacks(bannerRunnable);
                else
                {
                    // Scrolls smoothly to the current index, schedules the next run in 4000 ms,
                    // and only then advances the index, so each run moves one page further.
                    offersPager.setCurrentItem(bannerPageIndex,true);
                    handler.postDelayed(bannerRunnable, 4000l);
                    bannerPageIndex++;

                }
            }
        }
    };

    /**
     * Restores currentTab, applies the screenshot policy, builds every view and listener, trims
     * the drawer menu, and shows the first tab only on a fresh start. It ends by starting the
     * update check and the terms check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the saved title is restored and the first-tab step below is
            // skipped, because the fragment manager brings the previous fragment back itself.
            currentTab = savedInstanceState.getString("mCurrentIndex");
        }

        session = UserSession.getInstance(this);

        applicationLevel = ApplicationLevel.getInstance();

        // App-wide blocking follows only blockScreenshotsCompApp. Content blocking is on when the
        // app-wide flag is on or when blockScreenshotsContentScreen is true, which is its default.
        applicationLevel.setBlockScreenshotsApp(session.getBoolean("blockScreenshotsCompApp", false));
        applicationLevel.setBlockScreenshotsContent(session.getBoolean("blockScreenshotsCompApp", false) || session.getBoolean("blockScreenshotsContentScreen", true));

        // FLAG_SECURE stops the window's content from appearing in screenshots and screen
        // recordings.
        if (applicationLevel.isScreenshotBlocked()) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_home_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Making the toolbar the support action bar is what lets the options menu and the drawer
        // toggle attach to it.
        setSupportActionBar(toolbar);


        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        offerContainer = (FrameLayout) findViewById(R.id.offer_container);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        offersPager = (ViewPager) findViewById(R.id.store_offers_pager);
        dotsContainer = (LinearLayout) findViewById(R.id.viewPagerCountDots);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        TypedValue typedValue = new TypedValue();
        // Converts the theme's actionBarSize dimension to pixels for the current display; the app
        // bar heights below are built from it.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight =
                    TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        int orientation = getResources().getConfiguration().orientation;
        // Portrait sizes the banner at two thirds of the screen width plus two toolbar heights.
        // For example, width 1080 and toolbar 168 give 720 + 336 = 1056 px. Landscape uses two
        // thirds of the height instead and passes the height-to-width ratio to the adapter, about
        // 0.46 for 1080 by 2340.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            expandedAppBarHeight = (screenWidth * 2 / 3) + actionBarHeight * 2;
            offersAdapter = new OffersPagerAdapter(getSupportFragmentManager(), this, 1);
        } else {
            expandedAppBarHeight = (screenHeight * 2 / 3) + actionBarHeight * 2;
            offersAdapter = new OffersPagerAdapter(getSupportFragmentManager(), this, (float) screenHeight / screenWidth);
        }
        offersPager.setAdapter(offersAdapter);

        // The offscreen limit equals the page count, so every banner page stays created. Dots and
        // auto-advance are set up only when there is at least one offer, which setupOfferDots
        // needs.
        if (offersAdapter.getCount() > 0) {
            offersPager.setOffscreenPageLimit(offersAdapter.getCount());
            setupOfferDots();
            handler.postDelayed(bannerRunnable, 4000l);
        }

        searchQuery = "";
        Intent intent = getIntent();
        // Launchers can choose the first tab and library sub-tab through these extras; the tab is
        // still checked against the blog setting further down.
        if (intent.hasExtra("GO_TO_TAB")) {
            initialTab = intent.getStringExtra("GO_TO_TAB");
        }

        if (intent.hasExtra("GO_TO_SUB_TAB")) {
            initialSubTab = intent.getStringExtra("GO_TO_SUB_TAB");
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        becomeAffiliateButton = (Button) findViewById(R.id.become_affiliate);
        switchOrgButton = (Button) findViewById(R.id.switch_org);

        // The profile header is inflated without a parent and attached to the drawer later, once
        // navigationView is found. The three profile views live inside it.
        View header = View.inflate(this, R.layout.profile, null);
        profilePicView = (ImageView) header.findViewById(R.id.profile_pic);
        profileEmailView = (TextView) header.findViewById(R.id.profile_email);
        profileNameView = (TextView) header.findViewById(R.id.profile_name);

        // Logged-in users see the organisation's affiliate terms in a web dialog, where Accept
        // sends the become-affiliate request. Logged-out users get a login prompt with no target
        // tab.
        becomeAffiliateButton.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (session.isLoggedIn()) {
                showWebDialog(session.getOrgSubSetting("affiliateSettings", "termsConditions"));

            } else {
                showLoginAlert(applicationLevel.getLabel(R.string.become_affiliate_alert, "become_affiliate_alert"), "");
            }
        });

        // Switching organisation needs a network connection and no active downloads. It resets the
        // locale, then either logs out and hands over to the session, or clears the stored
        // organisation and opens the organisation picker.
        switchOrgButton.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);

            if (!AppUtils.isNetworkAvailable(HomeScreenActivity.this)) {
                Toast.makeText(HomeScreenActivity.this, applicationLevel.getLabel(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (DownloadPaths.hasActiveDownloads(session)) {
                    AppUtils.showAlert(HomeScreenActivity.this, "", getString(R.string.active_dowload_alert_on_switch_org));
                    return;
                } else {
                    // Drops any in-app language choice and falls back to the device's system
                    // language before the organisation changes.
                    LocaleHelper.setLocale(HomeScreenActivity.this, Resources.getSystem().getConfiguration().locale.getLanguage());

                    session.setAppLanguage("");
                    if (session.isLoggedIn()) {
                        // On a worker thread, refreshes the auth token if it is empty, then
                        // uploads each saved course report marked IS_REPORT_UPDATED. The UI thread
                        // does not wait for it and carries on clearing the session below.
                        new Thread(() -> {
                            if (applicationLevel.getAuthToken().isEmpty()) {
                                try {
                                    ApiClient.refreshAuthToken();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            JSONArray sessionStorage = session.getCourseProgressList();
                            if (sessionStorage != null && sessionStorage.length() > 0) {

                                try {
                                    for (int i = 0; i < sessionStorage.length(); i++) {
                                        JSONObject item = sessionStorage.getJSONObject(i);

                                        // Only entries flagged as updated are uploaded. A
                                        // JSONException ends the loop at that entry, and later
                                        // entries are not sent.
                                        if (item.optBoolean("IS_REPORT_UPDATED", false)) {
                                            AppUtils.saveCourseReport(item.getJSONObject("report"), item.getString("course_id"), session);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // Mirrors logoutAndExit: clears session data, the resume flags, the
                        // profile header and the cart, and finishes. The session then runs its
                        // organisation switch.
                        session.clearUserData();
                        openLibraryOnResume = false;
                        restartHomeOnResume = false;
                        profileEmailView.setText("");
                        profileNameView.setText("");
                        profileEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        CartDialogFragment.getInstance().clearCart();
                        finish();

                        session.switchOrganisation();

                    } else {
                        // Without a login there is nothing to sync. The stored organisation is
                        // cleared and the picker is started with CLEAR_TOP and NEW_TASK and told
                        // it came from home.
                        session.putString("organisation_json", "");
                        session.setOrgId("");
                        CartDialogFragment.getInstance().clearCart();
                        Intent i = new Intent(HomeScreenActivity.this, SwitchOrgActivity.class);
                        i.putExtra("IS_FROM_HOME", true);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });

        // Email and name always open the profile screen; the picture does so only for a logged-in
        // user.
        profileEmailView.setOnClickListener(v -> openProfile());
        profileNameView.setOnClickListener(v -> openProfile());
        profilePicView.setOnClickListener(v -> {
            if (session.isLoggedIn()) {
                openProfile();
            }
        });

        if (session.isLoggedIn()) {
            profileNameView.setText(session.getUserField("fname"));
            profileEmailView.setText(session.getEmail());
            profileEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.md_nav_profile, 0);
            // The profilePicVersion query value changes the URL whenever the picture version
            // changes, so Glide loads the new image rather than one cached under the old URL.
            final String url = applicationLevel.getHostUrl() + "profile/" + applicationLevel.getCurrentUserId() + "/thumb?&v=" + session.getUserField("profilePicVersion");
            // Loads the thumbnail circle-cropped with a cross-fade, and shows the default avatar
            // if loading fails.
            Glide
                    .with(this)
                    .load(url)
                    .apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.avatar)
                    .into(profilePicView);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // ActionBarDrawerToggle manages the state of the drawer indicator (hamburger icon)
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            // Rebuilding the options menu on drawer open and close makes onPrepareOptionsMenu run
            // again against the current tab.
            public void onDrawerOpened(View view) {
                supportInvalidateOptionsMenu();
            }

            public void onDrawerClosed(View d) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer slides: an offset from 0 to 1 takes alpha from 1
                // down to 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // Posting the sync defers it until the drawer has been laid out, so the hamburger icon
        // matches the drawer's real state; onPostCreate syncs again.
        drawerLayout.post(() -> syncDrawerState());

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.addHeaderView(header);
        navigationView.setNavigationItemSelectedListener(this);

        try {

            // Reads the blog placement from the organisation config. If androidOptions is missing,
            // the JSONException is logged and blogInSidebar stays false.
            JSONObject androidOptions = session.getOrgConfig().getJSONObject("androidOptions");

            if (androidOptions.optBoolean("blog", false) && androidOptions.optString("blogLocation", "").equalsIgnoreCase("sidebar")) {
                blogInSidebar = true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // A requested Blog tab falls back to Store when the blog isn't in the sidebar, the same
        // rule updateNavCheckedState applies.
        if (initialTab != null && initialTab.equalsIgnoreCase("Blog") && !blogInSidebar) {
            initialTab = "Store";
        }

        // Must run after blogInSidebar is known, because the menu trimming removes the blog item
        // according to it.
        updateNavMenu();

        if (!canShowPackages()) {
            hideTabLayout();
        }

        if (!session.isDeviceTimeValid()) {
            AppUtils.showAlert(HomeScreenActivity.this, applicationLevel.getLabel(R.string.time_error_label, "time_error_label"), applicationLevel.getLabel(R.string.time_error_message, "time_error_message"));
        }

        // Skipped after recreation, because currentTab was restored and the fragment manager
        // restores the shown fragment.
        if (savedInstanceState == null && initialTab != null) {
            showTab(initialTab);
            updateNavCheckedState(initialTab);
        }

        // Asks the in-app update service whether a newer build exists; onAppUpdateInfo handles the
        // answer asynchronously.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> onAppUpdateInfo(appUpdateManager, info));

        // Shows the organisation's post-login message 1.5 seconds after start, at most once per
        // process, because of the static loginMessageShown flag.
        if (session.isLoggedIn() && session.isEnabled("showMsgAfterLogin") && !loginMessageShown) {
            new Handler().postDelayed(this::showLoginMessage, 1500);

        }
        checkTermsOfUse();

    }


    /**
     * Adds one dot per banner page, highlights the first, and re-highlights on each page change.
     * It needs at least one page, because dotViews[0] is read directly; onCreate only calls it
     * when the count is above 0.
     */
    private void setupOfferDots() {
        offerCount = offersAdapter.getCount();
        dotViews = new ImageView[offerCount];

        for (int i = 0; i < offerCount; i++) {
            dotViews[i] = new ImageView(this);

            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // These margins are raw pixels, so the dot spacing changes with screen density.
            params.setMargins(4, 0, 4, 0);

            dotsContainer.addView(dotViews[i], params);
        }

        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        offersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Resets every dot to the unselected drawable, then marks only the dot at the selected
            // position.
            @Override
            public void onPageSelected(int position) {
                for (byte i = 0; i < offerCount; i++) {
                    dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                }

                dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    /**
     * With store offers, hides the tab strip and shows the banner below the toolbar by a top
     * margin of one toolbar height. The app bar then collapses on scroll and is sized to the
     * expanded height minus one toolbar, for example 1056 − 168 = 888 px. Without offers it falls
     * back to hideTabLayout.
     */
    public void applyStoreLayout() {
        if (AppUtils.hasStoreOffers(session)) {
            tabLayout.setVisibility(View.GONE);
            offerContainer.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams offerContainerParams = (FrameLayout.LayoutParams) offerContainer.getLayoutParams();
            offerContainerParams.setMargins(0, actionBarHeight, 0, 0);
            offerContainer.setLayoutParams(offerContainerParams);

            AppBarLayout.LayoutParams collapsedToolbarParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            collapsedToolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

            collapsingToolbar.setLayoutParams(collapsedToolbarParams);

            appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expandedAppBarHeight - actionBarHeight));
        } else {
            hideTabLayout();
        }

    }

    /**
     * Posted two seconds after the first back press, so a second press only exits if it comes
     * within that window.
     */
    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * Keeps the hamburger icon in step with whether the drawer is open.
     */
    private void syncDrawerState() {
        drawerToggle.syncState();
    }

    /**
     * Clears the checked state of the listed drawer items, then checks the item matching the
     * title. A title with no case below, such as "Login", leaves all of them unchecked. It returns
     * at once if the drawer hasn't been found yet.
     */
    public void updateNavCheckedState(String tabTitle) {

        if(navigationView==null){
            return;
        }
        
        // The Blog title maps to the Store item when the blog isn't in the sidebar, because
        // nav_news has been removed from the menu.
        if (tabTitle.equalsIgnoreCase("Blog") && !blogInSidebar) {
            tabTitle = "Store";
        }

        Menu menu = navigationView.getMenu();

        if (null == menu) {
            return;
        }

        // Each lookup is null-checked because updateNavMenu may have removed that item for this
        // organisation or user.
        if (null != menu.findItem(R.id.nav_my_books)) {
            menu.findItem(R.id.nav_my_books).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_my_videos)) {
            menu.findItem(R.id.nav_my_videos).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_my_courses)) {
            menu.findItem(R.id.nav_my_courses).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_my_bookmarks)) {
            menu.findItem(R.id.nav_my_bookmarks).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_store)) {
            menu.findItem(R.id.nav_store).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_my_assessments)) {
            menu.findItem(R.id.nav_my_assessments).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_news)) {
            menu.findItem(R.id.nav_news).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_about)) {
            menu.findItem(R.id.nav_about).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_discussion)) {
            menu.findItem(R.id.nav_discussion).setChecked(false);

        }

        if (null != menu.findItem(R.id.nav_help)) {
            menu.findItem(R.id.nav_help).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_affiliate_sales)) {
            menu.findItem(R.id.nav_affiliate_sales).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_affiliate_links)) {
            menu.findItem(R.id.nav_affiliate_links).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_affiliate_codes)) {
            menu.findItem(R.id.nav_affiliate_codes).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_fb)) {
            menu.findItem(R.id.nav_fb).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_insta)) {
            menu.findItem(R.id.nav_insta).setChecked(false);
        }

        if (null != menu.findItem(R.id.nav_twitter)) {
            menu.findItem(R.id.nav_twitter).setChecked(false);
        }

        // String switch matching is exact and case-sensitive, so "twitter" must stay lower-case to
        // match the title onNavigationItemSelected produces.
        switch (tabTitle) {
            case "My eBooks":
                if (null != menu.findItem(R.id.nav_my_books)) {
                    menu.findItem(R.id.nav_my_books).setChecked(true);
                }
                break;

            case "My Courses":
                if (null != menu.findItem(R.id.nav_my_courses)) {
                    menu.findItem(R.id.nav_my_courses).setChecked(true);
                }
                break;

            case "Store":
                if (null != menu.findItem(R.id.nav_store)) {
                    menu.findItem(R.id.nav_store).setChecked(true);
                }
                break;

            case "My Bookmarks":
                if (null != menu.findItem(R.id.nav_my_bookmarks)) {
                    menu.findItem(R.id.nav_my_bookmarks).setChecked(true);
                }
                break;

            case "My Assessments":
                if (null != menu.findItem(R.id.nav_my_assessments)) {
                    menu.findItem(R.id.nav_my_assessments).setChecked(true);
                }
                break;

            case "Blog":
                if (null != menu.findItem(R.id.nav_news)) {
                    menu.findItem(R.id.nav_news).setChecked(true);
                }
                break;

            case "Refer & Earn":
                if (null != menu.findItem(R.id.nav_reffer_n_earn)) {
                    menu.findItem(R.id.nav_reffer_n_earn).setChecked(true);
                }
                break;

            case "Help & Support":
                if (null != menu.findItem(R.id.nav_help)) {
                    menu.findItem(R.id.nav_help).setChecked(true);
                }
                break;

            case "About":
                if (null != menu.findItem(R.id.nav_about)) {
                    menu.findItem(R.id.nav_about).setChecked(true);
                }
                break;

            case "Public Forum":
                if (null != menu.findItem(R.id.nav_discussion)) {
                    menu.findItem(R.id.nav_discussion).setChecked(true);
                }
                break;

            case "Affiliate Links":
                if (null != menu.findItem(R.id.nav_affiliate_links)) {
                    menu.findItem(R.id.nav_affiliate_links).setChecked(true);
                }
                break;

            case "Sales":
                if (null != menu.findItem(R.id.nav_affiliate_sales)) {
                    menu.findItem(R.id.nav_affiliate_sales).setChecked(true);
                }
                break;

            case "Affiliate Codes":
                if (null != menu.findItem(R.id.nav_affiliate_codes)) {
                    menu.findItem(R.id.nav_affiliate_codes).setChecked(true);
                }
                break;

            case "Facebook":
                if (null != menu.findItem(R.id.nav_fb)) {
                    menu.findItem(R.id.nav_fb).setChecked(true);
                }
                break;

            case "Instagram":
                if (null != menu.findItem(R.id.nav_insta)) {
                    menu.findItem(R.id.nav_insta).setChecked(true);
                }
                break;

            case "twitter":
                if (null != menu.findItem(R.id.nav_twitter)) {
                    menu.findItem(R.id.nav_twitter).setChecked(true);
                }
                break;
        }
    }

    /**
     * Shows a tab, rebuilds the options menu for the new currentTab, and syncs the drawer
     * highlight, all in one call.
     */
    public void navigateToTab(String title) {
        showTab(title);
        invalidateOptionsMenu();
        updateNavCheckedState(title);
    }

    /**
     * Re-syncs the drawer indicator after any state restoration has finished.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Passes configuration changes to the drawer toggle so its icon and state stay correct.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Package tabs in the store depend on the organisation's storePackages flag; without it the
     * tab strip is hidden at startup.
     */
    private boolean canShowPackages() {
        return session.isEnabled("storePackages");
    }

    /**
     * True for two seconds after a back press at the root; a second press in that time exits.
     */
    private boolean backPressedOnce = false;

    /**
     * A back press closes an open drawer first, then pops the fragment back stack. At the root it
     * needs a second press within two seconds to leave, showing a toast after the first.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                if (backPressedOnce) {
                    super.onBackPressed();
                    return;
                }

                this.backPressedOnce = true;
                Toast.makeText(HomeScreenActivity.this, applicationLevel.getLabel(R.string.press_back_to_exit_msg, "press_back_to_exit_msg"), Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(this::resetBackPressed, 2000);
            }
        }
    }

    /**
     * Inflates the toolbar menu and wires the sales date-range spinner, the notification badge and
     * the cart badge. It runs again on each invalidateOptionsMenu call, which is why the spinner
     * choice is kept in a field.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.store_actionbar_menu, menu);

        MenuItem dateRangeItem = menu.findItem(R.id.transaction_date_spinner);
        Spinner dateRangeSpinner = (Spinner) dateRangeItem.getActionView();
        ArrayList<String> dateRangeOptions = new ArrayList<>();
        dateRangeOptions.add(applicationLevel.getLabel(R.string.last_7_days, "last_7_days"));
        dateRangeOptions.add(applicationLevel.getLabel(R.string.last_30_days, "last_30_days"));
        dateRangeOptions.add(applicationLevel.getLabel(R.string.date_range, "date_range"));
        ArrayAdapter<String> dateRangeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_white, dateRangeOptions);
        dateRangeSpinner.setAdapter(dateRangeAdapter);

        // Restores the last chosen range after the menu is rebuilt. Because the listener below
        // ignores an unchanged position, this restore doesn't reload the sales list.
        if(dateFilterIndex != -1){
            dateRangeSpinner.setSelection(dateFilterIndex);
        }

        dateRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(dateFilterIndex == position) return;
                dateFilterIndex = position;
                String duration = "7days";
                // Maps spinner positions to the duration keys TransactionsFragment reads: 0 to
                // "7days", 1 to "30days", 2 to "date_range".
                switch (position) {
                    case 0:
                        duration = "7days";
                        break;

                    case 1:
                        duration = "30days";
                        break;

                    case 2:
                        duration = "date_range";
                        break;
                }
                // Replaces the content with a fresh TransactionsFragment for the chosen range and
                // sets currentTab to Sales.
                showSalesTab(duration);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        MenuItem item = menu.findItem(R.id.app_notification);

        View notificationIcon = item.getActionView();
        final TextView countBadge = (TextView) notificationIcon.findViewById(R.id.txtCount);
        // The badge shows the stored notification count as a decimal and stays hidden for zero or
        // negative counts.
        int notificationCount = session.getNotificationCount();
        countBadge.setVisibility(View.GONE);
        if (notificationCount > 0) {
            countBadge.setVisibility(View.VISIBLE);
            countBadge.setText(String.format("%d", notificationCount));
        } else {
            countBadge.setVisibility(View.GONE);
        }
        // A logged-in tap hides the badge and opens notifications. A logged-out tap offers login
        // with Store as the tab to return to.
        notificationIcon.setOnClickListener(v -> {
            if (session.isLoggedIn()) {
                countBadge.setVisibility(View.GONE);
                Intent notificationIntent = new Intent(HomeScreenActivity.this, NotificationActivity.class);
                startActivity(notificationIntent);
            } else {
                showLoginAlert(applicationLevel.getLabel(R.string.login_notification_alert, "login_notification_alert"), "Store");
            }
        });

        MenuItem cartItem = menu.findItem(R.id.store_cart_item);
        View cartIcon = cartItem.getActionView();
        final TextView cartCountBadge = (TextView) cartIcon.findViewById(R.id.txtCount);

        // The cart count comes from the shared CartDialogFragment instance, so it reflects the
        // cart across screens.
        int cartCount = CartDialogFragment.getInstance().getCartItems().size();

        if (cartCount > 0) {
            cartCountBadge.setVisibility(View.VISIBLE);
            cartCountBadge.setText(String.format("%d", CartDialogFragment.getInstance().getCartItems().size()));
        } else {
            cartCountBadge.setVisibility(View.GONE);
        }

        // The cart dialog opens only when there is something in the cart; an empty cart shows a
        // toast instead.
        cartIcon.setOnClickListener(v -> {
            final CartDialogFragment cartDialog = CartDialogFragment.getInstance();
            if (cartDialog.isCartEmpty()) {
                Toast.makeText(HomeScreenActivity.this, applicationLevel.getLabel(R.string.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
            } else {
                cartDialog.show(getSupportFragmentManager(), "Order Dialog Fragment");
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Relabels the toolbar actions and shows only those that fit currentTab. It exits early if the
     * store menu hasn't been inflated, because every findItem below assumes it exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem storeCartItem = menu.findItem(R.id.store_cart_item);

        if (null == storeCartItem) {
            return super.onPrepareOptionsMenu(menu);
        }
        
        menu.findItem(R.id.go_to_archive_courses).setTitle(applicationLevel.getLabel(R.string.archived, "archived"));
        menu.findItem(R.id.go_to_library).setTitle(applicationLevel.getLabel(R.string.library, "library"));

        menu.findItem(R.id.app_notification).setTitle(applicationLevel.getLabel(R.string.notifications, "notifications"));
        menu.findItem(R.id.store_cart_item).setTitle(applicationLevel.getLabel(R.string.view_cart, "view_cart"));
        menu.findItem(R.id.library_coupon_item).setTitle(applicationLevel.getLabel(R.string.apply_access_code, "apply_access_code"));
        menu.findItem(R.id.transaction_date_spinner).setTitle(applicationLevel.getLabel(R.string.select_date, "select_date"));

        // Store, or a pending return to Store after login, shows cart, search, library and
        // notifications. The returnToStore marker is used once and cleared here.
        if (currentTab.equals("Store") || returnToStore) {
            returnToStore = false;
            menu.findItem(R.id.store_cart_item).setVisible(true);
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(false);
            menu.findItem(R.id.store_search).setVisible(true);
            menu.findItem(R.id.go_to_library).setVisible(true);
            menu.findItem(R.id.app_notification).setVisible(true);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("My eBooks")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(true);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(true);
            menu.findItem(R.id.store_search).setVisible(true);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("My Courses")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(true);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(true);
            menu.findItem(R.id.store_search).setVisible(false);
            menu.findItem(R.id.go_to_archive_courses).setVisible(
                    true);
        } else if (currentTab.equals("My Assessments") || currentTab.equals("My Videos")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(true);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(true);
            menu.findItem(R.id.store_search).setVisible(false);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
        } else if (currentTab.equals("Sales")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(true);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(false);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(false);
            menu.findItem(R.id.store_search).setVisible(false);
        } else if (currentTab.equals("Public Forum")) {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(false);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(true);
            menu.findItem(R.id.store_search).setVisible(true);
        } else if (currentTab.equals("Affiliate Links") || currentTab.equals("My Bookmarks")) {

            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(false);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(false);
            menu.findItem(R.id.store_search).setVisible(true);
        } else {
            menu.findItem(R.id.transaction_date_spinner).setVisible(false);
            menu.findItem(R.id.go_to_archive_courses).setVisible(false);
            menu.findItem(R.id.store_cart_item).setVisible(false);
            menu.findItem(R.id.library_coupon_item).setVisible(false);
            menu.findItem(R.id.go_to_library).setVisible(false);
            menu.findItem(R.id.app_notification).setVisible(false);
            menu.findItem(R.id.store_search).setVisible(false);
        }

        // Hides the access-code action on every tab when the organisation disables access codes;
        // the feature counts as on when unset.
        if(!session.isFeatureEnabled("accessCodeSupport",true)){
            menu.findItem(R.id.library_coupon_item).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs only when returning from the stopped state. A pending relaunch request finishes this
     * screen and starts HomeActivity in a new, cleared task. Otherwise it may refresh the profile
     * picture.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (restartHomeOnResume) {
            AppUtils.loginFromHome = false;
            restartHomeOnResume = false;
            finish();
            Intent homeActivityIntent = new Intent(this, HomeActivity.class);
            String goToTab;
            // After a library-bound login, course organisations go to My Courses and others to the
            // default library tab; otherwise the target is Store.
            if (openLibraryOnResume) {
                openLibraryOnResume = false;
                goToTab = session.isCourseOrg() ? "My Courses" : AppUtils.getDefaultLibraryTab(this);
            } else {
                goToTab = "Store";
            }

            // HomeActivity takes a tab enum name, so Store maps to STORE and every library title
            // maps to LIBRARY.
            homeActivityIntent.putExtra("GO_TO_TAB", goToTab.equals("Store") ? navigation.HomeTab.STORE.name() : navigation.HomeTab.LIBRARY.name());
            homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeActivityIntent);
        } else if (refreshProfilePicOnResume && session.isLoggedIn()) {
            refreshProfilePicOnResume = false;
            final String url = applicationLevel.getHostUrl() + "profile/" + applicationLevel.getCurrentUserId() + "/thumb?&v=" + session.getUserField("profilePicVersion");
            Glide
                    .with(this)
                    .load(url)
                    .apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.avatar)
                    .into(profilePicView);
        }
    }

    /**
     * Clears the search, rebuilds the menu, re-syncs the drawer highlight and profile text, and
     * resizes the app bar for currentTab. It then acts on pending library or logout requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        searchQuery = "";
        invalidateOptionsMenu();
        updateNavCheckedState(currentTab);

        if (session.isLoggedIn()) {
            profileNameView.setText(session.getUserField("fname"));
            profileEmailView.setText(session.getEmail());
        }

        // A Store with more than one tab, meaning package tabs, gets the full store layout;
        // otherwise the offers-only or collapsed layout applies.
        if (currentTab.equals("Store")) {
            if (tabLayout.getTabCount() > 1) showStoreLayout();
            else applyStoreLayout();
        } else if (currentTab.equals("Open Demat Account")
                || currentTab.equals("My Courses")
                || currentTab.equals("Sales")
                || currentTab.equals("Affiliate Codes")
                || currentTab.equals("Affiliate Links")
                || currentTab.equals("About")
                || currentTab.equals("Refer & Earn")
                || currentTab.equals("Facebook")
                || currentTab.equals("Instagram")
                || currentTab.equals("twitter")
                || (currentTab.equals("Public Forum") && !session.isLoggedIn())
        ) {
            // These titles show full-screen content with no tab strip or banner. Public Forum
            // counts here only when logged out.
            hideTabLayout();
        } else {
            // Any other title gets the library layout, including an empty currentTab when the
            // first tab opened another activity.
            showLibraryLayout();
        }

        // A pending library request switches to My Courses; showTab clears the flag once the
        // fragment is chosen.
        if (openLibraryOnResume) {
            showTab("My Courses");
        }

        // Logs out and finishes first, then clears the flag so the request isn't repeated on a
        // later resume.
        if (logoutOnResume) {
            logoutAndExit();
            logoutOnResume = false;
        }
    }

    /**
     * Stops the banner auto-advance while the screen isn't in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(bannerRunnable);
        }
    }

    /**
     * Hides both the tab strip and the banner and lets the app bar wrap just the toolbar.
     */
    public void hideTabLayout() {
        tabLayout.setVisibility(View.GONE);
        offerContainer.setVisibility(View.GONE);
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Marks the message as shown before opening it, so a quick re-entry can't queue it twice.
     */
    private void showLoginMessage() {
        loginMessageShown = true;

        showLoginWebView(session.getOrgString("msgAfterLogin"));
    }

    /**
     * Shows the tab strip. With offers, the app bar takes the full expanded height and collapses
     * on scroll. Without offers it is two toolbar heights tall, for toolbar plus tabs (for example
     * 2 × 168 = 336 px), and re-enters as soon as the user scrolls up.
     */
    private void showStoreLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        if (AppUtils.hasStoreOffers(session)) {
            offerContainer.setVisibility(View.VISIBLE);

            AppBarLayout.LayoutParams collapsedToolbarParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            collapsedToolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

            collapsingToolbar.setLayoutParams(collapsedToolbarParams);

            appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expandedAppBarHeight));
        } else {
            offerContainer.setVisibility(View.GONE);

            AppBarLayout.LayoutParams collapsedToolbarParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            collapsedToolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

            collapsingToolbar.setLayoutParams(collapsedToolbarParams);

            appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2 * actionBarHeight));
        }

    }

    /**
     * Library layout: tab strip visible, banner hidden, app bar two toolbar heights tall and
     * re-entering on any upward scroll.
     */
    private void showLibraryLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        offerContainer.setVisibility(View.GONE);

        AppBarLayout.LayoutParams collapsedToolbarParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        collapsedToolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        collapsingToolbar.setLayoutParams(collapsedToolbarParams);

        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2 * actionBarHeight));
    }

    private void openProfile() {
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        startActivity(profileIntent);
    }

    /**
     * Returns false if any profile field marked isPartOfMyCourses is missing from the user's
     * details. For example, a required "city" key absent from the details gives false. It returns
     * true when the config lists no such fields, when every one is present, or when the JSON can't
     * be parsed.
     */
    private boolean hasCompletedProfile() {
        JSONObject config = session.getOrgConfig();

        if (config.has("userProfileFields")) {
            try {
                JSONObject userDetails = new JSONObject(session.getUserDetails());
                JSONArray userProfileFields = config.getJSONArray("userProfileFields");
                for (byte i = 0; i < userProfileFields.length(); i++) {
                    JSONObject profileField = userProfileFields.getJSONObject(i);
                    if (profileField.optBoolean("isPartOfMyCourses", false)) {
                        if (!userDetails.has(profileField.getString("key"))) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Opens the link in a custom tab when a launcher is available, and otherwise with a plain
     * ACTION_VIEW intent.
     */
    private void openUrl(String url) {
        CustomTabLauncher customTab = AppUtils.getCustomTabLauncher(this);
        if (customTab != null) {
            customTab.launch(this, Uri.parse(url));
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * Routes a tab title: fragment tabs collect a fragment and optional arguments, which are
     * committed at the end in one transaction. Other titles start an activity or open a link and
     * leave currentTab unchanged. Guarded tabs do nothing when already shown unless forceTabReload
     * is set. Each call ends by resetting that flag, closing the drawer and hiding the keyboard.
     */
    public void showTab(String title) {
        Fragment tabFragment = null;
        Bundle tabBundle = null;

        FragmentManager fragmentManager = getSupportFragmentManager();
        // One transaction per call, committed at most once. The Store branch commits its own and
        // leaves tabFragment null, so the commit at the end is skipped.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (title) {
            case "Sales":
                // Logged in, Sales opens a week of transactions. Logged out and offline shows the
                // no-internet screen. Logged out and online only prompts for login, with
                // currentTab unchanged.
                if (session.isLoggedIn()) {
                    hideTabLayout();
                    openLibraryOnResume = false;
                    currentTab = title;

                    tabFragment = new TransactionsFragment();
                    tabBundle = new Bundle();
                    tabBundle.putString("DAYS", "7days");
                } else {
                    if (!AppUtils.isNetworkAvailable(this)) {
                        hideTabLayout();
                        tabFragment = new NoInternetFragment();
                        tabBundle = new Bundle();
                        tabBundle.putString("TAB_TITLE", title);
                    } else {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginAlert(applicationLevel.getLabel(R.string.login_affiliate_alert, "login_affiliate_alert"), "My Courses");
                    }
                }
                break;

            case "Public Forum":
                // currentTab is set before the login check, so after a refused login the Forum
                // still counts as the current tab for later guards.
                if (!currentTab.equals(title) || forceTabReload) {
                    currentTab = title;
                    if (AppUtils.isNetworkAvailable(this)) {
                        if (session.isLoggedIn()) {
                            if (session.isLoggedIn()) {
                                showLibraryLayout();
                            } else {
                                hideTabLayout();
                            }

                            tabFragment = new DiscussionFragment();
                        } else {
                            drawerLayout.closeDrawer(GravityCompat.START);
                            showLoginAlert(applicationLevel.getLabel(R.string.login_discussion_alert, "login_discussion_alert"), title);
                        }
                    } else {
                        hideTabLayout();
                        tabFragment = new NoInternetFragment();
                        tabBundle = new Bundle();
                        tabBundle.putString("TAB_TITLE", title);
                    }
                }

                break;

            // Opens its own screen while online, so currentTab stays on the previous tab.
            case "Refer & Earn":
                // The tab strip is hidden before the branch, whether the screen opens or the
                // offline fallback is shown.
                hideTabLayout();
                if (AppUtils.isNetworkAvailable(this)) {
                    startActivity(new Intent(this, ReferNEarnActivity.class));
                } else if (!currentTab.equals(title) || forceTabReload) {
                    currentTab = title;
                    tabFragment = new NoInternetFragment();
                    tabBundle = new Bundle();
                    tabBundle.putString("TAB_TITLE", title);
                }

                break;

            case "Blog":
                // Blog, Help & Support and About each open their own activity without changing
                // currentTab or the frame's content.
                startActivity(new Intent(this, BlogActivity.class));
                break;

            case "Help & Support":
                startActivity(new Intent(this, ContactUsActivity.class));
                break;

            case "About":
                startActivity(new Intent(this, AboutUsActivity.class));
                break;

            case "Open Demat Account":
                // Opens the generic web view screen with an empty title on a fixed registration
                // page.
                Intent webviewActivityIntent = new Intent(this, WebviewActivity.class);
                webviewActivityIntent.putExtra("TITLE", "");
                webviewActivityIntent.putExtra("URL", "https://broker.example/clientregistration");
                startActivity(webviewActivityIntent);

                break;

            case "Store":
                // Store commits its own transaction and then lays out the app bar for it; offline
                // shows the no-internet screen titled with the localized store label.
                if (!currentTab.equals(title) || forceTabReload) {
                    currentTab = title;
                    if (AppUtils.isNetworkAvailable(this)) {
                        transaction.replace(R.id.content_frame, new StoreFragment());
                        transaction.commit();

                        showStoreLayout();
                    } else {
                        hideTabLayout();
                        tabFragment = new NoInternetFragment();
                        tabBundle = new Bundle();
                        tabBundle.putString("TAB_TITLE", applicationLevel.getLabel(R.string.store, "store"));
                    }
                }

                break;

            case "My Courses":
                // Logged-in users need a completed profile or a one-time skip. Otherwise the
                // details form opens and currentTab stays as it was.
                if (session.isLoggedIn()) {

                    if (hasCompletedProfile() || skipProfileCheck) {
                        skipProfileCheck = false;
                        hideTabLayout();
                        openLibraryOnResume = false;
                        currentTab = title;

                        tabFragment = new MyCoursesFragment();
                    } else {
                        Intent myintent = new Intent(this, CompleteMyCourseUserDetailsActivity.class);
                        startActivity(myintent);
                    }

                } else {
                    if (!AppUtils.isNetworkAvailable(this)) {
                        hideTabLayout();
                        tabFragment = new NoInternetFragment();
                        tabBundle = new Bundle();
                        tabBundle.putString("TAB_TITLE", title);
                    } else {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginAlert(applicationLevel.getLabel(R.string.login_my_course_alert, "login_my_course_alert"), "My Courses");
                    }

                }

                break;

            case "My Bookmarks":
                if (session.isLoggedIn()) {
                    // The library layout is applied before the offline check, which then hides the
                    // tab strip again if there is no connection.
                    showLibraryLayout();

                    if (!currentTab.equals(title) || forceTabReload) {
                        currentTab = title;
                        if (!AppUtils.isNetworkAvailable(this)) {
                            hideTabLayout();
                            tabFragment = new NoInternetFragment();
                            tabBundle = new Bundle();
                            tabBundle.putString("TAB_TITLE", applicationLevel.getLabel(R.string.mybookmarks, "mybookmarks"));
                        } else tabFragment = new BookmarksFragment();
                    }
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    showLoginAlert(applicationLevel.getLabel(R.string.login_my_course_alert, "login_my_course_alert"), title);
                }

                break;

            // eBooks and Assessments share LibraryFragment, told apart by TAB_TITLE, and also
            // receive the sub-tab and the current search text.
            case "My Assessments":
            case "My eBooks":
                if (!currentTab.equals(title) || forceTabReload) {
                    if (session.isLoggedIn()) {

                        showLibraryLayout();

                        openLibraryOnResume = false;
                        currentTab = title;

                        tabFragment = new LibraryFragment();
                        tabBundle = new Bundle();
                        tabBundle.putString("TAB_TITLE", title);
                        tabBundle.putString("SUB_TAB_TITLE", initialSubTab);
                        tabBundle.putString("SEARCH_QUERY", searchQuery);
                    } else {
                        if (!AppUtils.isNetworkAvailable(this)) {
                            hideTabLayout();
                            tabFragment = new NoInternetFragment();
                            tabBundle = new Bundle();
                            tabBundle.putString("TAB_TITLE", title);
                        } else {
                            drawerLayout.closeDrawer(GravityCompat.START);
                            showLoginAlert(applicationLevel.getLabel(R.string.login_my_library_alert, "login_my_library_alert"), "My eBooks");
                        }

                    }
                }
                break;

            case "My Videos":
                // Videos open a category browser at level 0 with an empty breadcrumb list instead
                // of a fragment, so currentTab keeps its old value.
                if (session.isLoggedIn()) {
                    showLibraryLayout();
                    openLibraryOnResume = false;
                    final Intent videoCatIntent = new Intent(this, LibraryVideoCategoryActivity.class);
                    videoCatIntent.putExtra("ITEM_TITLE", title);
                    videoCatIntent.putExtra("QUERY_DATA", "");
                    videoCatIntent.putExtra("ITEM_LEVEL", 0);
                    videoCatIntent.putExtra("BREAD_CRUM", new ArrayList<String>());
                    startActivity(videoCatIntent);
                } else {
                    if (!AppUtils.isNetworkAvailable(this)) {
                        hideTabLayout();
                        tabFragment = new NoInternetFragment();
                        tabBundle = new Bundle();
                        tabBundle.putString("TAB_TITLE", title);
                    } else {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginAlert(applicationLevel.getLabel(R.string.login_my_library_alert, "login_my_library_alert"), "My eBooks");
                    }
                }

                break;

            case "Logout":
            // The drawer's login/logout item always arrives as "Login"; the session state alone
            // decides whether this logs out or opens the login screen.
            case "Login": {
                drawerLayout.closeDrawer(GravityCompat.START);
                if (session.isLoggedIn()) {
                    // Organisations can require a message page before logout; that page is opened
                    // instead of logging out here.
                    if (session.isEnabled("showMsgBeforeLogout")) {
                        openLogoutWebView(session.getOrgString("msgBeforeLogout"));
                    } else {
                        logoutAndExit();
                    }
                } else {
                    // Remembers that login started from Store so the Store toolbar actions return
                    // afterwards.
                    if (currentTab.equals("Store")) {
                        returnToStore = true;
                    }
                    AppUtils.loginFromHome = true;
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("IS_CART_READY", "false");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            }

            case "Affiliate Links":
                // Affiliate Links and Affiliate Codes share AffiliateFragment; IS_LINK chooses
                // links (true) or codes (false).
                if (session.isLoggedIn()) {
                    hideTabLayout();
                    openLibraryOnResume = false;
                    currentTab = title;

                    tabFragment = new AffiliateFragment();
                    tabBundle = new Bundle();
                    tabBundle.putBoolean("IS_LINK", true);
                } else {
                    if (!AppUtils.isNetworkAvailable(this)) {
                        hideTabLayout();
                        tabFragment = new NoInternetFragment();
                        tabBundle = new Bundle();
                        tabBundle.putString("TAB_TITLE", title);
                    } else {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginAlert(applicationLevel.getLabel(R.string.login_affiliate_alert, "login_affiliate_alert"), "My Courses");
                    }
                }
                break;

            case "Affiliate Codes":
                if (session.isLoggedIn()) {
                    hideTabLayout();
                    openLibraryOnResume = false;
                    currentTab = title;

                    tabFragment = new AffiliateFragment();
                    tabBundle = new Bundle();
                    tabBundle.putBoolean("IS_LINK", false);
                } else {
                    if (!AppUtils.isNetworkAvailable(this)) {
                        hideTabLayout();
                        tabFragment = new NoInternetFragment();
                        tabBundle = new Bundle();
                        tabBundle.putString("TAB_TITLE", title);
                    } else {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showLoginAlert(applicationLevel.getLabel(R.string.login_affiliate_alert, "login_affiliate_alert"), "My Courses");
                    }
                }

                break;

            case "Facebook":
                // Social items open the organisation's footer URLs; updateNavMenu removes any item
                // whose link is empty.
                openUrl(session.getOrgSubSetting("footerOptions", "fbPage"));
                break;

            case "twitter":
                openUrl(session.getOrgSubSetting("footerOptions", "twitterPage"));
                break;

            case "Instagram":
                openUrl(session.getOrgSubSetting("footerOptions", "instaPage"));
                break;
        }

        if (tabFragment != null) {
            if (tabBundle != null) {
                tabFragment.setArguments(tabBundle);
            }
            // Replaces whatever is in the content frame, without adding to the back stack, so back
            // at the root goes to the exit logic.
            transaction.replace(R.id.content_frame, tabFragment);
            transaction.commit();
        }

        forceTabReload = false;
        drawerLayout.closeDrawer(GravityCompat.START);
        // Hides the soft keyboard if any view still has focus after the switch.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The drawer toggle gets the first chance, so the hamburger tap opens the drawer before any
     * other handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // The toolbar's home button behaves like the system back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.library_coupon_item) {
            if (session.isLoggedIn()) {
                Intent intent = new Intent(HomeScreenActivity.this, RedeemCouponActivity.class);
                startActivity(intent);
            } else {
                showLoginAlert(applicationLevel.getLabel(R.string.login_access_code_alert, "login_access_code_alert"), "My eBooks");
            }

            return true;
        } else if (item.getItemId() == R.id.go_to_library) {
            // Library goes to My Courses when course libraries are enabled, and otherwise to the
            // default library tab.
            navigateToTab(session.isEnabled("library-courses") ? "My Courses" : AppUtils.getDefaultLibraryTab(this));
            return true;
        } else if (item.getItemId() == R.id.go_to_archive_courses) {
            Intent intent = new Intent(HomeScreenActivity.this, ArchiveCoursesActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.store_search) {
            if (currentTab.equals("My eBooks")) {
                showSearchDialog();
            } else {
                Intent intent = new Intent(HomeScreenActivity.this, SearchActivity.class);
                if (currentTab.equals("Public Forum")) {
                    intent.putExtra("FROM_TAB", "Public Forum");
                    intent.putExtra("FEED_TYPE", getString(R.string.all));
                } else if (currentTab.equals("Affiliate Links")) {
                    intent.putExtra("FROM_TAB", "Affiliate Links");
                } else if (currentTab.equals("My Bookmarks")) {
                    intent.putExtra("FROM_TAB", "My Bookmarks");
                }

                startActivity(intent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores currentTab under the key onCreate reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("mCurrentIndex", currentTab);
    }

    /**
     * Applies localized titles, then removes drawer items the organisation or user can't use.
     * Removed items stay gone for this activity, which is why later lookups are null-checked. It
     * depends on blogInSidebar and the session's login state at the moment it runs.
     */
    private void updateNavMenu() {
        navigationView.getMenu().findItem(R.id.nav_store).setTitle(applicationLevel.getLabel(R.string.store, "store"));
        navigationView.getMenu().findItem(R.id.nav_library).setTitle(applicationLevel.getLabel(R.string.mylibrary, "mylibrary"));
        navigationView.getMenu().findItem(R.id.nav_affiliate).setTitle(applicationLevel.getLabel(R.string.affiliate, "affiliate"));
        navigationView.getMenu().findItem(R.id.nav_news).setTitle(applicationLevel.getLabel(R.string.BLOGS_TAB, "BLOGS_TAB"));
        navigationView.getMenu().findItem(R.id.nav_discussion).setTitle(applicationLevel.getLabel(R.string.publicforum, "publicforum"));
        navigationView.getMenu().findItem(R.id.nav_reffer_n_earn).setTitle(applicationLevel.getLabel(R.string.referearn, "referearn"));
        navigationView.getMenu().findItem(R.id.nav_help).setTitle(applicationLevel.getLabel(R.string.HELP_TAB, "HELP_TAB"));
        navigationView.getMenu().findItem(R.id.nav_about).setTitle(applicationLevel.getLabel(R.string.aboutus, "aboutus"));
        navigationView.getMenu().findItem(R.id.nav_fb).setTitle(applicationLevel.getLabel(R.string.facebook, "facebook"));
        navigationView.getMenu().findItem(R.id.nav_insta).setTitle(applicationLevel.getLabel(R.string.instagram, "instagram"));
        navigationView.getMenu().findItem(R.id.nav_twitter).setTitle(applicationLevel.getLabel(R.string.twitter, "twitter"));

        // Course organisations keep Store only with store courses or store content; other
        // organisations need the store to be enabled.
        if ((session.isCourseOrg() && !canShowStore()) || (!session.isCourseOrg() && !session.isStoreEnabled())) {
            navigationView.getMenu().removeItem(R.id.nav_store);
        }

        SubMenu libraryMenu = navigationView.getMenu().findItem(R.id.nav_library).getSubMenu();
        libraryMenu.findItem(R.id.nav_my_bookmarks).setTitle(applicationLevel.getLabel(R.string.mybookmarks, "mybookmarks"));
        libraryMenu.findItem(R.id.nav_my_courses).setTitle(applicationLevel.getLabel(R.string.mycourses, "mycourses"));
        libraryMenu.findItem(R.id.nav_my_books).setTitle(applicationLevel.getLabel(R.string.MY_EBOOKS_TAB, "MY_EBOOKS_TAB"));
        libraryMenu.findItem(R.id.nav_my_assessments).setTitle(applicationLevel.getLabel(R.string.MY_ASSESSMENTS_TAB, "MY_ASSESSMENTS_TAB"));
        libraryMenu.findItem(R.id.nav_my_videos).setTitle(applicationLevel.getLabel(R.string.MY_VIDEOS_TAB, "MY_VIDEOS_TAB"));


        // Each library entry is removed when its organisation flag is off; bookmarks depend on
        // bookmarkSupport.
        if (!session.isEnabled("library-books")) {
            libraryMenu.removeItem(R.id.nav_my_books);
        }

        if (!session.isEnabled("library-assessments")) {
            libraryMenu.removeItem(R.id.nav_my_assessments);
        }

        if (!session.isEnabled("library-videos")) {
            libraryMenu.removeItem(R.id.nav_my_videos);
        }

        if (!session.isEnabled("library-courses")) {
            libraryMenu.removeItem(R.id.nav_my_courses);
        }


        if (!session.isEnabled("bookmarkSupport")) {
            libraryMenu.removeItem(R.id.nav_my_bookmarks);
        }

        SubMenu affolateMenu = navigationView.getMenu().findItem(R.id.nav_affiliate).getSubMenu();
        affolateMenu.findItem(R.id.nav_affiliate_sales).setTitle(applicationLevel.getLabel(R.string.sales, "sales"));
        affolateMenu.findItem(R.id.nav_affiliate_links).setTitle(applicationLevel.getLabel(R.string.affiliatelinks, "affiliatelinks"));
        affolateMenu.findItem(R.id.nav_affiliate_codes).setTitle(applicationLevel.getLabel(R.string.affiliatecodes, "affiliatecodes"));

        // Students allowed to become affiliates keep the affiliate submenu once they are
        // affiliates; otherwise the submenu goes and the button appears, labelled with the
        // organisation's text or a default. Other roles except affiliate lose the submenu, and
        // logged-out users always lose it.
        if (session.isLoggedIn()) {
            if (session.isLearnerAffiliateAllowed() && session.getUserField("role").equals("student")) {
                if (session.getUserBoolean("isAffiliate")) {
                    becomeAffiliateButton.setVisibility(View.GONE);
                } else {

                    navigationView.getMenu().removeItem(R.id.nav_affiliate);
                    becomeAffiliateButton.setVisibility(View.VISIBLE);

                    // An empty organisation label falls back to the built-in "become affiliate"
                    // text.
                    String affiliateBtnText = session.getOrgSubSetting("affiliateSettings", "allowLearnerAsAffiliateButtonText");
                    if (affiliateBtnText.isEmpty()) {
                        affiliateBtnText = applicationLevel.getLabel(R.string.become_affiliate, "become_affiliate");
                    }

                    becomeAffiliateButton.setText(affiliateBtnText);
                }
            } else if (!session.getUserField("role").equals("affiliate")) {
                navigationView.getMenu().removeItem(R.id.nav_affiliate);
                becomeAffiliateButton.setVisibility(View.GONE);
            } else {
                becomeAffiliateButton.setVisibility(View.GONE);
            }
        } else {
            navigationView.getMenu().removeItem(R.id.nav_affiliate);
            becomeAffiliateButton.setVisibility(View.GONE);
        }

        // The organisation switch button appears only in builds whose is_galridex_app resource is
        // true.
        if (getResources().getBoolean(R.bool.is_galridex_app)) {
            switchOrgButton.setVisibility(View.VISIBLE);
        } else {
            switchOrgButton.setVisibility(View.GONE);
        }

        if (!blogInSidebar) {
            navigationView.getMenu().removeItem(R.id.nav_news);
        }

        // Refer & Earn needs both the organisation feature and a logged-in user.
        if (!session.isReferAndEarnEnabled() || !session.isLoggedIn()) {
            navigationView.getMenu().removeItem(R.id.nav_reffer_n_earn);
        }

        if (session.isLoggedIn()) {
            navigationView.getMenu().findItem(R.id.nav_login_logout).setTitle(applicationLevel.getLabel(R.string.logout, "logout"));
        } else {
            navigationView.getMenu().findItem(R.id.nav_login_logout).setTitle(applicationLevel.getLabel(R.string.login, "login"));
        }

        // Checks on the packageName string resource turn on build-specific items: the custom item
        // shows only for a logged-in user of one build, and the discussion item is kept for
        // another build even without login.
        final String appNamePackege = getResources().getString(R.string.packageName);

        if (appNamePackege.contains("analytics5paisa") && session.isLoggedIn()) {
            navigationView.getMenu().findItem(R.id.nav_custom_one).setVisible(true);
        } else {
            navigationView.getMenu().removeItem(R.id.nav_custom_one);
        }

        if ((session.isLoggedIn() && session.isEnabled("discussion")) || appNamePackege.contains("suraasa")) {
            navigationView.getMenu().findItem(R.id.nav_discussion).setVisible(true);
        } else {
            navigationView.getMenu().removeItem(R.id.nav_discussion);
        }

        if (!session.getBoolean("aboutUs", true)) {
            navigationView.getMenu().removeItem(R.id.nav_about);
        }

        // Each social item is removed when the matching footer link is empty.
        if (session.isFooterLinkEmpty("fbPage")) {
            navigationView.getMenu().removeItem(R.id.nav_fb);
        }

        if (session.isFooterLinkEmpty("instaPage")) {
            navigationView.getMenu().removeItem(R.id.nav_insta);
        }

        if (session.isFooterLinkEmpty("twitterPage")) {
            navigationView.getMenu().removeItem(R.id.nav_twitter);
        }

        // The login/logout item is made non-checkable so it never stays highlighted after it has
        // been tapped.
        navigationView.getMenu().findItem(R.id.nav_login_logout).setCheckable(false);
    }

    /**
     * Store content counts as present when store courses are enabled or the session already has
     * store content.
     */
    private boolean canShowStore() {
        return session.isEnabled("storeCourses") || session.hasStoreContent();
    }

    // Shows the terms of use dialog when the organisation has a newer version than the user accepted
    private void checkTermsOfUse() {
        if (!session.isLoggedIn()) {
            return;
        }

        // Course admins are never asked. When both versions are 0 no terms exist yet. Otherwise
        // the dialog shows only if the organisation's version is newer: latest 3 with accepted 2
        // shows it, while 2 and 2 does not.
        if (!session.getUserField("role").equals("course-admin")) {
            int latestVersion = session.getOrgInt("termsOfUseVersion", 0);
            int acceptedVersion = session.getUserInt("termsOfUseVersion", 0);
            if (latestVersion == 0 && acceptedVersion == 0) {
                return;
            }

            if (latestVersion > acceptedVersion) {
                new TermsOfUseDialog().show(getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Acts only when an update is available and immediate updates are allowed. A forceUpdate
     * setting shows the organisation's own dialog and marks the update as pending; otherwise the
     * in-app immediate flow starts with request code 200.
     */
    private void onAppUpdateInfo(AppUpdateManager appUpdateManager, AppUpdateInfo result) {
        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            if (session.getOrgString("androidAppUpdateType").equals("forceUpdate")) {
                AppUtils.forceUpdatePending = true;
                showUpdateDialog(session.getOrgString("androidAppUpdateMsg"));
            } else
                try {
                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, HomeScreenActivity.this, 200);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * The dialog can't be cancelled, and its message is rendered as HTML; it is skipped when the
     * activity is finishing.
     */
    private void showUpdateDialog(String message) {
        if (!isFinishing()) {

            new AlertDialog.Builder(this)
                    .setTitle(applicationLevel.getLabel(R.string.update_app, "update_app"))
                    .setMessage(Html.fromHtml(message))
                    .setCancelable(false)
                    .setPositiveButton(applicationLevel.getLabel(R.string.update, "update"), (dialog, which) -> openPlayStore(dialog, which))
                    .show();
        }
    }

    /**
     * Clears the pending-update flag and opens the store listing through the market scheme. If no
     * app handles that scheme, it falls back to the web listing.
     */
    private void openPlayStore(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtils.forceUpdatePending = false;

        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Stores the typed text as the search query and rebuilds the eBooks fragment with it, keeping
     * the keyboard hidden.
     */
    private void onSearchConfirmed(final EditText editText, DialogInterface dialog, int which) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final String enteredText = editText.getText().toString();
        searchQuery = enteredText;
        showMyEbooksTab();
        dialog.cancel();
    }

    /**
     * Unlike showTab, rebuilds eBooks without the login, network or same-tab checks, so a new
     * query always reloads the list.
     */
    private void showMyEbooksTab() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        currentTab = "My eBooks";

        Fragment tabFragment = new LibraryFragment();
        Bundle tabBundle = new Bundle();
        tabBundle.putString("TAB_TITLE", "My eBooks");
        tabBundle.putString("SUB_TAB_TITLE", initialSubTab);
        tabBundle.putString("SEARCH_QUERY", searchQuery);

        tabFragment.setArguments(tabBundle);
        transaction.replace(R.id.content_frame, tabFragment);
        transaction.commit();
    }

    /**
     * Rebuilds the Sales list for the given duration key without the login or network checks that
     * showTab applies.
     */
    private void showSalesTab(String duration) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        currentTab = "Sales";

        Fragment tabFragment = new TransactionsFragment();
        Bundle tabBundle = new Bundle();
        tabBundle.putString("DAYS", duration);

        tabFragment.setArguments(tabBundle);
        transaction.replace(R.id.content_frame, tabFragment);
        transaction.commit();
    }


    /**
     * Asks for library search text in a dialog that can't be cancelled by touching outside; only
     * OK or Cancel closes it.
     */
    private void showSearchDialog() {
        LayoutInflater li = LayoutInflater.from(HomeScreenActivity.this);
        View promptsView = li.inflate(R.layout.edit_text, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeScreenActivity.this);

        alertDialogBuilder.setView(promptsView);
        final EditText editText = (EditText) promptsView.findViewById(R.id.edit_text);
        editText.setHint(applicationLevel.getLabel(R.string.search_in_library, "search_in_library"));

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(applicationLevel.getLabel(us.zoom.core.R.string.ok, "ok"), (dialog, id) -> onSearchConfirmed(editText, dialog, id))
                .setNegativeButton(applicationLevel.getLabel(us.zoom.core.R.string.cancel, "cancel"), (dialog, id) -> onSearchCancelled(dialog, id));

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Cancel just closes the dialog and keeps the keyboard hidden; the current list is left
     * unchanged.
     */
    private void onSearchCancelled(DialogInterface dialog, int which) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.cancel();
    }

    /**
     * Clears the session, the resume flags, the profile header and the cart, finishes the
     * activity, then blanks the stored auth token through the application-context session.
     */
    private void logoutAndExit() {

        session.clearUserData();
        openLibraryOnResume = false;
        restartHomeOnResume = false;
        profileEmailView.setText("");
        profileNameView.setText("");
        profileEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        CartDialogFragment.getInstance().clearCart();
        finish();

        UserSession.getInstance(getApplicationContext()).setAuthToken("");

    }

    /**
     * Offers login with a message; gotoTab decides where the user lands afterwards. Nothing is
     * shown if the activity is finishing.
     */
    private void showLoginAlert(String message, String gotoTab) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(applicationLevel.getLabel(R.string.login, "login"), (dialog, id) -> onLoginConfirmed(gotoTab, dialog, id))
                    .setNegativeButton(applicationLevel.getLabel(us.zoom.core.R.string.cancel, "cancel"), (dialog, id) -> onLoginCancelled(dialog, id));

            builder.create().show();
        }
    }

    /**
     * Re-syncs the drawer highlight to currentTab, because the tapped item may look selected even
     * though the tab didn't change.
     */
    private void onLoginCancelled(DialogInterface dialog, int which) {
        updateNavCheckedState(currentTab);
        dialog.dismiss();
    }

    /**
     * Library titles set the flags that send the user to the library after login; any other title
     * sends them back to Store. The login screen gets the matching enum name.
     */
    private void onLoginConfirmed(String gotoTab, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (currentTab.equals("Store")) {
            returnToStore = true;
        }

        if (gotoTab.equals("My eBooks") || gotoTab.equals("My Courses")) {
            AppUtils.loginFromHome = true;
            openLibraryOnResume = true;
        } else {
            AppUtils.loginFromHome = false;
            openLibraryOnResume = false;
        }

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("IS_CART_READY", "false");
        intent.putExtra("GO_TO_TAB", openLibraryOnResume ? navigation.HomeTab.LIBRARY.name() : navigation.HomeTab.STORE.name());
        startActivity(intent);
    }

    /**
     * Opens the organisation's post-login page in the login/logout web screen, marked as the login
     * case.
     */
    private void showLoginWebView(String url) {
        if (!isFinishing()) {
            Intent intent = new Intent(this, LoginLogoutWebViewActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("is_login", true);
            startActivity(intent);
        }
    }

    /**
     * Opens the pre-logout page, marked as the logout case; that screen takes over the logout
     * itself.
     */
    private void openLogoutWebView(String url) {
        if (!isFinishing()) {
            Intent intent = new Intent(this, LoginLogoutWebViewActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("is_logout", true);
            startActivity(intent);
        }
    }

    /**
     * Shows the given HTML in a dialog that can't be cancelled. Accept records the terms and sends
     * the affiliate request, and Cancel only closes it.
     */
    private void showWebDialog(final String content) {
        if (!isFinishing()) {
            final LayoutInflater factory = getLayoutInflater();
            final View view = factory.inflate(R.layout.webview_dialog_fragment, null);
            final WebView webView = (WebView) view.findViewById(R.id.dialog_webview);
            loadHtmlIntoWebView(webView, content);

            new AlertDialog.Builder(HomeScreenActivity.this).
                    setView(view).
                    setCancelable(false).
                    setPositiveButton(applicationLevel.getLabel(R.string.accept, "accept"), (dialog, id) -> onTermsAccepted(dialog, id)).
                    setNegativeButton(applicationLevel.getLabel(us.zoom.core.R.string.cancel, "cancel"), (dialog, id) -> dismissDialog(dialog, id)).
                    show();
        }
    }

    /**
     * Configures the WebView, then wraps the HTML in a page that carries the app's raw CSS
     * stylesheet and a non-scalable viewport.
     */
    private void loadHtmlIntoWebView(WebView webView, String htmlText) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);

        webView.setLongClickable(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        String stylesheet = null;

        // Reads the whole raw CSS resource into a buffer sized by available() and wraps it in a
        // style tag. Any failure is logged and the page is built anyway.
        try {
            InputStream est = getResources().openRawResource(R.raw.course_activity_css);
            byte[] buffer = new byte[est.available()];
            est.read(buffer);
            stylesheet = "<style type=\"text/css\">\n\n" + new String(buffer) + "\n\n</style>";

            // Turns backslash-escaped quotes (\") in the stylesheet into &quot;.
            stylesheet = stylesheet.replaceAll("\\\\\"", "&quot;");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The viewport meta fixes the width to the device and turns off user zoom, alongside the
        // setSupportZoom(false) call above.
        String cssFixHtml = "<html> <head>\n\n<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" +
                stylesheet + "\n</head><body>" + htmlText + "</body></html>";

        // The https base URL on the organisation's domain makes relative links and resources in
        // the HTML resolve against that domain.
        webView.loadDataWithBaseURL("https://" + applicationLevel.getDomain(), cssFixHtml, "text/html", "UTF-8", null);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
    }

    /**
     * Records acceptance of the affiliate terms in the session first, then sends the request on
     * the thread-pool executor.
     */
    private void onTermsAccepted(DialogInterface dialog, int which) {
        session.acceptAffiliateTerms();
        dialog.dismiss();
        new AffiliateRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared button handler that only closes its dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows the progress bar, posts an empty form to the become-affiliate endpoint on a background
     * thread, and reports success only on HTTP 200.
     */
    private class AffiliateRequestTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(Void... param) {
            // Starting value that remains when the post throws, so a failed call is judged by this
            // default status.
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            HashMap<String, String> params = new HashMap<>();

            try {
                apiResponse = ApiClient.post("/users/becomeAffiliate", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (null != apiResponse && apiResponse.getStatusCode() == 200) {
                return "true";
            }

            return "false";
        }

        /**
         * Runs on the UI thread: hides the progress bar, then shows a success dialog or a long
         * error toast.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            if (result.equals("true")) {
                if (!isFinishing()) {
                    new AlertDialog.Builder(HomeScreenActivity.this)
                            .setMessage(applicationLevel.getLabel(R.string.affiliate_success_message, "affiliate_success_message"))
                            .setCancelable(false)
                            .setPositiveButton(applicationLevel.getLabel(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> dismissDialog(dialog, which))
                            .show();
                }

            } else {
                Toast.makeText(HomeScreenActivity.this, applicationLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps the tapped drawer item to its tab title, saves it in initialTab, shows it and syncs the
     * highlight. Unknown ids repeat the last selection. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        String selectedTab;

        final int itemId = item.getItemId();
        if (itemId == R.id.nav_store) {
            selectedTab = "Store";
        } else if (itemId == R.id.nav_my_courses) {
            selectedTab = "My Courses";
        } else if (itemId == R.id.nav_my_bookmarks) {
            selectedTab = "My Bookmarks";
        } else if (itemId == R.id.nav_my_books) {
            selectedTab = "My eBooks";
        } else if (itemId == R.id.nav_my_videos) {
            selectedTab = "My Videos";
        } else if (itemId == R.id.nav_my_assessments) {
            selectedTab = "My Assessments";
        } else if (itemId == R.id.nav_news) {
            selectedTab = "Blog";
        } else if (itemId == R.id.nav_reffer_n_earn) {
            selectedTab = "Refer & Earn";
        } else if (itemId == R.id.nav_help) {
            selectedTab = "Help & Support";
        } else if (itemId == R.id.nav_login_logout) {
            selectedTab = "Login";
        } else if (itemId == R.id.nav_about) {
            selectedTab = "About";
        } else if (itemId == R.id.nav_discussion) {
            selectedTab = "Public Forum";
        } else if (itemId == R.id.nav_affiliate_links) {
            selectedTab = "Affiliate Links";
        } else if (itemId == R.id.nav_affiliate_sales) {
            selectedTab = "Sales";
        } else if (itemId == R.id.nav_affiliate_codes) {
            selectedTab = "Affiliate Codes";
        } else if (itemId == R.id.nav_custom_one) {
            selectedTab = "Open Demat Account";
        } else if (itemId == R.id.nav_fb) {
            selectedTab = "Facebook";
        } else if (itemId == R.id.nav_insta) {
            selectedTab = "Instagram";
        } else if (itemId == R.id.nav_twitter) {
            selectedTab = "twitter";
        } else {
            selectedTab = initialTab;
        }

        initialTab = selectedTab;

        showTab(selectedTab);
        updateNavCheckedState(selectedTab);
        return true;
    }


}
