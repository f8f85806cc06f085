/*
 * View binding for the post-payment checkout layout. It inflates the layout, looks up five
 * required child views by id and keeps them in public final fields, and getRoot returns the
 * LinearLayoutCompat root. inflate and inflateWithParent both end in bind, which throws when any
 * of the five children is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

public final class CheckoutPostPaymentBinding implements ViewBinding {
  private final LinearLayoutCompat rootView;

  public final MaterialButton btnLogin;

  public final AppCompatTextView txtSuccessMessage;

  public final AppCompatTextView txtKeepLearning;

  public final AppCompatTextView txtOrderId;

  public final AppCompatTextView txtPrice;

  private CheckoutPostPaymentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton btnLogin, @NonNull AppCompatTextView txtSuccessMessage,
      @NonNull AppCompatTextView txtKeepLearning, @NonNull AppCompatTextView txtOrderId,
      @NonNull AppCompatTextView txtPrice) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.txtSuccessMessage = txtSuccessMessage;
    this.txtKeepLearning = txtKeepLearning;
    this.txtOrderId = txtOrderId;
    this.txtPrice = txtPrice;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckoutPostPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the inflated root gets no parent layout params.
    return inflateWithParent(inflater, null, false);
  }

  @NonNull
  public static CheckoutPostPaymentBinding inflateWithParent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false and added afterwards; when attachToParent
    // is true the parent must be non-null, or addView fails.
    View root = inflater.inflate(R.layout.activity_checkout_v2_post_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckoutPostPaymentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so breaking out of this block leaves id naming the
    // first view that was not found.
    missingId: {
      id = R.id.btn_login;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      // The txtSuccessMessage field is filled from the view with id
      // txt_has_been_successfully_received.
      id = R.id.txt_has_been_successfully_received;
      AppCompatTextView txtSuccessMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtSuccessMessage == null) {
        break missingId;
      }

      id = R.id.txt_keep_learning;
      AppCompatTextView txtKeepLearning = ViewBindings.findChildViewById(rootView, id);
      if (txtKeepLearning == null) {
        break missingId;
      }

      id = R.id.txt_order_id;
      AppCompatTextView txtOrderId = ViewBindings.findChildViewById(rootView, id);
      if (txtOrderId == null) {
        break missingId;
      }

      id = R.id.txt_price;
      AppCompatTextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      // The root must itself be a LinearLayoutCompat, or this cast throws ClassCastException.
      return new CheckoutPostPaymentBinding((LinearLayoutCompat) rootView, btnLogin,
          txtSuccessMessage, txtKeepLearning, txtOrderId, txtPrice);
    }
    // Turns the numeric id into its resource name for the message; a missing txt_price gives a
    // name of the form package:id/txt_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
