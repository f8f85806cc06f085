/*
 * Looks up the no-internet layout's heading, image and sub-heading below a given root and wraps
 * them with the root in one immutable object. bind fails with a NullPointerException that names
 * the first missing id, and getRoot returns the root it was given.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.satyblissed.learn.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NoInternetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView heading;

  @NonNull
  public final AppCompatImageView noInternetLayout;

  @NonNull
  public final AppCompatTextView subHeading;

  private NoInternetBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView heading,
      @NonNull AppCompatImageView noInternetLayout, @NonNull AppCompatTextView subHeading) {
    this.rootView = rootView;
    this.heading = heading;
    this.noInternetLayout = noInternetLayout;
    this.subHeading = subHeading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoInternetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so when a break leaves the block, id holds the view
    // that was not found. Checks run in order: heading, then no_internet_layout, then sub_heading.
    missingId: {
      id = R.id.heading;
      AppCompatTextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.no_internet_layout;
      AppCompatImageView noInternetLayout = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLayout == null) {
        break missingId;
      }

      id = R.id.sub_heading;
      AppCompatTextView subHeading = ViewBindings.findChildViewById(rootView, id);
      if (subHeading == null) {
        break missingId;
      }

      // Reached only when all three views were found; the root must be a LinearLayout, or this
      // cast throws ClassCastException.
      return new NoInternetBinding((LinearLayout) rootView, heading, noInternetLayout, subHeading);
    }
    // getResourceName turns the numeric id into its full resource name for the message. A lookup
    // failure ends up here, never returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
