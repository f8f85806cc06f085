/*
 * Binds the address form layout's 23 non-root views to typed fields by fixed index; there are no
 * variables or expressions. The public constructor maps the inflated tree into a 24-slot array
 * through viewIdMap. The private constructor then casts each slot into the base constructor's
 * parameters, with the root in slot 0. The only state is a dirty flag: invalidateAll sets it and
 * requests a rebind, executeBindings clears it, and hasPendingBindings reports whether it is
 * nonzero.
 */
package app.binding;

import android.util.SparseIntArray;

import androidx.databinding.ViewDataBinding;

import com.satyblissed.learn.R;

public class AddressFormBindingImpl extends BaseAddressFormBinding  {

    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so the
     * highest slot, 23, sets the array length of 24 used below.
     */
    private static final  SparseIntArray viewIdMap;
    static  {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.ib_back, 1);
        viewIdMap.put(R.id.txt_title, 2);
        // com.razorpay.R is generated with the app's own ids, so this is the app's R.id.scrollView.
        viewIdMap.put(com.razorpay.R.id.scrollView, 3);
        viewIdMap.put(R.id.ll_main, 4);
        viewIdMap.put(R.id.ll_address, 5);
        viewIdMap.put(R.id.address, 6);
        viewIdMap.put(R.id.pin_code, 7);
        viewIdMap.put(R.id.card_states, 8);
        viewIdMap.put(R.id.actv_states, 9);
        viewIdMap.put(R.id.txt_error_state, 10);
        viewIdMap.put(R.id.ll_gst_main, 11);
        viewIdMap.put(R.id.cb_gst, 12);
        viewIdMap.put(R.id.ll_gst_inner, 13);
        viewIdMap.put(R.id.card_gst_number, 14);
        viewIdMap.put(R.id.gstin_number, 15);
        viewIdMap.put(R.id.card_company_name, 16);
        viewIdMap.put(R.id.gstin_name, 17);
        viewIdMap.put(R.id.card_company_address, 18);
        viewIdMap.put(R.id.gstin_address, 19);
        viewIdMap.put(R.id.checkout_message, 20);
        viewIdMap.put(R.id.btn_next, 21);
        viewIdMap.put(R.id.rl_progress, 22);
        viewIdMap.put(R.id.progress_bar, 23);
    }

    
    /**
     * Starts nonzero, so hasPendingBindings is already true during construction; invalidateAll
     * later sets it to 1 and executeBindings sets it to 0.
     */
    private long dirtyFlags = -1;
    public AddressFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,  android.view.View view) {
        // mapBindings walks the view tree and fills a 24-element array, putting each view found
        // under an id from viewIdMap at that id's index. The length must stay one more than the
        // largest index, or that slot would be out of range.
        this(bindingComponent, view , ViewDataBinding.mapBindings(bindingComponent, view, 24, null, viewIdMap));
    }
    private AddressFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,  android.view.View view, java.lang.Object[] bindings) {
        // Zero local fields, since nothing in this layout is observed. The casts are positional: a
        // wrong index throws ClassCastException here, or, between views of the same type such as
        // the TextInputEditTexts, silently hands the wrong view to a field.
        super(bindingComponent, view, 0
            ,(androidx.appcompat.widget.AppCompatAutoCompleteTextView)bindings[9]
            ,(com.google.android.material.textfield.TextInputEditText)bindings[6]
            ,(com.google.android.material.button.MaterialButton)bindings[21]
            ,(com.google.android.material.card.MaterialCardView)bindings[18]
            ,(com.google.android.material.card.MaterialCardView)bindings[16]
            ,(com.google.android.material.card.MaterialCardView)bindings[14]
            ,(com.google.android.material.card.MaterialCardView)bindings[8]
            ,(androidx.appcompat.widget.AppCompatCheckBox)bindings[12]
            ,(androidx.appcompat.widget.AppCompatTextView)bindings[20]
            ,(com.google.android.material.textfield.TextInputEditText)bindings[19]
            ,(com.google.android.material.textfield.TextInputEditText)bindings[17]
            ,(com.google.android.material.textfield.TextInputEditText)bindings[15]
            ,(androidx.appcompat.widget.AppCompatImageButton)bindings[1]
            ,(android.widget.LinearLayout)bindings[5]
            ,(androidx.appcompat.widget.LinearLayoutCompat)bindings[13]
            ,(androidx.appcompat.widget.LinearLayoutCompat)bindings[11]
            ,(androidx.appcompat.widget.LinearLayoutCompat)bindings[4]
            ,(com.google.android.material.textfield.TextInputEditText)bindings[7]
            ,(android.widget.ProgressBar)bindings[23]
            ,(android.widget.RelativeLayout)bindings[22]
            ,(android.widget.ScrollView)bindings[3]
            ,(androidx.appcompat.widget.AppCompatTextView)bindings[10]
            ,(androidx.appcompat.widget.AppCompatTextView)bindings[2]
            );
        
        // Slot 0 is the root view, and its tag is cleared once mapping is done. setRootTag stores
        // this binding on the view so it can be found from the view later. invalidateAll runs last
        // so the first rebind is scheduled only after every field is set.
        this.rootLayout = (android.widget.RelativeLayout)bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
    /**
     * Sets the flag under the lock, then calls requestRebind outside it so executeBindings is
     * scheduled.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }
    /**
     * Only clears the dirty flag, as there are no expressions to evaluate; after it runs,
     * hasPendingBindings returns false until the next invalidateAll.
     */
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
    /**
     * Returns false for every id because the layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
    /**
     * Never reports a change, matching the zero local fields passed to the base constructor.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, java.lang.Object object, int fieldId) {
        return false;
    }

    private android.widget.RelativeLayout rootLayout;
}
