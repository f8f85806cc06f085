/*
 * View binding for the store-offers feed item layout. bind finds a dots indicator, a pager, an
 * offer container and two included layouts by id, wrapping each include in its own binding class.
 * inflate inflates the layout and then calls bind. A missing view stops the lookups and throws a
 * NullPointerException naming that view's id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.satyblissed.learn.R;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public final class StoreOffersBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final DotsIndicator dotsIndicator;

  /**
   * Holds the binding for the included layout with id layout_no_content, not the raw view.
   */
  public final NoInternetBinding noContentLayout;

  public final LinearLayout offerContainer;

  public final ViewPager storeOffersPager;

  public final TitleLayoutBinding titleLayout;

  private StoreOffersBinding(@NonNull LinearLayout rootView, @NonNull DotsIndicator dotsIndicator,
      @NonNull NoInternetBinding noContentLayout, @NonNull LinearLayout offerContainer,
      @NonNull ViewPager storeOffersPager, @NonNull TitleLayoutBinding titleLayout) {
    this.rootView = rootView;
    this.dotsIndicator = dotsIndicator;
    this.noContentLayout = noContentLayout;
    this.offerContainer = offerContainer;
    this.storeOffersPager = storeOffersPager;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching is done by the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_anyfeed_store_offers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreOffersBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id of the lookup in progress, so a break leaves it on the view that was
    // missing.
    missingId: {
      id = R.id.dots_indicator;
      DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.layout_no_content;
      View layoutNoContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoContent == null) {
        break missingId;
      }
      // Binding the include can itself throw if the included layout lacks its own required views;
      // that failure passes straight out of this method.
      NoInternetBinding noContentBinding = NoInternetBinding.bind(layoutNoContent);

      id = R.id.offer_container;
      LinearLayout offerContainer = ViewBindings.findChildViewById(rootView, id);
      if (offerContainer == null) {
        break missingId;
      }

      id = R.id.store_offers_pager;
      ViewPager storeOffersPager = ViewBindings.findChildViewById(rootView, id);
      if (storeOffersPager == null) {
        break missingId;
      }

      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      TitleLayoutBinding titleLayoutBinding = TitleLayoutBinding.bind(titleLayout);

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new StoreOffersBinding((LinearLayout) rootView, dotsIndicator, noContentBinding,
          offerContainer, storeOffersPager, titleLayoutBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
