/*
 * Holds typed references to the address_form views for the checkout billing address: the address,
 * state picker and pin code inputs, the GST checkbox with its name, number and address inputs and
 * cards, the next and back buttons, a progress overlay, and the error and title texts. The
 * concrete subclass passes every view to the protected constructor, which stores them after
 * ViewDataBinding's own setup. The static inflate methods inflate address_form with no parent.
 * They return the binding that the data binding mapper builds for that layout, typed as this
 * class.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.satyblissed.learn.R;

/**
 * Abstract binding for address_form (the checkout billing address form).
 * The concrete class is created when DataBindingUtil inflates this layout.
 */
public abstract class BaseAddressFormBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatAutoCompleteTextView actvStates;
    @NonNull
    public final TextInputEditText address;
    @NonNull
    public final MaterialButton btnNext;
    @NonNull
    public final MaterialCardView cardCompanyAddress;
    @NonNull
    public final MaterialCardView cardCompanyName;
    @NonNull
    public final MaterialCardView cardGstNumber;
    @NonNull
    public final MaterialCardView cardStates;
    @NonNull
    public final AppCompatCheckBox cbGst;
    @NonNull
    public final AppCompatTextView checkoutMessage;
    @NonNull
    public final TextInputEditText gstinAddress;
    @NonNull
    public final TextInputEditText gstinName;
    @NonNull
    public final TextInputEditText gstinNumber;
    @NonNull
    public final AppCompatImageButton ibBack;
    @NonNull
    public final LinearLayout llAddress;
    @NonNull
    public final LinearLayoutCompat llGstInner;
    @NonNull
    public final LinearLayoutCompat llGstMain;
    @NonNull
    public final LinearLayoutCompat llMain;
    @NonNull
    public final TextInputEditText pinCode;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RelativeLayout rlProgress;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final AppCompatTextView txtErrorState;
    @NonNull
    public final AppCompatTextView txtTitle;

    /**
     * _localFieldCount is handed to ViewDataBinding, which sizes its tracking of observed fields
     * by it; each view argument is stored unchanged in its final field.
     */
    protected BaseAddressFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatAutoCompleteTextView actvStates, TextInputEditText address,
            MaterialButton btnNext, MaterialCardView cardCompanyAddress,
            MaterialCardView cardCompanyName, MaterialCardView cardGstNumber,
            MaterialCardView cardStates, AppCompatCheckBox cbGst,
            AppCompatTextView checkoutMessage, TextInputEditText gstinAddress,
            TextInputEditText gstinName, TextInputEditText gstinNumber,
            AppCompatImageButton ibBack, LinearLayout llAddress, LinearLayoutCompat llGstInner,
            LinearLayoutCompat llGstMain, LinearLayoutCompat llMain, TextInputEditText pinCode,
            ProgressBar progressBar, RelativeLayout rlProgress, ScrollView scrollView,
            AppCompatTextView txtErrorState, AppCompatTextView txtTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actvStates = actvStates;
        this.address = address;
        this.btnNext = btnNext;
        this.cardCompanyAddress = cardCompanyAddress;
        this.cardCompanyName = cardCompanyName;
        this.cardGstNumber = cardGstNumber;
        this.cardStates = cardStates;
        this.cbGst = cbGst;
        this.checkoutMessage = checkoutMessage;
        this.gstinAddress = gstinAddress;
        this.gstinName = gstinName;
        this.gstinNumber = gstinNumber;
        this.ibBack = ibBack;
        this.llAddress = llAddress;
        this.llGstInner = llGstInner;
        this.llGstMain = llGstMain;
        this.llMain = llMain;
        this.pinCode = pinCode;
        this.progressBar = progressBar;
        this.rlProgress = rlProgress;
        this.scrollView = scrollView;
        this.txtErrorState = txtErrorState;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public static BaseAddressFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Forwards with DataBindingUtil's default component, which stays null unless the app sets
        // one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BaseAddressFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates without a parent and without attaching, so the caller places the root; the
        // returned object is the binding registered for address_form, cast to this type.
        return ViewDataBinding.inflateInternal(inflater, R.layout.address_form, null, false, component);
    }
}
