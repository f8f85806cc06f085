package com.galridex.reader.customviews;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A short message in a rounded bubble beside a view (a popup), hidden on a tap or after a while. */
public final class ViewTooltip {

    public enum Position { TOP, BOTTOM }

    private final Activity activity;
    private final View anchor;
    private boolean autoHide;
    private long hideAfterMs;
    private int color = Color.DKGRAY;
    private int corner;
    private boolean clickToHide;
    private Position position = Position.BOTTOM;
    private boolean shadow = true;
    private String text = "";

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static ViewTooltip on(Activity activity, View anchor) {
        return new ViewTooltip(activity, anchor);
    }

    public ViewTooltip autoHide(boolean autoHide, long afterMs) {
        this.autoHide = autoHide;
        this.hideAfterMs = afterMs;
        return this;
    }

    public ViewTooltip color(int color) { this.color = color; return this; }

    public ViewTooltip corner(int corner) { this.corner = corner; return this; }

    public ViewTooltip clickToHide(boolean clickToHide) { this.clickToHide = clickToHide; return this; }

    public ViewTooltip position(Position position) { this.position = position; return this; }

    public ViewTooltip withShadow(boolean shadow) { this.shadow = shadow; return this; }

    public ViewTooltip text(String text) { this.text = text; return this; }

    /** Shows the bubble; answers its window. */
    public PopupWindow show() {
        TextView bubble = new TextView(activity);
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        bubble.setPadding(24, 16, 24, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(corner);
        bubble.setBackground(background);
        PopupWindow popup = new PopupWindow(bubble, -2, -2);
        popup.setElevation(shadow ? 8f : 0f);
        if (clickToHide) bubble.setOnClickListener(v -> popup.dismiss());
        bubble.measure(0, 0);
        int y = position == Position.TOP ? -(anchor.getHeight() + bubble.getMeasuredHeight()) : 0;
        popup.showAsDropDown(anchor, 0, y, Gravity.START);
        if (autoHide) new Handler(Looper.getMainLooper()).postDelayed(popup::dismiss, hideAfterMs);
        return popup;
    }
}
