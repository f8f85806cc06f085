/*
 * Data binding for a radio-group field with a primary and a secondary label and no bound
 * variables. The public constructor maps the root and its three ID'd children into a four-slot
 * array. The private constructor hands them to the superclass, tags the root and marks the binding
 * dirty. A single dirty bit, guarded by this object's lock, records whether a rebind is pending,
 * and executeBindings only clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.satyblissed.learn.R;

/**
 * Concrete binding for item_field_radio_group. It has no binding expressions, so executeBindings
 * only clears the single dirty bit.
 */
public class FieldRadioGroupBindingImpl extends FieldRadioGroupBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root, and primary_text, radio_group and secondary_text take slots 1 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.primary_text, 1);
        sViewsWithIds.put(R.id.radio_group, 2);
        sViewsWithIds.put(R.id.secondary_text, 3);
    }

    private final LinearLayoutCompat rootLayout;
    /**
     * Starts with every bit set, so the binding counts as dirty until invalidateAll narrows the
     * flags to the single bit in use.
     */
    private long mDirtyFlags = -1;

    public FieldRadioGroupBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FieldRadioGroupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order is radioGroup, primaryText, secondaryText, as the superclass constructor
        // declares it.
        super(bindingComponent, root, 0
                , (android.widget.RadioGroup) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                );
        // Slot 0 holds the root, cast to the layout's root type. Its tag is cleared, and
        // setRootTag then records this binding on the root view.
        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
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
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variable IDs, so every setVariable call reports that the
        // variable was not handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given zero local fields, so there are no observed objects whose
        // changes could need a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
