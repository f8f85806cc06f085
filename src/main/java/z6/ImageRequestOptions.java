package z6;

import com.bumptech.glide.request.RequestOptions;

/** Glide request options for images of people. */
public final class ImageRequestOptions {
    private ImageRequestOptions() { }

    /** A user's picture: cropped to a circle. */
    public static RequestOptions avatarOptions() {
        return RequestOptions.circleCropTransform();
    }
}
