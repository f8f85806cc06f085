/*
 * Holds typed references to the filter_sheet views: a label, the apply and cancel buttons, a
 * progress bar, and the RecyclerView that lists the filters. A concrete subclass supplies them
 * through the protected constructor. The static inflate methods inflate the layout with no parent
 * and return that subclass.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

/**
 * Abstract binding for filter_sheet (the filter sheet).
 * The concrete class is created when DataBindingUtil inflates this layout.
 */
public abstract class BaseFilterSheetBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView applyFiltersLabel;
    @NonNull
    public final MaterialButton btnApply;
    @NonNull
    public final MaterialButton btnCancel;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView rvFilters;

    protected BaseFilterSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatTextView applyFiltersLabel, MaterialButton btnApply, MaterialButton btnCancel,
            ProgressBar progressBar, RecyclerView rvFilters) {
        // _localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields by
        // it.
        super(_bindingComponent, _root, _localFieldCount);
        this.applyFiltersLabel = applyFiltersLabel;
        this.btnApply = btnApply;
        this.btnCancel = btnCancel;
        this.progressBar = progressBar;
        this.rvFilters = rvFilters;
    }

    @NonNull
    public static BaseFilterSheetBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses DataBindingUtil's default component, null unless the app sets one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BaseFilterSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates without a parent or attaching, so the caller must place the root itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.filter_sheet, null, false, component);
    }
}
