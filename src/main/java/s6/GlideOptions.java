package s6;

import com.bumptech.glide.request.RequestOptions;

/** Glide options shared by image views. */
public final class GlideOptions {
    private GlideOptions() { }

    public static RequestOptions cropOptions() {
        return RequestOptions.centerCropTransform();
    }

    public static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions defaultTransition() {
        return com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade();
    }
}
