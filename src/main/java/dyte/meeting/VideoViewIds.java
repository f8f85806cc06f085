/*
 * Holds one int constant, view_video, assigned in a static initializer.
 */
package dyte.meeting;

public final class VideoViewIds {
    public static final int view_video;

    static {
        // Assigning the value here keeps it from being a compile-time constant, so callers load it
        // at run time.
        view_video = 2131559132;
    }
}
