/*
 * Abstract data binding base for a radio-group field layout, holding a radio group and two text
 * views that a generated subclass supplies. Its inflate methods produce the tree with no parent
 * and cast the result to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class FieldRadioGroupBinding extends ViewDataBinding {
  public final RadioGroup radioGroup;

  public final AppCompatTextView primaryText;

  public final AppCompatTextView secondaryText;

  /**
   * The local field count goes to ViewDataBinding. The three views are stored as given, with no
   * checks, so a subclass must pass them in this order.
   */
  protected FieldRadioGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioGroup radioGroup, AppCompatTextView primaryText, AppCompatTextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.radioGroup = radioGroup;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  public static FieldRadioGroupBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and no attachment, using the component from
    // androidx.databinding.DataBindingUtil.getDefaultComponent().
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FieldRadioGroupBinding inflate(LayoutInflater inflater,
      Object bindingComponent) {
    // Inflates with a null parent and no attachment, then casts the result to this abstract type.
    // The concrete subclass comes from data binding's handling of this layout.
    return (FieldRadioGroupBinding) ViewDataBinding.inflateInternal(inflater, com.satyblissed.learn.R.layout.item_field_radio_group, null, false, bindingComponent);
  }
}
