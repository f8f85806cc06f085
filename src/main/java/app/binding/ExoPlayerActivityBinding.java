/*
 * Looks up the views of the exo player activity layout by id and holds them in one immutable
 * object. If a required view is absent, it fails at bind time rather than on first use. Both
 * inflate overloads inflate the layout and then delegate to bind, so every instance comes from
 * bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.satyblissed.learn.R;

public final class ExoPlayerActivityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final FrameLayout bottomSection;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final FrameLayout topSection;

    private ExoPlayerActivityBinding(@NonNull LinearLayout root,
                                     @NonNull FrameLayout bottomSection,
                                     @NonNull LinearLayout rootLayout,
                                     @NonNull LinearLayout contentLayout,
                                     @NonNull FrameLayout topSection) {
        this.root = root;
        this.bottomSection = bottomSection;
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.topSection = topSection;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ExoPlayerActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExoPlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached and added by hand, so the result is the
        // layout's own root rather than the parent that LayoutInflater returns when attaching.
        // Passing attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_exo_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExoPlayerActivityBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so a break leaves id naming the first view
        // not found. The code after the block turns that id into a resource name for the exception
        // message.
        missingId:
        {
            id = R.id.bottom_section;
            FrameLayout bottomSection = ViewBindings.findChildViewById(rootView, id);
            if (bottomSection == null) {
                break missingId;
            }

            id = R.id.root_layout;
            LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
            if (rootLayout == null) {
                break missingId;
            }

            // contentLayout and the private root are the same object, the root view itself cast to
            // LinearLayout, so a root of another type throws ClassCastException.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = R.id.top_section;
            FrameLayout topSection = ViewBindings.findChildViewById(rootView, id);
            if (topSection == null) {
                break missingId;
            }

            return new ExoPlayerActivityBinding((LinearLayout) rootView, bottomSection,
                    rootLayout, contentLayout, topSection);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
