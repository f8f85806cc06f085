/*
 * Inflates or wraps one store offer item, whose root is a LinearLayoutCompat holding a single
 * image view. inflate creates the view tree and hands it to bind, which finds the image and builds
 * the binding, or throws a NullPointerException naming the missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.satyblissed.learn.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StoreOfferItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView offerImage;

  private StoreOfferItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView offerImage) {
    this.rootView = rootView;
    this.offerImage = offerImage;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreOfferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent passed in but attachToParent false, so the parent is used only for
    // layout parameters. Attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_store_offers_item, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws; the root is added
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreOfferItemBinding bind(@NonNull View rootView) {
    int id;
    // If offer_image is absent, the break leaves id set to it, and the code after the block
    // reports that name.
    missingId: {
      id = R.id.offer_image;
      AppCompatImageView offerImage = ViewBindings.findChildViewById(rootView, id);
      if (offerImage == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat, or this cast throws.
      return new StoreOfferItemBinding((LinearLayoutCompat) rootView, offerImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
