/*
 * Binds one feature row of three text views (icon, title and description) under a LinearLayout
 * root. The one-argument inflate delegates with no parent and no attachment. The three-argument
 * form inflates unattached, adds the view itself when asked, and passes the root to bind. bind
 * resolves the children in a fixed order and reports the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.satyblissed.learn.R;

/** View binding for feature_item: one outcome of a course page (icon glyph, title, description). */
public final class FeatureItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView txtDescription;

  @NonNull
  public final AppCompatTextView txtIcon;

  @NonNull
  public final AppCompatTextView txtTitle;

  private FeatureItemBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView txtDescription,
      @NonNull AppCompatTextView txtIcon, @NonNull AppCompatTextView txtTitle) {
    this.rootView = rootView;
    this.txtDescription = txtDescription;
    this.txtIcon = txtIcon;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feature_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.txt_description;
      // findChildViewById searches only below the root, so a root that itself carries this ID does
      // not count. On a miss, the break skips to the throw with id still set to the missing view's
      // ID.
      AppCompatTextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }
      id = R.id.txt_icon;
      AppCompatTextView txtIcon = ViewBindings.findChildViewById(rootView, id);
      if (txtIcon == null) {
        break missingId;
      }
      id = R.id.txt_title;
      AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }
      return new FeatureItemBinding((LinearLayout) rootView, txtDescription, txtIcon, txtTitle);
    }
    throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
