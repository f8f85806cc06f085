package tracking;

import android.util.Log;

/** App events (logged). */
public final class EventTracker {
    private EventTracker() { }

    public static void logEvent(String category, String action) {
        Log.i("EventTracker", category + ": " + action);
    }

    public static void logMembershipClick(String source) {
        logEvent("membership", "Open from " + source);
    }

    public static void logBackPressed(String screen) {
        logEvent(screen, "Back");
    }

    /** The properties sent with a list's item clicks. */
    public static java.util.HashMap<String, Object> buildAnalyticsProperty(String screen, String section, boolean isSearch, String clickSource) {
        java.util.HashMap<String, Object> p = new java.util.HashMap<>();
        p.put("screen", screen);
        p.put("section", section);
        p.put("isSearch", isSearch);
        p.put("clickSource", clickSource);
        return p;
    }
}
