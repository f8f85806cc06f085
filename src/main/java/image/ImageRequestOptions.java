package image;

import com.bumptech.glide.request.RequestOptions;

/** Glide request options for round profile pictures. */
public final class ImageRequestOptions {
    private ImageRequestOptions() { }

    public static RequestOptions getDefaultOptions() {
        return RequestOptions.circleCropTransform();
    }
}
