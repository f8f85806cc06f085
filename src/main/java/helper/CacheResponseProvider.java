package helper;

import android.webkit.WebResourceResponse;

import com.galridex.applicationlevel.ApplicationLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import utils.AppUtils;

/**
 * Web resources kept for offline reading: each saved under the app's cache folder
 * ("responses/"), named by the SHA-1 of its URL. A URL with no saved copy gets null (the web view
 * then loads it itself).
 */
public final class CacheResponseProvider {
    private static final CacheResponseProvider INSTANCE = new CacheResponseProvider();

    private CacheResponseProvider() { }

    public static CacheResponseProvider getInstance() {
        return INSTANCE;
    }

    /** Where the copy of url is (or would be) kept. */
    public static File fileFor(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(new File(ApplicationLevel.getInstance().getCacheDir(), "responses"), name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public WebResourceResponse getCachedResponse(String url) {
        File file = fileFor(url);
        if (!file.isFile()) return null;
        try {
            return new WebResourceResponse(AppUtils.getMimeType(url), "UTF-8", new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
