/*
 * Wraps the root ShimmerFrameLayout of the shimmer_layout resource: inflate builds the view tree
 * and passes it to bind, which casts the root and stores it for getRoot.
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
 * Binds the shimmer placeholder shown while a list loads.
 */
public final class ShimmerLayoutBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  private ShimmerLayoutBinding(@NonNull ShimmerFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerLayoutBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the parent supply only layout params. The view is added explicitly
    // below when asked, so bind always receives the inflated root itself rather than the parent.
    View root = inflater.inflate(R.layout.shimmer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerLayoutBinding bind(@NonNull View rootView) {
    return new ShimmerLayoutBinding((ShimmerFrameLayout) rootView);
  }
}
