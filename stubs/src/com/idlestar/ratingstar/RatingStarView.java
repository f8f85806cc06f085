// Stand-in for the RatingStarView widget (com.idlestar), which no registry here serves: a plain
// rating bar, with only the members the app calls.
package com.idlestar.ratingstar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

public class RatingStarView extends AppCompatRatingBar {
    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
