package t7;

import android.content.res.ColorStateList;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

/** Tints for views' drawables. */
public final class ViewTintUtils {
    private ViewTintUtils() { }

    /** Tints the text view's compound drawables with the colour resource. */
    public static void tintCompoundDrawables(TextView view, @ColorRes int color) {
        TextViewCompat.setCompoundDrawableTintList(view, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), color)));
    }
}
