package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved session: login state, the user's record and the org's settings as the server sent
 * them (SharedPreferences "session").
 */
public class SessionUtility {

    private static final long UPDATE_PROMPT_INTERVAL_MS = 3L * 24 * 60 * 60 * 1000;
    private static SessionUtility instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SessionUtility(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static synchronized SessionUtility getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SessionUtility(context);
        }
        return instance;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject getOrg() {
        return parse(prefs.getString("org", "{}"));
    }

    private JSONObject settings() {
        JSONObject s = getOrg().optJSONObject("settings");
        return s == null ? new JSONObject() : s;
    }

    public JSONObject getUser() {
        return parse(prefs.getString("user", "{}"));
    }

    public void saveOrg(String json) {
        prefs.edit().putString("org", json)
                .putString("currencySymbol", parse(json).optString("currencySymbol")).apply();
    }

    public void saveUserDetails(String json) {
        prefs.edit().putString("user", json).apply();
    }

    /** Forgets the login (logout, or the server no longer knows the token). */
    public void clearLogin() {
        prefs.edit().remove("authToken").remove("userId").remove("accountId").remove("user")
                .remove("signUpTracked").apply();
    }

    public boolean isLoggedIn() {
        return !prefs.getString("authToken", "").isEmpty();
    }

    public boolean isOrgSettingEnabled(String key) {
        return settings().optBoolean(key, false);
    }

    public boolean getBooleanSetting(String key, boolean fallback) {
        return settings().optBoolean(key, fallback);
    }

    public int getOrgInt(String key, int fallback) {
        return settings().optInt(key, fallback);
    }

    public String getOrgConfigString(String key) {
        return settings().optString(key, "");
    }

    public String getOrgNestedString(String objectKey, String key) {
        JSONObject o = settings().optJSONObject(objectKey);
        return o == null ? "" : o.optString(key, "");
    }

    public boolean isNewStoreEnabled() {
        return settings().optBoolean("newStore", true);
    }

    public boolean isMessagingEnabled() {
        return settings().optBoolean("messaging", false);
    }

    public boolean isMessagingOpenToAll() {
        return settings().optBoolean("messagingOpenToAll", false);
    }

    public boolean isClubEnabled() {
        return settings().optBoolean("club", false);
    }

    public String getUserString(String key) {
        return getUser().optString(key, "");
    }

    public int getUserInt(String key, int fallback) {
        return getUser().optInt(key, fallback);
    }

    public boolean isUserFlagSet(String key) {
        return getUser().optBoolean(key, false);
    }

    public boolean hasMessagingAccess() {
        return isUserFlagSet("messagingAccess");
    }

    public boolean hasActiveMembership() {
        return isUserFlagSet("activeMembership");
    }

    public boolean isSignUpTracked() {
        return prefs.getBoolean("signUpTracked", false);
    }

    public void setSignUpTracked(boolean tracked) {
        prefs.edit().putBoolean("signUpTracked", tracked).apply();
    }

    /** Forced when the org's minimum version is above the installed one and the store offers it. */
    public boolean isForceUpdateRequired(int availableVersionCode) {
        int minimum = settings().optInt("androidMinVersionCode", 0);
        return minimum > installedVersionCode() && availableVersionCode >= minimum;
    }

    private int installedVersionCode() {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean isUpdatePromptDue() {
        return System.currentTimeMillis() - prefs.getLong("lastUpdatePrompt", 0) > UPDATE_PROMPT_INTERVAL_MS;
    }

    public void setLastUpdatePromptTime(long time) {
        prefs.edit().putLong("lastUpdatePrompt", time).apply();
    }

    /** Asked once. */
    public boolean shouldShowNotificationPrompt() {
        return !prefs.getBoolean("notificationPrompted", false);
    }

    public void setNotificationPrompted() {
        prefs.edit().putBoolean("notificationPrompted", true).apply();
    }

    /** An affiliate's code, link and how long it lasts (days), from a referral link. */
    public void saveAffiliateLinking(String affiliateCode, String affiliateLinking, int days) {
        prefs.edit().putString("affCode", affiliateCode).putString("affiliateLinking", affiliateLinking)
                .putLong("affiliateLinkingUntil", System.currentTimeMillis() + days * 24L * 60 * 60 * 1000).apply();
    }

    public boolean isCountryPricingEnabled() {
        return settings().optBoolean("countryPricing", false);
    }

    public String getCountryCode() {
        String c = getUserString("countryCode");
        return prefs.getString("countryCode", c.isEmpty() ? getOrg().optString("countryCode", "") : c);
    }

    /** An org feature switch (checkoutV2, courseRatings, wishlistSupport, promoCodeSupport...). */
    public boolean isFeatureEnabled(String key) {
        return settings().optBoolean(key, false);
    }

    public String getCurrencyCode() {
        return getOrg().optString("currencyCode", "");
    }

    public String getCurrencySymbol() {
        return prefs.getString("currencySymbol", "");
    }

    /** Prices are shown unless the org hides them. */
    public boolean isPricingVisible() {
        return !settings().optBoolean("hidePricing", false);
    }

    public String getPaymentGateway() {
        return settings().optString("paymentGateway", "");
    }

    /** A boolean of a group of the org's config, e.g. ("UIConfig", "websiteV2"). */
    public boolean getConfigBoolean(String group, String key, boolean fallback) {
        JSONObject o = settings().optJSONObject(group);
        return o == null ? fallback : o.optBoolean(key, fallback);
    }

    public String getStoreId() {
        return settings().optString("storeId", "");
    }

    /** The server's host (the base URL's). */
    public String getDomain() {
        return android.net.Uri.parse(com.galridex.applicationlevel.ApplicationLevel.getInstance().getHostUrl()).getHost();
    }

    public boolean isMember() {
        return hasActiveMembership();
    }

    public boolean isMembershipEnabled() {
        return settings().optBoolean("membership", false);
    }

    /** The user's record as saved (JSON text). */
    public String getUserDetails() {
        return getUser().toString();
    }

    /** "loggedIn" once the user has registered for something with this login. */
    public void setUserState(String state) {
        prefs.edit().putString("userState", state).apply();
    }

    /** The org's payment gateways ({@code paymentConfig} in its settings). */
    public JSONObject getPaymentConfig() {
        JSONObject c = settings().optJSONObject("paymentConfig");
        return c == null ? new JSONObject() : c;
    }

    /** Whether the app may show prices and sell (off: paid items show no price). */
    public boolean isPurchaseEnabled() {
        return settings().optBoolean("purchaseEnabled", true);
    }
}
