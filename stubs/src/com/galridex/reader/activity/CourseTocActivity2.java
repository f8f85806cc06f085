package com.galridex.reader.activity;

/**
 * PLACEHOLDER, not a stand-in for outside code: the players (issue 7) set these flags of the
 * course TOC, whose real class (src/main/java, issue 6) is still left out of this branch's build.
 * Delete this file when CourseTocActivity2.java comes into the build.
 */
public class CourseTocActivity2 extends androidx.appcompat.app.AppCompatActivity {
    public static boolean courseOpen = false;
    public static boolean resumeRefresh = false;
}
