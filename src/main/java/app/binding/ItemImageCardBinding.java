/*
 * Wraps a card layout as a ViewBinding whose only view is the root card. inflate creates it
 * unattached and optionally adds it to the parent, and bind casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;

/**
 * Binds one placeholder card of the vertical shimmer; the card is the root itself.
 */
public final class ItemImageCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView card;

  private ItemImageCardBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView card) {
    this.rootView = rootView;
    this.card = card;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageCardBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_image_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageCardBinding bind(@NonNull View rootView) {
    // rootView and card end up as the same MaterialCardView object; a root of another type fails
    // this cast with a ClassCastException.
    MaterialCardView card = (MaterialCardView) rootView;
    return new ItemImageCardBinding(card, card);
  }
}
