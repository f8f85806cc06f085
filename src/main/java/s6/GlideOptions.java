package s6;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/** Glide options shared by image views. */
public final class GlideOptions {
    private GlideOptions() { }

    public static RequestOptions cropOptions() {
        return RequestOptions.centerCropTransform();
    }

    /** The cross-fade images fade in with. */
    public static DrawableTransitionOptions defaultTransition() {
        return DrawableTransitionOptions.withCrossFade();
    }

}
