/*
 * Holds typed references to the views of the OTP registration bottom sheet and creates them either
 * by inflating that layout or by binding an already inflated view. inflate() inflates without
 * attaching, adds the view to the parent if asked, and passes it to bind(). bind() resolves six
 * required children in order and throws an exception naming the first one that is missing. The
 * root must be a CoordinatorLayout, since bind() casts it before constructing the instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.satyblissed.learn.R;

public final class OtpRegistrationBottomSheetBinding implements ViewBinding {
    /**
     * Returned by getRoot(); the other fields are views found beneath it.
     */
    private final CoordinatorLayout rootView;

    public final MaterialButton btnLoginEmailOtp;

    public final MaterialButton btnLoginGoogle;

    public final FrameLayout topContainer;

    public final AppCompatTextView txtSubTitle;

    public final AppCompatTextView txtTermsAndPrivacy;

    public final AppCompatTextView txtTitle;

    private OtpRegistrationBottomSheetBinding(CoordinatorLayout rootView, MaterialButton btnLoginEmailOtp,
            MaterialButton btnLoginGoogle, FrameLayout topContainer, AppCompatTextView txtSubTitle,
            AppCompatTextView txtTermsAndPrivacy, AppCompatTextView txtTitle) {
        this.rootView = rootView;
        this.btnLoginEmailOtp = btnLoginEmailOtp;
        this.btnLoginGoogle = btnLoginGoogle;
        this.topContainer = topContainer;
        this.txtSubTitle = txtSubTitle;
        this.txtTermsAndPrivacy = txtTermsAndPrivacy;
        this.txtTitle = txtTitle;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static OtpRegistrationBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view as the layout root instead of the parent; the
        // manual addView handles attachToParent, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.otp_registration_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static OtpRegistrationBottomSheetBinding bind(View rootView) {
        int id;
        // Each lookup first stores its ID in id, so breaking out leaves the ID of the first
        // missing view for the error message. With btn_login_google absent, the message names it
        // and the four later views are not searched.
        missingId: {
            id = R.id.btn_login_email_otp;
            MaterialButton btnLoginEmailOtp = ViewBindings.findChildViewById(rootView, id);
            if (btnLoginEmailOtp == null) {
                break missingId;
            }
            id = R.id.btn_login_google;
            MaterialButton btnLoginGoogle = ViewBindings.findChildViewById(rootView, id);
            if (btnLoginGoogle == null) {
                break missingId;
            }
            id = R.id.top_container;
            FrameLayout topContainer = ViewBindings.findChildViewById(rootView, id);
            if (topContainer == null) {
                break missingId;
            }
            id = R.id.txt_sub_title;
            AppCompatTextView txtSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtSubTitle == null) {
                break missingId;
            }
            id = R.id.txt_terms_and_privacy;
            AppCompatTextView txtTermsAndPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (txtTermsAndPrivacy == null) {
                break missingId;
            }
            id = R.id.txt_title;
            AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }
            // Reached only when all six lookups succeed; a root of another type fails this cast
            // with ClassCastException rather than the missing-view exception.
            return new OtpRegistrationBottomSheetBinding((CoordinatorLayout) rootView, btnLoginEmailOtp,
                    btnLoginGoogle, topContainer, txtSubTitle, txtTermsAndPrivacy, txtTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
