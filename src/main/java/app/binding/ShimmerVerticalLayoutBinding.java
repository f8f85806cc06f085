/*
 * Gives typed access to a layout whose root is a ShimmerFrameLayout holding four child views, each
 * exposed as a nested ItemImageCardBinding. There is no inflate method, so the caller must inflate
 * or include the layout itself and pass its root to bind. bind finds the cards in order and throws
 * with the resource name of the first absent one.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.satyblissed.learn.R;

public final class ShimmerVerticalLayoutBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout root;

  @NonNull
  public final ItemImageCardBinding card1;

  @NonNull
  public final ItemImageCardBinding card2;

  @NonNull
  public final ItemImageCardBinding card3;

  @NonNull
  public final ItemImageCardBinding card4;

  /**
   * Same object as getRoot(), because bind casts rootView for both.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  private ShimmerVerticalLayoutBinding(@NonNull ShimmerFrameLayout root,
      @NonNull ItemImageCardBinding card1, @NonNull ItemImageCardBinding card2,
      @NonNull ItemImageCardBinding card3, @NonNull ItemImageCardBinding card4,
      @NonNull ShimmerFrameLayout shimmerLayout) {
    this.root = root;
    this.card1 = card1;
    this.card2 = card2;
    this.card3 = card3;
    this.card4 = card4;
    this.shimmerLayout = shimmerLayout;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ShimmerVerticalLayoutBinding bind(@NonNull View rootView) {
    // Lookups stop at the first missing view; its ID is reported after the block.
    int id;
    missingId: {
      id = R.id.card_1;
      View card1 = ViewBindings.findChildViewById(rootView, id);
      if (card1 == null) {
        break missingId;
      }
      // Wrapped at once, so if this nested bind throws, card_2 through card_4 are never looked up
      // and the exception passes out uncaught.
      ItemImageCardBinding binding_card1 = ItemImageCardBinding.bind(card1);

      id = R.id.card_2;
      View card2 = ViewBindings.findChildViewById(rootView, id);
      if (card2 == null) {
        break missingId;
      }
      ItemImageCardBinding binding_card2 = ItemImageCardBinding.bind(card2);

      id = R.id.card_3;
      View card3 = ViewBindings.findChildViewById(rootView, id);
      if (card3 == null) {
        break missingId;
      }
      ItemImageCardBinding binding_card3 = ItemImageCardBinding.bind(card3);

      id = R.id.card_4;
      View card4 = ViewBindings.findChildViewById(rootView, id);
      if (card4 == null) {
        break missingId;
      }
      ItemImageCardBinding binding_card4 = ItemImageCardBinding.bind(card4);

      // The root is cast rather than searched for, because child lookups only cover descendants; a
      // root of another type throws ClassCastException.
      ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) rootView;

      return new ShimmerVerticalLayoutBinding((ShimmerFrameLayout) rootView, binding_card1,
          binding_card2, binding_card3, binding_card4, shimmerLayout);
    }
    // If card_3 is absent, the first two cards bind, id is left at R.id.card_3, and that resource
    // name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
