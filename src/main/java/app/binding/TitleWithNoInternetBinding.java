/*
 * Binds a layout whose LinearLayout root holds a no-internet image and an included title layout.
 * bind finds both, wraps the title view in its own TitleLayoutBinding and returns an immutable
 * holder, or throws a NullPointerException naming the first id not found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.satyblissed.learn.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TitleWithNoInternetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView noInternetLayout;

  @NonNull
  public final TitleLayoutBinding titleLayout;

  private TitleWithNoInternetBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView noInternetLayout, @NonNull TitleLayoutBinding titleLayout) {
    this.rootView = rootView;
    this.noInternetLayout = noInternetLayout;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleWithNoInternetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.no_internet_layout;
      AppCompatImageView noInternetLayout = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLayout == null) {
        break missingId;
      }

      // The included layout is found as a plain View. It is wrapped in a nested binding only after
      // both lookups succeed, so a missing no_internet_layout is reported before the title is
      // touched.
      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      TitleLayoutBinding binding_title_layout = TitleLayoutBinding.bind(titleLayout);

      return new TitleWithNoInternetBinding((LinearLayout) rootView, noInternetLayout,
          binding_title_layout);
    }
    // id still holds whichever lookup failed; getResourceName turns it into the full resource name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
