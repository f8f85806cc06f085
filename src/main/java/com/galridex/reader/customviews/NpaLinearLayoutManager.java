package com.galridex.reader.customviews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A linear layout manager without predictive item animations (lists replaced wholesale). */
public class NpaLinearLayoutManager extends LinearLayoutManager {
    public NpaLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
