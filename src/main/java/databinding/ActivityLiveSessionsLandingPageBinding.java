/*
 * Binds the live session page's layout to typed fields so callers reach each view without lookups
 * of their own. inflate builds the view tree from activity_live_sessions_landing_page, adds it to
 * a parent only when asked, and hands the root to bind. bind looks up each required view by id in
 * a fixed order and stops at the first one absent, throwing an error that names that id. When
 * every lookup succeeds, it passes the views and the root, cast to RelativeLayout, to the private
 * constructor, so every field of a built binding is non-null. The loading area is an included
 * layout, held as its own ProgressLayoutBinding rather than as a plain view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import app.binding.ProgressLayoutBinding;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.satyblissed.learn.R;

/** Holds the views of activity_live_sessions_landing_page (the live session page), each looked up once by id. */
public final class ActivityLiveSessionsLandingPageBinding implements ViewBinding {
  /**
   * The layout's top view; it is private and reached only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView aboutLabel;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final MaterialCardView coverCard;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final Chip genericChip;

  /**
   * Paired with hostsSlider below; the two are separate fields, so any link between indicator and
   * pager has to be made by the screen.
   */
  @NonNull
  public final DotsIndicator hostsIndicator;

  @NonNull
  public final TextView hostsLabel;

  @NonNull
  public final ViewPager hostsSlider;

  @NonNull
  public final TextView hurryUpLabel;

  /**
   * The wrapper for the included layout with id loading_layout; that layout's own views are
   * reached through this binding.
   */
  @NonNull
  public final ProgressLayoutBinding loadingLayout;

  @NonNull
  public final TextView mrpText;

  @NonNull
  public final TextView outcomeLabel;

  @NonNull
  public final RecyclerView outcomesList;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final MaterialButton registerBtn;

  @NonNull
  public final TextView registeredLabel;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final DotsIndicator testimonialIndicator;

  @NonNull
  public final ViewPager testimonialSlider;

  @NonNull
  public final TextView testimonialsLabel;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  /**
   * Kept as a plain View, so the layout may use any widget type under this id.
   */
  @NonNull
  public final View tooltipAnchor;

  /**
   * The description area is a WebView, so content is loaded into it rather than set as text.
   */
  @NonNull
  public final WebView txtDescription;

  private ActivityLiveSessionsLandingPageBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView aboutLabel,
      @NonNull ImageView backBtn,
      @NonNull LinearLayout bottomBar,
      @NonNull MaterialCardView coverCard,
      @NonNull ImageView coverImage,
      @NonNull TextView dateText,
      @NonNull LinearLayout detailsLayout,
      @NonNull TextView discountText,
      @NonNull Chip genericChip,
      @NonNull DotsIndicator hostsIndicator,
      @NonNull TextView hostsLabel,
      @NonNull ViewPager hostsSlider,
      @NonNull TextView hurryUpLabel,
      @NonNull ProgressLayoutBinding loadingLayout,
      @NonNull TextView mrpText,
      @NonNull TextView outcomeLabel,
      @NonNull RecyclerView outcomesList,
      @NonNull LinearLayout priceLayout,
      @NonNull TextView priceText,
      @NonNull MaterialButton registerBtn,
      @NonNull TextView registeredLabel,
      @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull DotsIndicator testimonialIndicator,
      @NonNull ViewPager testimonialSlider,
      @NonNull TextView testimonialsLabel,
      @NonNull TextView timeText,
      @NonNull TextView titleText,
      @NonNull View tooltipAnchor,
      @NonNull WebView txtDescription) {
    // Each argument is stored as given; no checks happen here, because bind has already made them.
    this.rootView = rootView;
    this.aboutLabel = aboutLabel;
    this.backBtn = backBtn;
    this.bottomBar = bottomBar;
    this.coverCard = coverCard;
    this.coverImage = coverImage;
    this.dateText = dateText;
    this.detailsLayout = detailsLayout;
    this.discountText = discountText;
    this.genericChip = genericChip;
    this.hostsIndicator = hostsIndicator;
    this.hostsLabel = hostsLabel;
    this.hostsSlider = hostsSlider;
    this.hurryUpLabel = hurryUpLabel;
    this.loadingLayout = loadingLayout;
    this.mrpText = mrpText;
    this.outcomeLabel = outcomeLabel;
    this.outcomesList = outcomesList;
    this.priceLayout = priceLayout;
    this.priceText = priceText;
    this.registerBtn = registerBtn;
    this.registeredLabel = registeredLabel;
    this.swipeRefresh = swipeRefresh;
    this.testimonialIndicator = testimonialIndicator;
    this.testimonialSlider = testimonialSlider;
    this.testimonialsLabel = testimonialsLabel;
    this.timeText = timeText;
    this.titleText = titleText;
    this.tooltipAnchor = tooltipAnchor;
    this.txtDescription = txtDescription;
  }

  /**
   * The view to show, for example with setContentView; it is the same RelativeLayout that bind was
   * given.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveSessionsLandingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent: the tree is neither attached nor given a parent's layout params,
    // so the root's layout attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveSessionsLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach set to false, even when the caller asks to attach. With true,
    // inflate would return the parent, and bind would then search the wrong root; the view is
    // added separately below instead.
    View root = inflater.inflate(R.layout.activity_live_sessions_landing_page, parent, false);
    // The parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveSessionsLandingPageBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so that after a break it still names the view that
    // was missing.
    int id;
    // Each failed lookup breaks out of this labeled block, which skips the return inside it and
    // falls through to the error below.
    missingId: {
      id = R.id.about_label;
      // findChildViewById searches the root's descendants. A view of another type under this id
      // fails the assignment with ClassCastException rather than being reported as missing.
      TextView aboutLabel = ViewBindings.findChildViewById(rootView, id);
      if (aboutLabel == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.cover_card;
      MaterialCardView coverCard = ViewBindings.findChildViewById(rootView, id);
      if (coverCard == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.details_layout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.discount_text;
      TextView discountText = ViewBindings.findChildViewById(rootView, id);
      if (discountText == null) {
        break missingId;
      }

      id = R.id.generic_chip;
      Chip genericChip = ViewBindings.findChildViewById(rootView, id);
      if (genericChip == null) {
        break missingId;
      }

      id = R.id.hosts_indicator;
      DotsIndicator hostsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (hostsIndicator == null) {
        break missingId;
      }

      id = R.id.hosts_label;
      TextView hostsLabel = ViewBindings.findChildViewById(rootView, id);
      if (hostsLabel == null) {
        break missingId;
      }

      id = R.id.hosts_slider;
      ViewPager hostsSlider = ViewBindings.findChildViewById(rootView, id);
      if (hostsSlider == null) {
        break missingId;
      }

      id = R.id.hurry_up_label;
      TextView hurryUpLabel = ViewBindings.findChildViewById(rootView, id);
      if (hurryUpLabel == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      // The included layout's root is fetched as a plain View first, because its wrapper is built
      // only after the null check.
      View loadingLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayoutView == null) {
        break missingId;
      }
      // The field holds this wrapper, not the raw view, so callers go through loadingLayout to
      // reach the progress views.
      ProgressLayoutBinding loadingLayout = ProgressLayoutBinding.bind(loadingLayoutView);

      id = R.id.mrp_text;
      TextView mrpText = ViewBindings.findChildViewById(rootView, id);
      if (mrpText == null) {
        break missingId;
      }

      id = R.id.outcome_label;
      TextView outcomeLabel = ViewBindings.findChildViewById(rootView, id);
      if (outcomeLabel == null) {
        break missingId;
      }

      id = R.id.outcomes_list;
      RecyclerView outcomesList = ViewBindings.findChildViewById(rootView, id);
      if (outcomesList == null) {
        break missingId;
      }

      id = R.id.price_layout;
      LinearLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.register_btn;
      MaterialButton registerBtn = ViewBindings.findChildViewById(rootView, id);
      if (registerBtn == null) {
        break missingId;
      }

      id = R.id.registered_label;
      TextView registeredLabel = ViewBindings.findChildViewById(rootView, id);
      if (registeredLabel == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      // The refresh layout is found as a descendant like the others, so it need not be the root;
      // the root must still be a RelativeLayout for the return below.
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.testimonial_indicator;
      DotsIndicator testimonialIndicator = ViewBindings.findChildViewById(rootView, id);
      if (testimonialIndicator == null) {
        break missingId;
      }

      id = R.id.testimonial_slider;
      ViewPager testimonialSlider = ViewBindings.findChildViewById(rootView, id);
      if (testimonialSlider == null) {
        break missingId;
      }

      id = R.id.testimonials_label;
      TextView testimonialsLabel = ViewBindings.findChildViewById(rootView, id);
      if (testimonialsLabel == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tooltip_anchor;
      View tooltipAnchor = ViewBindings.findChildViewById(rootView, id);
      if (tooltipAnchor == null) {
        break missingId;
      }

      id = R.id.txt_description;
      WebView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      // Reached only when all 29 lookups have returned non-null. The cast throws
      // ClassCastException if bind is given the root of some other layout whose top view is not a
      // RelativeLayout.
      return new ActivityLiveSessionsLandingPageBinding((RelativeLayout) rootView, aboutLabel, backBtn, bottomBar, coverCard, coverImage, dateText, detailsLayout, discountText, genericChip, hostsIndicator, hostsLabel, hostsSlider, hurryUpLabel, loadingLayout, mrpText, outcomeLabel, outcomesList, priceLayout, priceText, registerBtn, registeredLabel, swipeRefresh, testimonialIndicator, testimonialSlider, testimonialsLabel, timeText, titleText, tooltipAnchor, txtDescription);
    }
    // getResourceName gives the full name of the id. For example, if swipe_refresh were absent,
    // the message would end in id/swipe_refresh, because id still holds that value after the
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked NullPointerException, so a layout variant lacking any one of these ids
    // fails here at inflate or bind time, not later when the field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
