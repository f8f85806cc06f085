/*
 * Builds typed references to the views under the video player's bottom section. inflate creates
 * the tree from the layout resource unattached, adds it to the parent on request, and passes it to
 * bind. bind looks up ten children by id in a fixed order, and most are cast to their concrete
 * widget types. Lookup stops at the first missing id, which is reported in a NullPointerException.
 * The root is both the private getRoot value and the public contentLayout field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.satyblissed.learn.R;

public final class ExoPlayerBottomSectionBinding implements ViewBinding {
    /**
     * Same object as contentLayout.
     */
    private final ConstraintLayout rootView;

    public final Barrier barrier;
    public final ConstraintLayout watchTimeLayout;
    public final ConstraintLayout contentLayout;
    public final TabLayout tabs;
    public final TextView titleText;
    public final TextView contactUsText;
    public final TextView watchLimitMessageText;
    public final TextView watchMinutesLeftText;
    public final ViewPager videoItemPager;
    /**
     * Kept as a plain View, because the binding needs nothing beyond the View type for this child.
     */
    public final View viewPagerDivider;
    public final LinearProgressIndicator watchTimeProgressIndicator;

    private ExoPlayerBottomSectionBinding(ConstraintLayout rootView,
                                          Barrier barrier,
                                          ConstraintLayout watchTimeLayout,
                                          ConstraintLayout contentLayout,
                                          TabLayout tabs,
                                          TextView titleText,
                                          TextView contactUsText,
                                          TextView watchLimitMessageText,
                                          TextView watchMinutesLeftText,
                                          ViewPager videoItemPager,
                                          View viewPagerDivider,
                                          LinearProgressIndicator watchTimeProgressIndicator) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.watchTimeLayout = watchTimeLayout;
        this.contentLayout = contentLayout;
        this.tabs = tabs;
        this.titleText = titleText;
        this.contactUsText = contactUsText;
        this.watchLimitMessageText = watchLimitMessageText;
        this.watchMinutesLeftText = watchMinutesLeftText;
        this.videoItemPager = videoItemPager;
        this.viewPagerDivider = viewPagerDivider;
        this.watchTimeProgressIndicator = watchTimeProgressIndicator;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No overload without a parent exists. A null parent with attachToParent true fails at
     * addView, and inflating unattached ensures that bind gets the layout root.
     */
    public static ExoPlayerBottomSectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_exo_player_bottom_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ExoPlayerBottomSectionBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Success returns inside the block; the code after it runs only after a break, with id
        // naming the failed lookup.
        missingId: {
            id = R.id.barrier;
            // The Barrier is a constraint helper, but it still has a view id, so it is found and
            // checked like any other child.
            Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }
            id = R.id.clWatchTime;
            ConstraintLayout watchTimeLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (watchTimeLayout == null) {
                break missingId;
            }

            // The root is cast, not looked up. A root that is not a ConstraintLayout throws a
            // ClassCastException after the first two lookups have succeeded.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.tabs;
            TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }
            // Unlike the other lookups, this id constant comes from com.razorpay.R rather than the
            // app's R class. The lookup itself works the same way, by that integer.
            id = com.razorpay.R.id.title;
            // A view with this id that is not a TextView causes a ClassCastException here, not the
            // missing-view message.
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.tvContactUs;
            TextView contactUsText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (contactUsText == null) {
                break missingId;
            }
            id = R.id.tvWatchLimitMsg;
            TextView watchLimitMessageText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (watchLimitMessageText == null) {
                break missingId;
            }
            id = R.id.tvWatchMinLeft;
            TextView watchMinutesLeftText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (watchMinutesLeftText == null) {
                break missingId;
            }
            id = R.id.video_item_viewpager;
            ViewPager videoItemPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
            if (videoItemPager == null) {
                break missingId;
            }
            id = R.id.viewpager_divider;
            // The check only confirms that the divider exists; no cast is made.
            View viewPagerDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewPagerDivider == null) {
                break missingId;
            }
            id = R.id.watchTimeProgressIndicator;
            // The last required child; only after it is found is the instance built.
            LinearProgressIndicator watchTimeProgressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
            if (watchTimeProgressIndicator == null) {
                break missingId;
            }

            // The root fills both the private root slot and the public contentLayout. The ten
            // children follow in constructor order.
            return new ExoPlayerBottomSectionBinding(contentLayout,
                    barrier, watchTimeLayout, contentLayout,
                    tabs, titleText, contactUsText, watchLimitMessageText, watchMinutesLeftText,
                    videoItemPager, viewPagerDivider, watchTimeProgressIndicator);
        }
        // Resolves the failing id into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
