package util;

import android.content.res.Resources;

public final class UnitUtils {
    private UnitUtils() { }

    /** dp to pixels at the screen's density. */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
