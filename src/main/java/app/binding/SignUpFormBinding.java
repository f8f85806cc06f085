/*
 * Fills EmailPhoneLoginBinding's seventeen references for a sign-up form from the inflated
 * RelativeLayout root. They cover name, email and password fields, a phone number with a country
 * code picker, an OTP view, a progress overlay, a back button, a submit button and texts. No
 * variables or observed fields are bound, so invalidateAll only marks the binding dirty and
 * executeBindings only clears the mark.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.satyblissed.learn.R;

public class SignUpFormBinding extends EmailPhoneLoginBinding {

    private static final SparseIntArray sViewsWithIds;
    private final RelativeLayout mboundView0;
    // view dirty flag
    private long mDirtyFlags = -1;

    static {
        // Slots 1 to 17 are found by id and the root takes slot 0, so mapBindings allocates 18
        // entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_progress, 1);
        sViewsWithIds.put(R.id.ib_back, 2);
        sViewsWithIds.put(R.id.txt_title, 3);
        sViewsWithIds.put(R.id.input_layout_name, 4);
        sViewsWithIds.put(R.id.edt_name, 5);
        sViewsWithIds.put(R.id.input_layout_email, 6);
        sViewsWithIds.put(R.id.edt_email, 7);
        sViewsWithIds.put(R.id.input_layout_password, 8);
        sViewsWithIds.put(R.id.edt_password, 9);
        sViewsWithIds.put(R.id.ll_phone_number, 10);
        sViewsWithIds.put(R.id.ccp, 11);
        sViewsWithIds.put(R.id.edt_phone_number, 12);
        sViewsWithIds.put(R.id.otp_view, 13);
        sViewsWithIds.put(R.id.txt_sub_title, 14);
        sViewsWithIds.put(R.id.ll_bottom, 15);
        sViewsWithIds.put(R.id.btn_submit, 16);
        sViewsWithIds.put(R.id.txt_skip, 17);
    }

    public SignUpFormBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
    }

    private SignUpFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order rather than slot order; for example, the
        // submit button from slot 16 comes first and the title from slot 3 last. A misplaced index
        // passes the wrong view or throws ClassCastException. Slot 1 is the included progress
        // layout: ProgressLayoutBinding.bind wraps it and throws NullPointerException if it lacks
        // a progress bar, while a missing slot-1 view yields null.
        super(bindingComponent, root, 0
                , (com.google.android.material.button.MaterialButton) bindings[16]
                , (com.rilixtech.widget.countrycodepicker.CountryCodePicker) bindings[11]
                , (com.google.android.material.textfield.TextInputEditText) bindings[7]
                , (com.google.android.material.textfield.TextInputEditText) bindings[5]
                , (com.google.android.material.textfield.TextInputEditText) bindings[9]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[12]
                , (androidx.appcompat.widget.AppCompatImageButton) bindings[2]
                , (com.google.android.material.textfield.TextInputLayout) bindings[6]
                , (com.google.android.material.textfield.TextInputLayout) bindings[4]
                , (com.google.android.material.textfield.TextInputLayout) bindings[8]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[15]
                , (com.google.android.material.card.MaterialCardView) bindings[10]
                , (com.mukesh.OtpView) bindings[13]
                , bindings[1] != null ? ProgressLayoutBinding.bind((View) bindings[1]) : null
                , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                );
        // The root is kept in a private field and its tag reset, and setRootTag then attaches this
        // binding to the root view.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    /**
     * Marking 0x1 and calling requestRebind schedules a pass that, with nothing bound, only clears
     * the flag.
     */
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
