/*
 * Binds the delete dialog's two buttons, two text views and progress bar to typed fields; there
 * are no variables or expressions. The public constructor maps the view tree into a 6-slot array
 * using viewIdMap, and the private one casts slots by index into the base constructor. A single
 * dirty flag tracks whether a rebind is still pending.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

public class DeleteDialogBindingImpl extends BaseDeleteDialogBinding  {

    /**
     * Put order does not matter; only each id's slot counts, from 1 to 5, with 0 kept for the
     * root.
     */
    private static final  SparseIntArray viewIdMap;
    static  {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.btn_cancel, 3);
        viewIdMap.put(R.id.btn_delete, 4);
        viewIdMap.put(R.id.txt_sub_title, 2);
        viewIdMap.put(R.id.txt_title, 1);
        viewIdMap.put(R.id.progress_bar, 5);
    }

    
    private long dirtyFlags = -1;
    public DeleteDialogBindingImpl(DataBindingComponent bindingComponent,  View view) {
        // Array length 6 is one more than the largest slot in viewIdMap.
        this(bindingComponent, view , ViewDataBinding.mapBindings(bindingComponent, view, 6, null, viewIdMap));
    }
    private DeleteDialogBindingImpl(DataBindingComponent bindingComponent,  View view, Object[] bindings) {
        // The MaterialButtons at slots 3 and 4 share a type, so swapping them would compile and
        // run but put cancel and delete in the wrong fields; the same holds for the text views at
        // 2 and 1.
        super(bindingComponent, view, 0
            ,(MaterialButton)bindings[3]
            ,(MaterialButton)bindings[4]
            ,(ProgressBar)bindings[5]
            ,(AppCompatTextView)bindings[2]
            ,(AppCompatTextView)bindings[1]
            );
        
        // The root must be a RelativeLayout, or this cast throws ClassCastException.
        this.rootLayout = (RelativeLayout)bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
    /**
     * Sets the flag to 1 under the lock, then calls requestRebind so executeBindings is scheduled.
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
     * True from construction until executeBindings first runs, because the flag starts at -1.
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
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    private RelativeLayout rootLayout;
}
