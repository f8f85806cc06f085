/*
 * Declares typed fields for the email and phone login screen and inflates
 * activity_email_phone_login through the data binding library. Subclasses pass every view into the
 * protected constructor, which stores each one in a final field. rlProgress holds a binding
 * object, not a view. Both inflate overloads end in the deprecated two-argument form, which does
 * the inflating.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.satyblissed.learn.R;

/**
 * Holds every view of the email/phone login layout, including the nested progress include.
 */
public abstract class EmailPhoneLoginBinding extends ViewDataBinding {

  @NonNull
  public final MaterialButton btnContinue;
  @NonNull
  public final CountryCodePicker countryCodePicker;
  @NonNull
  public final MaterialCardView cvMain;
  @NonNull
  public final TextInputEditText editTextEmail;
  @NonNull
  public final TextInputEditText editTextName;
  @NonNull
  public final TextInputEditText et;
  @NonNull
  public final AppCompatEditText etOtp;
  @NonNull
  public final AppCompatImageButton fab;
  @NonNull
  public final TextInputLayout inputLayoutEmail;
  @NonNull
  public final TextInputLayout inputLayoutName;
  @NonNull
  public final TextInputLayout inputLayoutNumber;
  @NonNull
  public final LinearLayoutCompat llEmailPhoneNumber;
  /**
   * Unlike the other fields, this is a child binding. The progress views are reached as its own
   * fields, and its root view through getRoot().
   */
  @NonNull
  public final ProgressLayoutBinding rlProgress;
  @NonNull
  public final OtpView otpView;
  @NonNull
  public final AppCompatTextView txtHeading;
  @NonNull
  public final AppCompatTextView txtSubHeading;
  @NonNull
  public final AppCompatTextView txtTerms;

  /**
   * Parameter order differs from field order: cvMain comes after llEmailPhoneNumber, and
   * rlProgress after otpView. Subclasses must pass arguments in this parameter order.
   * Same-typed parameters, such as the three TextInputEditTexts and three TextInputLayouts, can be
   * swapped without any compile error.
   */
  protected EmailPhoneLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnContinue, CountryCodePicker countryCodePicker, TextInputEditText editTextEmail,
      TextInputEditText editTextName, TextInputEditText et, AppCompatEditText etOtp,
      AppCompatImageButton fab, TextInputLayout inputLayoutEmail, TextInputLayout inputLayoutName,
      TextInputLayout inputLayoutNumber, LinearLayoutCompat llEmailPhoneNumber,
      MaterialCardView cvMain, OtpView otpView, ProgressLayoutBinding rlProgress,
      AppCompatTextView txtHeading, AppCompatTextView txtSubHeading, AppCompatTextView txtTerms) {
    // Nothing here checks for null, so a null argument only shows up when a caller first uses that
    // field, despite its @NonNull mark.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContinue = btnContinue;
    this.countryCodePicker = countryCodePicker;
    this.cvMain = cvMain;
    this.editTextEmail = editTextEmail;
    this.editTextName = editTextName;
    this.et = et;
    this.etOtp = etOtp;
    this.fab = fab;
    this.inputLayoutEmail = inputLayoutEmail;
    this.inputLayoutName = inputLayoutName;
    this.inputLayoutNumber = inputLayoutNumber;
    this.llEmailPhoneNumber = llEmailPhoneNumber;
    this.rlProgress = rlProgress;
    this.otpView = otpView;
    this.txtHeading = txtHeading;
    this.txtSubHeading = txtSubHeading;
    this.txtTerms = txtTerms;
  }

  /**
   * Same as the two-argument form, called with the default DataBindingComponent.
   */
  @NonNull
  public static EmailPhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and no attachment, so the caller must set the root as content or add
   * it to a container. The result is whichever implementation the data binding library has
   * registered for this layout, cast to this type.
   */
  @NonNull
  @Deprecated
  public static EmailPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_email_phone_login, null, false, component);
  }
}
