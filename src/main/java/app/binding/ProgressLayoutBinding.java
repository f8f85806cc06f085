/*
 * Wraps a progress layout whose root is a RelativeLayout containing a ProgressBar, and checks at
 * bind time that the bar exists. SignUpFormBinding calls bind on its included progress view.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.satyblissed.learn.R;

public final class ProgressLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout container;

    private ProgressLayoutBinding(@NonNull RelativeLayout root,
                                  @NonNull ProgressBar progressBar,
                                  @NonNull RelativeLayout container) {
        this.root = root;
        this.progressBar = progressBar;
        this.container = container;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProgressLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // When the bar is not found under the root, id still names it, and the code after the
            // block throws NullPointerException with its resource name.
            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // container and root are the same RelativeLayout, the root view itself, and any other
            // root type throws ClassCastException.
            RelativeLayout container = (RelativeLayout) rootView;

            return new ProgressLayoutBinding((RelativeLayout) rootView, progressBar, container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
