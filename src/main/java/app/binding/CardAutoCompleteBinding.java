/*
 * Binds a layout holding a card, an auto-complete field and an error text to the four view
 * references declared by BillingDetailsPickerBinding, and keeps the LinearLayoutCompat root. It
 * has no variables and no observed fields, so a binding pass does nothing except clear the dirty
 * flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.satyblissed.learn.R;

public class CardAutoCompleteBinding extends BillingDetailsPickerBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root, so
     * the array size passed below is the highest slot, 4, plus one.
     */
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayoutCompat mboundView0;
    // view dirty flag
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card_main, 1);
        sViewsWithIds.put(R.id.textInputLayout, 2);
        sViewsWithIds.put(R.id.actv, 3);
        sViewsWithIds.put(R.id.txt_error, 4);
    }

    public CardAutoCompleteBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private CardAutoCompleteBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is observed, which is why onFieldChange never marks
        // anything dirty. Each cast throws ClassCastException if the view in that slot has another
        // type.
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatAutoCompleteTextView) bindings[3]
                , (com.google.android.material.card.MaterialCardView) bindings[1]
                , (com.google.android.material.textfield.TextInputLayout) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                );
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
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
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
