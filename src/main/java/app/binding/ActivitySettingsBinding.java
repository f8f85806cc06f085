/*
 * Builds typed references to the views of the settings screen layout. inflate turns the layout
 * resource into a view tree, optionally adds it to a parent, and passes the tree to bind. bind
 * looks up each required child by id in a fixed order and, only if every lookup succeeds, builds
 * the instance whose public fields hold those views. Two children are included layouts, each
 * wrapped by DividerBinding.bind rather than kept as a plain view. The first missing id ends
 * binding with a NullPointerException naming that resource, so no partially filled instance is
 * ever returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.satyblissed.learn.R;

public final class ActivitySettingsBinding implements ViewBinding {
    /**
     * Root of the bound tree; it is the same object bind received, cast to RelativeLayout, and is
     * what getRoot hands back.
     */
    private final RelativeLayout rootView;

    /**
     * Holds a nested binding over an included divider layout, so callers reach its inner views
     * through it rather than through a View.
     */
    public final DividerBinding deleteDivider;
    public final DividerBinding changePasswordDivider;
    public final AppCompatImageView languageIcon;
    public final AppCompatSpinner languageSpinner;
    public final LinearLayoutCompat blockedAccountsLayout;
    public final LinearLayoutCompat changePasswordLayout;
    public final RelativeLayout languageLayout;
    public final AppCompatTextView blockedAccountsText;
    public final AppCompatTextView changePasswordText;
    public final AppCompatTextView deleteAccountText;
    public final AppCompatTextView privacyPolicyText;
    public final AppCompatTextView termsText;
    public final AppCompatTextView versionText;

    private ActivitySettingsBinding(RelativeLayout rootView,
                                    DividerBinding deleteDivider,
                                    DividerBinding changePasswordDivider,
                                    AppCompatImageView languageIcon,
                                    AppCompatSpinner languageSpinner,
                                    LinearLayoutCompat blockedAccountsLayout,
                                    LinearLayoutCompat changePasswordLayout,
                                    RelativeLayout languageLayout,
                                    AppCompatTextView blockedAccountsText,
                                    AppCompatTextView changePasswordText,
                                    AppCompatTextView deleteAccountText,
                                    AppCompatTextView privacyPolicyText,
                                    AppCompatTextView termsText,
                                    AppCompatTextView versionText) {
        this.rootView = rootView;
        this.deleteDivider = deleteDivider;
        this.changePasswordDivider = changePasswordDivider;
        this.languageIcon = languageIcon;
        this.languageSpinner = languageSpinner;
        this.blockedAccountsLayout = blockedAccountsLayout;
        this.changePasswordLayout = changePasswordLayout;
        this.languageLayout = languageLayout;
        this.blockedAccountsText = blockedAccountsText;
        this.changePasswordText = changePasswordText;
        this.deleteAccountText = deleteAccountText;
        this.privacyPolicyText = privacyPolicyText;
        this.termsText = termsText;
        this.versionText = versionText;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the layout_ attributes on the XML root get no parent to build
     * LayoutParams from.
     */
    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false, so the call returns the layout's own root
        // rather than the parent, which is what bind needs.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true fails here with a NullPointerException. The
            // view is added before bind runs, so if bind then throws, the view stays in the
            // parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView must be a RelativeLayout. The cast happens only after all thirteen
     * lookups succeed, so a wrong root type shows up as a ClassCastException instead of the
     * missing-view message.
     */
    public static ActivitySettingsBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Every successful path returns from inside this block, so the code after it runs only
        // after a break, with id still set to the lookup that failed.
        missingId: {
            id = R.id.delete_divider;
            View deleteDividerView = ViewBindings.findChildViewById(rootView, id);
            if (deleteDividerView == null) {
                break missingId;
            }
            // DividerBinding.bind wraps the found view and may itself throw if the included layout
            // lacks its own children.
            DividerBinding deleteDivider = DividerBinding.bind(deleteDividerView);
            id = R.id.divider_change_password;
            View changePasswordDividerView = ViewBindings.findChildViewById(rootView, id);
            if (changePasswordDividerView == null) {
                break missingId;
            }
            DividerBinding changePasswordDivider = DividerBinding.bind(changePasswordDividerView);
            id = R.id.iv_lang;
            // A view that exists under this id but is of another class causes a ClassCastException
            // here, not the missing-view error.
            AppCompatImageView languageIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (languageIcon == null) {
                break missingId;
            }
            id = R.id.language_spinner;
            AppCompatSpinner languageSpinner = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
            if (languageSpinner == null) {
                break missingId;
            }
            id = R.id.ll_blocked_accounts;
            LinearLayoutCompat blockedAccountsLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (blockedAccountsLayout == null) {
                break missingId;
            }
            // The id is used exactly as it is spelled in the resources; renaming it on one side
            // only makes this lookup fail.
            id = R.id.ll_change_ppassword;
            LinearLayoutCompat changePasswordLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (changePasswordLayout == null) {
                break missingId;
            }
            id = R.id.rl_language;
            RelativeLayout languageLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (languageLayout == null) {
                break missingId;
            }
            id = R.id.txt_blocked_accounts;
            AppCompatTextView blockedAccountsText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (blockedAccountsText == null) {
                break missingId;
            }
            id = R.id.txt_change_password;
            AppCompatTextView changePasswordText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (changePasswordText == null) {
                break missingId;
            }
            id = R.id.txt_delete_account;
            AppCompatTextView deleteAccountText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (deleteAccountText == null) {
                break missingId;
            }
            id = R.id.txt_privacy_policy;
            AppCompatTextView privacyPolicyText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (privacyPolicyText == null) {
                break missingId;
            }
            id = R.id.txt_terms_and_conditions;
            AppCompatTextView termsText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (termsText == null) {
                break missingId;
            }
            id = R.id.txt_version;
            AppCompatTextView versionText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (versionText == null) {
                break missingId;
            }

            // The argument order must match the constructor's parameter order. Several parameters
            // share a type, so a swap would still compile.
            return new ActivitySettingsBinding((RelativeLayout) rootView,
                    deleteDivider, changePasswordDivider, languageIcon, languageSpinner,
                    blockedAccountsLayout, changePasswordLayout, languageLayout,
                    blockedAccountsText, changePasswordText, deleteAccountText,
                    privacyPolicyText, termsText, versionText);
        }
        // Converts the failing integer id into its full resource name. For example, if iv_lang is
        // absent, id holds R.id.iv_lang from the step that set it, and the message names that
        // entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
