/*
 * Holds typed references to the bookmark_edit views: the edit text for the bookmark, the cancel
 * and submit buttons, the edit image button, a progress bar and the title text. A concrete
 * subclass supplies the views through the protected constructor, which stores them after
 * ViewDataBinding's setup. The static inflate methods inflate the layout with no parent and return
 * that subclass.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

/**
 * Abstract binding for bookmark_edit (the add and edit bookmark view).
 * The concrete class is created when DataBindingUtil inflates this layout.
 */
public abstract class BookmarkBindingBase extends ViewDataBinding {
    @NonNull
    public final AppCompatEditText addEditBookmarkEditText;
    @NonNull
    public final MaterialButton btnCancel;
    @NonNull
    public final MaterialButton btnSubmit;
    @NonNull
    public final AppCompatImageButton ibEdit;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final AppCompatTextView txtTitle;

    protected BookmarkBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatEditText addEditBookmarkEditText, MaterialButton btnCancel,
            MaterialButton btnSubmit, AppCompatImageButton ibEdit, ProgressBar progressBar,
            AppCompatTextView txtTitle) {
        // _localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields by
        // it.
        super(_bindingComponent, _root, _localFieldCount);
        this.addEditBookmarkEditText = addEditBookmarkEditText;
        this.btnCancel = btnCancel;
        this.btnSubmit = btnSubmit;
        this.ibEdit = ibEdit;
        this.progressBar = progressBar;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public static BookmarkBindingBase inflate(@NonNull LayoutInflater inflater) {
        // Forwards with DataBindingUtil's default component, null unless the app sets one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BookmarkBindingBase inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates without a parent or attaching, so the caller must add the root to a dialog or
        // view itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.bookmark_edit, null, false, component);
    }
}
