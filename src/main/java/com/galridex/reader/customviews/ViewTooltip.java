/*
 * Builds a text bubble next to an anchor view in builder style. on() creates the builder, each
 * option method stores its values and returns the same object for chaining, and show() reads them
 * all at once to create and display a PopupWindow. Options set after show() do not change a popup
 * already shown, and each show() call makes a new bubble and window.
 */
package com.galridex.reader.customviews;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A short message in a bubble next to a view. */
public final class ViewTooltip {

    public enum TooltipPosition { TOP, BOTTOM }

    private final Activity activity;
    private final View anchor;
    private boolean autoHide;
    /**
     * This is the delay in milliseconds given to postDelayed; it stays 0 unless autoHide sets it.
     */
    private long duration;
    private int color = 0xFF333333;
    private int corner;
    private boolean clickToHide;
    private boolean shadow = true;
    private TooltipPosition position = TooltipPosition.BOTTOM;
    private String text = "";

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static ViewTooltip on(Activity activity, View anchor) {
        return new ViewTooltip(activity, anchor);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip position(TooltipPosition position) {
        this.position = position;
        return this;
    }

    /** The bubble draws with a shadow unless told otherwise. */
    public ViewTooltip withShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    public PopupWindow show() {
        TextView bubble = new TextView(activity);
        bubble.setText(text);
        bubble.setTextColor(0xFFFFFFFF);
        bubble.setPadding(24, 16, 24, 16);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(corner);
        bubble.setBackground(bg);
        // -2 is WRAP_CONTENT for both sides, so the window fits the padded text.
        PopupWindow popup = new PopupWindow(bubble, -2, -2);
        popup.setElevation(shadow ? 8 : 0);
        if (clickToHide) bubble.setOnClickListener(v -> popup.dismiss());
        // showAsDropDown puts the bubble's top at the anchor's bottom plus the y offset. TOP uses
        // minus twice the anchor height, so a 40 px anchor gives -80 and the bubble's top sits 40
        // px above the anchor.
        popup.showAsDropDown(anchor, 0, position == TooltipPosition.BOTTOM ? 0 : -2 * anchor.getHeight(), Gravity.START);
        // The dismiss runs after duration ms on the main looper; the returned popup lets callers
        // close it sooner.
        if (autoHide) new Handler(Looper.getMainLooper()).postDelayed(popup::dismiss, duration);
        return popup;
    }
}
