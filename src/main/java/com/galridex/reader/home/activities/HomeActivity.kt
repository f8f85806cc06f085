/*
 * Runs the app's main screen: a bottom navigation whose home, library, community and account tabs
 * put fragments into one container, plus a drawer fragment, a cart summary bar and links to other
 * screens. onCreate builds the views, wires the navigation and runs one-time checks (login
 * message, terms, app update, sign-up tracking, pending membership). It then routes the intent's
 * GO_TO_TAB extra through switchScreen, which onNewIntent runs again for new intents. A menu
 * selection updates currentTab, previousTab and currentTabIndex and calls a loader that clears
 * content fragments, records the tab in backStack and shows or adds its fragment; onBackPressed
 * walks backStack by reselecting menu items. Scenes requests go through HomeViewModel, whose
 * observers dismiss the progress dialog, and the Play in-app update flow started by
 * checkForAppUpdate ends in onActivityResult.
 */
package com.galridex.reader.home.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import app.binding.ActivityHomeBinding
import com.bumptech.glide.Glide
import com.community.activities.AudioRoomsActivity
import com.community.activities.MessageActivity
import com.satyblissed.learn.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CommunityActivity
import com.galridex.reader.activity.LoginLogoutWebViewActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.fragments.ReferNEarnActivity
import com.galridex.reader.onboarding.activities.CustomFieldsActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import errors.ApiError
import network.ApiClient
import utils.AppUtils
import hk.ArgKeys
import helpers.CartHelper
import hk.ChatIntentHelper
import helpers.DimenUtil
import hk.MembershipCache
import hk.MembershipNavigator
import hk.Tracker
import utils.UserSession
import home.HomeViewModel
import k7.AudioRoomsConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import analytics.AccountFragment
import analytics.TermsOfUseDialog
import navigation.HomeTab
import chat.api.ChatService
import s6.GlideOptions
import t7.ChatApi
import tracking.EventTracker
import progress.ProgressDialogHelper
import tj.CommunityFragment
import tj.CoursesHostFragment
import tj.DrawerFragment
import tj.HomeFragmentBase
import tj.MarketingConsentDialog
import tj.NotificationDialog
import tj.StoreFragment
import tj.StoreFragmentOld
import java.util.Date
import kotlin.math.roundToInt

/**
 * Setting binding.bottomNavigation.selectedItemId runs the listener installed in setupBottomNav,
 * so that is how the other methods switch tabs and keep the tab state fields in step.
 */
class HomeActivity : BaseActivity() {

    private var drawerFragment: DrawerFragment? = null
    /**
     * True once any intent seen by handleSignUpFlow carried IS_SIGN_UP, whatever its other flags;
     * other classes can read it but only this class sets it.
     */
    var isSignUp = false
        private set
    /**
     * Holds a StoreFragment or a StoreFragmentOld, chosen by isNewStoreEnabled() when the fragment
     * is created, and kept so it can be shown again while still added.
     */
    private var homeFragment: HomeFragmentBase? = null
    private var libraryFragment: CoursesHostFragment? = null
    private var communityFragment: CommunityFragment? = null
    private var accountFragment: AccountFragment? = null
    /**
     * Saved by checkForAppUpdate when a prompt is due; onActivityResult reads its staleness days,
     * which stay null if nothing was saved.
     */
    private var appUpdateInfo: AppUpdateInfo? = null
    /**
     * Org config value read in onCreate; when non-empty, the community tab and community deep
     * links open the scenes web view, and initCommunity is skipped.
     */
    private var scenesKey: String? = null
    /**
     * Set by the first back press on the home tab with an empty backStack and cleared 2000 ms
     * later; a second press inside that window finishes the activity.
     */
    private var backPressedOnce = false

    lateinit var binding: ActivityHomeBinding

    private lateinit var homeViewModel: HomeViewModel

    private val tag: String = "HomeActivity"
    /**
     * The four tab keys are what currentTab, previousTab and backStack hold, compared by string
     * equality.
     */
    private val homeTab = "home"
    private val libraryTab = "library"
    private val communityTab = "community"
    private val accountTab = "account"

    /**
     * Visited tab keys, most recent last, with no duplicates and at most four entries; maintained
     * only by pushBackStack and popped by onBackPressed.
     */
    private var backStack = ArrayList<String>()
    /**
     * When false, switchScreen treats every GO_TO_TAB value as STORE; cleared after a COMMUNITY
     * deep link so later intents do not open the community again.
     */
    private var tabSwitchEnabled = true

    /**
     * previousTab is what revertFromCommunityTab goes back to; currentTabIndex is the 1 to 4
     * position passed to Tracker with each switch.
     */
    private var previousTab = homeTab
    private var currentTab = homeTab
    private var currentTabIndex = 1

    /**
     * Stays 1 until an appUpdateInfo query succeeds, and is passed to isForceUpdateRequired.
     */
    private var availableVersionCode = 1

    /**
     * Passed to startUpdateFlowForResult, and matched in onActivityResult to recognise the update
     * result.
     */
    private val updateRequestCode: Int = 119

    /**
     * Checks for available app updates.  When an update is required for the
     * available version (or the prompt is due) and an update is available, the
     * immediate update flow is started and the prompt time is stored.
     */
    fun checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)

        // The query runs asynchronously, so the listener below runs later; there is no failure
        // listener, so a failed query does nothing.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // The version code is stored before the checks so that onActivityResult later asks
        // isForceUpdateRequired about the same version.
        val onSuccessListener = { appUpdateInfo: AppUpdateInfo ->
            setAvailableVersionCode(appUpdateInfo.availableVersionCode())

            if (getSessionUtility().isForceUpdateRequired(getAvailableVersionCode()) || getSessionUtility().isUpdatePromptDue()) {
                // Saved whenever a prompt is due, even when no update turns out to be available.
                setAppUpdateInfo(appUpdateInfo)
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // The result of this immediate flow arrives in onActivityResult under
                    // getUpdateRequestCode().
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        getUpdateRequestCode()
                    )
                    // The prompt time is stored as epoch milliseconds only when the flow was
                    // actually started.
                    val date: Date = Date()
                    val currentTime: Long = date.time
                    getSessionUtility().setLastUpdatePromptTime(currentTime)
                }
            }
        }

        appUpdateInfoTask.addOnSuccessListener(onSuccessListener)
    }

    /**
     * Updates the labels shown in the bottom navigation with the localized strings.
     */
    private fun setupBottomNavTitles() {
        // The items are relabelled in order, so an exception on one item (for example a missing
        // menu item) leaves it and every later item with its default title.
        try {
            binding.bottomNavigation.menu.findItem(R.id.home)
                .setTitle(getLanguageUtility().getLabel(R.string.home, "home"))
            binding.bottomNavigation.menu.findItem(R.id.library)
                .setTitle(getLanguageUtility().getLabel(R.string.library, "library"))
            binding.bottomNavigation.menu.findItem(R.id.community)
                .setTitle(getLanguageUtility().getLabel(R.string.community, "community"))
            binding.bottomNavigation.menu.findItem(R.id.account)
                .setTitle(getLanguageUtility().getLabel(R.string.account, "account"))
        } catch (_: Exception) {
            // ignored – the titles simply keep their defaults
        }
    }

    /**
     * Highlights the bottom navigation item that matches [currentTab].
     */
    private fun selectBottomNavForCurrentTab() {
        // Assigning selectedItemId runs the navigation listener, which reloads the matching tab.
        when (currentTab) {
            homeTab -> binding.bottomNavigation.selectedItemId = R.id.home
            libraryTab -> binding.bottomNavigation.selectedItemId = R.id.library
            communityTab -> binding.bottomNavigation.selectedItemId = R.id.community
            accountTab -> binding.bottomNavigation.selectedItemId = R.id.account
            else -> {}
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  BOTTOM NAVIGATION
    // ═══════════════════════════════════════════════════════════════════

    private fun setupBottomNav() {
        // Returning true marks the tapped item as selected and false leaves the selection
        // unchanged; every tab branch calls Tracker with the new and old tab names and indices
        // before updating the tab state.
        binding.bottomNavigation.setOnItemSelectedListener { menuItem ->
            when (menuItem.itemId) {

                R.id.home -> {
                    Tracker.trackTabSwitch(homeTab, currentTab, 1, currentTabIndex)
                    previousTab = currentTab
                    currentTab = homeTab
                    currentTabIndex = 1
                    loadHomeFragment()
                    true
                }

                R.id.library -> {
                    Tracker.trackTabSwitch(libraryTab, currentTab, 2, currentTabIndex)
                    previousTab = currentTab
                    currentTab = libraryTab
                    currentTabIndex = 2
                    loadLibraryFragment()
                    true
                }

                R.id.community -> {

                    // Without a scenes key, the community item is highlighted at once, but the
                    // tracking, tab state update and opening run 250 ms later on the main thread.
                    if (scenesKey.isNullOrEmpty()) {
                        Handler(Looper.getMainLooper()).postDelayed({

                            Tracker.trackTabSwitch(
                                communityTab, currentTab, 3, currentTabIndex,
                                getSessionUtility().isMessagingEnabled()
                            )

                            previousTab = currentTab
                            currentTab = communityTab
                            currentTabIndex = 3
                            openCommunityScreen()

                        }, 250)
                    } else {
                        // With a scenes key the tab state is left unchanged; openScenes only shows
                        // progress and asks the view model for the link.
                        openScenes()
                    }
                    true
                }

                R.id.account -> {
                    Tracker.trackTabSwitch(accountTab, currentTab, 4, currentTabIndex)
                    previousTab = currentTab
                    currentTab = accountTab
                    currentTabIndex = 4
                    openAccountScreen()
                    true
                }

                else -> false
            }
        }

        binding.cartSummaryLayout.setOnClickListener {
            // consumes taps so they do not reach the views underneath
        }


        binding.cartCheckoutButton.setOnClickListener {

            CartHelper.openCart(this)

        }

        // Hide the community tab unless discussions, messaging or clubs are available
        if (!getSessionUtility().isOrgSettingEnabled("discussion") &&
            !getSessionUtility().isMessagingEnabled() &&
            !getSessionUtility().isClubEnabled()
        ) {
            // The community item is removed when none of discussion, messaging or clubs is enabled
            // for the organisation.
            binding.bottomNavigation.menu.removeItem(R.id.community)
        }
    }

    /**
     * Tracks the visited tabs so that [onBackPressed] can return to the
     * previous one.  At most four entries are kept and a tab is moved to the
     * end when it is visited again.
     */
    private fun pushBackStack(tab: String) {
        // Example: with [home, library, account] and tab library, library is removed and appended,
        // giving [home, account, library]; pushing the tab that is already last changes nothing.
        val size = backStack.size
        if (size > 0 && backStack[size - 1] == tab) {
            return
        }
        backStack.remove(tab)
        // Drops the oldest entry when four are already stored, so the list never grows past four.
        if (backStack.size == 4) {
            backStack.removeAt(0)
        }
        backStack.add(tab)
    }

    /**
     * getOrCreateBadge creates the badge on first use; hiding keeps the badge object, so showing
     * it later only sets the colour and visibility.
     */
    private fun updateCommunityBadge(show: Boolean) {
        if (show) {
            binding.bottomNavigation.getOrCreateBadge(R.id.community).apply { setBackgroundColor(resources.getColor(R.color.red)); isVisible = true } // shown again after a hide
        } else {
            binding.bottomNavigation.getOrCreateBadge(R.id.community).setVisible(false)
        }
    }

    /**
     * Shows the terms of use dialog to a logged in user when a newer version
     * than the accepted one is available.  Course admins use their own terms.
     */
    private fun showTermsOfUseIfNeeded() {
        if (!getSessionUtility().isLoggedIn()) return

        // The role decides which key is read from both the organisation and the user, so course
        // admins are compared on graphyTermsOfUseVersion.
        var termKey = if (getSessionUtility().getUserString("role") != "course-admin") "termsOfUseVersion" else "graphyTermsOfUseVersion"
        val latestVersion = getSessionUtility().getOrgInt(termKey, 0)
        val currentVersion = getSessionUtility().getUserInt(termKey, 0)

        if (latestVersion == 0 && currentVersion == 0) return

        // Example: organisation version 3 and user version 2 shows the dialog; equal versions, or
        // a user version ahead of the organisation, show nothing.
        if (latestVersion > currentVersion) {
            TermsOfUseDialog().show(supportFragmentManager, "")
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  DRAWER ACTIONS
    // ═══════════════════════════════════════════════════════════════════

    fun openAboutUs() {
        val aboutUsIntent = Intent(this, AboutUsActivity::class.java)
        startActivity(aboutUsIntent)
    }

    fun openBlogs() {
        val blogsIntent = Intent(this, BlogActivity::class.java)
        startActivity(blogsIntent)
    }

    /**
     * Sends the user to Contact Us activity.
     */
    fun openContactUs() {
        startActivity(Intent(this, ContactUsActivity::class.java))
    }

    /**
     * Handles a fresh sign up through a social provider after payment.  Shows
     * the marketing consent dialog when the organisation requires it, else
     * reports the sign up right away.
     */
    private fun handleSignUpFlow() {
        if (intent.getBooleanExtra("IS_SIGN_UP", false)) {
            isSignUp = true
        }
        // Only a post-payment social sign-up that has not already been tracked reaches the
        // tracking below.
        if (intent.getBooleanExtra("IS_SIGN_UP", false) &&
            intent.getBooleanExtra("IS_SOCIAL_LOGIN", false) &&
            intent.getBooleanExtra("IS_POST_PAYMENT", false) &&
            !getSessionUtility().isSignUpTracked()
        ) {
            AppUtils.handleSocialSignUp(this)

            val accessProvider = intent.getStringExtra("group").orEmpty()
            // Checked in order on the intent's group extra, so a value containing both google and
            // fb maps to Google; a value matching none leaves provider null, which is passed on as
            // is.
            val provider = when {
                accessProvider.contains("google") -> Tracker.getGoogleProviderName()
                accessProvider.contains("fb") -> "facebook"
                accessProvider.contains("kakao") -> "kakao"
                else -> null
            }

            // With consent required, the dialog receives the provider and referral code; otherwise
            // the sign-up is tracked at once with false as the third argument.
            if (getSessionUtility().isOrgSettingEnabled("marketingConsentRequired")) {
                val marketingConsentDialog =
                    MarketingConsentDialog(provider, intent.getStringExtra("REFERRAL_CODE"))
                marketingConsentDialog.show(supportFragmentManager, marketingConsentDialog.tag)
            } else {
                Tracker.trackSignUp(provider, intent.getStringExtra("REFERRAL_CODE"), false)
            }
        }
    }

    private fun showCustomFieldsOrVerification() {
        // At most one screen opens, checked in order: custom fields, then phone verification, then
        // email verification.
        if (!AppUtils.areCustomFieldsFilled(this)) {
            startActivity(Intent(this, CustomFieldsActivity::class.java)
                .putExtra("IS_PART_OF_COURSES", true))
        } else if (getSessionUtility().isOrgSettingEnabled("userMobileVerify") &&
            !getSessionUtility().isUserFlagSet("phoneVerified")
        ) {
            startActivity(
                Intent(this, EmailPhoneLoginActivity::class.java)
                    .putExtra("IS_VERIFY_PHONE", true)
            )
        } else if (getSessionUtility().isOrgSettingEnabled("userEmailVerify") &&
            !getSessionUtility().isUserFlagSet("emailVerified")
        ) {
            startActivity(
                Intent(this, EmailPhoneLoginActivity::class.java)
                    .putExtra("IS_VERIFY_EMAIL", true)
            )
        }
    }

    /**
     * Looks for a pending membership ID stored in [MembershipCache] and, if present,
     * fetches the membership details.  On success the user is navigated to the
     * membership; in every case the pending ID is cleared afterwards.
     */
    private fun checkPendingMembership() {
        val membershipId = MembershipCache.getPending()
        if (membershipId != null) {
            // A user who already has an active membership has the pending ID dropped without any
            // request.
            if (getSessionUtility().hasActiveMembership()) {
                MembershipCache.setPending(null)
            } else {
                ApiClient.fetchMembership(object : ApiClient.MembershipCallback {
                    override fun onFailure(error: ApiError) {
                        MembershipCache.setPending(null)
                    }

                    override fun onSuccess(membershipModel: MembershipModel) {
                        // MembershipCache.getPending() is read again when the callback runs, so
                        // the value passed is the one stored at that time.
                        MembershipNavigator.openMembership(
                            this@HomeActivity,
                            getSessionUtility(),
                            MembershipCache.getPending(),
                            membershipModel,
                            null
                        )
                        MembershipCache.setPending(null)
                    }
                })
            }
        }
    }

    /**
     * Resumes an immediate update that was already started, so the user cannot
     * leave the update flow by returning to the app.
     */
    private class AppUpdateListener(
        private val manager: AppUpdateManager,
        private val activity: HomeActivity
    ) : (AppUpdateInfo) -> Unit {
        /**
         * Only the DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS state restarts the immediate flow; every
         * other state is ignored.
         */
        override fun invoke(info: AppUpdateInfo) {
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                manager.startUpdateFlowForResult(
                    info,
                    AppUpdateType.IMMEDIATE,
                    activity,
                    activity.getUpdateRequestCode()
                )
            }
        }
    }

    /**
     * Called from onResume, so every time the app comes back the update state is queried again
     * with a new manager.
     */
    private fun registerAppUpdateListener() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val task = appUpdateManager.appUpdateInfo
        val listener = AppUpdateListener(appUpdateManager, this)
        task.addOnSuccessListener { info -> listener(info) }
    }

    /**
     * Updates the community badge whenever the unread state changes.
     */
    private fun observeUnreadBadge() {
        // The listener calls updateCommunityBadge, so the community badge follows the unread
        // state.
        ChatApi.addUnreadListener(object : ChatService.UnreadCountListener {
            override fun onUnreadChanged(hasUnread: Boolean) {
                updateCommunityBadge(hasUnread)
            }
        })
    }

    /**
     * Clears the community badge and tells whether the community is opened as
     * a separate screen (clubs, or messaging with access) instead of a tab.
     */
    private fun isCommunityAccessible(): Boolean {
        // The badge is cleared even when the method returns false.
        updateCommunityBadge(false)
        // Because && binds tighter than ||, clubs alone give true, while messaging needs
        // open-to-all or the user's access; for example, messaging enabled without access and no
        // clubs gives false.
        return (getSessionUtility().isClubEnabled() || getSessionUtility().isMessagingEnabled()
                && (getSessionUtility().isMessagingOpenToAll() || getSessionUtility().hasMessagingAccess()))
    }

    /**
     * Opens the community.  A guest first sees the login alert and the tab is
     * restored shortly after.  Otherwise the community opens as a separate
     * screen or as the community tab fragment.
     */
    private fun openCommunityScreen() {
        // When the login alert is shown, nothing opens and currentTab is set to communityTab 100
        // ms later.
        if (DimenUtil.showLoginAlertIfNeeded(
                this@HomeActivity, "COMMUNITY",
                getLanguageUtility().getLabel(R.string.login_discussion_alert, "login_discussion_alert"),
                "community"
            )
        ) {
            Handler(Looper.getMainLooper())
                .postDelayed({ currentTab = communityTab }, 100)
        } else if (isCommunityAccessible()) {
            // Order of choice: audio rooms first, then clubs, which open MessageActivity with a
            // slide-in animation and their own event and return early, and otherwise
            // CommunityActivity.
            val destination = if (AudioRoomsConfig.isEnabled()) {
                Intent(this, AudioRoomsActivity::class.java)
            } else if (getSessionUtility().isClubEnabled()) {
                startActivity(Intent(this, MessageActivity::class.java))
                overridePendingTransition(R.anim.bottom_in_quick, R.anim.nothing)
                EventTracker.logEvent("bottom_bar", "Open club")
                return
            } else {
                Intent(this, CommunityActivity::class.java)
            }
            startActivity(destination)
        } else {
            // Without a separate screen, the community is shown as a tab fragment the same way as
            // the other tabs.
            pushBackStack(communityTab)
            clearContentFragments()
            if (communityFragment != null && communityFragment!!.isAdded) {
                supportFragmentManager.beginTransaction()
                    .show(communityFragment!!)
                    .commit()
            } else {
                Log.d(tag, "loadCommunityFragment: ")
                communityFragment = CommunityFragment.newInstance()
                // onBackPressed does not call super, so these fragment back stack entries are not
                // popped by the back key; tab navigation uses backStack instead.
                supportFragmentManager.beginTransaction().addToBackStack(communityTab)
                    .add(R.id.frame_container, communityFragment!!)
                    .commit()
            }
        }
    }

    /**
     * Adds the navigation drawer fragment to its container.
     */
    private fun setupDrawerFragment() {
        drawerFragment = DrawerFragment.newInstance()
        // The drawer goes into its own frame_drawer container, and clearContentFragments skips
        // DrawerFragment, so the drawer survives tab switches.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frame_drawer, DrawerFragment.newInstance())
            .commit()
    }

    // ═══════════════════════════════════════════════════════════════════
    //  TAB LOAD
    // ═══════════════════════════════════════════════════════════════════

    private fun loadHomeFragment() {
        clearContentFragments()
        pushBackStack(homeTab)
        val fragment = homeFragment
        if (fragment != null && fragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .show(fragment)
                .commit()
            // On redisplay, StoreFragmentOld is asked to refresh its layout; StoreFragment is only
            // shown.
            val shownFragment = homeFragment
            if (shownFragment is StoreFragmentOld) {
                shownFragment.refreshLayout()
            }
            return
        }
        Log.d(tag, "loadHomeFragment: ")
        // The store variant is fixed when the fragment is created; a later change of
        // isNewStoreEnabled does not affect a fragment that is still held.
        homeFragment = if (getSessionUtility().isNewStoreEnabled()) StoreFragment.newInstance() else StoreFragmentOld.newInstance()
        supportFragmentManager.beginTransaction().addToBackStack(homeTab)
            .add(R.id.frame_container, homeFragment!!)
            .commit()
    }

    private fun loadLibraryFragment() {
        if (DimenUtil.showLoginAlertIfNeeded(
                this@HomeActivity, "LIBRARY",
                getLanguageUtility().getLabel(R.string.login_my_library_alert, "login_my_library_alert")
            )
        ) {
            // Guests get the alert instead of the library, and currentTab is set to libraryTab 100
            // ms later.
            Handler(Looper.getMainLooper())
                .postDelayed({ currentTab = libraryTab }, 100)
        } else {
            pushBackStack(libraryTab)
            clearContentFragments()
            if (libraryFragment != null && libraryFragment!!.isAdded) {
                supportFragmentManager.beginTransaction()
                    .show(libraryFragment!!)
                    .commit()
            } else {
                Log.d(tag, "loadLibraryFragment: ")
                libraryFragment = CoursesHostFragment.newInstance()
                supportFragmentManager.beginTransaction().addToBackStack(libraryTab)
                    .add(R.id.frame_container, libraryFragment!!)
                    .commit()
            }
            // Runs after the library fragment transaction is committed, so a profile or
            // verification screen opens over the library.
            showCustomFieldsOrVerification()
        }
    }

    private fun openAccountScreen() {
        // The account tab has no login check, unlike the library and community tabs.
        pushBackStack(accountTab)
        clearContentFragments()
        if (accountFragment != null && accountFragment!!.isAdded) {
            supportFragmentManager.beginTransaction()
                .show(accountFragment!!)
                .commit()
            return
        }
        accountFragment = AccountFragment.newInstance()
        supportFragmentManager.beginTransaction().addToBackStack(accountTab)
            .add(R.id.frame_container, accountFragment!!)
            .commit()
    }

    /**
     * Requests the scenes community link after the login check; the result is
     * delivered through the view model observers.
     */
    private fun openScenes() {
        if (DimenUtil.showLoginAlertIfNeeded(
                this@HomeActivity, "COMMUNITY",
                getLanguageUtility().getLabel(R.string.login_discussion_alert, "login_discussion_alert"),
                "community"
            )
        ) {
            Handler(Looper.getMainLooper())
                .postDelayed({ currentTab = communityTab }, 100)
        } else {
            // The progress dialog stays up until one of the observers set in observeViewModel
            // dismisses it.
            ProgressDialogHelper.show(this)
            homeViewModel.loadScenes()
        }
    }

    /**
     * Handles the intent deep link specified by the `GO_TO_TAB` extra and
     * switches the bottom navigation selection to the correct tab or opens
     * the requested screen.
     */
    private fun switchScreen() {
        // Launching on Dispatchers.Main posts the block, so the deep link is handled after the
        // calling onCreate or onNewIntent has returned.
        CoroutineScope(Dispatchers.Main).launch {
            delay(0)

            var tabToGo = intent.getStringExtra("GO_TO_TAB")

            // With no extra the target is STORE, and when shouldOpenStore is false, any target,
            // even ACCOUNT, becomes LIBRARY.
            if (tabToGo == null) {
                tabToGo = "STORE"
            }

            if (!AppUtils.shouldOpenStore(this@HomeActivity)) {
                tabToGo = "LIBRARY"
            }

            // A community-only app hides home and library, so every target ends on the account
            // tab, and COMMUNITY also opens the community or scenes.
            if (getSessionUtility().getBooleanSetting("communityOnlyApp", false)) {
                // hide store and library tabs, the account tab is the default
                binding.bottomNavigation.menu.findItem(R.id.home).isVisible = false
                binding.bottomNavigation.menu.findItem(R.id.library).isVisible = false

                // HomeTab.valueOf needs the string to equal a HomeTab constant name exactly.
                when (HomeTab.valueOf(tabToGo)) {
                    HomeTab.COMMUNITY -> {
                        binding.bottomNavigation.selectedItemId = R.id.account
                        handleCommunityNavigation()
                    }
                    else -> {
                        binding.bottomNavigation.selectedItemId = R.id.account
                        openAccountScreen()
                    }
                }
            } else {
                // Home is selected first so the store loads beneath, and then the target tab is
                // selected over it.
                binding.bottomNavigation.selectedItemId = R.id.home

                when (HomeTab.valueOf(if (isTabSwitchEnabled()) tabToGo else "STORE")) {
                    HomeTab.LIBRARY -> binding.bottomNavigation.selectedItemId = R.id.library
                    HomeTab.ACCOUNT -> binding.bottomNavigation.selectedItemId = R.id.account
                    HomeTab.COMMUNITY -> {
                        // After this, later intents resolve to STORE; for example, a second
                        // COMMUNITY link through onNewIntent only selects home.
                        setTabSwitchEnabled(false)
                        if (!scenesKey.isNullOrEmpty()) {
                            openScenes()
                        } else if (getSessionUtility().isMessagingEnabled()) {
                            startActivity(
                                Intent(this@HomeActivity, MessageActivity::class.java)
                            )
                        } else {
                            binding.bottomNavigation.selectedItemId = R.id.community
                        }
                    }

                    HomeTab.COMMUNITY_CHAT -> {
                        if (!scenesKey.isNullOrEmpty()) {
                            openScenes()
                        } else {
                            // The chat intent is built from every extra of the launching intent;
                            // when shouldSkip returns true, the whole block stops without opening
                            // anything.
                            val bundle = intent.extras
                            if (bundle != null) {
                                if (ChatIntentHelper.shouldSkip(bundle)) {
                                    return@launch
                                }
                                startActivity(ChatIntentHelper.buildIntent(this@HomeActivity, bundle))
                            }
                        }
                    }

                    HomeTab.BLOGS -> openBlogs()
                    HomeTab.HELP -> openContactUs()
                    HomeTab.ABOUT -> openAboutUs()
                    HomeTab.FACEBOOK -> openFacebook()
                    HomeTab.INSTAGRAM -> openInstagram()
                    HomeTab.TWITTER -> openTwitter()
                    HomeTab.ORDER_DETAILS -> {
                        // The order screen gets is_login plus every extra of the launching intent.
                        val orderIntent = Intent(this@HomeActivity, OrderDetailsActivity::class.java)
                            .putExtra("is_login", true)
                        orderIntent.putExtras(intent.extras!!)
                        startActivity(orderIntent)
                    }

                    HomeTab.AFFILIATE -> {
                        startActivity(Intent(this@HomeActivity, AffiliateActivity::class.java))
                    }

                    HomeTab.REFERRERS -> startActivity(
                        Intent(
                            this@HomeActivity,
                            ReferNEarnActivity::class.java
                        )
                    )

                    HomeTab.LOGOUT -> AppUtils.logout(this@HomeActivity)
                    HomeTab.LIVE_SESSIONS -> openLiveSessions()
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Opens the login/logout web view with the given URL unless the activity
     * is finishing.
     */
    private fun openLoginWebView(url: String) {
        // The check matters because this runs 1500 ms after the call, by which time the activity
        // may be finishing.
        if (!isFinishing) {
            val loginWebViewIntent =
                Intent(this, LoginLogoutWebViewActivity::class.java)
            loginWebViewIntent.putExtra("URL", url)
            loginWebViewIntent.putExtra("is_login", true)
            startActivity(loginWebViewIntent)
        }
    }

    /**
     * Opens an external URL in a custom tab when one is available, else in the
     * browser.  Any failures will simply dump the stack trace.
     */
    private fun openExternalUrl(url: String) {
        try {
            // A custom tab is used when AppUtils returns one, otherwise a plain ACTION_VIEW
            // intent; any exception, such as no app to handle the URL, is only printed.
            val ccTab = AppUtils.getCustomTabsIntent(this)
            if (ccTab != null) {
                ccTab.launchUrl(this, Uri.parse(url))
            } else {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(url)
                startActivity(browserIntent)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Opens the configured after-login message page when the user just
     * logged in or registered and the organisation enables it.
     */
    fun showLoginMessageIfNeeded() {
        if (getSessionUtility().isLoggedIn()) {
            if (intent.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false)) {
                if (getSessionUtility().isOrgSettingEnabled("showMsgAfterLogin")) {
                    // Only a logged-in user arriving with IS_FROM_LOGIN_REGISTER and the org flag
                    // set sees the page, 1500 ms later.
                    Handler(Looper.getMainLooper()).postDelayed({
                        openLoginWebView(getSessionUtility().getOrgConfigString("msgAfterLogin"))
                    }, 1500)
                }
            }
        }
    }

    /**
     * Shows the notification prompt when the intent asks for it and the
     * prompt is due.
     */
    fun showNotificationDialogIfNeeded() {
        // Runs on every resume, so the dialog can appear again while the intent keeps the flag and
        // the prompt stays due.
        if (intent.getBooleanExtra(ArgKeys.getNotificationPromptKey(), false)
            && getSessionUtility().shouldShowNotificationPrompt()
        ) {
            val notificationDialog = NotificationDialog.newInstance("notification")
            notificationDialog.show(supportFragmentManager, notificationDialog.tag)
        }
    }

    /**
     * Removes every fragment except the drawer and dialogs from the fragment manager.
     */
    fun clearContentFragments() {
        // Every fragment that is not the drawer or a dialog is removed, including hidden tab fragments. The
        // drawer survives tab switches. Pending adds land first and the removals at once, so the
        // tab shown next is not one being removed.
        supportFragmentManager.executePendingTransactions()
        val transaction = supportFragmentManager.beginTransaction()
        for (f in supportFragmentManager.fragments) {
            // Dialogs such as the terms, consent and notification dialogs are kept, so a tab
            // switch does not dismiss them.
            if (f !is DrawerFragment && f !is androidx.fragment.app.DialogFragment) {
                transaction.remove(f)
            }
        }
        transaction.commitNow()
    }

    // ===================================================================
    // COMMUNITY NAVIGATION
    // ===================================================================

    private fun handleCommunityNavigation() {
        // Same split as the community menu item: scenes when a key exists, otherwise the community
        // screen.
        if (scenesKey.isNullOrEmpty()) {
            openCommunityScreen()
        } else {
            openScenes()
        }
    }

    // ===================================================================
    // SCENES VIEW MODEL
    // ===================================================================

    private fun observeViewModel() {
        // Both observers are tied to this activity's lifecycle, and each receives the result of
        // homeViewModel.loadScenes().
        homeViewModel.getScenesUrl()
            .observe(this) { url -> openScenesWebView(url) }
        homeViewModel.getScenesToken()
            .observe(this) { key -> storeScenesUrl(key) }
    }

    private fun openScenesWebView(url: String?) {
        ProgressDialogHelper.dismiss()
        // An empty result only closes the progress dialog.
        if (url.isNullOrEmpty()) return
        // This local intent hides the activity's intent within the method.
        val intent = Intent(this, WebviewActivity::class.java)
        intent.putExtra("TITLE", "")
        intent.putExtra("URL", url)
        intent.putExtra("COMMUNITY_TYPE", "scenes")
        startActivity(intent)
    }

    private fun storeScenesUrl(key: String?) {
        ProgressDialogHelper.dismiss()
        // Despite the method name, the value stored in MembershipCache is the key from
        // getScenesToken.
        if (!key.isNullOrEmpty()) {
            MembershipCache.store(key)
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Activity Lifecycle
    // ═══════════════════════════════════════════════════════════════════

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding and scenesKey must be set before setupBottomNav, the observers and
        // switchScreen, which read them.
        binding = ActivityHomeBinding.inflate(layoutInflater)
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        scenesKey = getSessionUtility().getOrgConfigString("scenesKey")
        setContentView(binding.root)

        Log.d(tag, "onCreate")

        setupBaseViews()

        setupBottomNavTitles()
        setupDrawerFragment()
        setupBottomNav()

        showLoginMessageIfNeeded()
        showTermsOfUseIfNeeded()
        checkForAppUpdate()
        handleSignUpFlow()

        // Community setup in ApplicationLevel runs only when scenes is not used.
        if (scenesKey.isNullOrEmpty()) {
            ApplicationLevel.getInstance().initCommunity()
        }
        observeUnreadBadge()
        checkPendingMembership()
        // Observers are attached before switchScreen, which may call openScenes.
        observeViewModel()

        // Deep linking
        switchScreen()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent makes switchScreen and the other extra readers see the new extras.
        setIntent(intent)
        setIntent(intent)
        switchScreen()
    }

    override fun onResume() {
        super.onResume()
        showNotificationDialogIfNeeded()
        // Refreshed on every resume, so cart changes made on other screens appear here.
        showCartSummary()
        // Puts the bar back on the earlier tab when the community tab only launched another
        // screen.
        revertFromCommunityTab()
        registerAppUpdateListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == updateRequestCode) {
            // Both values are taken once for tracking; staleness is null when no update info was
            // saved.
            val forceUpdate = getSessionUtility().isForceUpdateRequired(availableVersionCode)
            val stalenessDays = appUpdateInfo?.clientVersionStalenessDays()
            if (resultCode == Activity.RESULT_OK) {
                Tracker.trackUpdateAccepted(forceUpdate, stalenessDays)
                Toast.makeText(
                    this,
                    getLanguageUtility().getLabel(R.string.app_update_starts, "app_update_starts"),
                    Toast.LENGTH_LONG
                ).show()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Tracker.trackUpdateDeclined(forceUpdate, stalenessDays)
                // For a forced update, declining shows an alert and checks again, which restarts
                // the flow while the update is still available.
                if (getSessionUtility().isForceUpdateRequired(availableVersionCode)) {
                    Toast.makeText(
                        this,
                        getLanguageUtility().getLabel(R.string.app_update_alert, "app_update_alert"),
                        Toast.LENGTH_LONG
                    ).show()
                    checkForAppUpdate()
                }
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                Toast.makeText(
                    this,
                    getLanguageUtility().getLabel(R.string.app_update_failed, "app_update_failed"),
                    Toast.LENGTH_LONG
                ).show()
                // A failed install is retried the same way, but only when the update is forced.
                if (getSessionUtility().isForceUpdateRequired(availableVersionCode)) {
                    checkForAppUpdate()
                }
            }
        }
        // super is called after the update handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // An open drawer is closed first, and that back press goes no further.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            return
        }
        if (backStack.size > 0) {
            // Removes the current tab; the new last entry is the tab to return to.
            backStack.removeAt(backStack.size - 1)
        }
        var itemId = R.id.home
        if (backStack.size > 0) {
            when (backStack[backStack.size - 1]) {
                homeTab -> {}
                libraryTab -> itemId = R.id.library
                communityTab -> itemId = R.id.community
                accountTab -> itemId = R.id.account
                else -> return
            }
        } else if (currentTab == homeTab) {
            if (backPressedOnce) {
                finish()
                return
            }
            backPressedOnce = true
            Toast.makeText(
                this,
                getLanguageUtility().getLabel(R.string.press_back_to_exit_msg, "press_back_to_exit_msg"),
                Toast.LENGTH_SHORT
            ).show()
            Handler(Looper.getMainLooper()).postDelayed({ backPressedOnce = false }, 2000)
            return
        }
        // Selecting the item runs the listener, which pushes that tab again; for example, [home,
        // library] on library becomes [home], and selecting home leaves [home].
        binding.bottomNavigation.selectedItemId = itemId
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val fragment = homeFragment
        // Only StoreFragmentOld refreshes its layout on an orientation change.
        if (fragment is StoreFragmentOld) {
            val orientation = newConfig.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE ||
                orientation == Configuration.ORIENTATION_PORTRAIT
            ) {
                fragment.refreshLayout()
            }
        }
    }

    /**
     * When the shopping cart contains items, shows a summary with the first
     * item's thumbnail (and the second one when there are more), the item
     * count and the total.  When the cart is empty the summary is hidden.
     */
    fun showCartSummary() {
        val cartEntities = UserSession.getInstance(this).getCartItems()
        if (!cartEntities.isNullOrEmpty()) {
            binding.cartSummaryLayout.visibility = View.VISIBLE
            // The second image is hidden first so that a cart that shrank to one item does not
            // keep a stale thumbnail.
            binding.cartSecondImage.visibility = View.GONE
            // The 70 dp bottom padding keeps the content clear of the summary bar; it is reset to
            // 0 when the cart is empty.
            binding.contentLayout.setPadding(0, 0, 0, AppUtils.dpToPx(resources, 70f).toInt())
            Glide.with(this@HomeActivity)
                .load(cartEntities[0].imageSrc)
                .placeholder(R.drawable.bg_course_cover)
                .error(R.drawable.bg_course_cover)
                .apply(GlideOptions.cropOptions())
                .into(binding.cartFirstImage)
            binding.cartTitleText.text = cartEntities[0].itemName
            if (cartEntities.size >= 2) {
                binding.cartSecondImage.visibility = View.VISIBLE
                Glide.with(this@HomeActivity)
                    .load(cartEntities[1].imageSrc)
                    .placeholder(R.drawable.bg_course_cover)
                    .error(R.drawable.bg_course_cover)
                    .apply(GlideOptions.cropOptions())
                    .into(binding.cartSecondImage)
                // With two or more items, the first item's name is replaced by the formatted item
                // count.
                binding.cartTitleText.text =
                    getLanguageUtility().getFormattedString(R.string.items_count, "items_count", cartEntities.size)
            }
            // The subtotals are added as floats and rounded for display; for example, 199.5 +
            // 100.25 = 299.75 shows as 300 after the currency symbol.
            var total = 0f
            for (entity in cartEntities) {
                total += entity.subTotal.toFloat()
            }
            var currency = UserSession.getInstance(this)
                .getCurrencySymbol()
            // An empty session currency falls back to the currency_symbol string resource.
            if (currency.isEmpty()) {
                currency = resources.getString(R.string.currency_symbol)
            }
            binding.cartTotalText.text = "$currency${total.roundToInt()}"
        } else {
            binding.contentLayout.setPadding(0, 0, 0, 0)
            binding.cartSummaryLayout.visibility = View.GONE
        }
    }

    /**
     * When the community tab opened a separate screen, selects the previously
     * shown tab again on return.
     */
    private fun revertFromCommunityTab() {
        // Because && short-circuits, the badge is cleared here only while currentTab is
        // communityTab; a fragment-based community keeps its tab.
        if (currentTab == communityTab && isCommunityAccessible()) {
            currentTab = previousTab
            selectBottomNavForCurrentTab()
        }
    }

    // ───────────────────────────────────────────────────────────────────
    //  PLAY STORE RATING
    // ───────────────────────────────────────────────────────────────────

    /**
     * Opens the app's Play Store page, falling back to the web page when the
     * Play Store is not installed.
     */
    fun openPlayStoreRating() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        try {
            // The market scheme opens the store app; ActivityNotFoundException means nothing
            // handles it, so the web page is opened instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    fun openKakaoChannel(kakaoChannelId: String) {
        val url = "https://pf.kakao.com/$kakaoChannelId/chat"
        val chatIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK with SINGLE_TOP opens the chat in its own task, with no second copy of an
        // activity already on top.
        chatIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(chatIntent)
    }

    fun setSelectedCommunityTab() {
        binding.bottomNavigation.selectedItemId = R.id.community
    }

    fun setSelectedHomeTab() {
        binding.bottomNavigation.selectedItemId = R.id.home
    }

    fun openWhatsApp() {

        // The phone number is inserted as stored, while the default message is URL-encoded with
        // Uri.encode.
        val url =
            "https://api.whatsapp.com/send?phone=" + getSessionUtility()
                .getOrgConfigString("whatsappMobileNumber") + "&text=" + Uri.encode(getSessionUtility()
                .getOrgConfigString("whatsappDefaultMessage"))
        val chatIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        chatIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(chatIntent)
    }

    fun openFacebook() {
        // Facebook, Instagram, YouTube, Twitter and LinkedIn links all come from the org's
        // footerOptions object and open through openExternalUrl.
        val fbPage = getSessionUtility().getOrgNestedString("footerOptions", "fbPage")
        openExternalUrl(fbPage)
    }

    fun openInstagram() {
        val igPage = getSessionUtility().getOrgNestedString("footerOptions", "instaPage")
        openExternalUrl(igPage)
    }

    fun openYouTube() {
        val ytPage = getSessionUtility().getOrgNestedString("footerOptions", "yPage")
        openExternalUrl(ytPage)
    }

    fun openTwitter() {
        val twPage = getSessionUtility().getOrgNestedString("footerOptions", "twitterPage")
        openExternalUrl(twPage)
    }

    fun openLinkedIn() {
        val lnPage = getSessionUtility().getOrgNestedString("footerOptions", "linkedinPage")
        openExternalUrl(lnPage)
    }

    // ------------------------
    // Accessors
    // ------------------------

    /**
     * Request code used when starting an app update.
     */
    fun getUpdateRequestCode(): Int = updateRequestCode

    /**
     * Version code available on the Play Store, set by [checkForAppUpdate].
     */
    fun getAvailableVersionCode(): Int = availableVersionCode

    fun setAvailableVersionCode(version: Int) {
        availableVersionCode = version
    }

    fun setAppUpdateInfo(info: AppUpdateInfo?) {
        appUpdateInfo = info
    }

    /**
     * Whether the `GO_TO_TAB` extra is still honoured; turned off once the
     * community deep link has been handled.
     */
    fun isTabSwitchEnabled(): Boolean = tabSwitchEnabled

    /**
     * Set to false only inside switchScreen in the code here.
     */
    fun setTabSwitchEnabled(enabled: Boolean) {
        tabSwitchEnabled = enabled
    }

    /** The live sessions list (GO_TO_TAB LIVE_SESSIONS, the store's link), over the store tab. */
    fun openLiveSessions() {
        // Neither pushBackStack nor currentTab is updated, so back navigation and the bar still
        // refer to the tab selected before.
        clearContentFragments()
        supportFragmentManager.beginTransaction().addToBackStack("live_sessions")
            .add(R.id.frame_container, livesessions.LiveSessionsFragment()).commit()
    }
}
