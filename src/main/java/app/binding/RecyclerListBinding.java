/*
 * Fills RecyclerListBaseBinding from the inflated RelativeLayout root with a RecyclerView, a
 * ProgressBar and an included empty-state layout. It binds no variables or fields, so each pass
 * only resets the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.satyblissed.learn.R;

public class RecyclerListBinding extends RecyclerListBaseBinding {

    private static final SparseIntArray sViewsWithIds;
    private final RelativeLayout mboundView0;
    // view dirty flag
    private long mDirtyFlags = -1;

    static {
        // Slots 1 to 3 are found by id and slot 0 is the root, which gives mapBindings an array
        // size of 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_empty, 1);
        sViewsWithIds.put(R.id.recycler_view, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
    }

    public RecyclerListBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private RecyclerListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 holds the root of the included empty layout, which EmptyLayoutBinding.bind wraps
        // in its own binding. When that view is absent the base receives null instead, so readers
        // of that reference must allow for null.
        super(bindingComponent, root, 0
                , bindings[1] != null ? EmptyLayoutBinding.bind((View) bindings[1]) : null
                , (android.widget.ProgressBar) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[2]
                );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
