/*
 * Declares three views of the field list picker layout: an auto-complete field, its input layout
 * and a title. They are public final references that a concrete subclass fills in. The class also
 * offers inflate shortcuts that return a binding for that layout.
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

import com.google.android.material.textfield.TextInputLayout;
import com.satyblissed.learn.R;

public abstract class FieldListPickerBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatAutoCompleteTextView autoCompleteField;
    @NonNull
    public final TextInputLayout inputLayout;
    @NonNull
    public final AppCompatTextView titleText;

    protected FieldListPickerBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatAutoCompleteTextView autoCompleteField, TextInputLayout inputLayout,
            AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.autoCompleteField = autoCompleteField;
        this.inputLayout = inputLayout;
        this.titleText = titleText;
    }

    public static FieldListPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the app-wide default component, which may be null if none was set. The layout is
        // inflated without a parent and is not attached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FieldListPickerBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable Object component) {
        // inflateInternal has the data binding library build whichever binding class it maps to
        // this layout and returns it typed as this base.
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_field_list_picker, null, false, component);
    }
}
