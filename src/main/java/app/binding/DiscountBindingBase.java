/*
 * Holds typed references to the discount layout's continue button and its two texts, supplied by a
 * concrete subclass through the protected constructor. The static inflate methods inflate the
 * layout with no parent and return that subclass.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

/**
 * Abstract binding for discount (the discount layout).
 * The concrete class is created when DataBindingUtil inflates this layout.
 */
public abstract class DiscountBindingBase extends ViewDataBinding {
    @NonNull
    public final MaterialButton btnContinue;
    @NonNull
    public final AppCompatTextView txtChaChing;
    @NonNull
    public final AppCompatTextView txtDiscount;

    protected DiscountBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialButton btnContinue, AppCompatTextView txtChaChing,
            AppCompatTextView txtDiscount) {
        // _localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields by
        // it.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnContinue = btnContinue;
        this.txtChaChing = txtChaChing;
        this.txtDiscount = txtDiscount;
    }

    @NonNull
    public static DiscountBindingBase inflate(@NonNull LayoutInflater inflater) {
        // Uses DataBindingUtil's default component, null unless the app sets one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DiscountBindingBase inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates without a parent or attaching, so the caller places the root.
        return ViewDataBinding.inflateInternal(inflater, R.layout.discount, null, false, component);
    }
}
