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

    public boolean isFeatureEnabled(String key) {
        return session.isOrgSettingEnabled(key);
    }

    public boolean getUserFlag(String key) {
        return session.isUserFlagSet(key);
    }

    public boolean hasStoreAccess() {
        return session.isUserFlagSet("storeAccess");
    }

    public boolean isLoggedIn() {
        return session.isLoggedIn();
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
}
