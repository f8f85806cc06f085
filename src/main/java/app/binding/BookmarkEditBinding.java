/*
 * Binds a bookmark edit layout to its base class: an edit text, cancel and submit buttons, an
 * image button, a progress bar and a title. The constructor maps six ids into a seven-slot array,
 * passes the views on in the base's parameter order, then marks the binding dirty. executeBindings
 * only clears that flag, since no variables are declared.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

public class BookmarkEditBinding extends BookmarkBindingBase {

    // View ids mapped to their index in the bindings array.
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds= new SparseIntArray();
        sViewsWithIds.put(R.id.txt_title, 1);
        sViewsWithIds.put(R.id.ib_edit, 2);
        sViewsWithIds.put(R.id.add_edit_bookmark_edit_text, 3);
        sViewsWithIds.put(R.id.btn_cancel, 4);
        sViewsWithIds.put(R.id.btn_submit, 5);
        sViewsWithIds.put(R.id.progress_bar, 6);
    }
    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to 1, and
     * executeBindings resets it to 0.
     */
    private long dirtyFlags= -1L;
    private final RelativeLayout rootLayout;

    public BookmarkEditBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private BookmarkEditBinding(final DataBindingComponent bindingComponent, final View root, final Object[] views) {
        // Arguments follow the base constructor's order, not the index order above: the edit text
        // at index 3 comes first and the title at index 1 comes last.
        super(bindingComponent, root, 0, (AppCompatEditText)views[3], (MaterialButton)views[4], (MaterialButton)views[5], (AppCompatImageButton)views[2], (ProgressBar)views[6], (AppCompatTextView)views[1]);
        rootLayout = (RelativeLayout) views[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Marks the binding dirty and asks for a rebind. The constructor calls it, so a new binding
     * always starts with a pending rebind.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is rejected with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

}
