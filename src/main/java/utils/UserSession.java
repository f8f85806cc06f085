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

    /** An org setting as text ("" when unset). */
    public String getOrgSetting(String key) {
        return session.getOrgConfigString(key);
    }

    /** An org feature switch (off when unset). */
    public boolean hasFeature(String key) {
        return session.isOrgSettingEnabled(key);
    }

    /** The web site's base URL (the base URL less /readerapi/). */
    public String getBaseUrl() {
        return com.galridex.applicationlevel.ApplicationLevel.getInstance().getHostUrl().replaceFirst("/readerapi/?$", "");
    }

    public boolean isReferralEnabled() {
        return hasFeature("referralEnabled");
    }

    public String getSavedReferralCode() {
        return session.getPrefs().getString("referralCode", "");
    }

    public void saveReferralCode(String code) {
        session.getPrefs().edit().putString("referralCode", code).apply();
    }

    /** The org's settings with its profile fields ("userProfileFields"). */
    public JSONObject getUserProfileJson() {
        return session.getOrg();
    }

    /** Forgets a sign-up left half done. */
    public void clearSignupState() {
        session.getPrefs().edit().remove("loginType").remove("loginData").apply();
    }

    /** This install's id (the user id the server sees before login). */
    public String getSessionId() {
        String id = session.getPrefs().getString("sessionId", "");
        if (id.isEmpty()) {
            id = java.util.UUID.randomUUID().toString();
            session.getPrefs().edit().putString("sessionId", id).apply();
        }
        return id;
    }

    /** What the server puts before a user's email: the org's id. */
    public String getEmailPrefix() {
        return com.galridex.applicationlevel.ApplicationLevel.getInstance().getOrgId();
    }

    /** Where the install came from (the install referrer's utm_source), "" when unknown. */
    public String getUtmSource() {
        return session.getPrefs().getString("utmSource", "");
    }

    public void saveEmail(String email) {
        session.getPrefs().edit().putString("email", email).apply();
    }

    public String getPublisherId() {
        return getOrgSetting("publisherId");
    }

    public void saveDownloadedBooks(String json) {
        session.getPrefs().edit().putString("downloadedBooks", json).apply();
    }

    /** The downloads on this device that belong to another account are forgotten. */
    public void refreshDownloads(Context context, String accountId) {
        if (!accountId.equals(session.getPrefs().getString("downloadsOwner", accountId))) {
            session.getPrefs().edit().remove("downloadedCourses").apply();
        }
        session.getPrefs().edit().putString("downloadsOwner", accountId).apply();
    }

    public void saveDownloadedCourses(String json) {
        session.getPrefs().edit().putString("downloadedCourses", json).apply();
    }

    /** The login as the server confirmed it. */
    public void saveLoginSession(String email, String password, String phone, String extra, String accountId, String authToken) {
        try {
            session.getPrefs().edit().putString("loginData", new JSONObject().put("email", email).put("phone", phone)
                    .put("accountId", accountId).put("authToken", authToken).toString())
                    .putString("password", password).apply();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveLoginType(String type) {
        session.getPrefs().edit().putString("loginType", type == null ? "email" : type).apply();
    }

    public String getLoginData() {
        return session.getPrefs().getString("loginData", "{}");
    }

    public void saveLoginToken(String token) {
        session.getPrefs().edit().putString("loginToken", token).apply();
    }

    public void saveUserDetails(String json) {
        session.saveUserDetails(json);
    }

    public String getDeviceProperty(String key) {
        return "device_category".equals(key) ? "mobile" : "";
    }

    public boolean isCommunityTabEnabled() {
        return hasFeature("communityTab");
    }

    public boolean isStoreEnabled() {
        return session.getBooleanSetting("storeCourses", true);
    }

    /** The account's id (the server's userId). */
    public String getAccountId() {
        return session.getPrefs().getString("accountId", "");
    }

    /** Re-reads the saved session (the preferences are read on each call). */
    public void refresh() {
    }

    public void savePassword(String password) {
        session.getPrefs().edit().putString("password", password).apply();
    }

    public boolean isStrongPasswordEnabled() {
        return hasFeature("strongPassword");
    }

    /** The user's record as JSON text. */
    public String getUserDataJson() {
        return session.getUser().toString();
    }

    /** The org's currency code ("INR"). */
    public String getCurrency() {
        return session.getOrg().optString("currencyCode");
    }

    /** A new avatar: its version changes so the old picture is not shown from cache. */
    public void onProfilePictureUploaded() {
        try {
            JSONObject user = session.getUser();
            session.saveUserDetails(user.put("profilePicVersion", user.optInt("profilePicVersion") + 1).toString());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /** Merges a saved profile's fields into the user's record (the name too, as the server does). */
    public void updateUserData(String json) throws org.json.JSONException {
        JSONObject user = session.getUser();
        JSONObject changes = new JSONObject(json);
        for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            user.put(key, changes.get(key));
        }
        if (changes.has("fname")) user.put("name", changes.get("fname"));
        session.saveUserDetails(user.toString());
    }
}
