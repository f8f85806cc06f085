/*
 * Home screen that applies screenshot protection from stored settings, shows an offers carousel
 * with page dots and a timed auto-advance, fills the navigation drawer's profile header, and
 * checks Google Play for an app update. UserSession settings decide whether offers appear, whether
 * an update is forced and whether a post-login message is shown. The carousel is driven by
 * slideRunnable on slideHandler: it is started in onCreate, reposted in onResume and stopped in
 * onPause, and its position is kept in the static currentSlide. The static loginMessageShown
 * limits the post-login message to one showing per process, even if the activity is recreated.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;

import adapters.OffersPagerAdapter;

import utils.UserSession;
import utils.AppUtils;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class HomeScreenActivityDemo extends AppCompatActivity {

	private Toolbar toolbar;
	private ProgressBar progressBar;
	private TextView profileEmailView, profileNameView;
	private ImageView profileImageView;
	CollapsingToolbarLayout collapsingToolbar;
	private Button becomeAffiliateButton;
	private Button switchOrgButton;
	private TabLayout tabLayout;
	private ViewPager offersPager;
	private OffersPagerAdapter offersAdapter;
	private LinearLayout dotsContainer;
	private FrameLayout offerContainer;
	private AppBarLayout appBar;
	private int pagerHeight = 0;
	private int actionBarHeight = 0;
	private UserSession prefs = null;
	boolean isSliding = false;
	private ImageView[] dotViews;
	private int lastSelectedDot = -1;
	private int offerCount;
	/**
	 * Static, so it outlives this activity instance; once set it stays true for the rest of the
	 * process.
	 */
	private static boolean loginMessageShown = false;
	private Handler slideHandler  = new Handler();
	/**
	 * Static position of the next slide to select; onCreate resets it to 0 only when the adapter
	 * has offers.
	 */
	private static int currentSlide = 0;
	ApplicationLevel appLevel;
	private Runnable slideRunnable = new Runnable() {
		@Override
		public void run() {
			if(offersAdapter.getCount() > 1){
				// With 3 offers the runnable selects items 0, 1, 2 and 3 at 4-second steps, then
				// finds currentSlide 4 greater than the count and stops rescheduling, so the
				// carousel makes one pass instead of looping; with one offer or none it never
				// reschedules.
				if (currentSlide > offersAdapter.getCount())
					slideHandler.removeCallbacks(slideRunnable);
				else{
					offersPager.setCurrentItem(currentSlide, true);
					slideHandler.postDelayed(slideRunnable, 4000);
					currentSlide++;
				}
			}
		}
	};
	boolean isPaused = false;

	private void onEmailClick(View view){
		openProfile();
	}

	private void onNameClick(View view){
		openProfile();
	}

	/**
	 * Unlike the name and email, the photo opens the profile only for a logged-in user.
	 */
	private void onPhotoClick(View view){
		if(prefs.isLoggedIn())
			openProfile();
	}

	private void handleUpdateInfo(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo){
		// Acts only when Play reports an available update that allows the immediate flow.
		if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
			// The org setting forceUpdate replaces Play's flow with this app's own non-cancelable
			// dialog and marks the update pending in AppUtils until the store is opened.
			if(prefs.getOrgString("androidAppUpdateType").equals("forceUpdate")) {
				AppUtils.forceUpdatePending = true;
				showUpdateDialog(prefs.getOrgString("androidAppUpdateMsg"));
			}
			else {
				try {
					// Any other setting starts Play's immediate update flow with request code 200.
					appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, HomeScreenActivityDemo.this, 200);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showLoginMessage(){
		loginMessageShown = true;
		openLoginWebView(prefs.getOrgString("msgAfterLogin"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = UserSession.getInstance(this);
		appLevel = ApplicationLevel.getInstance();
		// Both flags read blockScreenshotsCompApp; content screens are also blocked when
		// blockScreenshotsContentScreen is true, its default, so content stays protected unless
		// that setting is stored as false.
		appLevel.setBlockScreenshotsApp(prefs.getBoolean("blockScreenshotsCompApp", false));
		appLevel.setBlockScreenshotsContent(prefs.getBoolean("blockScreenshotsCompApp", false) || prefs.getBoolean("blockScreenshotsContentScreen", true));
		// FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays.
		if(appLevel.isScreenshotBlocked())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_home_screen);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		progressBar = findViewById(R.id.progress_bar);
		offerContainer = findViewById(R.id.offer_container);
		appBar = findViewById(R.id.app_bar);
		collapsingToolbar = findViewById(R.id.toolbar_layout);
		offersPager = findViewById(R.id.store_offers_pager);
		dotsContainer = findViewById(R.id.viewPagerCountDots);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		TypedValue tv = new TypedValue();
		// actionBarHeight stays 0 if the theme does not resolve actionBarSize.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait example: width 1080 and an action bar of 168 give 720 + 336 = 1056, and the
			// adapter gets a ratio of 1.0.
			pagerHeight = width*2 / 3 + actionBarHeight*2;
			offersAdapter = new OffersPagerAdapter(getSupportFragmentManager(), this, (1.0f));
		}
		else {
			pagerHeight = height*2/3 + actionBarHeight*2;
			// Landscape uses the height instead and passes height over width to the adapter, e.g.
			// 1080/2340 ≈ 0.46.
			offersAdapter = new OffersPagerAdapter(getSupportFragmentManager(), this, ((float)height/width));
		}
		offersPager.setAdapter(offersAdapter);
		if(offersAdapter.getCount() > 0){
			// Keeps every offer page alive so neither swiping nor auto-advance has to recreate
			// pages.
			offersPager.setOffscreenPageLimit(offersAdapter.getCount());
			// setupOfferDots highlights dotViews[0], so it needs at least one offer, which this
			// check guarantees.
			setupOfferDots();
			currentSlide = 0;
			// The first auto-advance fires 4 seconds after creation; onResume removes and reposts
			// it, so only one copy stays queued.
			slideHandler.postDelayed(slideRunnable, 4000);
		}
		tabLayout = findViewById(R.id.tabs);
		becomeAffiliateButton = findViewById(R.id.become_affiliate);
		switchOrgButton = findViewById(R.id.switch_org);

		View profileView = View.inflate(this, R.layout.profile, null);
		((NavigationView) findViewById(R.id.nav_view)).addHeaderView(profileView);
		profileImageView = profileView.findViewById(R.id.profile_pic);
		profileEmailView = profileView.findViewById(R.id.profile_email);
		profileNameView = profileView.findViewById(R.id.profile_name);

		profileEmailView.setOnClickListener(view -> onEmailClick(view));
		profileNameView.setOnClickListener(view -> onNameClick(view));
		profileImageView.setOnClickListener(view -> onPhotoClick(view));

		if (prefs.isLoggedIn()) {
			profileNameView.setText(prefs.getUserField("fname"));
			profileEmailView.setText(prefs.getEmail());
			profileEmailView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.md_nav_profile, 0);
			// The thumbnail URL carries the picture version, e.g. ending in "thumb?&v=3", so a new
			// version changes the URL that Glide loads; if the load fails, the default avatar is
			// shown.
			String imageUrl = appLevel.getHostUrl() + "profile/" + appLevel.getCurrentUserId() + "/thumb?";
			imageUrl += "&v=" + prefs.getUserField("profilePicVersion");
			Glide.with(this).load(imageUrl).apply(RequestOptions.circleCropTransform()).transition(DrawableTransitionOptions.withCrossFade())
					.error(R.drawable.avatar).into(profileImageView);
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		// Offers are hidden when the storePackages setting is off, even though the carousel was
		// already set up above.
		if(!hasStorePackages()){
			hideOffers();
		}
		// Only warns about the device clock; the screen keeps loading.
		if(!prefs.isDeviceTimeValid()){
			AppUtils.showAlert(this, appLevel.getLabel(R.string.time_error_label, "time_error_label"), appLevel.getLabel(R.string.time_error_message, "time_error_message"));
		}
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
		// The update check runs asynchronously, and handleUpdateInfo runs only if Play returns the
		// info successfully.
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> handleUpdateInfo(appUpdateManager, appUpdateInfo));
		if(prefs.isLoggedIn()&&prefs.isEnabled("showMsgAfterLogin")&&!loginMessageShown) {
			// Shown after a 1.5 second delay; showLoginMessage sets the static flag, so recreating
			// the activity does not show the message again.
			new Handler().postDelayed(() -> showLoginMessage(), 1500);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the auto-advance while the screen is not in the foreground.
		if(slideHandler != null) {
			slideHandler.removeCallbacks(slideRunnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(slideHandler != null && offersAdapter.getCount() > 0) {
			slideHandler.removeCallbacks(slideRunnable);
			slideHandler.postDelayed(slideRunnable, 4000);
		}
	}

	public void hideOffers(){
		tabLayout.setVisibility(View.GONE);
		offerContainer.setVisibility(View.GONE);
		// New layout params let the app bar shrink to its content once the offers area is gone.
		appBar.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void setupOfferDots() {
		offerCount = offersAdapter.getCount();
		dotViews = new ImageView[offerCount];
		for (int i = 0; i < offerCount; i++) {
			dotViews[i] = new ImageView(this);
			dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margins are raw pixels, 4 on each side of a dot.
			params.setMargins(4, 0, 4, 0);
			dotsContainer.addView(dotViews[i], params);
		}
		dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

		offersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Every dot is reset before the selected position is highlighted, so exactly one
				// dot is marked.
				for (byte i = 0; i < offerCount; i++) {
					dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
				}
				dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void openLoginWebView(String url) {
		// Skips the launch if the activity is already finishing, for example when it closes during
		// the 1.5 second delay.
		if (!this.isFinishing()) {
			Intent intent = new Intent(this, LoginLogoutWebViewActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("is_login", true);
			startActivity(intent);
		}
	}

	private void openProfile() {
		Intent intent = new Intent(this, ProfileActivity.class);
		startActivity(intent);
	}

	private void showUpdateDialog(String androidAppUpdateMsg) {
		if (!this.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivityDemo.this);
			// The dialog cannot be cancelled, so the update button is the only way out; the
			// message from the org setting is rendered as HTML.
			builder.setTitle(appLevel.getLabel(R.string.update_app, "update_app"))
					.setMessage(Html.fromHtml(androidAppUpdateMsg))
					.setCancelable(false)
					.setPositiveButton(appLevel.getLabel(R.string.update, "update"), (dialog, which) -> openPlayStore(dialog, which)).show();
		}
	}

	private boolean hasStorePackages() {
		return prefs.isEnabled("storePackages");
	}

	private void openPlayStore(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Clearing the flag here ends the forced-update state set in handleUpdateInfo.
		AppUtils.forceUpdatePending = false;
		final String appPackageName = getPackageName();
		try {
			// Tries the Play Store app first; if no activity handles the market scheme, the
			// store's web page opens instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
}
