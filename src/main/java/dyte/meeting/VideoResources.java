package dyte.meeting;

/**
 * Holds two int constants: bg_video_view, assigned inline, and ic_baseline_videocam_24, assigned
 * in the static block.
 */
public final class VideoResources {
    public static final int bg_video_view = 2131230970;
    public static final int ic_baseline_videocam_24;

    static {
        ic_baseline_videocam_24 = 2131231671;
    }
}
