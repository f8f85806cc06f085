/*
 * Declares typed fields for the billing details picker item's four views and inflates that layout
 * through the data binding library. Subclasses supply the views through the protected constructor,
 * which stores each one in a final field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.satyblissed.learn.R;

public abstract class BillingDetailsPickerBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatAutoCompleteTextView actvBilldetails;
  @NonNull
  public final MaterialCardView cardBillDetails;
  @NonNull
  public final TextInputLayout inputLayoutBillDetails;
  @NonNull
  public final AppCompatTextView txtErrorBillDetails;

  /**
   * Assigns each view directly to its final field. _localFieldCount goes to ViewDataBinding, which
   * sizes its tracking of observable fields by it.
   */
  protected BillingDetailsPickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatAutoCompleteTextView actvBilldetails, MaterialCardView cardBillDetails,
      TextInputLayout inputLayoutBillDetails, AppCompatTextView txtErrorBillDetails) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actvBilldetails = actvBilldetails;
    this.cardBillDetails = cardBillDetails;
    this.inputLayoutBillDetails = inputLayoutBillDetails;
    this.txtErrorBillDetails = txtErrorBillDetails;
  }

  /**
   * Passes the process-wide default DataBindingComponent, which stays null unless the app has set
   * one.
   */
  @NonNull
  public static BillingDetailsPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates item_field_list_picker_billing_details with no parent and without attaching. The root
   * therefore gets no layout parameters from a container, and the caller must add the root view
   * somewhere itself.
   */
  @NonNull
  @Deprecated
  public static BillingDetailsPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_field_list_picker_billing_details, null, false, component);
  }
}
