/*
 * Records home-screen and account events only as info lines in the Android log under the tag
 * "Tracker".
 */
package hk;

import android.util.Log;

/** Analytics events of the home screen (logged). */
public final class Tracker {
    private static final String TAG = "Tracker";

    private Tracker() { }

    public static void trackTabSwitch(String to, String from, int toIndex, int fromIndex) {
        // Tab switches reported without the messaging flag log it as false.
        trackTabSwitch(to, from, toIndex, fromIndex, false);
    }

    public static void trackTabSwitch(String to, String from, int toIndex, int fromIndex, boolean messaging) {
        Log.i(TAG, "tab " + from + "(" + fromIndex + ") -> " + to + "(" + toIndex + ") messaging=" + messaging);
    }

    public static String getGoogleProviderName() {
        return "google";
    }

    public static void trackSignUp(String provider, String referralCode, boolean marketingConsent) {
        Log.i(TAG, "sign up provider=" + provider + " referral=" + referralCode + " consent=" + marketingConsent);
    }

    public static void trackUpdateAccepted(boolean forced, Integer stalenessDays) {
        // A null staleness is printed as "null" in the line.
        Log.i(TAG, "update accepted forced=" + forced + " staleness=" + stalenessDays);
    }

    public static void trackUpdateDeclined(boolean forced, Integer stalenessDays) {
        Log.i(TAG, "update declined forced=" + forced + " staleness=" + stalenessDays);
    }
}
