/*
 * Binds the payment option sheet to a PaymentOptionViewModel in both directions. It observes the
 * model's useDefaultPayment LiveData so that one radio button is checked and the other is not, and
 * it routes clicks on six views to the model. setViewModel, a LiveData change and invalidateAll
 * each set a dirty bit and request a rebind; executeBindings later reads and clears those bits.
 * Clicks arrive through ClickCallback objects, each carrying an id that _internalCallbackOnClick
 * switches on.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.LiveData;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;

import app.callback.ClickCallback;
import app.viewmodel.PaymentOptionViewModel;

public class PaymentOptionSheetBindingImpl extends PaymentOptionSheetBinding implements ClickCallback.Listener {

    /**
     * Each listener is created once in the constructor and stays the same object, so re-attaching
     * it on a full rebind leaves a view's behaviour unchanged.
     */
    @Nullable
    private final View.OnClickListener submitListener;
    @Nullable
    private final View.OnClickListener primaryCardListener;

    @Nullable
    private final View.OnClickListener secondaryCardListener;

    @Nullable
    private final View.OnClickListener primaryRadioListener;

    @Nullable
    private final View.OnClickListener secondaryRadioListener;

    @Nullable
    private final View.OnClickListener backListener;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 7 to 21 are looked up by id. Slots 0 to 6 hold the seven views whose tags are
        // reset to null below, which together give mapBindings an array size of 22.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_default_payment, 7);
        sViewsWithIds.put(R.id.tv_default_pay, 8);
        sViewsWithIds.put(R.id.tv_save, 9);
        sViewsWithIds.put(R.id.tv_msg1, 10);
        sViewsWithIds.put(R.id.tv_msg2, 11);
        sViewsWithIds.put(R.id.view1, 12);
        sViewsWithIds.put(R.id.tv_final, 13);
        sViewsWithIds.put(R.id.cl_billing_payment, 14);
        sViewsWithIds.put(R.id.tv_billing_pay, 15);
        sViewsWithIds.put(R.id.tv_billing_msg1, 16);
        sViewsWithIds.put(R.id.tv_billing_msg2, 17);
        sViewsWithIds.put(R.id.view2, 18);
        sViewsWithIds.put(R.id.tv_final_billing_payment, 19);
        sViewsWithIds.put(R.id.bottomView, 20);
        sViewsWithIds.put(R.id.tv_save_percentage, 21);
    }

    // 0x1: live data changed, 0x2: view model changed, 0x4: full rebind
    private long mDirtyFlags = -1;

    public PaymentOptionSheetBindingImpl(DataBindingComponent bindingComponent,
                                         @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 22, null, sViewsWithIds));
    }

    private PaymentOptionSheetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot, number 0, is reserved for the useDefaultPayment LiveData
        // registered in executeBindings. The cast at each position depends on the slot index, so
        // the layout and this list must stay in step.
        super(bindingComponent, root, 1
                , (View) bindings[20]
                , (MaterialButton) bindings[6]
                , (ConstraintLayout) bindings[14]
                , (ConstraintLayout) bindings[7]
                , (ConstraintLayout) bindings[0]
                , (MaterialCardView) bindings[4]
                , (MaterialCardView) bindings[2]
                , (ImageView) bindings[1]
                , (AppCompatRadioButton) bindings[5]
                , (AppCompatRadioButton) bindings[3]
                , (TextView) bindings[16]
                , (TextView) bindings[17]
                , (TextView) bindings[15]
                , (TextView) bindings[8]
                , (TextView) bindings[13]
                , (TextView) bindings[19]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[9]
                , (TextView) bindings[21]
                , (View) bindings[12]
                , (View) bindings[18]
        );
        this.actionButton.setTag(null);
        this.rootLayout.setTag(null);
        this.primaryCard.setTag(null);
        this.secondaryCard.setTag(null);
        this.checkIcon.setTag(null);
        this.primaryRadio.setTag(null);
        this.secondaryRadio.setTag(null);
        setRootTag(root);
        // Each callback id equals the slot of the view it is attached to: 1 is the check icon, 2
        // the secondary card, 3 the secondary radio, 4 the primary card, 5 the primary radio and 6
        // the action button. _internalCallbackOnClick depends on these numbers.
        this.submitListener = new ClickCallback(this, 6);
        this.primaryCardListener = new ClickCallback(this, 4);
        this.secondaryCardListener = new ClickCallback(this, 2);
        this.primaryRadioListener = new ClickCallback(this, 5);
        this.secondaryRadioListener = new ClickCallback(this, 3);
        this.backListener = new ClickCallback(this, 1);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Only 0x4 is set, but executeBindings tests against 0x7, so a full rebind reloads the
            // LiveData and radios as well as re-attaching listeners.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the LiveData registered in executeBindings. Any other id returns false,
        // so no rebind is scheduled.
        switch (localFieldId) {
            case 0:
                return onChangeLiveData((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeLiveData(LiveData<Boolean> LiveData, int fieldId) {
        // Only fieldId 0, the whole-value change a LiveData reports, sets 0x1. Returning true
        // makes the base schedule a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 1 is the viewModel variable, the id setViewModel notifies.
        if (1 == variableId) {
            setViewModel((PaymentOptionViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable PaymentOptionViewModel ViewModel) {
        // The model is stored before the flag is set, so the pass triggered by the rebind already
        // sees it. A null model is accepted, and both radios are then re-evaluated as if the value
        // were false.
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a change that lands during this pass sets
            // fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PaymentOptionViewModel viewModel = this.viewModel;
        boolean viewModelUseDefaultPaymentValue = false;
        boolean notViewModelUseDefaultPayment;
        androidx.lifecycle.LiveData<java.lang.Boolean>
                viewModelUseDefaultPayment = null;

        if ((dirtyFlags & 0x7L) != 0) {

            if (viewModel != null) {
                viewModelUseDefaultPayment = viewModel.getUseDefaultPayment();
            }
            // Registering slot 0 with the current LiveData, or with null when there is no model,
            // moves observation away from any LiveData bound earlier.
            updateLiveDataRegistration(0, viewModelUseDefaultPayment);

            // safeUnbox turns a missing LiveData or a null value into false. For example, a value
            // of true checks primary and unchecks secondary, while a null value checks secondary
            // and unchecks primary.
            viewModelUseDefaultPaymentValue = ViewDataBinding.safeUnbox(viewModelUseDefaultPayment != null ? viewModelUseDefaultPayment.getValue() : null);
            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelUseDefaultPaymentValue) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x8L;
                }
            }

            notViewModelUseDefaultPayment = !viewModelUseDefaultPaymentValue;
        } else {
            notViewModelUseDefaultPayment = false;
        }
        // Listeners are attached only when 0x4 is set, which happens after construction or
        // invalidateAll. A pass where dirtyFlags is 0x2, after setViewModel, leaves them as they were.
        if ((dirtyFlags & 0x4L) != 0) {
            this.actionButton.setOnClickListener(this.submitListener);
            this.primaryCard.setOnClickListener(this.primaryCardListener);
            this.secondaryCard.setOnClickListener(this.secondaryCardListener);
            this.checkIcon.setOnClickListener(this.backListener);
            this.primaryRadio.setOnClickListener(this.primaryRadioListener);
            this.secondaryRadio.setOnClickListener(this.secondaryRadioListener);
        }
        // Radios are updated on any pass carrying 0x1, 0x2 or 0x4, so a LiveData change alone
        // (0x1) reaches them without re-attaching listeners.
        if ((dirtyFlags & 0x7L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.primaryRadio, viewModelUseDefaultPaymentValue);
            CompoundButtonBindingAdapter.setChecked(this.secondaryRadio, notViewModelUseDefaultPayment);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        PaymentOptionViewModel viewModel;
        switch (sourceId) {
            case 1:
                viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onBackClick();
                }
                break;
            case 2:
            case 3:
                viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.setUseDefaultPayment(false);
                }
                break;
            case 4:
            case 5:
                viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.setUseDefaultPayment(true);
                }
                break;
            case 6:
                viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onSubmitClick();
                }
                break;
            default:
                break;
        }
    }
}
