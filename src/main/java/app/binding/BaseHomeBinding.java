/*
 * Holds typed references to the home layout's views: the search field and its buttons, the
 * notification button and count, the profile picture card, the offers pager with its dots row, the
 * collapsing app bar, and the frames that hold content. A concrete subclass passes the views to
 * the protected constructor, which stores them after ViewDataBinding's setup. Unlike the form and
 * dialog bindings, both inflate methods take a parent and an attach flag. These are passed
 * straight through to inflation, so layout parameters come from the given parent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.satyblissed.learn.R;

/**
 * Abstract binding for the home layout: the top bar (profile, notifications, search), the offers
 * pager under a collapsing app bar, and the container for the tab content.
 */
public abstract class BaseHomeBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatAutoCompleteTextView actvSearch;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final MaterialCardView cardProfilePic;
    @NonNull
    public final FrameLayout frameContainer;
    @NonNull
    public final FrameLayout frameNotifications;
    @NonNull
    public final FrameLayout frameSearch;
    @NonNull
    public final AppCompatImageButton ibCloseNew;
    @NonNull
    public final AppCompatImageButton ibNotifications;
    @NonNull
    public final AppCompatImageButton ibSearch;
    @NonNull
    public final FrameLayout offerContainer;
    @NonNull
    public final CoordinatorLayout parentContainer;
    @NonNull
    public final ViewPager storeOffersPager;
    @NonNull
    public final CollapsingToolbarLayout toolbarLayout;
    @NonNull
    public final AppCompatTextView txtNotificationCount;
    @NonNull
    public final LinearLayout viewPagerCountDots;

    protected BaseHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatAutoCompleteTextView actvSearch, AppBarLayout appBar, MaterialCardView cardProfilePic,
            FrameLayout frameContainer, FrameLayout frameNotifications, FrameLayout frameSearch,
            AppCompatImageButton ibCloseNew, AppCompatImageButton ibNotifications, AppCompatImageButton ibSearch,
            FrameLayout offerContainer, CoordinatorLayout parentContainer, ViewPager storeOffersPager,
            CollapsingToolbarLayout toolbarLayout, AppCompatTextView txtNotificationCount,
            LinearLayout viewPagerCountDots) {
        // _localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields by
        // it; the views are stored unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        this.actvSearch = actvSearch;
        this.appBar = appBar;
        this.cardProfilePic = cardProfilePic;
        this.frameContainer = frameContainer;
        this.frameNotifications = frameNotifications;
        this.frameSearch = frameSearch;
        this.ibCloseNew = ibCloseNew;
        this.ibNotifications = ibNotifications;
        this.ibSearch = ibSearch;
        this.offerContainer = offerContainer;
        this.parentContainer = parentContainer;
        this.storeOffersPager = storeOffersPager;
        this.toolbarLayout = toolbarLayout;
        this.txtNotificationCount = txtNotificationCount;
        this.viewPagerCountDots = viewPagerCountDots;
    }

    @NonNull
    public static BaseHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Forwards with DataBindingUtil's default component, null unless the app sets one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BaseHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // A null root with attachToRoot false leaves the caller to place the root; with a root and
        // attachToRoot true, the layout is added to that parent during inflation.
        return ViewDataBinding.inflateInternal(inflater, R.layout.home, root, attachToRoot, component);
    }
}
