// Placeholder for the first commit's src/main/java/com/galridex/reader/activity/HomeScreenActivity.java
// while that file is left out of the build (its issue: drawer home, sales dashboard and affiliate):
// only the flag EditProfileFragment sets after a new avatar. Delete this file when the real one
// is in the build.
package com.galridex.reader.activity;

public class HomeScreenActivity {
    /** The drawer home reloads the avatar on its next resume. */
    public static boolean refreshProfilePicOnResume = false;
}
