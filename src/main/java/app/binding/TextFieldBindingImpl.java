/*
 * Binds a single text input item, whose root is itself the TextInputLayout, to typed fields; there
 * are no variables or expressions. The public constructor maps the tree into a 2-slot array, and
 * the private constructor passes slot 1 as the edit text and slot 0 as the layout. A dirty flag
 * then tracks a pending rebind.
 */
package app.binding;

import android.util.SparseIntArray;

import androidx.databinding.ViewDataBinding;

import com.satyblissed.learn.R;

public class TextFieldBindingImpl extends BaseTextFieldBinding  {

    private static final  SparseIntArray viewIdMap;
    static  {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.edt, 1);
    }

    
    private long dirtyFlags = -1;
    public TextFieldBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,  android.view.View view) {
        // Two slots: 0 for the root and 1 for the edt id in viewIdMap.
        this(bindingComponent, view , ViewDataBinding.mapBindings(bindingComponent, view, 2, null, viewIdMap));
    }
    private TextFieldBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,  android.view.View view, java.lang.Object[] bindings) {
        // The root at slot 0 is passed as the TextInputLayout, so the layout's root must be that
        // type, or this cast throws.
        super(bindingComponent, view, 0
            ,(com.google.android.material.textfield.TextInputEditText)bindings[1]
            ,(com.google.android.material.textfield.TextInputLayout)bindings[0]
            );
        
        
        // The root is reached through the inherited textInputLayout field. It has no separate root
        // field, and its tag is cleared before setRootTag stores this binding on it.
        this.textInputLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
    /**
     * Sets the flag under the lock, then calls requestRebind so executeBindings gets scheduled.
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
    protected boolean onFieldChange(int localFieldId, java.lang.Object object, int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
