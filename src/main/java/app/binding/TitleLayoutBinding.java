/*
 * Holds the root LinearLayout inflated from title_layout. inflate creates the view under an
 * optional parent and delegates to bind, which keeps the cast root for getRoot. No child views are
 * bound, so callers reach the strip's contents through the root.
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
 * Binds the title strip included at the top of feed sections and screens.
 */
public final class TitleLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private TitleLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleLayoutBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.title_layout, parent, false);
    // Adding the view here, rather than passing true to inflate, keeps root as the layout's own
    // view instead of the parent that inflate would otherwise return.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleLayoutBinding bind(@NonNull View rootView) {
    return new TitleLayoutBinding((LinearLayout) rootView);
  }
}
