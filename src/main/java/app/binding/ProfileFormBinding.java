/*
 * Fills ProfileFormBaseBinding's views for a profile form from the inflated layout and keeps the
 * LinearLayoutCompat root. The views are name, email, phone number with a country code picker, and
 * a state field. No variables or observed fields are bound, so each binding pass only resets the
 * dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.satyblissed.learn.R;

public class ProfileFormBinding extends ProfileFormBaseBinding {

    private static final SparseIntArray sViewsWithIds;
    private final LinearLayoutCompat mboundView0;
    // view dirty flag
    private long mDirtyFlags = -1;

    static {
        // Seven views are found by id at slots 1 to 7, and the root is slot 0, so mapBindings
        // needs an array of 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edt_name, 1);
        sViewsWithIds.put(R.id.edt_email, 2);
        sViewsWithIds.put(R.id.ccp, 3);
        sViewsWithIds.put(R.id.edt_phone_number, 4);
        sViewsWithIds.put(R.id.ll_state, 5);
        sViewsWithIds.put(R.id.textInputLayout, 6);
        sViewsWithIds.put(R.id.state_actv, 7);
    }

    public ProfileFormBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ProfileFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order. The country code picker
        // from slot 3 comes first and the name field from slot 1 comes third. A wrong index passes
        // the wrong view or throws ClassCastException.
        super(bindingComponent, root, 0
                , (com.rilixtech.widget.countrycodepicker.CountryCodePicker) bindings[3]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[5]
                , (androidx.appcompat.widget.AppCompatAutoCompleteTextView) bindings[7]
                , (com.google.android.material.textfield.TextInputLayout) bindings[6]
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag is all a pass does here, and that is enough for hasPendingBindings to
        // report false afterwards.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
