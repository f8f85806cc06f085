package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tabs.CustomTabLauncher;
import utils.AppUtils;

/** For course pages shown in a web view: a tapped link opens in a custom tab (or the browser), not in place. */
public class CourseWebViewClient extends WebViewClient {
    private final Activity activity;

    public CourseWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return open(request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return open(Uri.parse(url));
    }

    private boolean open(Uri uri) {
        CustomTabLauncher launcher = AppUtils.getCustomTabLauncher(activity);
        if (launcher != null) {
            launcher.launch(activity, uri);
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}
