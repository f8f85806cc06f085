/*
 * Concrete data binding for the report-block layout: it maps the layout's views into a six-slot
 * array, hands five of them to ReportBlockBinding and keeps the root for itself. The layout has no
 * variables or observed fields, so the dirty flag only tracks whether a rebind pass is still due.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

public class ReportBlockBindingImpl extends ReportBlockBinding {

    // View IDs mapped to their index in the bindings array.
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Indices 1 to 5 must match the casts in the private constructor; slot 0 is left for the
        // root.
        sViewsWithIds.put(R.id.txt_title, 1);
        sViewsWithIds.put(R.id.ib_close, 2);
        sViewsWithIds.put(R.id.txt_description, 3);
        sViewsWithIds.put(R.id.rv_report_block, 4);
        sViewsWithIds.put(R.id.btn_submit, 5);
    }

    /**
     * Starts non-zero, so hasPendingBindings() is true even before invalidateAll() sets it to 1.
     */
    private long mDirtyFlags = -1L;
    
    private final RelativeLayout rootLayout;

    public ReportBlockBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 6 is the array size: the root plus the five mapped IDs. null means there are no included
        // layouts to map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private ReportBlockBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        super(bindingComponent, root, 0, (MaterialButton) bindings[5],
                (AppCompatImageButton) bindings[2],
                (RecyclerView) bindings[4],
                (AppCompatTextView) bindings[3],
                (AppCompatTextView) bindings[1]
                );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the tag that mapBindings used to place the root in slot 0.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Called last, after every field is assigned, so the scheduled executeBindings() sees a
        // complete object.
        invalidateAll();
    }

    public void invalidateAll() {
        // The lock pairs with hasPendingBindings() and executeBindings(), so flag changes made on one thread are seen on another.
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until executeBindings() runs.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id because the layout declares no variables to accept.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
