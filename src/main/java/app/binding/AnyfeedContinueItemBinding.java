/*
 * Holds typed references to the views of the continue-item layout and builds them either by
 * inflating that layout or by binding an existing view. inflate() inflates without attaching, adds
 * the result to the parent itself if asked, and hands the inflated root to bind(). bind() looks up
 * each required child in a fixed order and stops at the first one it cannot find, so every view
 * field of a returned instance is non-null. The root must be a LinearLayout, because it is cast to
 * one twice: once for getRoot() and once for contentLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;

public final class AnyfeedContinueItemBinding implements ViewBinding {
    /**
     * Returned by getRoot(); it is set from the same cast view that contentLayout gets, so both
     * refer to one object.
     */
    private final LinearLayout rootView;

    public final AppCompatImageView cover;

    public final AppCompatTextView heading;

    public final AppCompatTextView liveStatus;

    public final AppCompatTextView membershipLabel;

    public final LinearLayoutCompat membershipLayout;

    public final RoundCornerProgressBar progress;

    public final AppCompatTextView progressText;

    public final MaterialCardView rootCard;

    /**
     * The root view itself.
     */
    public final LinearLayout contentLayout;

    public final AppCompatTextView subHeading;

    public final LinearLayoutCompat textLayout;

    public final LinearLayout watchingLayout;

    private AnyfeedContinueItemBinding(LinearLayout rootView, AppCompatImageView cover,
            AppCompatTextView heading, AppCompatTextView liveStatus, AppCompatTextView membershipLabel,
            LinearLayoutCompat membershipLayout, RoundCornerProgressBar progress,
            AppCompatTextView progressText, MaterialCardView rootCard, LinearLayout contentLayout,
            AppCompatTextView subHeading, LinearLayoutCompat textLayout, LinearLayout watchingLayout) {
        this.rootView = rootView;
        this.cover = cover;
        this.heading = heading;
        this.liveStatus = liveStatus;
        this.membershipLabel = membershipLabel;
        this.membershipLayout = membershipLayout;
        this.progress = progress;
        this.progressText = progressText;
        this.rootCard = rootCard;
        this.contentLayout = contentLayout;
        this.subHeading = subHeading;
        this.textLayout = textLayout;
        this.watchingLayout = watchingLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AnyfeedContinueItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root rather than the parent,
        // which is what bind() needs; attaching is then done by hand. When attachToParent is true,
        // parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.item_anyfeed_continue_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AnyfeedContinueItemBinding bind(View rootView) {
        int id;
        // The labeled block lets each failed lookup jump to the error path with id still holding
        // the ID being searched for; only a full pass reaches the return inside it. Lookups run in
        // the listed order, so if both heading and progress are absent the error names heading and
        // the later views are never checked.
        missingId: {
            id = R.id.cover;
            AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }
            id = R.id.heading;
            AppCompatTextView heading = ViewBindings.findChildViewById(rootView, id);
            if (heading == null) {
                break missingId;
            }
            id = R.id.live_status;
            AppCompatTextView liveStatus = ViewBindings.findChildViewById(rootView, id);
            if (liveStatus == null) {
                break missingId;
            }
            id = R.id.membership_label;
            AppCompatTextView membershipLabel = ViewBindings.findChildViewById(rootView, id);
            if (membershipLabel == null) {
                break missingId;
            }
            id = R.id.membership_layout;
            LinearLayoutCompat membershipLayout = ViewBindings.findChildViewById(rootView, id);
            if (membershipLayout == null) {
                break missingId;
            }
            id = R.id.progress;
            RoundCornerProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            id = R.id.progress_text;
            AppCompatTextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }
            id = R.id.root_card;
            MaterialCardView rootCard = ViewBindings.findChildViewById(rootView, id);
            if (rootCard == null) {
                break missingId;
            }
            // The root itself is not looked up; a root that is not a LinearLayout throws
            // ClassCastException here instead of reaching the missing-view path.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = R.id.sub_heading;
            AppCompatTextView subHeading = ViewBindings.findChildViewById(rootView, id);
            if (subHeading == null) {
                break missingId;
            }
            id = R.id.text_layout;
            LinearLayoutCompat textLayout = ViewBindings.findChildViewById(rootView, id);
            if (textLayout == null) {
                break missingId;
            }
            id = R.id.watching_layout;
            LinearLayout watchingLayout = ViewBindings.findChildViewById(rootView, id);
            if (watchingLayout == null) {
                break missingId;
            }
            return new AnyfeedContinueItemBinding((LinearLayout) rootView, cover, heading,
                    liveStatus, membershipLabel, membershipLayout, progress, progressText,
                    rootCard, contentLayout, subHeading, textLayout, watchingLayout);
        }
        // getResourceName turns the numeric ID into its package:type/entry name, so the exception
        // message says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
