/*
 * Holds the root ShimmerFrameLayout of the shimmer_layout_2 resource. inflate builds the tree from
 * that layout and passes its root to bind, and getRoot returns what bind stored.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

import com.satyblissed.learn.R;

/**
 * Binds the shimmer placeholder shown while a course page loads.
 */
public final class ShimmerLayoutBinding2 implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  private ShimmerLayoutBinding2(@NonNull ShimmerFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerLayoutBinding2 inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.shimmer_layout_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerLayoutBinding2 bind(@NonNull View rootView) {
    // The cast requires the view passed in to be a ShimmerFrameLayout; any other view makes bind
    // throw ClassCastException.
    return new ShimmerLayoutBinding2((ShimmerFrameLayout) rootView);
  }
}
