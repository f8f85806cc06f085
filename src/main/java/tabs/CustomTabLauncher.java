/*
 * Holds one prebuilt CustomTabsIntent and reuses it to open each given URI from the calling
 * activity.
 */
package tabs;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

/** Opens links in a custom tab. */
public class CustomTabLauncher {
    private final CustomTabsIntent intent;

    public CustomTabLauncher(CustomTabsIntent intent) {
        this.intent = intent;
    }

    public void launch(Activity activity, Uri uri) {
        intent.launchUrl(activity, uri);
    }
}
