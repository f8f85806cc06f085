/*
 * Declares the payment option bottom sheet's views and the PaymentOptionViewModel they are bound
 * to. The views include two selectable payment cards with radio buttons, their texts and layouts,
 * a check icon and an action button. Subclasses pass all the views to the constructor and
 * implement setViewModel. The inflate methods return an instance for the
 * bottomsheet_payment_option layout through the data binding library.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;

import app.viewmodel.PaymentOptionViewModel;

public abstract class PaymentOptionSheetBinding extends ViewDataBinding {
    @NonNull
    public final View bottomView;
    @NonNull
    public final MaterialButton actionButton;
    @NonNull
    public final ConstraintLayout billingPaymentLayout;
    @NonNull
    public final ConstraintLayout defaultPaymentLayout;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final MaterialCardView primaryCard;
    @NonNull
    public final MaterialCardView secondaryCard;
    @NonNull
    public final ImageView checkIcon;
    @NonNull
    public final AppCompatRadioButton primaryRadio;
    @NonNull
    public final AppCompatRadioButton secondaryRadio;
    @NonNull
    public final TextView billingMessage1Text;
    @NonNull
    public final TextView billingMessage2Text;
    @NonNull
    public final TextView billingPayText;
    @NonNull
    public final TextView defaultPayText;
    @NonNull
    public final TextView finalText;
    @NonNull
    public final TextView finalBillingPayText;
    @NonNull
    public final TextView message1Text;
    @NonNull
    public final TextView message2Text;
    @NonNull
    public final TextView saveText;
    @NonNull
    public final TextView savePercentageText;
    @NonNull
    public final View divider1;
    @NonNull
    public final View divider2;
    /**
     * Stays null until a subclass's setViewModel stores a model, so readers must handle null, as
     * the shown click and binding code does.
     */
    protected PaymentOptionViewModel viewModel;

    /**
     * _localFieldCount tells the base how many observable fields the subclass may register. The
     * views arrive already looked up and are stored as given.
     */
    protected PaymentOptionSheetBinding(Object _bindingComponent, View _root, int _localFieldCount
            , View bottomView, MaterialButton actionButton, ConstraintLayout billingPaymentLayout,
            ConstraintLayout defaultPaymentLayout, ConstraintLayout rootLayout, MaterialCardView primaryCard,
            MaterialCardView secondaryCard, ImageView checkIcon, AppCompatRadioButton primaryRadio,
            AppCompatRadioButton secondaryRadio, TextView billingMessage1Text, TextView billingMessage2Text,
            TextView billingPayText, TextView defaultPayText, TextView finalText, TextView finalBillingPayText,
            TextView message1Text, TextView message2Text, TextView saveText, TextView savePercentageText,
            View divider1, View divider2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomView = bottomView;
        this.actionButton = actionButton;
        this.billingPaymentLayout = billingPaymentLayout;
        this.defaultPaymentLayout = defaultPaymentLayout;
        this.rootLayout = rootLayout;
        this.primaryCard = primaryCard;
        this.secondaryCard = secondaryCard;
        this.checkIcon = checkIcon;
        this.primaryRadio = primaryRadio;
        this.secondaryRadio = secondaryRadio;
        this.billingMessage1Text = billingMessage1Text;
        this.billingMessage2Text = billingMessage2Text;
        this.billingPayText = billingPayText;
        this.defaultPayText = defaultPayText;
        this.finalText = finalText;
        this.finalBillingPayText = finalBillingPayText;
        this.message1Text = message1Text;
        this.message2Text = message2Text;
        this.saveText = saveText;
        this.savePercentageText = savePercentageText;
        this.divider1 = divider1;
        this.divider2 = divider2;
    }

    public static PaymentOptionSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component. root and attachToRoot are handed to the inflater unchanged,
        // so a non-null root also supplies layout parameters even when not attaching.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PaymentOptionSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup root, boolean attachToRoot,
                                                    @Nullable Object component) {
        // The result is the binding the library maps to this layout, typed as this abstract class.
        return ViewDataBinding.inflateInternal(inflater, R.layout.bottomsheet_payment_option, root, attachToRoot, component);
    }

    /**
     * The shown implementation stores the model, marks it dirty and requests a rebind, and it
     * accepts null.
     */
    public abstract void setViewModel(@Nullable PaymentOptionViewModel viewModel);
}
