/*
 * Holds typed references to the profile form's inputs: name, email and phone edit texts, a
 * CountryCodePicker for the phone number, a state auto-complete field inside its own container,
 * and a TextInputLayout. Instances come from inflate, which passes the profile_form layout to
 * ViewDataBinding.inflateInternal. The concrete subclass that call returns supplies the views to
 * this constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.satyblissed.learn.R;

/**
 * Abstract binding for the profile form: name, email, phone with its country code, and state.
 */
public abstract class ProfileFormBaseBinding extends ViewDataBinding {
    @NonNull
    public final CountryCodePicker ccp;
    @NonNull
    public final AppCompatEditText edtEmail;
    @NonNull
    public final AppCompatEditText edtName;
    @NonNull
    public final AppCompatEditText edtPhoneNumber;
    @NonNull
    public final LinearLayoutCompat llState;
    @NonNull
    public final AppCompatAutoCompleteTextView stateActv;
    @NonNull
    public final TextInputLayout textInputLayout;

    /**
     * Three arguments are AppCompatEditText, in the order edtEmail, edtName, edtPhoneNumber, so a
     * caller that swaps two of them still compiles but fills the wrong field. _localFieldCount is
     * handed to ViewDataBinding unchanged.
     */
    protected ProfileFormBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CountryCodePicker ccp,
            AppCompatEditText edtEmail,
            AppCompatEditText edtName,
            AppCompatEditText edtPhoneNumber,
            LinearLayoutCompat llState,
            AppCompatAutoCompleteTextView stateActv,
            TextInputLayout textInputLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ccp = ccp;
        this.edtEmail = edtEmail;
        this.edtName = edtName;
        this.edtPhoneNumber = edtPhoneNumber;
        this.llState = llState;
        this.stateActv = stateActv;
        this.textInputLayout = textInputLayout;
    }

    @NonNull
    public static ProfileFormBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Same as the four-argument form, using DataBindingUtil's default component, which stays
        // null until the app sets one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ProfileFormBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates profile_form into root as attachToRoot directs and returns the
        // binding built for that layout.
        return ViewDataBinding.inflateInternal(inflater, R.layout.profile_form, root, attachToRoot, component);
    }
}
