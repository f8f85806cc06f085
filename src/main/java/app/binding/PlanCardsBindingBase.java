/*
 * Holds typed references to every named view of the membership plans layout: a cover image, a
 * checklist RecyclerView, loading and design containers, a close card and three plan cards with
 * their own labels. The inflate methods hand the membership_plans layout to
 * ViewDataBinding.inflateInternal, which returns a concrete subclass. That subclass resolves the
 * views and passes them to this constructor. Every field is final and assigned once there, so the
 * references stay the same for the binding's whole life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;

/**
 * Abstract binding for the membership plans screen: cover, checklist and the annual, quarterly
 * and monthly plan cards.
 */
public abstract class PlanCardsBindingBase extends ViewDataBinding {
    /**
     * Fields, like the constructor parameters, are declared in alphabetical order of name. The
     * annual, monthly and quarterly card fields therefore sit apart from their own labels rather
     * than in screen order.
     */
    @NonNull
    public final MaterialCardView cardAnnually;
    @NonNull
    public final MaterialCardView cardClose;
    @NonNull
    public final MaterialCardView cardMonthly;
    @NonNull
    public final MaterialCardView cardQuarterly;
    @NonNull
    public final LinearLayoutCompat designLayout;
    @NonNull
    public final AppCompatImageView ivCover;
    @NonNull
    public final LinearLayoutCompat loadingLayout;
    @NonNull
    public final RelativeLayout rootLayout;
    /**
     * The checklist is a RecyclerView, so its rows come from an adapter set by the code that uses
     * this binding; this class only exposes the view.
     */
    @NonNull
    public final RecyclerView rvChecklist;
    /**
     * Each plan has six labels named by the same pattern for Annually, Monthly and Quarterly:
     * discount, discounted price, duration, price, recurrence time and title. Its recommended
     * badge is declared further down with the other badges.
     */
    @NonNull
    public final AppCompatTextView txtAnnuallyDiscount;
    @NonNull
    public final AppCompatTextView txtAnnuallyDiscountedPrice;
    @NonNull
    public final AppCompatTextView txtAnnuallyDuration;
    @NonNull
    public final AppCompatTextView txtAnnuallyPrice;
    @NonNull
    public final AppCompatTextView txtAnnuallyRecurTime;
    @NonNull
    public final AppCompatTextView txtAnnuallyTitle;
    @NonNull
    public final AppCompatTextView txtChooseAMembershipPlan;
    @NonNull
    public final AppCompatTextView txtMonthlyDiscount;
    @NonNull
    public final AppCompatTextView txtMonthlyDiscountedPrice;
    @NonNull
    public final AppCompatTextView txtMonthlyDuration;
    @NonNull
    public final AppCompatTextView txtMonthlyPrice;
    @NonNull
    public final AppCompatTextView txtMonthlyRecurTime;
    @NonNull
    public final AppCompatTextView txtMonthlyTitle;
    @NonNull
    public final AppCompatTextView txtQuarterlyDiscount;
    @NonNull
    public final AppCompatTextView txtQuarterlyDiscountedPrice;
    @NonNull
    public final AppCompatTextView txtQuarterlyDuration;
    @NonNull
    public final AppCompatTextView txtQuarterlyPrice;
    @NonNull
    public final AppCompatTextView txtQuarterlyRecurTime;
    @NonNull
    public final AppCompatTextView txtQuarterlyTitle;
    /**
     * One recommended badge per plan card, in the order annual, monthly, quarterly.
     */
    @NonNull
    public final AppCompatTextView txtRecommendedAnnually;
    @NonNull
    public final AppCompatTextView txtRecommendedMonthly;
    @NonNull
    public final AppCompatTextView txtRecommendedQuarterly;
    @NonNull
    public final AppCompatTextView txtTitle;

    protected PlanCardsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialCardView cardAnnually,
            MaterialCardView cardClose,
            MaterialCardView cardMonthly,
            MaterialCardView cardQuarterly,
            LinearLayoutCompat designLayout,
            AppCompatImageView ivCover,
            LinearLayoutCompat loadingLayout,
            RelativeLayout rootLayout,
            RecyclerView rvChecklist,
            AppCompatTextView txtAnnuallyDiscount,
            AppCompatTextView txtAnnuallyDiscountedPrice,
            AppCompatTextView txtAnnuallyDuration,
            AppCompatTextView txtAnnuallyPrice,
            AppCompatTextView txtAnnuallyRecurTime,
            AppCompatTextView txtAnnuallyTitle,
            AppCompatTextView txtChooseAMembershipPlan,
            AppCompatTextView txtMonthlyDiscount,
            AppCompatTextView txtMonthlyDiscountedPrice,
            AppCompatTextView txtMonthlyDuration,
            AppCompatTextView txtMonthlyPrice,
            AppCompatTextView txtMonthlyRecurTime,
            AppCompatTextView txtMonthlyTitle,
            AppCompatTextView txtQuarterlyDiscount,
            AppCompatTextView txtQuarterlyDiscountedPrice,
            AppCompatTextView txtQuarterlyDuration,
            AppCompatTextView txtQuarterlyPrice,
            AppCompatTextView txtQuarterlyRecurTime,
            AppCompatTextView txtQuarterlyTitle,
            AppCompatTextView txtRecommendedAnnually,
            AppCompatTextView txtRecommendedMonthly,
            AppCompatTextView txtRecommendedQuarterly,
            AppCompatTextView txtTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardAnnually = cardAnnually;
        this.cardClose = cardClose;
        this.cardMonthly = cardMonthly;
        this.cardQuarterly = cardQuarterly;
        this.designLayout = designLayout;
        this.ivCover = ivCover;
        this.loadingLayout = loadingLayout;
        this.rootLayout = rootLayout;
        this.rvChecklist = rvChecklist;
        this.txtAnnuallyDiscount = txtAnnuallyDiscount;
        this.txtAnnuallyDiscountedPrice = txtAnnuallyDiscountedPrice;
        this.txtAnnuallyDuration = txtAnnuallyDuration;
        this.txtAnnuallyPrice = txtAnnuallyPrice;
        this.txtAnnuallyRecurTime = txtAnnuallyRecurTime;
        this.txtAnnuallyTitle = txtAnnuallyTitle;
        this.txtChooseAMembershipPlan = txtChooseAMembershipPlan;
        this.txtMonthlyDiscount = txtMonthlyDiscount;
        this.txtMonthlyDiscountedPrice = txtMonthlyDiscountedPrice;
        this.txtMonthlyDuration = txtMonthlyDuration;
        this.txtMonthlyPrice = txtMonthlyPrice;
        this.txtMonthlyRecurTime = txtMonthlyRecurTime;
        this.txtMonthlyTitle = txtMonthlyTitle;
        this.txtQuarterlyDiscount = txtQuarterlyDiscount;
        this.txtQuarterlyDiscountedPrice = txtQuarterlyDiscountedPrice;
        this.txtQuarterlyDuration = txtQuarterlyDuration;
        this.txtQuarterlyPrice = txtQuarterlyPrice;
        this.txtQuarterlyRecurTime = txtQuarterlyRecurTime;
        this.txtQuarterlyTitle = txtQuarterlyTitle;
        this.txtRecommendedAnnually = txtRecommendedAnnually;
        this.txtRecommendedMonthly = txtRecommendedMonthly;
        this.txtRecommendedQuarterly = txtRecommendedQuarterly;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public static PlanCardsBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which stays null until the app sets one with
        // setDefaultComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PlanCardsBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates membership_plans into root as attachToRoot directs and builds
        // the binding for it. The component argument is typed Object and passed through unchanged.
        return ViewDataBinding.inflateInternal(inflater, R.layout.membership_plans, root, attachToRoot, component);
    }
}
