/*
 * Keeps at most one non-cancelable progress dialog in a static field; show dismisses any earlier
 * dialog before opening a new one, and dismiss clears the field even when the dialog is already
 * hidden.
 */
package progress;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/** One blocking progress dialog at a time. */
public final class ProgressDialogHelper {
    private static Dialog dialog;

    private ProgressDialogHelper() { }

    public static void show(Activity activity) {
        dismiss();
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
