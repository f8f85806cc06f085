package util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galridex.applicationlevel.ApplicationLevel;

/** Images of the server: relative paths are under the base URL. */
public final class ImageLoader {
    private ImageLoader() { }

    public static String getImageUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
        return ApplicationLevel.getInstance().getHostUrl() + path.replaceAll("^/+", "");
    }

    public static void loadImage(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    public static void loadImage(ImageView view, String url, int placeholder) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void loadProfileImage(ImageView view, String url, int placeholder) {
        Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).placeholder(placeholder).error(placeholder).into(view);
    }
}
