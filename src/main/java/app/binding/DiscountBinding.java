/*
 * Data binding class for the discount layout. It declares no variables, so its only job is to map
 * the root and three ids into the base class's view fields. mapBindings fills an array whose slot
 * 0 is the root and whose slots 1 to 3 follow VIEW_INDICES. The constructor then casts each slot
 * into the position the base constructor expects. dirtyFlags records pending work: invalidateAll
 * sets it, and executeBindings clears it without touching any view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public class DiscountBinding extends DiscountBindingBase {

    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is left for the root, so the
     * indices start at 1.
     */
    private static final SparseIntArray VIEW_INDICES = new SparseIntArray();

    static {
        VIEW_INDICES.put(com.satyblissed.learn.R.id.txt_cha_ching, 1);
        VIEW_INDICES.put(com.satyblissed.learn.R.id.txt_discount, 2);
        VIEW_INDICES.put(com.satyblissed.learn.R.id.btn_continue, 3);
    }

    private final RelativeLayout mboundView0;

    // Non-zero while bindings are pending.
    private long dirtyFlags;

    public DiscountBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The size 4 counts the root plus the three ids in VIEW_INDICES.
        this(bindingComponent, root
        , ViewDataBinding.mapBindings(bindingComponent, root, 4, null, VIEW_INDICES));
    }
    private DiscountBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The zero is the local field count, meaning no observable fields are tracked. The
        // arguments are in the base class's order, not slot order: slot 3 (btn_continue) comes
        // first, then slots 1 and 2.
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[3]
            , (AppCompatTextView) bindings[1]
            , (AppCompatTextView) bindings[2]
            );
        // Starts at -1 and is then set to 1 by invalidateAll(). Both are non-zero, so hasPendingBindings() reports
        // pending work right after construction.
        this.dirtyFlags = -1;
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's tag, and setRootTag then tags the root with this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // The flag is set before requestRebind() is called, so hasPendingBindings() already reports pending when requestRebind() runs.
            dirtyFlags = 1;
        }
        requestRebind();
    }
    
    /**
     * There is nothing to bind, so this step only resets the flag, after which hasPendingBindings
     * returns false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is rejected, because the layout declares none.
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields, no field change ever triggers a rebind.
        switch (localFieldId) {
        default: return false;
        }
    }
}
