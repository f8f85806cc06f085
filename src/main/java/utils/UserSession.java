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

    /** Where downloads of this course type are kept: a chosen folder (content:// tree, or a path), else the app's files. */
    public String getDownloadPath(String courseType) {
        return session.getPrefs().getString("downloadPath",
                com.galridex.applicationlevel.ApplicationLevel.getInstance().getFilesDir().getAbsolutePath());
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

    /** The login as the server confirmed it; the password is not kept (the auth token stands for the login), one kept before is dropped. */
    public void saveLoginSession(String email, String password, String phone, String extra, String accountId, String authToken) {
        try {
            session.getPrefs().edit().putString("loginData", new JSONObject().put("email", email).put("phone", phone)
                    .put("accountId", accountId).put("authToken", authToken).toString())
                    .remove("password").apply();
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

    /** The password is not kept on the device (the auth token stands for the login); one kept before is dropped. */
    public void savePassword(String password) {
        session.getPrefs().edit().remove("password").apply();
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

    public boolean isLoggedIn() {
        return session.isLoggedIn();
    }

    /** The user's country code (country pricing). */
    public String getCountry() {
        return session.getCountryCode();
    }

    public boolean isFeatureEnabled(String key) {
        return session.isFeatureEnabled(key);
    }

    public void putString(String key, String value) {
        session.getPrefs().edit().putString(key, value).apply();
    }

    /** Saves the cart: a JSON array of items {itemId, itemName, imageSrc, subTotal, itemType}. */
    public void saveCart(JSONArray cart) {
        session.getPrefs().edit().putString("cart", cart.toString()).apply();
    }

    public JSONArray getCart() {
        try {
            return new JSONArray(session.getPrefs().getString("cart", "[]"));
        } catch (org.json.JSONException e) {
            return new JSONArray();
        }
    }

    private String userId() {
        return com.galridex.applicationlevel.ApplicationLevel.getInstance().getCurrentUserId();
    }

    private String pref(String key) {
        return session.getPrefs().getString(key, "");
    }

    private void putPref(String key, String value) {
        session.getPrefs().edit().putString(key, value).apply();
    }

    /** An org setting (string), e.g. "scenesKey". */
    public String getString(String key) {
        return session.getOrgConfigString(key);
    }

    /** An org setting as text ("defaultCourseURL", "daysWithoutOnline"...), "" when unset. */
    public String getConfigValue(String key) {
        Object v = session.getOrg().optJSONObject("settings") == null ? null
                : session.getOrg().optJSONObject("settings").opt(key);
        return v == null ? "" : String.valueOf(v);
    }

    public boolean getUserFlag(String key) {
        return session.isUserFlagSet(key);
    }

    public boolean hasStoreAccess() {
        return session.isUserFlagSet("storeAccess");
    }

    /** Community mode: the org's courses talk in the community rather than in course discussions. */
    public boolean isRestricted() {
        return session.isOrgSettingEnabled("restricted");
    }

    /** Courses the org hides from the app, comma-separated. */
    public String getExcludedCourseIds() {
        return session.getOrgConfigString("excludedCourseIds");
    }

    public String getArchivedCourseIds(String userId) {
        return pref("archived_" + userId);
    }

    public void addArchivedCourse(String userId, String courseId) throws org.json.JSONException {
        String ids = getArchivedCourseIds(userId);
        putPref("archived_" + userId, ids.isEmpty() ? courseId : ids + "," + courseId);
    }

    public boolean isUnarchiveTooltipShown() {
        return session.getPrefs().getBoolean("unarchiveTooltipShown", false);
    }

    public void setUnarchiveTooltipShown() {
        session.getPrefs().edit().putBoolean("unarchiveTooltipShown", true).apply();
    }

    public void updateLastOnlineTime() {
        putPref("lastOnlineTime", String.valueOf(System.currentTimeMillis()));
    }

    /** Millis of the last course list loaded online, "" before the first. */
    public String getLastOnlineTime() {
        return pref("lastOnlineTime");
    }

    /** Back to the default download folder. */
    public void refreshDownloadFolder() {
        session.getPrefs().edit().remove("downloadPath").apply();
    }

    public void moveDownloadFolder(String path, String courseType) {
        putPref("downloadPath", path);
    }

    /** The title of a course read offline (the course list shows it until the next online load). */
    public void updateCourseTitle(String courseId, String title, boolean offline) {
        putPref("courseTitle_" + courseId, title);
    }

    private JSONObject reports() {
        try {
            return new JSONObject(session.getPrefs().getString("courseReports_" + userId(), "{}"));
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    /** The course's report ({course_id, report}) as the last online TOC gave it. */
    public void saveCourseReport(String courseId, JSONObject courseReport) {
        try {
            putPref("courseReports_" + userId(), reports().put(courseId, courseReport).toString());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /** The report cached for the course, or null. */
    public JSONObject getCachedToc(String courseId) {
        JSONObject r = reports().optJSONObject(courseId);
        return r == null ? null : r.optJSONObject("report");
    }

    /** The cached reports: [{course_id, report, IS_REPORT_UPDATED}]. */
    public JSONArray getOfflineCourseReports() {
        JSONArray list = new JSONArray();
        JSONObject all = reports();
        for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) list.put(all.optJSONObject(it.next()));
        return list;
    }

    /** What was done offline ({completions, time}), or "" when nothing is waiting. */
    public String getOfflineSyncData() {
        try {
            JSONArray done = new JSONArray(session.getPrefs().getString("offlineCompletions", "[]"));
            JSONArray time = new JSONArray(session.getPrefs().getString("offlineTime", "[]"));
            if (done.length() == 0 && time.length() == 0) return "";
            return new JSONObject().put("completions", done).put("time", time).toString();
        } catch (org.json.JSONException e) {
            return "";
        }
    }

    public void clearOfflineSyncData() {
        session.getPrefs().edit().remove("offlineCompletions").remove("offlineTime").apply();
    }

    /** Ids of the downloaded eBooks, comma-separated. */
    public String getDownloadedBookIds() {
        return pref("downloadedBooks_" + userId());
    }

    public void setDownloadedBookIds(String ids) {
        putPref("downloadedBooks_" + userId(), ids);
    }

    /** The books last opened, newest first: [{book_json, id, time}]. */
    public String getRecentBooks() throws org.json.JSONException {
        return pref("recentBooks_" + userId());
    }

    public void saveRecentBook(JSONObject book, String bookId, long time) throws org.json.JSONException {
        String saved = getRecentBooks();
        JSONArray old = new JSONArray(saved.isEmpty() ? "[]" : saved);
        JSONArray list = new JSONArray().put(new JSONObject().put("book_json", book).put("id", bookId).put("time", time));
        for (int i = 0; i < old.length() && list.length() < 20; i++) {
            if (!bookId.equals(old.getJSONObject(i).optString("id"))) list.put(old.getJSONObject(i));
        }
        putPref("recentBooks_" + userId(), list.toString());
    }

    public void removeArchivedCourse(String userId, String courseId) {
        java.util.List<String> ids = new java.util.ArrayList<>(java.util.Arrays.asList(getArchivedCourseIds(userId).split(",")));
        ids.remove(courseId);
        putPref("archived_" + userId, String.join(",", ids));
    }

    /** What the video watermark shows of the user: name and email. */
    public String getDisplayInfo() {
        return (session.getUserString("name") + " " + session.getUserString("email")).trim();
    }

    /** The downloads' states: a JSON object keyed "courseId-itemId" to {"status","progress"}. */
    public String getDownloadStatusJson() {
        return session.getPrefs().getString("downloadStatus", "");
    }

    public void saveDownloadStatusJson(String json) {
        session.getPrefs().edit().putString("downloadStatus", json).apply();
    }

    /** The download folder the user chose, or fallback. */
    public String getDownloadLocation(String fallback) {
        return session.getPrefs().getString("downloadPath", fallback);
    }

    /** Downloaded media (recordings), by id: added when a download completes. */
    public void addDownloadEntry(String id) {
        java.util.Set<String> ids = new java.util.HashSet<>(session.getPrefs().getStringSet("downloads", new java.util.HashSet<>()));
        ids.add(id);
        session.getPrefs().edit().putStringSet("downloads", ids).apply();
    }

    public void removeDownloadEntry(String id) {
        java.util.Set<String> ids = new java.util.HashSet<>(session.getPrefs().getStringSet("downloads", new java.util.HashSet<>()));
        ids.remove(id);
        session.getPrefs().edit().putStringSet("downloads", ids).apply();
    }

    /** The current assessment attempt was started (its instructions were accepted). */
    public boolean isTestStarted() {
        return session.getPrefs().getBoolean("testStarted", false);
    }

    public void setTestStarted(boolean started) {
        session.getPrefs().edit().putBoolean("testStarted", started).apply();
    }

    /** The folder downloaded courses are kept under ("sdcard": the chosen folder; else the app's files). */
    public String getBaseDirectory(String type) {
        String path = "sdcard".equalsIgnoreCase(type) ? getDownloadPath(type)
                : com.galridex.applicationlevel.ApplicationLevel.getInstance().getFilesDir().getAbsolutePath();
        return path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    /** The learner may see ranks: the org's "showRank" setting (on unless the org turns it off). */
    public boolean isRankVisible() {
        return session.getBooleanSetting("showRank", true);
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
    /** The org's settings (minCharLimitDiscussion...). */
    public JSONObject getConfig() {
        JSONObject s = session.getOrg().optJSONObject("settings");
        return s == null ? new JSONObject() : s;
    }

    /** The org uses the v1 discussion routes (user suggestions). */
    public boolean isV1Enabled() {
        return session.isOrgSettingEnabled("discussionV1");
    }

    /** Discussions are tied to courses: posts go to the course, not to a chosen group. */
    public boolean isCourseDiscussion() {
        return session.isOrgSettingEnabled("courseDiscussion");
    }

    /** The saved report of a downloaded course ({} before one is saved). */
    public JSONObject getCourseReport(String courseId) {
        JSONObject report = reports().optJSONObject(courseId);
        return report == null ? new JSONObject() : report;
    }

}
