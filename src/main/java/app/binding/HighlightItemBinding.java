/*
 * Binds a single highlight text view under a LinearLayout root. inflate creates the view
 * unattached, optionally adds it to the parent, and passes it to bind. bind looks up the one child
 * and throws a NullPointerException naming its ID when it is absent.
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

/** View binding for highlight_item: one key highlight of a course page. */
public final class HighlightItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView txtHighlight;

  private HighlightItemBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView txtHighlight) {
    this.rootView = rootView;
    this.txtHighlight = txtHighlight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HighlightItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HighlightItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.highlight_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HighlightItemBinding bind(@NonNull View rootView) {
    int id = R.id.txt_highlight;
    // The search covers only the root's descendants, not the root itself, so the text view must be
    // a child of the LinearLayout.
    AppCompatTextView txtHighlight = ViewBindings.findChildViewById(rootView, id);
    if (txtHighlight == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    // The cast requires a LinearLayout root and runs only after the child lookup has succeeded.
    return new HighlightItemBinding((LinearLayout) rootView, txtHighlight);
  }
}
