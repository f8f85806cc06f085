/*
 * Supplies the Glide cross-fade used when store images finish loading.
 */
package imaging;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/** Glide transition for store images. */
public final class ImageOptions {
    private ImageOptions() { }

    public static DrawableTransitionOptions defaultOptions() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
