// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which the registries
// here don't serve: events are kept in memory (no Google service runs here), with only the
// members the app calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    /** Events logged so far: name, then its parameters. */
    public final List<Object[]> events = new ArrayList<>();

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Object[] {name, params});
    }
}
