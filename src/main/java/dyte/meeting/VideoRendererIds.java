/*
 * Holds one int constant, video_renderer, assigned in a static initializer.
 */
package dyte.meeting;

public final class VideoRendererIds {
    public static final int video_renderer;

    static {
        // Because the value is assigned here rather than inline, it is not a compile-time
        // constant, so callers read it at run time instead of copying it in.
        video_renderer = 2131368872;
    }
}
