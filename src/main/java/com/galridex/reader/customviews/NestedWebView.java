/*
 * Adds nothing to WebView; its only constructor takes an AttributeSet, so it is made from layout
 * XML.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView placed inside scrolling layouts. */
public class NestedWebView extends WebView {
    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
