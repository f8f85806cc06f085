/*
 * Gives typed access to the views of one category item layout. inflate builds the hierarchy from
 * R.layout.item_anyfeed_category_item and passes it to bind, while callers with an already
 * inflated view call bind directly. bind looks up each required child in a fixed order and builds
 * the binding only when all are found; otherwise it throws with the resource name of the first
 * absent ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;

public final class CategoryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatTextView categoryName;

  @NonNull
  public final AppCompatTextView courseCount;

  @NonNull
  public final AppCompatImageView cover;

  @NonNull
  public final MaterialCardView rootCard;

  /**
   * Refers to the same object as getRoot(), because bind casts rootView for both instead of
   * searching for a child.
   */
  @NonNull
  public final LinearLayout container;

  private CategoryItemBinding(@NonNull LinearLayout root,
      @NonNull AppCompatTextView categoryName, @NonNull AppCompatTextView courseCount,
      @NonNull AppCompatImageView cover, @NonNull MaterialCardView rootCard,
      @NonNull LinearLayout container) {
    this.root = root;
    this.categoryName = categoryName;
    this.courseCount = courseCount;
    this.cover = cover;
    this.rootCard = rootCard;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout parameters and the view is
    // added afterwards; passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_anyfeed_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryItemBinding bind(@NonNull View rootView) {
    // Lookups stop at the first missing view; its ID is reported after the block.
    int id;
    missingId: {
      id = R.id.category_name;
      // Only descendants of rootView are searched, and the result is cast to the declared type, so
      // a view with this ID but of another class throws ClassCastException.
      AppCompatTextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      id = R.id.course_count;
      AppCompatTextView courseCount = ViewBindings.findChildViewById(rootView, id);
      if (courseCount == null) {
        break missingId;
      }

      id = R.id.cover;
      AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.root_card;
      MaterialCardView rootCard = ViewBindings.findChildViewById(rootView, id);
      if (rootCard == null) {
        break missingId;
      }

      LinearLayout container = (LinearLayout) rootView;

      return new CategoryItemBinding((LinearLayout) rootView, categoryName, courseCount, cover,
          rootCard, container);
    }
    // id holds the last ID tried. If cover is absent, categoryName and courseCount pass, the break
    // leaves id equal to R.id.cover, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
