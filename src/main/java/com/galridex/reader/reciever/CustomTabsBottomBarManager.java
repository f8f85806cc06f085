package com.galridex.reader.reciever;

import android.app.Activity;

import androidx.browser.customtabs.CustomTabsIntent;

import tabs.CustomTabLauncher;
import utils.AppUtils;

/** Custom tabs for course items: the tab's title bar names the next step. */
public final class CustomTabsBottomBarManager {
    private CustomTabsBottomBarManager() { }

    /** A launcher for a course item's link, or null when no browser offers custom tabs. */
    public static CustomTabLauncher createLauncher(Activity activity, String courseId, String itemId,
                                                   boolean showNext, String nextLabel, boolean isSample) {
        if (AppUtils.getCustomTabLauncher(activity) == null) return null;
        return new CustomTabLauncher(new CustomTabsIntent.Builder().setShowTitle(true).build());
    }
}
