/*
 * Data-binding class for a blocked-users screen layout that declares no variables. It resolves the
 * layout's views by id into a fixed-size array and hands them to the base class. It then tracks
 * one dirty flag, so the framework sees a pending rebind after construction and none once
 * executeBindings has run.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.satyblissed.learn.R;

public class BlockedUsersBinding extends ViewBindingBase {

    // View ids mapped to their index in the bindings array.
    private static final SparseIntArray sViewsWithIds;
    static {
        // Indices start at 1 because slot 0 of the mapped array is taken as the root
        // RelativeLayout.
        sViewsWithIds= new SparseIntArray();
        sViewsWithIds.put(R.id.ll_empty, 1);
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.txt_title, 3);
        sViewsWithIds.put(R.id.rv_blocked_users, 4);
    }
    private long dirtyFlags= -1L;
    private final RelativeLayout rootLayout;

    public BlockedUsersBinding(final DataBindingComponent bindingComponent, final View root) {
        // Five slots: the root plus the four ids registered above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private BlockedUsersBinding(final DataBindingComponent bindingComponent, final View root, final Object[] views) {
        // The empty-state view is wrapped in its own EmptyStateBinding only when it was found;
        // otherwise the base receives null for it.
        super(bindingComponent, root, 0, (AppCompatImageView)views[2], (views[1]!= null)?EmptyStateBinding.bind((View) views[1]):null, (RecyclerView)views[4], (AppCompatTextView)views[3]);
        rootLayout = (RelativeLayout) views[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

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
        // There are no variables or observables, so nothing is applied; clearing the flag is what
        // makes hasPendingBindings report false.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

}
