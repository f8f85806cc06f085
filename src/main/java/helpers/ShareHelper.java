package helpers;

import android.app.Activity;
import android.content.Intent;

/** Shares a link through the system's share sheet. */
public class ShareHelper {
    public void share(Activity activity, String url) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
