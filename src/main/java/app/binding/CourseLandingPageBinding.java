/*
 * Holds typed references to the views of the activity_course_landing_page layout and creates them
 * in one pass. The static inflate overloads build the view tree from
 * R.layout.activity_course_landing_page, may add it to a parent, and hand the root to bind. bind
 * looks up each listed ID under that root and throws a NullPointerException naming the first ID it
 * cannot find; otherwise it passes every view it found to the private constructor. The resulting
 * object never changes: each public field is final and set once, and getRoot returns the
 * RelativeLayout the lookups were made under.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.idlestar.ratingstar.RatingStarView;
import com.satyblissed.learn.R;
import com.galridex.reader.customviews.ContentWrappingViewPager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/**
 * View binding for the course landing page layout.
 */
public final class CourseLandingPageBinding implements ViewBinding {
  /**
   * Root of the bound tree, cast from the View passed to bind. It is private and reachable only
   * through getRoot, and it is never one of the public fields itself, because every lookup in bind
   * starts at the root's children rather than at the root.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like every public field below, this is final and assigned once by the private constructor. It
   * is non-null whenever the instance comes from bind, because bind refuses to construct the
   * object if any lookup returned null. The declared type is the one checked at the matching
   * assignment in bind, so changing a widget's class in the layout means changing the field, the
   * constructor parameter and the lookup together.
   */
  @NonNull
  public final MaterialCardView aboutCreatorCard;

  @NonNull
  public final AppCompatTextView aboutCreatorLabel;

  @NonNull
  public final RatingStarView addUserRatingBar;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final AppCompatImageView back2;

  /**
   * Typed as plain View, as are emptyView and inactiveTabIndicator, so the type check in bind
   * accepts any widget class for these IDs and only their presence matters.
   */
  @NonNull
  public final View backgroundView;

  @NonNull
  public final LinearLayoutCompat bottomSection;

  @NonNull
  public final MaterialButton btnPickAPlan;

  @NonNull
  public final MaterialButton btnPostReview;

  @NonNull
  public final MaterialButton btnViewMore;

  @NonNull
  public final MaterialButton btnViewMoreReviews;

  @NonNull
  public final MaterialButton buyButton;

  @NonNull
  public final MaterialCardView certificateCard;

  @NonNull
  public final DotsIndicator dotsIndicator;

  @NonNull
  public final View emptyView;

  @NonNull
  public final AppCompatEditText etWriteAReview;

  @NonNull
  public final MaterialCardView faqsCard;

  @NonNull
  public final FrameLayout flBackShare;

  @NonNull
  public final FrameLayout flProfilePics;

  @NonNull
  public final FrameLayout frameCart;

  @NonNull
  public final AppCompatTextView highlightsLabel;

  @NonNull
  public final AppCompatImageView imgAboutCreator;

  @NonNull
  public final AppCompatImageView imgCertificate;

  @NonNull
  public final View inactiveTabIndicator;

  @NonNull
  public final AppCompatImageView ivCart;

  @NonNull
  public final AppCompatImageView ivFav;

  @NonNull
  public final AppCompatImageView ivShare;

  @NonNull
  public final LinearLayoutCompat llBestCoupon;

  @NonNull
  public final LinearLayoutCompat llCreditLabel;

  @NonNull
  public final LinearLayoutCompat llKeyHighlights;

  @NonNull
  public final LinearLayoutCompat llLearnerCount;

  /**
   * Declared as LinearLayout rather than LinearLayoutCompat, unlike the ll-prefixed fields around
   * it. The lookup in bind uses the same type, so the two must stay in step or the assignment
   * there fails with a ClassCastException.
   */
  @NonNull
  public final LinearLayout llMembership;

  @NonNull
  public final LinearLayoutCompat llOutcomes;

  @NonNull
  public final LinearLayoutCompat llPickAPlan;

  @NonNull
  public final LinearLayoutCompat llRatingMain;

  @NonNull
  public final LinearLayoutCompat llRatingsHeader;

  @NonNull
  public final MaterialCardView modulesCard;

  @NonNull
  public final AppCompatTextView outcomeLabel;

  @NonNull
  public final Chip packageChip;

  @NonNull
  public final NestedScrollView parentNestedScrollView;

  @NonNull
  public final AppCompatImageView profilePic1;

  @NonNull
  public final AppCompatImageView profilePic2;

  @NonNull
  public final AppCompatImageView profilePic3;

  @NonNull
  public final MaterialCardView ratingsCard;

  @NonNull
  public final AppCompatTextView ratingsLabel;

  @NonNull
  public final RelativeLayout rlBottomMain;

  @NonNull
  public final RelativeLayout rlProgressPartPayment;

  /**
   * A RelativeLayout distinct from rootView: bind finds it by R.id.root_layout among the root's
   * descendants, so it is a view inside the tree, never the tree's top element.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final RecyclerView rvCourseToc;

  @NonNull
  public final RecyclerView rvFaqs;

  @NonNull
  public final RecyclerView rvPackageCourses;

  @NonNull
  public final RecyclerView rvRatings;

  @NonNull
  public final AppCompatImageView shareIcon2;

  /**
   * Unlike the other fields this is a nested ShimmerLayoutBinding2, not a view. bind builds it
   * from the view with ID shimmer_layout_vertical, so the field name does not follow its ID.
   */
  @NonNull
  public final ShimmerLayoutBinding2 shimmerLayout;

  @NonNull
  public final TabLayout stickyTabs;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final DotsIndicator testimonialDotsIndicator;

  @NonNull
  public final AppCompatTextView testimonialLabel;

  /**
   * Typed as the custom ContentWrappingViewPager, while vpSlider uses the stock androidx
   * ViewPager. Each lookup checks its own declared type, so the two cannot be swapped in the
   * layout without editing this class.
   */
  @NonNull
  public final ContentWrappingViewPager testimonialSlider;

  @NonNull
  public final AppCompatTextView txtBestCoupon;

  /**
   * Its ID is R.id.txtCartCount, in camel case unlike the snake_case IDs around it. bind refers to
   * it by that exact resource name.
   */
  @NonNull
  public final AppCompatTextView txtCartCount;

  @NonNull
  public final AppCompatTextView txtCertificate;

  @NonNull
  public final AppCompatTextView txtCertificateDescription;

  @NonNull
  public final AppCompatTextView txtCertificationLabel;

  /**
   * This field, txtDescription and txtShortDescription are WebView instances, not text views, so
   * their content is set through WebView methods rather than setText.
   */
  @NonNull
  public final WebView txtCreatorLongDescription;

  @NonNull
  public final AppCompatTextView txtCreatorName;

  @NonNull
  public final AppCompatTextView txtCreatorName2;

  @NonNull
  public final AppCompatTextView txtCreatorShortDescription;

  @NonNull
  public final AppCompatTextView txtCreditLabel;

  @NonNull
  public final WebView txtDescription;

  @NonNull
  public final AppCompatTextView txtDescriptionLabel;

  @NonNull
  public final AppCompatTextView txtFaqsLabel;

  @NonNull
  public final AppCompatTextView txtFirstReviewer;

  @NonNull
  public final AppCompatTextView txtGetMembership;

  @NonNull
  public final AppCompatTextView txtLanguage;

  @NonNull
  public final AppCompatTextView txtLearnersCount;

  @NonNull
  public final AppCompatTextView txtLongDescription;

  @NonNull
  public final AppCompatTextView txtLongDescriptionReadMore;

  @NonNull
  public final AppCompatTextView txtModuleCount;

  @NonNull
  public final AppCompatTextView txtModulesLabel;

  @NonNull
  public final AppCompatTextView txtMrp;

  @NonNull
  public final AppCompatTextView txtOverviewLabel;

  @NonNull
  public final AppCompatTextView txtPrice;

  @NonNull
  public final AppCompatTextView txtRatings;

  @NonNull
  public final AppCompatTextView txtRatingsCount;

  @NonNull
  public final WebView txtShortDescription;

  @NonNull
  public final AppCompatTextView txtTagline;

  @NonNull
  public final AppCompatTextView txtTaxes;

  @NonNull
  public final AppCompatTextView txtTitle;

  @NonNull
  public final AppCompatTextView txtValidity;

  /**
   * Last of the fields. The constructor parameters and the argument list in bind follow this same
   * set and order, so a new field needs a parameter, an assignment, a lookup and an argument in
   * the final constructor call.
   */
  @NonNull
  public final ViewPager vpSlider;

  /**
   * Private, so the only way to get an instance is bind, directly or through inflate. It only
   * stores its arguments and does no null checks of its own, relying on bind having rejected every
   * null before the call. Parameter order must match the single call in bind exactly: many
   * parameters share a type, so a swapped pair would still compile but attach views to the wrong
   * fields.
   */
  private CourseLandingPageBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView aboutCreatorCard, @NonNull AppCompatTextView aboutCreatorLabel,
      @NonNull RatingStarView addUserRatingBar, @NonNull AppCompatImageView back,
      @NonNull AppCompatImageView back2, @NonNull View backgroundView,
      @NonNull LinearLayoutCompat bottomSection, @NonNull MaterialButton btnPickAPlan,
      @NonNull MaterialButton btnPostReview, @NonNull MaterialButton btnViewMore,
      @NonNull MaterialButton btnViewMoreReviews, @NonNull MaterialButton buyButton,
      @NonNull MaterialCardView certificateCard, @NonNull DotsIndicator dotsIndicator,
      @NonNull View emptyView, @NonNull AppCompatEditText etWriteAReview,
      @NonNull MaterialCardView faqsCard, @NonNull FrameLayout flBackShare,
      @NonNull FrameLayout flProfilePics, @NonNull FrameLayout frameCart,
      @NonNull AppCompatTextView highlightsLabel, @NonNull AppCompatImageView imgAboutCreator,
      @NonNull AppCompatImageView imgCertificate, @NonNull View inactiveTabIndicator,
      @NonNull AppCompatImageView ivCart, @NonNull AppCompatImageView ivFav,
      @NonNull AppCompatImageView ivShare, @NonNull LinearLayoutCompat llBestCoupon,
      @NonNull LinearLayoutCompat llCreditLabel, @NonNull LinearLayoutCompat llKeyHighlights,
      @NonNull LinearLayoutCompat llLearnerCount, @NonNull LinearLayout llMembership,
      @NonNull LinearLayoutCompat llOutcomes, @NonNull LinearLayoutCompat llPickAPlan,
      @NonNull LinearLayoutCompat llRatingMain, @NonNull LinearLayoutCompat llRatingsHeader,
      @NonNull MaterialCardView modulesCard, @NonNull AppCompatTextView outcomeLabel,
      @NonNull Chip packageChip, @NonNull NestedScrollView parentNestedScrollView,
      @NonNull AppCompatImageView profilePic1, @NonNull AppCompatImageView profilePic2,
      @NonNull AppCompatImageView profilePic3, @NonNull MaterialCardView ratingsCard,
      @NonNull AppCompatTextView ratingsLabel, @NonNull RelativeLayout rlBottomMain,
      @NonNull RelativeLayout rlProgressPartPayment, @NonNull RelativeLayout rootLayout,
      @NonNull RecyclerView rvCourseToc, @NonNull RecyclerView rvFaqs,
      @NonNull RecyclerView rvPackageCourses, @NonNull RecyclerView rvRatings,
      @NonNull AppCompatImageView shareIcon2, @NonNull ShimmerLayoutBinding2 shimmerLayout,
      @NonNull TabLayout stickyTabs, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull DotsIndicator testimonialDotsIndicator,
      @NonNull AppCompatTextView testimonialLabel,
      @NonNull ContentWrappingViewPager testimonialSlider,
      @NonNull AppCompatTextView txtBestCoupon, @NonNull AppCompatTextView txtCartCount,
      @NonNull AppCompatTextView txtCertificate,
      @NonNull AppCompatTextView txtCertificateDescription,
      @NonNull AppCompatTextView txtCertificationLabel,
      @NonNull WebView txtCreatorLongDescription, @NonNull AppCompatTextView txtCreatorName,
      @NonNull AppCompatTextView txtCreatorName2,
      @NonNull AppCompatTextView txtCreatorShortDescription,
      @NonNull AppCompatTextView txtCreditLabel, @NonNull WebView txtDescription,
      @NonNull AppCompatTextView txtDescriptionLabel, @NonNull AppCompatTextView txtFaqsLabel,
      @NonNull AppCompatTextView txtFirstReviewer, @NonNull AppCompatTextView txtGetMembership,
      @NonNull AppCompatTextView txtLanguage, @NonNull AppCompatTextView txtLearnersCount,
      @NonNull AppCompatTextView txtLongDescription,
      @NonNull AppCompatTextView txtLongDescriptionReadMore,
      @NonNull AppCompatTextView txtModuleCount, @NonNull AppCompatTextView txtModulesLabel,
      @NonNull AppCompatTextView txtMrp, @NonNull AppCompatTextView txtOverviewLabel,
      @NonNull AppCompatTextView txtPrice, @NonNull AppCompatTextView txtRatings,
      @NonNull AppCompatTextView txtRatingsCount,
      @NonNull WebView txtShortDescription, @NonNull AppCompatTextView txtTagline,
      @NonNull AppCompatTextView txtTaxes, @NonNull AppCompatTextView txtTitle,
      @NonNull AppCompatTextView txtValidity, @NonNull ViewPager vpSlider) {
    // Assignments follow the parameter order one to one. No view is configured here, so listeners,
    // adapters and content are left to whoever holds the binding.
    this.rootView = rootView;
    this.aboutCreatorCard = aboutCreatorCard;
    this.aboutCreatorLabel = aboutCreatorLabel;
    this.addUserRatingBar = addUserRatingBar;
    this.back = back;
    this.back2 = back2;
    this.backgroundView = backgroundView;
    this.bottomSection = bottomSection;
    this.btnPickAPlan = btnPickAPlan;
    this.btnPostReview = btnPostReview;
    this.btnViewMore = btnViewMore;
    this.btnViewMoreReviews = btnViewMoreReviews;
    this.buyButton = buyButton;
    this.certificateCard = certificateCard;
    this.dotsIndicator = dotsIndicator;
    this.emptyView = emptyView;
    this.etWriteAReview = etWriteAReview;
    this.faqsCard = faqsCard;
    this.flBackShare = flBackShare;
    this.flProfilePics = flProfilePics;
    this.frameCart = frameCart;
    this.highlightsLabel = highlightsLabel;
    this.imgAboutCreator = imgAboutCreator;
    this.imgCertificate = imgCertificate;
    this.inactiveTabIndicator = inactiveTabIndicator;
    this.ivCart = ivCart;
    this.ivFav = ivFav;
    this.ivShare = ivShare;
    this.llBestCoupon = llBestCoupon;
    this.llCreditLabel = llCreditLabel;
    this.llKeyHighlights = llKeyHighlights;
    this.llLearnerCount = llLearnerCount;
    this.llMembership = llMembership;
    this.llOutcomes = llOutcomes;
    this.llPickAPlan = llPickAPlan;
    this.llRatingMain = llRatingMain;
    this.llRatingsHeader = llRatingsHeader;
    this.modulesCard = modulesCard;
    this.outcomeLabel = outcomeLabel;
    this.packageChip = packageChip;
    this.parentNestedScrollView = parentNestedScrollView;
    this.profilePic1 = profilePic1;
    this.profilePic2 = profilePic2;
    this.profilePic3 = profilePic3;
    this.ratingsCard = ratingsCard;
    this.ratingsLabel = ratingsLabel;
    this.rlBottomMain = rlBottomMain;
    this.rlProgressPartPayment = rlProgressPartPayment;
    this.rootLayout = rootLayout;
    this.rvCourseToc = rvCourseToc;
    this.rvFaqs = rvFaqs;
    this.rvPackageCourses = rvPackageCourses;
    this.rvRatings = rvRatings;
    this.shareIcon2 = shareIcon2;
    this.shimmerLayout = shimmerLayout;
    this.stickyTabs = stickyTabs;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.testimonialDotsIndicator = testimonialDotsIndicator;
    this.testimonialLabel = testimonialLabel;
    this.testimonialSlider = testimonialSlider;
    this.txtBestCoupon = txtBestCoupon;
    this.txtCartCount = txtCartCount;
    this.txtCertificate = txtCertificate;
    this.txtCertificateDescription = txtCertificateDescription;
    this.txtCertificationLabel = txtCertificationLabel;
    this.txtCreatorLongDescription = txtCreatorLongDescription;
    this.txtCreatorName = txtCreatorName;
    this.txtCreatorName2 = txtCreatorName2;
    this.txtCreatorShortDescription = txtCreatorShortDescription;
    this.txtCreditLabel = txtCreditLabel;
    this.txtDescription = txtDescription;
    this.txtDescriptionLabel = txtDescriptionLabel;
    this.txtFaqsLabel = txtFaqsLabel;
    this.txtFirstReviewer = txtFirstReviewer;
    this.txtGetMembership = txtGetMembership;
    this.txtLanguage = txtLanguage;
    this.txtLearnersCount = txtLearnersCount;
    this.txtLongDescription = txtLongDescription;
    this.txtLongDescriptionReadMore = txtLongDescriptionReadMore;
    this.txtModuleCount = txtModuleCount;
    this.txtModulesLabel = txtModulesLabel;
    this.txtMrp = txtMrp;
    this.txtOverviewLabel = txtOverviewLabel;
    this.txtPrice = txtPrice;
    this.txtRatings = txtRatings;
    this.txtRatingsCount = txtRatingsCount;
    this.txtShortDescription = txtShortDescription;
    this.txtTagline = txtTagline;
    this.txtTaxes = txtTaxes;
    this.txtTitle = txtTitle;
    this.txtValidity = txtValidity;
    this.vpSlider = vpSlider;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower RelativeLayout return type, which Java allows
   * as a covariant override, so callers can use RelativeLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object on every call: the view that was handed to bind, whether it came
    // from inflate or from the caller.
    return rootView;
  }

  /**
   * Inflates with no parent. With a null parent, LayoutInflater has nothing to build layout params
   * from, so the layout_* attributes on the layout's root element are not applied to the returned
   * root, and a container that later adds it supplies its own params.
   */
  @NonNull
  public static CourseLandingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent together with attachToParent false, the only combination here in which
    // the null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView is
   * then called on it. When attachToParent is false, parent may be null and serves only the
   * inflater for layout params.
   */
  @NonNull
  public static CourseLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true. With true,
    // LayoutInflater.inflate would return the parent instead of the inflated view, but bind needs
    // the layout's own root. Passing parent still lets the inflater build layout params of the
    // parent's kind from the root element's layout_* attributes.
    View root = inflater.inflate(R.layout.activity_course_landing_page, parent, false);
    // The view is added after inflation, carrying the params the inflater attached. The parent
    // ends up holding the view as if inflated straight into it, while root still refers to the
    // inflated view itself.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if it throws, the inflated tree has already been added to
    // parent.
    return bind(root);
  }

  /**
   * Accepts any root view, including one inflated elsewhere, and checks it against this layout's
   * IDs instead of inflating anything. Each lookup uses ViewBindings.findChildViewById. That
   * returns null when rootView is not a ViewGroup; otherwise it calls findViewById on each direct
   * child in turn and returns the first match. For example, if rootView is a plain TextView, the
   * very first lookup returns null and the method throws naming about_creator_card.
   */
  @NonNull
  public static CourseLandingPageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one aborts with its ID.
    int id;
    // The label lets each failed check break out to the code after the block. The only normal exit
    // is the return at the block's end, so reaching the throw always means some lookup came back
    // null. The label shares its name with the local String declared after the block; Java keeps
    // labels and variables in separate namespaces, so they do not clash.
    missingId: {
      // id is written just before each lookup and not afterwards, so at a break it holds exactly
      // the ID that failed, and later IDs are never examined. For example, if both bottom_section
      // and buy_button were absent, id would be R.id.bottom_section at the throw, and only that
      // name would be reported.
      id = R.id.about_creator_card;
      // findChildViewById is generic and infers its result type from this declaration. Its
      // internal cast is unchecked, so a view that has this ID but a different class fails with
      // ClassCastException at this assignment, not with the missing-view message.
      MaterialCardView aboutCreatorCard = ViewBindings.findChildViewById(rootView, id);
      if (aboutCreatorCard == null) {
        break missingId;
      }

      id = R.id.about_creator_label;
      AppCompatTextView aboutCreatorLabel = ViewBindings.findChildViewById(rootView, id);
      if (aboutCreatorLabel == null) {
        break missingId;
      }

      id = R.id.add_user_rating_bar;
      RatingStarView addUserRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (addUserRatingBar == null) {
        break missingId;
      }

      id = R.id.back;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.back2;
      AppCompatImageView back2 = ViewBindings.findChildViewById(rootView, id);
      if (back2 == null) {
        break missingId;
      }

      id = R.id.background_view;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.bottom_section;
      LinearLayoutCompat bottomSection = ViewBindings.findChildViewById(rootView, id);
      if (bottomSection == null) {
        break missingId;
      }

      id = R.id.btn_pick_a_plan;
      MaterialButton btnPickAPlan = ViewBindings.findChildViewById(rootView, id);
      if (btnPickAPlan == null) {
        break missingId;
      }

      id = R.id.btn_post_review;
      MaterialButton btnPostReview = ViewBindings.findChildViewById(rootView, id);
      if (btnPostReview == null) {
        break missingId;
      }

      id = R.id.btn_view_more;
      MaterialButton btnViewMore = ViewBindings.findChildViewById(rootView, id);
      if (btnViewMore == null) {
        break missingId;
      }

      id = R.id.btn_view_more_reviews;
      MaterialButton btnViewMoreReviews = ViewBindings.findChildViewById(rootView, id);
      if (btnViewMoreReviews == null) {
        break missingId;
      }

      id = R.id.buy_button;
      MaterialButton buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.certificate_card;
      MaterialCardView certificateCard = ViewBindings.findChildViewById(rootView, id);
      if (certificateCard == null) {
        break missingId;
      }

      // The layout has two DotsIndicator views, dots_indicator and testimonial_dots_indicator.
      // Each is matched by its own ID, so they cannot be mixed up by type.
      id = R.id.dots_indicator;
      DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.et_write_a_review;
      AppCompatEditText etWriteAReview = ViewBindings.findChildViewById(rootView, id);
      if (etWriteAReview == null) {
        break missingId;
      }

      id = R.id.faqs_card;
      MaterialCardView faqsCard = ViewBindings.findChildViewById(rootView, id);
      if (faqsCard == null) {
        break missingId;
      }

      id = R.id.fl_back_share;
      FrameLayout flBackShare = ViewBindings.findChildViewById(rootView, id);
      if (flBackShare == null) {
        break missingId;
      }

      id = R.id.fl_profile_pics;
      FrameLayout flProfilePics = ViewBindings.findChildViewById(rootView, id);
      if (flProfilePics == null) {
        break missingId;
      }

      id = R.id.frame_cart;
      FrameLayout frameCart = ViewBindings.findChildViewById(rootView, id);
      if (frameCart == null) {
        break missingId;
      }

      id = R.id.highlights_label;
      AppCompatTextView highlightsLabel = ViewBindings.findChildViewById(rootView, id);
      if (highlightsLabel == null) {
        break missingId;
      }

      id = R.id.img_about_creator;
      AppCompatImageView imgAboutCreator = ViewBindings.findChildViewById(rootView, id);
      if (imgAboutCreator == null) {
        break missingId;
      }

      id = R.id.img_certificate;
      AppCompatImageView imgCertificate = ViewBindings.findChildViewById(rootView, id);
      if (imgCertificate == null) {
        break missingId;
      }

      id = R.id.inactive_tab_indicator;
      View inactiveTabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (inactiveTabIndicator == null) {
        break missingId;
      }

      id = R.id.iv_cart;
      AppCompatImageView ivCart = ViewBindings.findChildViewById(rootView, id);
      if (ivCart == null) {
        break missingId;
      }

      id = R.id.iv_fav;
      AppCompatImageView ivFav = ViewBindings.findChildViewById(rootView, id);
      if (ivFav == null) {
        break missingId;
      }

      id = R.id.iv_share;
      AppCompatImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.ll_best_coupon;
      LinearLayoutCompat llBestCoupon = ViewBindings.findChildViewById(rootView, id);
      if (llBestCoupon == null) {
        break missingId;
      }

      id = R.id.ll_credit_label;
      LinearLayoutCompat llCreditLabel = ViewBindings.findChildViewById(rootView, id);
      if (llCreditLabel == null) {
        break missingId;
      }

      id = R.id.ll_key_highlights;
      LinearLayoutCompat llKeyHighlights = ViewBindings.findChildViewById(rootView, id);
      if (llKeyHighlights == null) {
        break missingId;
      }

      id = R.id.ll_learner_count;
      LinearLayoutCompat llLearnerCount = ViewBindings.findChildViewById(rootView, id);
      if (llLearnerCount == null) {
        break missingId;
      }

      id = R.id.ll_membership;
      LinearLayout llMembership = ViewBindings.findChildViewById(rootView, id);
      if (llMembership == null) {
        break missingId;
      }

      id = R.id.ll_outcomes;
      LinearLayoutCompat llOutcomes = ViewBindings.findChildViewById(rootView, id);
      if (llOutcomes == null) {
        break missingId;
      }

      id = R.id.ll_pick_a_plan;
      LinearLayoutCompat llPickAPlan = ViewBindings.findChildViewById(rootView, id);
      if (llPickAPlan == null) {
        break missingId;
      }

      id = R.id.ll_rating_main;
      LinearLayoutCompat llRatingMain = ViewBindings.findChildViewById(rootView, id);
      if (llRatingMain == null) {
        break missingId;
      }

      id = R.id.ll_ratings_header;
      LinearLayoutCompat llRatingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (llRatingsHeader == null) {
        break missingId;
      }

      id = R.id.modules_card;
      MaterialCardView modulesCard = ViewBindings.findChildViewById(rootView, id);
      if (modulesCard == null) {
        break missingId;
      }

      id = R.id.outcome_label;
      AppCompatTextView outcomeLabel = ViewBindings.findChildViewById(rootView, id);
      if (outcomeLabel == null) {
        break missingId;
      }

      id = R.id.package_chip;
      Chip packageChip = ViewBindings.findChildViewById(rootView, id);
      if (packageChip == null) {
        break missingId;
      }

      // Views are found at any depth, because findViewById on each child searches that child's
      // whole subtree; a view nested inside this scroll view is found the same way as a direct
      // child of the root. If an ID occurs more than once, the match in the earliest child
      // subtree, in child order, is the one returned.
      id = R.id.parent_nested_scroll_view;
      NestedScrollView parentNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (parentNestedScrollView == null) {
        break missingId;
      }

      id = R.id.profile_pic_1;
      AppCompatImageView profilePic1 = ViewBindings.findChildViewById(rootView, id);
      if (profilePic1 == null) {
        break missingId;
      }

      id = R.id.profile_pic_2;
      AppCompatImageView profilePic2 = ViewBindings.findChildViewById(rootView, id);
      if (profilePic2 == null) {
        break missingId;
      }

      id = R.id.profile_pic_3;
      AppCompatImageView profilePic3 = ViewBindings.findChildViewById(rootView, id);
      if (profilePic3 == null) {
        break missingId;
      }

      id = R.id.ratings_card;
      MaterialCardView ratingsCard = ViewBindings.findChildViewById(rootView, id);
      if (ratingsCard == null) {
        break missingId;
      }

      id = R.id.ratings_label;
      AppCompatTextView ratingsLabel = ViewBindings.findChildViewById(rootView, id);
      if (ratingsLabel == null) {
        break missingId;
      }

      id = R.id.rl_bottom_main;
      RelativeLayout rlBottomMain = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomMain == null) {
        break missingId;
      }

      id = R.id.rl_progress_part_payment;
      RelativeLayout rlProgressPartPayment = ViewBindings.findChildViewById(rootView, id);
      if (rlProgressPartPayment == null) {
        break missingId;
      }

      // Found among descendants like every other ID. If the layout's top element itself carried
      // root_layout, this lookup would not see it and bind would throw.
      id = R.id.root_layout;
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.rv_course_toc;
      RecyclerView rvCourseToc = ViewBindings.findChildViewById(rootView, id);
      if (rvCourseToc == null) {
        break missingId;
      }

      id = R.id.rv_faqs;
      RecyclerView rvFaqs = ViewBindings.findChildViewById(rootView, id);
      if (rvFaqs == null) {
        break missingId;
      }

      id = R.id.rv_package_courses;
      RecyclerView rvPackageCourses = ViewBindings.findChildViewById(rootView, id);
      if (rvPackageCourses == null) {
        break missingId;
      }

      id = R.id.rv_ratings;
      RecyclerView rvRatings = ViewBindings.findChildViewById(rootView, id);
      if (rvRatings == null) {
        break missingId;
      }

      id = R.id.share_icon2;
      AppCompatImageView shareIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon2 == null) {
        break missingId;
      }

      // The shimmer section is fetched as a plain View, so only its presence is checked here; its
      // class is left to ShimmerLayoutBinding2.bind, which receives it as a View.
      id = R.id.shimmer_layout_vertical;
      View shimmerLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayoutView == null) {
        break missingId;
      }
      // Delegates to ShimmerLayoutBinding2.bind for the nested binding. Any exception raised there
      // leaves this method directly, so a failure inside the nested binding is not reported
      // through this method's missing-ID message.
      ShimmerLayoutBinding2 shimmerLayout = ShimmerLayoutBinding2.bind(shimmerLayoutView);

      id = R.id.sticky_tabs;
      TabLayout stickyTabs = ViewBindings.findChildViewById(rootView, id);
      if (stickyTabs == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.testimonial_dots_indicator;
      DotsIndicator testimonialDotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (testimonialDotsIndicator == null) {
        break missingId;
      }

      id = R.id.testimonial_label;
      AppCompatTextView testimonialLabel = ViewBindings.findChildViewById(rootView, id);
      if (testimonialLabel == null) {
        break missingId;
      }

      id = R.id.testimonial_slider;
      ContentWrappingViewPager testimonialSlider = ViewBindings.findChildViewById(rootView, id);
      if (testimonialSlider == null) {
        break missingId;
      }

      id = R.id.txt_best_coupon;
      AppCompatTextView txtBestCoupon = ViewBindings.findChildViewById(rootView, id);
      if (txtBestCoupon == null) {
        break missingId;
      }

      // This resource name is camel case, unlike the others; renaming the ID in the layout
      // requires renaming it here, or the R.id reference no longer compiles.
      id = R.id.txtCartCount;
      AppCompatTextView txtCartCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCartCount == null) {
        break missingId;
      }

      id = R.id.txt_certificate;
      AppCompatTextView txtCertificate = ViewBindings.findChildViewById(rootView, id);
      if (txtCertificate == null) {
        break missingId;
      }

      id = R.id.txt_certificate_description;
      AppCompatTextView txtCertificateDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtCertificateDescription == null) {
        break missingId;
      }

      id = R.id.txt_certification_label;
      AppCompatTextView txtCertificationLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtCertificationLabel == null) {
        break missingId;
      }

      id = R.id.txt_creator_long_description;
      WebView txtCreatorLongDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtCreatorLongDescription == null) {
        break missingId;
      }

      id = R.id.txt_creator_name;
      AppCompatTextView txtCreatorName = ViewBindings.findChildViewById(rootView, id);
      if (txtCreatorName == null) {
        break missingId;
      }

      id = R.id.txt_creator_name_2;
      AppCompatTextView txtCreatorName2 = ViewBindings.findChildViewById(rootView, id);
      if (txtCreatorName2 == null) {
        break missingId;
      }

      id = R.id.txt_creator_short_description;
      AppCompatTextView txtCreatorShortDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtCreatorShortDescription == null) {
        break missingId;
      }

      id = R.id.txt_credit_label;
      AppCompatTextView txtCreditLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtCreditLabel == null) {
        break missingId;
      }

      id = R.id.txt_description;
      WebView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txt_description_label;
      AppCompatTextView txtDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.txt_faqs_label;
      AppCompatTextView txtFaqsLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtFaqsLabel == null) {
        break missingId;
      }

      id = R.id.txt_first_reviewer;
      AppCompatTextView txtFirstReviewer = ViewBindings.findChildViewById(rootView, id);
      if (txtFirstReviewer == null) {
        break missingId;
      }

      id = R.id.txt_get_membership;
      AppCompatTextView txtGetMembership = ViewBindings.findChildViewById(rootView, id);
      if (txtGetMembership == null) {
        break missingId;
      }

      id = R.id.txt_language;
      AppCompatTextView txtLanguage = ViewBindings.findChildViewById(rootView, id);
      if (txtLanguage == null) {
        break missingId;
      }

      id = R.id.txt_learners_count;
      AppCompatTextView txtLearnersCount = ViewBindings.findChildViewById(rootView, id);
      if (txtLearnersCount == null) {
        break missingId;
      }

      id = R.id.txt_long_description;
      AppCompatTextView txtLongDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtLongDescription == null) {
        break missingId;
      }

      id = R.id.txt_long_description_read_more;
      AppCompatTextView txtLongDescriptionReadMore = ViewBindings.findChildViewById(rootView, id);
      if (txtLongDescriptionReadMore == null) {
        break missingId;
      }

      id = R.id.txt_module_count;
      AppCompatTextView txtModuleCount = ViewBindings.findChildViewById(rootView, id);
      if (txtModuleCount == null) {
        break missingId;
      }

      id = R.id.txt_modules_label;
      AppCompatTextView txtModulesLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtModulesLabel == null) {
        break missingId;
      }

      id = R.id.txt_mrp;
      AppCompatTextView txtMrp = ViewBindings.findChildViewById(rootView, id);
      if (txtMrp == null) {
        break missingId;
      }

      id = R.id.txt_overview_label;
      AppCompatTextView txtOverviewLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtOverviewLabel == null) {
        break missingId;
      }

      id = R.id.txt_price;
      AppCompatTextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txt_ratings;
      AppCompatTextView txtRatings = ViewBindings.findChildViewById(rootView, id);
      if (txtRatings == null) {
        break missingId;
      }

      id = R.id.txt_ratings_count;
      AppCompatTextView txtRatingsCount = ViewBindings.findChildViewById(rootView, id);
      if (txtRatingsCount == null) {
        break missingId;
      }

      id = R.id.txt_short_description;
      WebView txtShortDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtShortDescription == null) {
        break missingId;
      }

      id = R.id.txt_tagline;
      AppCompatTextView txtTagline = ViewBindings.findChildViewById(rootView, id);
      if (txtTagline == null) {
        break missingId;
      }

      id = R.id.txt_taxes;
      AppCompatTextView txtTaxes = ViewBindings.findChildViewById(rootView, id);
      if (txtTaxes == null) {
        break missingId;
      }

      id = R.id.txt_title;
      AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txt_validity;
      AppCompatTextView txtValidity = ViewBindings.findChildViewById(rootView, id);
      if (txtValidity == null) {
        break missingId;
      }

      // vp_slider is checked last, so it can be reported missing only when every ID above it is
      // present.
      id = R.id.vp_slider;
      ViewPager vpSlider = ViewBindings.findChildViewById(rootView, id);
      if (vpSlider == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The cast of rootView to RelativeLayout happens
      // here, after every child lookup, so a root of another ViewGroup type that holds all the IDs
      // throws ClassCastException at this point rather than a missing-view error. Arguments follow
      // the constructor's parameter order exactly.
      return new CourseLandingPageBinding((RelativeLayout) rootView, aboutCreatorCard,
          aboutCreatorLabel, addUserRatingBar, back, back2, backgroundView, bottomSection,
          btnPickAPlan, btnPostReview, btnViewMore, btnViewMoreReviews, buyButton, certificateCard,
          dotsIndicator, emptyView, etWriteAReview, faqsCard, flBackShare, flProfilePics, frameCart,
          highlightsLabel, imgAboutCreator, imgCertificate, inactiveTabIndicator, ivCart, ivFav,
          ivShare, llBestCoupon, llCreditLabel, llKeyHighlights, llLearnerCount, llMembership,
          llOutcomes, llPickAPlan, llRatingMain, llRatingsHeader, modulesCard, outcomeLabel,
          packageChip, parentNestedScrollView, profilePic1, profilePic2, profilePic3, ratingsCard,
          ratingsLabel, rlBottomMain, rlProgressPartPayment, rootLayout, rvCourseToc, rvFaqs,
          rvPackageCourses, rvRatings, shareIcon2, shimmerLayout, stickyTabs, swipeRefreshLayout,
          testimonialDotsIndicator, testimonialLabel, testimonialSlider, txtBestCoupon,
          txtCartCount, txtCertificate, txtCertificateDescription, txtCertificationLabel,
          txtCreatorLongDescription, txtCreatorName, txtCreatorName2, txtCreatorShortDescription,
          txtCreditLabel, txtDescription, txtDescriptionLabel, txtFaqsLabel, txtFirstReviewer,
          txtGetMembership, txtLanguage, txtLearnersCount, txtLongDescription,
          txtLongDescriptionReadMore, txtModuleCount, txtModulesLabel, txtMrp, txtOverviewLabel,
          txtPrice, txtRatings, txtRatingsCount, txtShortDescription, txtTagline, txtTaxes, txtTitle, txtValidity,
          vpSlider);
    }
    // getResourceName turns the numeric ID back into its full package:type/entry name for the
    // message, for example a name ending in id/vp_slider when only the last lookup fails. It
    // throws Resources.NotFoundException if these resources do not know the ID, and that exception
    // would then replace the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null and never returns a partly filled binding. A caller that must cope
    // with a layout lacking one of these views has to catch this NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
