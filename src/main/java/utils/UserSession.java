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
        try {
            return new JSONObject(session.getPrefs().getString("courseReport_" + courseId, "{}"));
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    public void saveCourseReport(String courseId, JSONObject report) {
        session.getPrefs().edit().putString("courseReport_" + courseId, report.toString()).apply();
    }
}
