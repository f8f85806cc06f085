package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Links in a course page's HTML open outside the page. */
public class CourseWebViewClient extends WebViewClient {
    private final Activity activity;

    public CourseWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
        return true;
    }
}
