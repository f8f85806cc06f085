package utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import util.SessionUtility;

/** The shopping side of the session: the cart (saved as JSON under "cart") and the currency. */
public class UserSession {

    /** One item in the cart. */
    public static class CartItem {
        private final String imageSrc;
        private final String itemName;
        private final String subTotal;

        CartItem(JSONObject o) {
            imageSrc = o.optString("imageSrc");
            itemName = o.optString("itemName");
            subTotal = o.optString("subTotal", "0");
        }

        public String getImageSrc() { return imageSrc; }

        public String getItemName() { return itemName; }

        public String getSubTotal() { return subTotal; }
    }

    private final SessionUtility session;

    private UserSession(Context context) {
        session = SessionUtility.getInstance(context);
    }

    public static UserSession getInstance(Context context) {
        return new UserSession(context);
    }

    public List<CartItem> getCartItems() {
        List<CartItem> items = new ArrayList<>();
        try {
            JSONArray cart = new JSONArray(session.getPrefs().getString("cart", "[]"));
            for (int i = 0; i < cart.length(); i++) items.add(new CartItem(cart.getJSONObject(i)));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /** An org setting. */
    public boolean getBoolean(String key, boolean fallback) {
        return session.getBooleanSetting(key, fallback);
    }

    public boolean isDiscussionEnabled() {
        return session.isOrgSettingEnabled("discussion");
    }

    /** The server's host (the base URL's). */
    public String getDomain() {
        return android.net.Uri.parse(com.galridex.applicationlevel.ApplicationLevel.getInstance().getHostUrl()).getHost();
    }

    public String getEmail() {
        return session.getUserString("email");
    }

    public String getUserField(String key) {
        return session.getUserString(key);
    }

    /** Where downloads of this course type are kept: a chosen folder (content:// or file://), else the app's files. */
    public String getDownloadPath(String courseType) {
        return session.getPrefs().getString("downloadPath",
                "file://" + com.galridex.applicationlevel.ApplicationLevel.getInstance().getFilesDir().getAbsolutePath());
    }

    public void markItemCompleted(String courseId, String itemId) {
        java.util.Set<String> done = new java.util.HashSet<>(
                session.getPrefs().getStringSet("completed_" + courseId, new java.util.HashSet<>()));
        done.add(itemId);
        session.getPrefs().edit().putStringSet("completed_" + courseId, done).apply();
    }

    /** Completion made offline, sent when the network is back. */
    public void saveOfflineCompletion(String courseId, String itemId, int timeSpent, boolean completed) {
        append("offlineCompletions", courseId, itemId, timeSpent, completed);
    }

    /** Time spent offline on a downloaded item, sent when the network is back. */
    public void saveTimeSpent(String courseId, String itemId, int timeSpent) {
        append("offlineTime", courseId, itemId, timeSpent, false);
    }

    private void append(String key, String courseId, String itemId, int timeSpent, boolean completed) {
        try {
            JSONArray list = new JSONArray(session.getPrefs().getString(key, "[]"));
            list.put(new JSONObject().put("courseId", courseId).put("itemId", itemId)
                    .put("time", timeSpent).put("completed", completed));
            session.getPrefs().edit().putString(key, list.toString()).apply();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /** The org's currency symbol, or "" before the org's settings arrive. */
    public String getCurrencySymbol() {
        return session.getPrefs().getString("currencySymbol", "");
    }

    public boolean isLoggedIn() {
        return session.isLoggedIn();
    }

    /** A string in one of the org's setting objects (e.g. footerOptions.fbPage), or "". */
    public String getOrgSubSetting(String section, String key) {
        return session.getOrgNestedString(section, key);
    }

    public String getOrgString(String key) {
        return session.getOrgConfigString(key);
    }

    public int getOrgInt(String key, int fallback) {
        return session.getOrgInt(key, fallback);
    }

    /** The org's settings object (userProfileFields, androidOptions...). */
    public JSONObject getOrgConfig() {
        JSONObject s = session.getOrg().optJSONObject("settings");
        return s == null ? new JSONObject() : s;
    }

    public boolean isEnabled(String key) {
        return session.isOrgSettingEnabled(key);
    }

    public boolean isFeatureEnabled(String key, boolean fallback) {
        return session.getBooleanSetting(key, fallback);
    }

    /** A course org sells courses; others sell eBooks (orgType). */
    public boolean isCourseOrg() {
        return getOrgConfig().optString("orgType", "course").equals("course");
    }

    public boolean isStoreEnabled() {
        return session.getBooleanSetting("store", true);
    }

    /** The org has packages on offer in its store (saved by OffersPagerAdapter). */
    public boolean hasStoreContent() {
        return getStoreOffers().length() > 0;
    }

    /** The store's packages on offer, as last fetched from the server. */
    public JSONArray getStoreOffers() {
        try {
            return new JSONArray(session.getPrefs().getString("storeOffers", "[]"));
        } catch (org.json.JSONException e) {
            return new JSONArray();
        }
    }

    public boolean isLearnerAffiliateAllowed() {
        JSONObject a = getOrgConfig().optJSONObject("affiliateSettings");
        return a != null && a.optBoolean("allowLearnerAsAffiliate", false);
    }

    public boolean isReferAndEarnEnabled() {
        return session.getBooleanSetting("referAndEarn", false);
    }

    public boolean isFooterLinkEmpty(String key) {
        return getOrgSubSetting("footerOptions", key).isEmpty();
    }

    /** The commission an affiliate earns, in percent of the sale (affiliateSettings.commissionPercentage). */
    public double getAffiliateCommissionPercentage() {
        JSONObject a = getOrgConfig().optJSONObject("affiliateSettings");
        return a == null ? 0 : a.optDouble("commissionPercentage", 0);
    }

    public void acceptAffiliateTerms() {
        session.getPrefs().edit().putBoolean("affiliateTermsAccepted", true).apply();
    }

    public boolean getUserBoolean(String key) {
        return session.isUserFlagSet(key);
    }

    public int getUserInt(String key, int fallback) {
        return session.getUserInt(key, fallback);
    }

    /** The user's record as the server sent it (JSON). */
    public String getUserDetails() {
        return session.getUser().toString();
    }

    public int getNotificationCount() {
        return session.getUserInt("notificationCount", 0);
    }

    /** The device's clock is trusted only when it is set automatically (network time). */
    public boolean isDeviceTimeValid() {
        return android.provider.Settings.Global.getInt(com.galridex.applicationlevel.ApplicationLevel.getInstance()
                .getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1) == 1;
    }

    public void setAppLanguage(String language) {
        session.getPrefs().edit().putString("appLanguage", language).apply();
    }

    /** Course progress saved on the device: [{course_id, report, IS_REPORT_UPDATED}]. */
    public JSONArray getCourseProgressList() {
        try {
            return new JSONArray(session.getPrefs().getString("courseProgress", "[]"));
        } catch (org.json.JSONException e) {
            return new JSONArray();
        }
    }

    public void clearUserData() {
        session.clearLogin();
    }

    public void setAuthToken(String token) {
        session.getPrefs().edit().putString("authToken", token).apply();
    }

    public void putString(String key, String value) {
        session.getPrefs().edit().putString(key, value).apply();
    }

    public void setOrgId(String orgId) {
        session.getPrefs().edit().putString("orgId", orgId).apply();
    }

    /** Leaves this org: its settings are forgotten and the org picker opens. */
    public void switchOrganisation() {
        session.getPrefs().edit().remove("org").remove("orgId").remove("storeOffers").apply();
        android.content.Context app = com.galridex.applicationlevel.ApplicationLevel.getInstance();
        app.startActivity(new android.content.Intent(app, com.galridex.reader.activity.SwitchOrgActivity.class)
                .putExtra("IS_FROM_HOME", true).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
