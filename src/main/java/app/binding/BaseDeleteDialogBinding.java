/*
 * Holds typed references to the delete_dialog views: the title and subtitle texts, the cancel and
 * delete buttons, and a progress bar. A concrete subclass supplies the views through the protected
 * constructor. The static inflate methods inflate the layout with no parent and return that
 * subclass.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

/**
 * Abstract binding for delete_dialog (the delete confirmation dialog).
 * The concrete class is created when DataBindingUtil inflates this layout.
 */
public abstract class BaseDeleteDialogBinding extends ViewDataBinding {
    @NonNull
    public final MaterialButton btnCancel;
    @NonNull
    public final MaterialButton btnDelete;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final AppCompatTextView txtSubTitle;
    @NonNull
    public final AppCompatTextView txtTitle;

    protected BaseDeleteDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialButton btnCancel, MaterialButton btnDelete, ProgressBar progressBar,
            AppCompatTextView txtSubTitle, AppCompatTextView txtTitle) {
        // _localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields by
        // it.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnDelete = btnDelete;
        this.progressBar = progressBar;
        this.txtSubTitle = txtSubTitle;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public static BaseDeleteDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses DataBindingUtil's default component, null unless the app sets one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BaseDeleteDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates without a parent or attaching, so the caller adds the root, for example as a
        // dialog's content view.
        return ViewDataBinding.inflateInternal(inflater, R.layout.delete_dialog, null, false, component);
    }
}
