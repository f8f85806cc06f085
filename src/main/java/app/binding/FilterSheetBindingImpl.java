/*
 * Binds the filter sheet's label, two buttons, progress bar and RecyclerView to typed fields;
 * there are no variables or expressions. The public constructor maps the view tree into a 6-slot
 * array through viewIdMap, and the private one casts each slot by index into the base constructor.
 * The root goes to rootLayout, and a dirty flag tracks whether a rebind is pending.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

public class FilterSheetBindingImpl extends BaseFilterSheetBinding  {

    /**
     * Slots 1 to 5 are taken by these ids; slot 0 is the root, which is why the array below has
     * six entries.
     */
    private static final  SparseIntArray viewIdMap;
    static  {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.apply_filters_label, 1);
        viewIdMap.put(R.id.rv_filters, 2);
        viewIdMap.put(R.id.progress_bar, 3);
        viewIdMap.put(R.id.btn_cancel, 4);
        viewIdMap.put(R.id.btn_apply, 5);
    }

    
    /**
     * Starts at -1 so a binding counts as pending even before invalidateAll sets it to 1.
     */
    private long dirtyFlags = -1;
    public FilterSheetBindingImpl(DataBindingComponent bindingComponent,  View view) {
        // mapBindings fills index 0 with the root and each other index with the view whose id maps
        // to it; a length below 6 would leave slot 5 out of range.
        this(bindingComponent, view , ViewDataBinding.mapBindings(bindingComponent, view, 6, null, viewIdMap));
    }
    private FilterSheetBindingImpl(DataBindingComponent bindingComponent,  View view, Object[] bindings) {
        // The buttons at slots 5 and 4 share a type, so the indexes alone decide which button
        // fills which base field; swapping them would still compile and run.
        super(bindingComponent, view, 0
            ,(AppCompatTextView)bindings[1]
            ,(MaterialButton)bindings[5]
            ,(MaterialButton)bindings[4]
            ,(ProgressBar)bindings[3]
            ,(RecyclerView)bindings[2]
            );
        
        // The root must be a LinearLayoutCompat, or this cast throws. Its tag is cleared, and
        // setRootTag stores this binding on the view for later lookup.
        this.rootLayout = (LinearLayoutCompat)bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
    /**
     * Marks the binding dirty under the lock, then schedules executeBindings outside it.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    /**
     * Reads the flag under the same lock that invalidateAll and executeBindings use, so it sees
     * their latest write.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns false for any id, since no variables exist to set.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    private LinearLayoutCompat rootLayout;
}
