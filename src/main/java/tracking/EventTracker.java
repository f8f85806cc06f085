package tracking;

import android.util.Log;

/** App events (logged). */
public final class EventTracker {
    private EventTracker() { }

    public static void logEvent(String category, String action) {
        Log.i("EventTracker", category + ": " + action);
    }
}
