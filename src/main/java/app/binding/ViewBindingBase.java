/*
 * Declares the typed view references of the blocked_users layout as a ViewDataBinding base: a
 * subclass passes the found views into the constructor, which stores them in final fields. Both
 * inflate overloads end in ViewDataBinding.inflateInternal with no parent and no attach, and the
 * single-argument one supplies DataBindingUtil's default component.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.satyblissed.learn.R;

/**
 * Abstract binding for blocked_users (the blocked users screen).
 * The concrete class is created when DataBindingUtil inflates this layout.
 */
public abstract class ViewBindingBase extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView back;
    /**
     * Marked nullable, unlike the other views, so callers must check it before reaching into the
     * empty state.
     */
    @Nullable
    public final EmptyStateBinding llEmpty;
    @NonNull
    public final RecyclerView rvBlockedUsers;
    @NonNull
    public final AppCompatTextView txtTitle;

    protected ViewBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView back, EmptyStateBinding llEmpty, RecyclerView rvBlockedUsers,
            AppCompatTextView txtTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.back = back;
        this.llEmpty = llEmpty;
        this.rvBlockedUsers = rvBlockedUsers;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public static ViewBindingBase inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ViewBindingBase inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // A null parent with attach false returns a binding whose root is detached; the caller
        // must add it itself, for example through setContentView.
        return ViewDataBinding.inflateInternal(inflater, R.layout.blocked_users, null, false, component);
    }
}
