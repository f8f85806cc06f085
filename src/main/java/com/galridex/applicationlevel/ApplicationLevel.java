package com.galridex.applicationlevel;

import android.app.Application;
import android.text.TextUtils;

import com.satyblissed.learn.R;

import org.json.JSONObject;

import t7.ChatApi;
import util.SessionUtility;

/**
 * The application: the signed-in user's ids and token, the server's base URL, and the app's
 * labels looked up by key (the org's labels from the server first, then the string resource).
 */
public class ApplicationLevel extends Application {

    private static ApplicationLevel instance;

    public static ApplicationLevel getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.facebook.FacebookSdk.sdkInitialize(this); // App Events (the manifest's meta-data)
    }

    private SessionUtility session() {
        return SessionUtility.getInstance(this);
    }

    /** The /readerapi/ base URL: the "api_base_url" setting (a saved value overrides the resource). */
    public String getHostUrl() {
        String saved = session().getPrefs().getString("api_base_url", "");
        return saved.isEmpty() ? getResources().getString(R.string.api_base_url) : saved;
    }

    /** The org: the one picked in the org picker (saved as "orgId"), else the app's own. */
    public String getOrgId() {
        String picked = session().getPrefs().getString("orgId", "");
        return picked.isEmpty() ? getResources().getString(R.string.org_id) : picked;
    }

    /**
     * The user's id. (Not getUserId(): android-all, which the build compiles against, holds the
     * hidden ContextWrapper.getUserId() returning int.)
     */
    public String getCurrentUserId() {
        return session().getPrefs().getString("userId", "");
    }

    public void setUserId(String userId) {
        session().getPrefs().edit().putString("userId", userId).apply();
    }

    public void setAccountId(String accountId) {
        session().getPrefs().edit().putString("accountId", accountId).apply();
    }

    public String getAuthToken() {
        return session().getPrefs().getString("authToken", "");
    }

    public void setAuthToken(String authToken) {
        session().getPrefs().edit().putString("authToken", authToken).apply();
    }

    /** Label for a key: the org's label from the server if it has one, else the string resource. */
    public String getLabel(int resId, String key) {
        JSONObject labels = session().getOrg().optJSONObject("labels");
        String label = labels == null ? "" : labels.optString(key, "");
        return TextUtils.isEmpty(label) ? getResources().getString(resId) : label;
    }

    /** Whether the org blocks screen capture in the app. */
    public boolean isScreenshotBlocked() {
        return session().isOrgSettingEnabled("blockScreenshotsCompApp");
    }

    public String getFormattedString(int resId, String key, Object... args) {
        return String.format(getLabel(resId, key), args);
    }

    /** Starts the regular community: the unread state comes from the user's record. */
    public void initCommunity() {
        ChatApi.setUnread(session().getUserInt("unreadMessages", 0) > 0);
        chat.api.ChatClient.refreshUnread();
    }

    /** The server's host and port (the base URL's). */
    public String getDomain() {
        android.net.Uri uri = android.net.Uri.parse(getHostUrl());
        return uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public void setMicroserviceAuthToken(String token) {
        session().getPrefs().edit().putString("microserviceAuthToken", token).apply();
    }

    public void setCommunityToken(String token) {
        session().getPrefs().edit().putString("communityToken", token).apply();
    }

    /** Segment analytics runs only where the app has a write key (none here). */
    public boolean isAnalyticsEnabled() {
        return !getResources().getString(R.string.segment_write_key).isEmpty();
    }

    public SessionUtility getSessionUtility() {
        return session();
    }

    /** Whether the org has product analytics (Segment) on for the app. */
    public boolean isTrackingEnabled() {
        return session().isOrgSettingEnabled("segmentTracking");
    }

    /** The app's version name, sent with uploads. */
    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }


    /** The org's web domain (its pages' base URL): the server's host. */
    public String getOrgDomain() {
        android.net.Uri host = android.net.Uri.parse(getHostUrl());
        return host.getScheme() + "://" + host.getAuthority();
    }

    private boolean blockScreenshotsApp;
    private boolean blockScreenshotsContent;

    public void setBlockScreenshotsApp(boolean block) {
        blockScreenshotsApp = block;
    }

    /** Whether content screens (players, readers) block screen capture. */
    public void setBlockScreenshotsContent(boolean block) {
        blockScreenshotsContent = block;
    }

}
