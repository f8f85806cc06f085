/*
 * Wraps the empty-state layout as a ViewBinding with no child references. inflate creates the view
 * unattached and optionally adds it to the parent, and bind only casts and stores the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import android.widget.LinearLayout;

import com.satyblissed.learn.R;

/**
 * Binds the empty state included in lists that may have nothing to show.
 */
public final class EmptyStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private EmptyStateBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.empty_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyStateBinding bind(@NonNull View rootView) {
    // bind expects the root to be a LinearLayout; any other view type throws a ClassCastException
    // here.
    return new EmptyStateBinding((LinearLayout) rootView);
  }
}
