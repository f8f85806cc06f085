/*
 * Holds typed references to the text_field layout's TextInputLayout and the edit text inside it,
 * which a concrete subclass supplies through the protected constructor. Both inflate methods take
 * a parent and an attach flag, so the field can be inflated straight into a form container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.satyblissed.learn.R;

/**
 * Abstract binding for a single text field: the input layout and its edit text.
 */
public abstract class BaseTextFieldBinding extends ViewDataBinding {
    @NonNull
    public final TextInputEditText edt;
    @NonNull
    public final TextInputLayout textInputLayout;

    protected BaseTextFieldBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextInputEditText edt,
            TextInputLayout textInputLayout) {
        // _localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields by
        // it.
        super(_bindingComponent, _root, _localFieldCount);
        this.edt = edt;
        this.textInputLayout = textInputLayout;
    }

    @NonNull
    public static BaseTextFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Uses DataBindingUtil's default component, null unless the app sets one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BaseTextFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // Parent and attach flag go straight to inflation; with a parent, its layout parameters
        // apply to the field.
        return ViewDataBinding.inflateInternal(inflater, R.layout.text_field, root, attachToRoot, component);
    }
}
