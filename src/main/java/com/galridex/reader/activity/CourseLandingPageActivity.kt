/*
 * Shows the store landing page for one course or package and routes the learner into purchase,
 * checkout or the content they already own. onCreate inflates the binding, reads session settings
 * in init, takes the course URL (and any affiliate code) from the intent in onNewIntent, then
 * starts a chain of requests: an optional referral lookup, loadCourseDetails, parseCourseResponse,
 * fetchCourseReviews and, when promo banners apply, fetchBestCoupon, with each path ending in
 * populateUi. populateUi runs the setup methods in page order, and each one adds a TabLayout tab
 * only when its section has content, so tab order follows section order. The scroll listener and
 * TabSelectionListener share tabSelectionPending and tabScrollLocked so that scrolling selects
 * tabs and tab taps scroll the page without each one re-triggering the other. A pull-to-refresh
 * clears the tabs and the appended rows and replays the same request chain.
 */
package com.galridex.reader.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.transition.Fade
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.CourseTocAdapter
import adapters.ReviewAdapter
import analytics.CartDialogFragment
import analytics.OrderDialogFragment
import app.binding.CourseLandingPageBinding
import app.binding.FeatureItemBinding
import app.binding.HighlightItemBinding
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.satyblissed.learn.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.CourseTocItem
import com.galridex.reader.entities.CourseTocParent
import com.galridex.reader.entities.Covers
import com.galridex.reader.entities.CreatorsInfoList
import com.galridex.reader.entities.EnrolledLearners
import com.galridex.reader.entities.Faq
import com.galridex.reader.entities.Features
import com.galridex.reader.entities.Highlights
import com.galridex.reader.entities.ProductVariantOld
import com.galridex.reader.entities.ReviewsEntity
import com.galridex.reader.entities.Testimonials
import com.galridex.reader.entities.VideoItem
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.models.Testimonial
import http.HttpClient
import livesessions.MembershipSheet
import errors.ApiError
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import store.CourseListAdapter
import testimonials.TestimonialPagerAdapter
import ui.LoadingListener
import ui.MediaSliderAdapter
import network.ApiClient
import utils.AppUtils
import helpers.CartHelper
import util.CheckoutHelper
import util.CourseWebViewClient
import helpers.DimenUtil
import tracking.EventTracker
import util.ImageLoader
import util.SessionUtility
import helpers.ShareHelper
import util.UnitUtils
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class CourseLandingPageActivity : BaseActivity(), LoadingListener {

    /**
     * ClickableSpan base for the inline "read more" label. The text colour is always colorPrimary,
     * and the underline follows the isLoading flag given at construction. buildReadMoreLink passes
     * false, so that label is coloured but not underlined. Subclasses supply onClick.
     */
    abstract class UnderlineLinkSpan(
        private val activity: Activity,
        private var isLoading: Boolean
    ) :
        ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            activity.let {
                ds.isUnderlineText = isLoading
                ds.color =
                    ContextCompat.getColor(it, R.color.colorPrimary)
            }
        }
    }

    /**
     * Assigned in onCreate before init runs. init reads binding.stickyTabs into tabLayout, so any
     * access before setContentView would throw UninitializedPropertyAccessException.
     */
    lateinit var binding: CourseLandingPageBinding

    /**
     * Copied from the "checkoutV2" feature flag in init. When true, the buy button goes through
     * startCheckout, variant purchases open CheckoutHelper directly, the credit label stays hidden
     * and the coupon banner may show even for single-click courses.
     */
    private var checkoutV2 = false
    /**
     * Starts true and becomes false once a plan picker replaces the single price. It is forwarded
     * as IS_SINGLE_PRICE when the description detail screen opens.
     */
    private var isSinglePrice = true
    private var bookEntity: BookEntity? = null
    /**
     * Module tree for a non-package course, rebuilt from galridex:items on every parse.
     * setupCourseList shows at most ten parents, and openCourseModules passes the whole list on.
     */
    private var toc: ArrayList<CourseTocParent>? = null
    /**
     * FAQ entries shaped as table-of-contents parents, each holding one answer child. It is built
     * only when the "coursesV2" setting is off, so CourseTocAdapter can render it in expandable
     * form.
     */
    private var faqToc: ArrayList<CourseTocParent>? = null
    private var currencySymbol = ""
    private var countryCode2: String? = null
    private var currencyCode: String? = null
    private var affiliateCode: String? = null
    private var packages = false
    /**
     * Member courses of a package, appended during parseCourseResponse. It is a val, so
     * onRefreshCourse empties it instead of replacing it.
     */
    private val courses = ArrayList<BookEntity>()
    private var ratingData: JSONObject? = null
    private var allowReviews = true
    private var isRated = false
    private var showRating = true
    private var showDiscussion = true
    private var discussionsEnabled = false
    /**
     * Decides whether bottomSection (the buy bar) may be shown. It is set false when a plan picker
     * stands in for the buy button, when the course is not available on Android or when no pricing
     * exists. hideLoading and setLoadingVisible both read it.
     */
    private var isButtonFound = true
    private var openResource = false
    private var deepLink: String? = null
    private var courseTitle: String? = null
    private var publisher: String? = null
    private var isPromoCodeApplicable = false
    private var promoCode = ""
    private var discountPercent = 0
    private var isPackageCourse = false
    /**
     * Status string taken from the response's userReport object when that object is valid.
     * Non-null means the learner already has access: it becomes the buy button text, hides prices
     * and coupons, and sends buy taps to the content instead of checkout.
     */
    private var userReport: String? = null
    private var covers: Covers? = null
    private var testimonials: Testimonials? = null
    private var featuresList: Features? = null
    private var highlights: Highlights? = null
    private var faq: Faq? = null
    private var creatorsInfo: CreatorsInfoList? = null
    private var enrolledLearners: EnrolledLearners? = null
    /**
     * Kept as text and cut to three characters wherever it is set, so an average of "4.666" is
     * shown as "4.6".
     */
    private var courseRating = ""
    private var reviewCountText = ""
    private var reviews: ArrayList<ReviewsEntity>? = null
    private var validityDate: String? = null
    private var viewingTimeText: String? = null
    private var validityPeriodText: String? = null
    private var hoursText: String? = null
    private var daysText: String? = null
    private var modulesCount = 0
    /**
     * Maps each feature's icon key to the text placed in the outcome row's icon view. A key
     * missing from the map leaves that view with null text.
     */
    private var iconMap: HashMap<String, String> = DimenUtil.getIconMap()
    private var reviewCount = 0
    private var reviewAdapter: ReviewAdapter? = null
    private var courseUrl: String? = null
    private lateinit var tabLayout: TabLayout
    /**
     * Pixel gap used to decide when the sticky header appears and where each section's active
     * range ends. The default is replaced in init with 163 dp converted to pixels.
     */
    private var stickyHeight = 430
    /**
     * Pixel distance kept above a heading when scrolling to it, and the early margin before a
     * section counts as active. init replaces it with 114 dp, which is 228 px at a density of 2.0.
     */
    private var scrollOffset = 300
    /**
     * Set just before the scroll listener selects a tab programmatically. TabSelectionListener
     * clears it and skips that one selection, so it does not start a smooth scroll of its own.
     */
    private var tabSelectionPending = false
    /**
     * True while a tab-driven smooth scroll runs. It stops the scroll listener from changing the
     * selected tab mid-scroll and is cleared 200 ms after the tab tap.
     */
    private var tabScrollLocked = false
    private var description: String? = null
    private var howToUse: String? = null
    private var rawDescription: String? = null
    private var wishlisted = false
    private var showEnrolledLearners = true
    /**
     * Holds the last wishlist request so a new toggle can cancel one still in flight before
     * starting another.
     */
    private var wishlistTask: WishlistTask? = null
    private var newPricingPage = false
    private var isActionPartPayment = false
    private var installmentPaymentPlanId: String? = null
    /**
     * Mirrors whether the sticky back/share header and tabs are shown, so each fade transition
     * runs only when the state changes, not on every scroll event.
     */
    private var isBackShareVisible = false
    private val tabSelectionListener = TabSelectionListener()

    /**
     * Tabs are matched by their localized label text, so titles must equal the getLabel values
     * used when the tabs were added. When nothing matches, tab 0 is returned, and that is null
     * when there are no tabs.
     */
    private fun findTabByTitle(title: String): TabLayout.Tab? {
        var foundTab = tabLayout.getTabAt(0)
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            val label = tab?.text

            if (tab != null && label != null) {
                if (label == title) {
                    foundTab = tab
                    break
                }
            }
        }
        return foundTab
    }

    /**
     * view.top is measured within the view's parent. Subtracting scrollOffset leaves room for the
     * sticky tabs: a heading at 1500 px with an offset of 228 scrolls the page to 1272.
     */
    private fun scrollToView(view: View) {
        val targetY = view.top - scrollOffset
        binding.parentNestedScrollView.smoothScrollTo(0, targetY)
    }

    /**
     * Shows the shimmer placeholder and hides the buy bar, so no purchase action is reachable
     * before bookEntity has been parsed.
     */
    private fun showLoading() {
        binding.shimmerLayout.root.visibility = View.VISIBLE
        binding.bottomSection.visibility = View.GONE
    }

    /**
     * Ends the pull-to-refresh spinner as well as the shimmer. The buy bar then follows
     * isButtonFound, which the setup methods have already settled by the time populateUi calls
     * this.
     */
    private fun hideLoading() {
        binding.swipeRefreshLayout.isRefreshing = false
        binding.shimmerLayout.root.visibility = View.GONE
        if (isButtonFound) {
            binding.bottomSection.visibility = View.VISIBLE
        } else {
            binding.bottomSection.visibility = View.GONE
        }
    }

    /**
     * Runs once per successful load, after parsing, reviews and the optional coupon step. The
     * isFinishing guard drops responses that arrive after the screen is closing. Call order
     * matters: sections that add tabs run from top to bottom, so tab order matches page order, and
     * setupStickyTabs must run after every tab exists because it counts them.
     */
    private fun populateUi() {
        if (isFinishing) return
        setupMediaSlider()
        setupDescription()
        setupCreditLabel()
        setupMembership()
        setupHighlights()
        setupOutcomes()
        setupCourseList()
        setupCertification()
        setupTestimonials()
        setupFaqs()
        setupCreator()
        setupReviews()
        setupStickyTabs()
        // TabLayout selects the first tab it is given. Attaching the listener only after all tabs
        // exist keeps that automatic selection from triggering a scroll.
        tabLayout.addOnTabSelectedListener(tabSelectionListener)
        if (!newPricingPage) {
            setupCartBadge()
            setupWishlist()
        } else {
            binding.frameCart.visibility = View.GONE
            binding.ivFav.visibility = View.GONE
        }
        // The buy bar becomes visible only now, once the description and pricing setup have
        // decided isButtonFound. The spacer height is then posted so it uses the laid-out bottom
        // bar.
        hideLoading()
        scheduleStickyHeader()
    }

    /**
     * Builds the slider pages from covers. Videos come first, and only those whose status is
     * "completed"; every image follows as an "img" item. With neither, the course thumbnail
     * becomes a single image page, and when that is also missing the slider gets no adapter.
     */
    private fun setupMediaSlider() {

        val mediaItems = ArrayList<VideoItem>()

        // 1. Add completed videos
        for (i in 0 until (covers?.videos?.size ?: 0)) {
            val video = covers?.videos?.get(i)
            if (video?.status == "completed") {
                mediaItems.add(video)
            }
        }

        // 2. Add all images
        for (i in 0 until (covers?.images?.size ?: 0)) {
            val image = covers?.images?.get(i)
            mediaItems.add(VideoItem(type = "img", image = image))
        }
        // adapter is null only when covers produced no items and bookEntity has no thumbnailUrl,
        // which is the case the later let block skips.
        val adapter = if (mediaItems.size > 0) {
            MediaSliderAdapter(
                supportFragmentManager,
                mediaItems
            )
        } else {

            // Fallback to thumbnail
            val fallbackList = arrayListOf<VideoItem>()

            bookEntity?.thumbnailUrl?.let { thumbnail ->

                fallbackList.add(
                    VideoItem(
                        type = "img",
                        image = thumbnail
                    )
                )

                MediaSliderAdapter(
                    supportFragmentManager,
                    fallbackList
                )
            }
        }

        // 3. If still empty, do nothing
        adapter?.let {

            // Posted so the measurement runs after layout, when the pager has a real width. Its
            // height is then set from DimenUtil.getAspectHeight for that width.
            binding.vpSlider.post {
                adjustSliderHeight(this)
            }

            binding.vpSlider.adapter = it

            binding.dotsIndicator.setViewPager(
                binding.vpSlider
            )

            // A single page leaves nothing to swipe, so the dots are hidden. INVISIBLE keeps their
            // space in the layout, unlike GONE.
            if (it.count == 1) {
                binding.dotsIndicator.visibility = View.INVISIBLE
            }
        }
    }

    private fun adjustSliderHeight(activity: CourseLandingPageActivity) {

        val width = activity.binding.vpSlider.width
        val height = DimenUtil.getAspectHeight(width)

        activity.binding.vpSlider.layoutParams.height = height
    }

    /**
     * Opens the course contents screen. bookEntity must already be parsed, since several extras
     * use !!. OPEN_ITEM is added only when a non-empty item is requested; onBuyButtonClick and
     * startCheckout both call this with no item.
     */
    fun openCourseToc(openItem: String? = null) {
        val intent = Intent(this, CourseTocActivity2::class.java)
        intent.putExtra("IS_DOWNLOADED", false)
        intent.putExtra("TITLE", bookEntity?.title)
        intent.putExtra("COURSE_ID", bookEntity!!.bookId)
        intent.putExtra("COURSE_TYPE", bookEntity!!.courseType)
        intent.putExtra("IS_SAMPLE", false)
        if (!openItem.isNullOrEmpty())
            intent.putExtra("OPEN_ITEM", openItem)
        intent.putExtra("IS_ITEM_DOWNLOADABLE", bookEntity!!.isAllowOffLine)
        intent.putExtra("VALIDITY_TYPE", bookEntity!!.validityType)
        startActivity(intent)
    }

    /**
     * Sends the country code only when country pricing filled countryCode2. On success the JSON is
     * parsed first, because fetchCourseReviews and everything after it read the parsed fields. It
     * is called with isHome true, so its outcome carries the chain on to populateUi. On error, the
     * spinner and shimmer are cleared and a toast is shown, and populateUi is not reached.
     */
    private fun loadCourseDetails(webUrl: String) {
        val params = HashMap<String, String>()
        if (countryCode2.isNullOrEmpty().not()) {
            params["country"] = countryCode2!!
        }
        ApiClient.getCourseDescription(webUrl, params, object : ApiClient.CourseDescriptionListener {
            override fun onError(error: ApiError) {
                binding.swipeRefreshLayout.isRefreshing = false
                binding.shimmerLayout.root.visibility = View.GONE
                Toast.makeText(this@CourseLandingPageActivity, getApp().getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(courseDescription: String) {
                parseCourseResponse(JSONObject(courseDescription))
                val bookId = bookEntity?.bookId
                if (bookId != null) {
                    fetchCourseReviews(bookId, true)
                }
            }
        })
    }

    /**
     * Shows the FAQ card and adds its tab only when faqToc has entries; otherwise all three FAQ
     * views are hidden. The adapter's last argument tells it whether the learner already has
     * access.
     */
    private fun setupFaqs() {
        faqToc?.let {
            if (it.size > 0) {
                binding.rvFaqs.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                binding.rvFaqs.isNestedScrollingEnabled = false
                val adapter = CourseTocAdapter(
                    this, bookEntity?.bookId,
                    faqToc!!, true, false, "", userReport != null
                )
                binding.rvFaqs.adapter = adapter

                binding.txtFaqsLabel.visibility = View.VISIBLE
                binding.faqsCard.visibility = View.VISIBLE
                binding.rvFaqs.visibility = View.VISIBLE
                tabLayout.addTab(tabLayout.newTab().setText(getApp().getLabel(R.string.faqs, "faqs")))
                return
            }
        }
        binding.txtFaqsLabel.visibility = View.GONE
        binding.faqsCard.visibility = View.GONE
        binding.rvFaqs.visibility = View.GONE
    }

    /**
     * Always shows the shimmer first. With an affiliate code the referral is looked up, and its
     * linking value and day count (defaulting to 1) are saved in the session. The course still
     * loads when that lookup fails, so a bad code never blocks the page.
     */
    private fun fetchCourseWithReferral(webUrl: String) {
        showLoading()

        if (!affiliateCode.isNullOrEmpty()) {
            ApiClient.getReferralData(affiliateCode!!, object : ApiClient.ReferralListener {
                override fun onError(error: ApiError) {
                    loadCourseDetails(webUrl)
                }

                override fun onSuccess(referralData: String) {
                    val refDataObject = JSONObject(referralData)
                    val affiliateLinking = refDataObject.optString("affiliateLinking", "")
                    val affiliateLinkingDays = refDataObject.optInt("affiliateLinkingDays", 1)
                    getSessionUtility().saveAffiliateLinking(affiliateCode, affiliateLinking, affiliateLinkingDays)
                    loadCourseDetails(webUrl)
                }
            })
        } else {
            loadCourseDetails(webUrl)
        }
    }

    /**
     * Reads the session values the rest of the screen relies on: country pricing, part-payment
     * extras, checkout mode, currency, and the rating and discussion flags. The validity prefixes
     * end in a space so that later concatenation reads as prefix, space, value. It must run after
     * binding is set, because tabLayout comes from it.
     */
    private fun init() {
        if (getSessionUtility().isCountryPricingEnabled()) {
            countryCode2 = getSessionUtility().getCountryCode()
        }
        isActionPartPayment = intent.getBooleanExtra("IS_ACTION_PART_PAYMENT", false)
        installmentPaymentPlanId = intent.getStringExtra("INSTALLMENT_PAYMENT_PLAN_ID")
        checkoutV2 = getSessionUtility().isFeatureEnabled("checkoutV2")
        currencyCode = getSessionUtility().getCurrencyCode()
        currencySymbol = getSessionUtility().getCurrencySymbol()
        // An empty session symbol falls back to the currency_symbol string resource, so prices
        // never render without a symbol.
        if (currencySymbol.isEmpty()) {
            currencySymbol = resources.getString(R.string.currency_symbol)
        }
        showRating = getSessionUtility().isFeatureEnabled("courseRatings")
        discussionsEnabled = getSessionUtility().isFeatureEnabled("courseDiscussions")

        validityDate = "${getApp().getLabel(R.string.validtill, "validtill")} "
        viewingTimeText = "${getApp().getLabel(R.string.viewing_time, "viewing_time")} "
        validityPeriodText = "${getApp().getLabel(R.string.validity_period, "validity_period")} "
        hoursText = "${getApp().getLabel(R.string.hours, "hours")} "
        daysText = "${getApp().getLabel(R.string.days, "days")} "

        tabLayout = binding.stickyTabs

        scrollOffset = DimenUtil.dpToPx(this, 114f).toInt()
        stickyHeight = DimenUtil.dpToPx(this, 163f).toInt()
    }

    /**
     * Handles the best-coupon response. Without promoCodeBannerObj nothing changes. When it is
     * present, the code and percent are always stored, but isPromoCodeApplicable is set only when
     * pricing is visible, and that flag alone decides whether showCouponBanner displays anything.
     */
    private fun parsePromoCode(jsonObject: JSONObject) {
        val jsonObjectPromo = jsonObject.optJSONObject("promoCodeBannerObj")
        if (jsonObjectPromo != null) {
            if (getSessionUtility().isPricingVisible()) {
                isPromoCodeApplicable = true
            }
            promoCode = jsonObjectPromo.getString("code")
            discountPercent = jsonObjectPromo.getInt("discountPercent")
        }
    }

    /**
     * Loads the review list with the fixed string arguments shown. isHome separates the two
     * callers: the first page load passes true and continues toward populateUi even on error, so
     * the page appears without reviews, while a refresh after posting or on resume passes false
     * and only updates the existing list views.
     */
    private fun fetchCourseReviews(webUrl: String, isHome: Boolean) {
        ApiClient.getCourseReviews(
            "4",
            "0",
            webUrl,
            object : ApiClient.ReviewsListener {
                override fun onError(error: ApiError) {
                    Toast.makeText(this@CourseLandingPageActivity, getApp().getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show()
                    if (isHome) {
                        populateUi()
                    }
                }

                override fun onSuccess(courseReviews: String) {
                    parseReviews(JSONObject(courseReviews))

                    if (isHome) {
                        // The coupon lookup runs only when both promo feature flags are on and the
                        // learner has no userReport. Any other case goes straight to populateUi;
                        // otherwise fetchBestCoupon calls it on success or error.
                        if (getSessionUtility().isFeatureEnabled("promoCodeSupport") && getSessionUtility().isFeatureEnabled("promoCodeBanner") && userReport == null) {
                            bookEntity?.bookId?.let { fetchBestCoupon(it) }
                        } else {
                            populateUi()
                        }

                    } else {
                        // In this branch the review list is redrawn from the refilled reviews, and
                        // the rating bar stays hidden once the learner's own review is present.
                        reviewAdapter?.refresh()
                        binding.rvRatings.visibility = View.VISIBLE
                        if (isRated)
                            binding.addUserRatingBar.visibility = View.GONE
                        else
                            binding.addUserRatingBar.visibility = View.VISIBLE
                    }
                }
            },
        )
    }

    /**
     * The existing list is cleared, not replaced, so the list handed to ReviewAdapter in
     * setupReviews is the same object being refilled here. A userReview entry is placed first and
     * marks isRated, and later code relies on index 0 being the learner's own review. Timestamps
     * are parsed as UTC ISO-8601 with milliseconds.
     */
    private fun parseReviews(response: JSONObject) {

        if (reviews == null)
            reviews = ArrayList<ReviewsEntity>()
        else
            reviews!!.clear()

        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        isRated = false
        if (response.has("userReview")) {
            isRated = true
            reviews!!.add(AppUtils.parseReview(response.getJSONObject("userReview"), dateFormat, isRated))
        }
        val data = response.getJSONArray("data")
        for (i in 0 until data.length()) {
            reviews!!.add(AppUtils.parseReview(data.getJSONObject(i), dateFormat, false))
        }
    }

    /**
     * Receives the keyboard check from registerLayoutListener: true means the soft keyboard is up.
     * The buy bar is also kept hidden when no button applies, before bookEntity exists, or while
     * the shimmer is still showing.
     */
    override fun setLoadingVisible(isLoading: Boolean) {
        if (isLoading || !isButtonFound || bookEntity == null || binding.shimmerLayout.root.visibility == View.VISIBLE)
            binding.bottomSection.visibility = View.GONE
        else
            binding.bottomSection.visibility = View.VISIBLE
    }

    /**
     * Fills static captions from the label store, each with a resource id and a key fallback.
     * onCreate runs it right after starting the fetch, so captions are ready before the content
     * arrives.
     */
    private fun setLabels() {
        binding.txtGetMembership.text =
            getApp().getLabel(R.string.get_this_for_free_with_a_membership, "get_this_for_free_with_a_membership")
        binding.txtDescriptionLabel.text = getApp().getLabel(R.string.description, "description")
        binding.txtLongDescriptionReadMore.text = getApp().getLabel(R.string.read_more, "read_more")
        binding.txtOverviewLabel.text = getApp().getLabel(R.string.overview, "overview")
        binding.highlightsLabel.text = getApp().getLabel(R.string.key_highlights, "key_highlights")
        binding.outcomeLabel.text = getApp().getLabel(R.string.what_you_will_learn, "what_you_will_learn")
        binding.txtModulesLabel.text = getApp().getLabel(R.string.modules, "modules")
        binding.txtCertificationLabel.text = getApp().getLabel(R.string.certification, "certification")
        binding.testimonialLabel.text = getApp().getLabel(R.string.testimonials, "testimonials")
        binding.txtFaqsLabel.text = getApp().getLabel(R.string.faqs, "faqs")
        binding.aboutCreatorLabel.text = getApp().getLabel(R.string.about_creator_label, "about_creator_label")
        binding.etWriteAReview.hint = getApp().getLabel(R.string.write_a_review_hint, "write_a_review_hint")
        binding.btnPostReview.text = getApp().getLabel(com.paytm.pgsdk.R.string.submit, "submit")
        binding.ratingsLabel.text = getApp().getLabel(R.string.be_the_first_one_to_rate, "be_the_first_one_to_rate")
        binding.btnViewMoreReviews.text = getApp().getLabel(R.string.view_more, "view_more")
        binding.btnPickAPlan.text = getApp().getLabel(R.string.pick_a_plan, "pick_a_plan")
        binding.txtTaxes.text = getApp().getLabel(R.string.taxes, "taxes")
        binding.btnViewMore.text = getApp().getLabel(R.string.view_more, "view_more")
    }

    /**
     * Three routes. A learner with access opens the package's course list or the course contents.
     * With checkoutV2 on, startCheckout runs. Otherwise only the first product variant is
     * purchased, and nothing happens when there are no variants or the first one is null.
     */
    private fun onBuyButtonClick(view: View) {
        when {
            userReport != null -> {
                if (packages) {
                    val intent = Intent(this, MyPackageCoursesActivity::class.java)
                    intent.putExtra("PACKAGE_ID", bookEntity!!.bookId)
                    intent.putExtra("PACKAGE_TITLE", bookEntity!!.title)
                    startActivity(intent)
                } else {
                    openCourseToc()
                }
            }

            checkoutV2 -> {
                startCheckout()
            }

            else -> {
                val productVariants = bookEntity?.productVariants
                if (!productVariants.isNullOrEmpty() && productVariants[0] != null) {
                    processVariantPurchase(bookEntity?.productVariants?.get(0)!!)
                }
            }
        }
    }

    /**
     * With the "graphyPG" setting on, the learner-paid gateway percent from the first validity
     * variant of the first product variant is written into bookJsonObject. A JSON failure is
     * logged and checkout still goes ahead. The learner-access branch repeats onBuyButtonClick's
     * routing for callers that reach here directly.
     */
    private fun startCheckout() {
        bookEntity?.setActionPartPayment(isActionPartPayment)
        if (userReport != null) {
            if (packages) {
                val intent = Intent(this, MyPackageCoursesActivity::class.java)
                intent.putExtra("PACKAGE_ID", bookEntity!!.bookId)
                intent.putExtra("PACKAGE_TITLE", bookEntity!!.title)
                startActivity(intent)
            } else {
                openCourseToc()
            }
        } else {
            if (getSessionUtility().getBooleanSetting("graphyPG", false)) {
                try {
                    val metadata = JSONObject(bookEntity!!.bookJsonObject)
                    val variant = bookEntity!!.productVariants.getOrNull(0)?.validityVariants?.getOrNull(0)
                    if (variant != null && variant.isPgChargesLearner) {
                        metadata.put("pgChargesLearnerPercent", variant.pgChargesLearnerPercent)
                    }
                    bookEntity!!.bookJsonObject = metadata.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            val paymentGateway = getSessionUtility().getPaymentGateway()
            // Paid items (price and mrp both not "0") open checkout unless the learner is logged
            // in with a gateway whose name appears in the listed string. Example: price "499", mrp
            // "999", logged out, so openCheckout runs. A free item, or a logged-in learner on a
            // listed gateway, goes to the cart.
            if (bookEntity!!.price != "0" && bookEntity!!.mrp != "0" &&
                (!getSessionUtility().isLoggedIn() || paymentGateway.isEmpty() || !"sslcommerz,shurjopay".contains(paymentGateway))
            ) {
                CheckoutHelper.openCheckout(bookEntity, this, true)
                return
            }
            CartHelper.addToCart(bookEntity, this, true)
        }
    }

    /**
     * Applies one chosen variant and starts the matching purchase path. Product-variant courses
     * with the new plans copy the plan onto bookEntity, and RECURRING plans end inside that block.
     * Non-variant recurring plans use a separate subscription path. Everything else falls through
     * to the shared steps: gateway percent, then direct checkout, single-click checkout or the
     * cart.
     */
    private fun processVariantPurchase(purchaseVariant: ProductVariantOld) {

        bookEntity?.setActionPartPayment(isActionPartPayment)
        // Reset on every call so a recurring flag left over from an earlier selection does not
        // carry into a one-time or instalment purchase.
        bookEntity!!.setRecurringCheckoutV2(false)
        val isPgChargesLearnerFlag = getSessionUtility().getBooleanSetting("graphyPG", false)

        // Only the first validity variant is used; the variant must have at least one, or the
        // index throws.
        val selectedVariant = purchaseVariant.validityVariants[0]

        if (bookEntity?.isProductVariant == true) {
            // Product variant with the new pricing plans: copy the chosen plan onto the course
            if (bookEntity?.isHasPricingPlanV2 == true) {
                // The plan is copied into the course JSON under the keys vv (the whole validity
                // variant as Gson JSON), price, mrp, pid and vid. Checkout helpers receive
                // bookEntity afterwards, so the values must be set before any of the calls below.
                val metadata = JSONObject(bookEntity!!.bookJsonObject)

                metadata.put("vv", Gson().toJson(selectedVariant))
                metadata.put("price", selectedVariant.price.toDouble())
                metadata.put("mrp", selectedVariant.mrp.toDouble())
                metadata.put("pid", purchaseVariant.id)
                metadata.put("vid", selectedVariant.id)
                // Joins the product type and plan label with " | ". Example: productType "Course"
                // and label "12 months" give "Course | 12 months".
                metadata.put(
                    "description",
                    "${purchaseVariant.productType} | ${selectedVariant.label}"
                )

                if (isPgChargesLearnerFlag && selectedVariant.isPgChargesLearner) {
                    metadata.put(
                        "pgChargesLearnerPercent",
                        selectedVariant.pgChargesLearnerPercent
                    )
                }

                bookEntity!!.price = selectedVariant.price
                bookEntity!!.mrp = selectedVariant.mrp
                bookEntity!!.setDiscount(selectedVariant.discount)
                bookEntity!!.bookJsonObject = metadata.toString()

                if (selectedVariant.priceWithoutTax != null) {
                    bookEntity!!.setPriceWithoutTax(selectedVariant.priceWithoutTax)
                }

                // The trial fields are always written, so choosing a plan without a trial clears
                // trial days that an earlier choice may have set.
                if (selectedVariant.isFreeTrial) {
                    bookEntity!!.setFreeTrial(true)
                    bookEntity!!.setTrialDays(selectedVariant.trialDays)
                } else {
                    bookEntity!!.setFreeTrial(false)
                    bookEntity!!.setTrialDays(0)
                }

                bookEntity!!.setSetupFee(selectedVariant.setupFee)

                // INSTALMENT only records the plan details and then continues to the shared
                // checkout steps after this block, as does any other plan type except RECURRING.
                when (selectedVariant.pricingPlanType) {
                    "INSTALMENT" -> {
                        bookEntity!!.setTotalPayments(selectedVariant.totalPayments)
                        bookEntity!!.setRecurPeriod(selectedVariant.recurPeriod)
                        bookEntity!!.setPricingPlanType(selectedVariant.pricingPlanType)
                    }

                    "RECURRING" -> {
                        // Recurring plans never reach the shared steps. CheckoutV2 opens checkout
                        // with the recurring flag set. Otherwise a login prompt may stop the flow,
                        // or the billing-details screen opens. Either way a part-payment launch
                        // finishes this screen so the learner does not return to it.
                        if (checkoutV2) {
                            bookEntity!!.setRecurringCheckoutV2(true)
                            CheckoutHelper.openCheckout(bookEntity, this, true)
                            if (isActionPartPayment)
                                finish()
                        } else if (!DimenUtil.showLoginAlertIfNeeded(
                                this, "STORE",
                                getApp().getLabel(R.string.login_alert_on_checkout, "login_alert_on_checkout"), "course",
                                bookEntity!!.bookId, bookEntity!!.webUrlId
                            )
                        ) {
                            val intent = Intent(this, BillingDetailsActivity::class.java)
                            intent.putExtra("ITEM", bookEntity)
                            startActivity(intent)
                            if (isActionPartPayment)
                                finish()
                        }
                        return
                    }
                }
            }
        } else if (bookEntity?.isHasPricingPlanV2 == true &&
            selectedVariant.pricingPlanType == "RECURRING"
        ) {
            // RECURRING subscription
            if (isPgChargesLearnerFlag) {
                // Only the gateway percent is added for this path; price and plan fields stay as
                // parsed from the course JSON.
                try {
                    val metadata = JSONObject(bookEntity!!.bookJsonObject)
                    if (selectedVariant.isPgChargesLearner) {
                        metadata.put(
                            "pgChargesLearnerPercent",
                            selectedVariant.pgChargesLearnerPercent
                        )
                    }
                    bookEntity!!.bookJsonObject = metadata.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Checkout flow for recurring
            if (checkoutV2) {
                // CheckoutV2 starts a recurring checkout. The older flow shows the login prompt
                // and stops when showLoginAlertIfNeeded returns true, and otherwise starts a
                // recurring purchase through CartHelper.
                bookEntity!!.setRecurringCheckoutV2(true)
                CheckoutHelper.openCheckout(bookEntity, this, true)
            } else {
                if (DimenUtil.showLoginAlertIfNeeded(
                        this, "STORE",
                        getApp().getLabel(R.string.login_alert_on_checkout, "login_alert_on_checkout"), "course",
                        bookEntity!!.bookId, bookEntity!!.webUrlId
                    )
                ) {
                    return
                }
                CartHelper.startRecurringPurchase(this, bookEntity)
            }

            if (isActionPartPayment)
                finish()
            return
        }

        // Add PG charges if enabled
        if (isPgChargesLearnerFlag) {
            // The metadata is written back only when the first validity variant charges the
            // learner, so the JSON is left untouched otherwise. Parse errors are logged and do not
            // block the purchase.
            try {
                val metadata = JSONObject(bookEntity!!.bookJsonObject)
                val variant = purchaseVariant.validityVariants[0]

                if (variant != null && variant.isPgChargesLearner) {
                    metadata.put(
                        "pgChargesLearnerPercent",
                        variant.pgChargesLearnerPercent
                    )
                    bookEntity!!.bookJsonObject = metadata.toString()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Paid items open checkout and return here. With checkoutV2 a free item falls through to
        // the final add-to-cart call at the end of the method.
        if (checkoutV2) {
            // Direct checkout for paid items
            if (bookEntity!!.price != "0" && bookEntity!!.mrp != "0") {
                CheckoutHelper.openCheckout(bookEntity, this, true)
                if (isActionPartPayment)
                    finish()
                return
            }
        } else {
            // Normal checkout
            if (!bookEntity!!.isSingleClickCheckout) {
                // Without single-click checkout every item, paid or free, needs a logged-in
                // learner and then goes to the cart.
                if (DimenUtil.showLoginAlertIfNeeded(
                        this, "STORE",
                        getApp().getLabel(R.string.login_alert_on_checkout, "login_alert_on_checkout"), "course",
                        bookEntity!!.bookId, bookEntity!!.webUrlId
                    )
                ) {
                    return
                }
                CartHelper.addToCart(bookEntity, this, true)
                if (isActionPartPayment)
                    finish()
                return
            }

            // Single click checkout for paid items
            if (bookEntity!!.price != "0" && bookEntity!!.mrp != "0") {
                // Single-click checkout for a paid item: a logged-in learner on a listed gateway
                // goes to the cart, and everyone else gets single-click checkout. Both end here
                // with the part-payment finish.
                val sslPg = getSessionUtility().getPaymentGateway()

                if (getSessionUtility().isLoggedIn() && sslPg.isNotEmpty() && "sslcommerz,shurjopay".contains(sslPg)) {
                    CartHelper.addToCart(bookEntity, this, true)
                } else {
                    CheckoutHelper.openSingleClickCheckout(bookEntity, this, true)
                }
                if (isActionPartPayment)
                    finish()
                return
            }

            // Single click checkout but login flow
            if (DimenUtil.showLoginAlertIfNeeded(
                    this, "STORE",
                    getApp().getLabel(R.string.login_alert_on_checkout, "login_alert_on_checkout"), "course",
                    bookEntity!!.bookId, bookEntity!!.webUrlId
                )
            ) {
                // A free single-click item continues to the cart only after the login check
                // passes.
                return
            }
        }
        // Add to cart flow
        CartHelper.addToCart(bookEntity, this, true)
    }

    /**
     * The rating label shown on this page is forwarded so the detail screen can show the same
     * summary; IS_MY_REVIEW tells it whether the learner has already reviewed.
     */
    private fun openReviewDetail(ratingLabel: String, view: View) {
        val intent = Intent(this, ReviewDetailActivity::class.java)
        intent.putExtra("IS_NEW_UI", true)
        intent.putExtra("COURSE_ID", bookEntity!!.bookId)
        intent.putExtra("DEEP_LINK", deepLink)
        intent.putExtra("COURSE_WEB_URL", bookEntity!!.webUrlId)
        intent.putExtra("RATING_LABEL", ratingLabel)
        intent.putExtra("IS_MY_REVIEW", isRated)
        startActivity(intent)
    }

    private fun onBackArrowClick(view: View) {
        onBackPressed()
    }

    private fun onWishlistClick(view: View) {
        toggleWishlist()
    }

    private fun onDescriptionLinkClick(view: View) {
        openCourseWebLink()
    }

    private fun onCourseLinkClick(view: View) {
        openCourseWebLink()
    }

    /**
     * Opens the membership sheet and logs the click, both tagged with the same source name so the
     * two can be matched.
     */
    private fun onMembershipClick(view: View) {
        MembershipSheet.newInstance("course_landing_page").show(
            supportFragmentManager,
            "membership_sheet_tag"
        )
        EventTracker.logMembershipClick("course_landing_page")
    }

    private fun onReadMoreClick(view: View) {}

    /**
     * Fills the header and pricing area and settles isButtonFound for the buy bar. On the new
     * pricing page, the short description becomes a plain tagline and the full description is
     * rendered as HTML with an Overview tab. Otherwise the short description is rendered as HTML,
     * and the long description is plain text cut to five lines. The rest of the method handles
     * modules, language, certificate, pricing, ratings and enrolled learners.
     */
    private fun setupDescription() {
        //sets title
        binding.txtTitle.text = bookEntity?.title ?: ""
        //sets short description
        if (courseTitle.isNullOrEmpty().not()) {
            if (newPricingPage) {
                binding.txtTagline.text = courseTitle
                binding.txtTagline.visibility = View.VISIBLE
                binding.txtShortDescription.visibility = View.GONE
            } else {
                binding.txtTagline.visibility = View.GONE
                binding.txtShortDescription.visibility = View.VISIBLE
                loadHtmlContent(courseTitle, binding.txtShortDescription, false)
            }
        } else {
            binding.txtShortDescription.visibility = View.GONE
            binding.txtTagline.visibility = View.GONE
        }
        if (newPricingPage) {
            binding.txtCreatorShortDescription.visibility = View.GONE
            binding.txtLongDescription.visibility = View.GONE
            binding.txtDescriptionLabel.visibility = View.GONE
            binding.txtLongDescriptionReadMore.visibility = View.GONE
            loadHtmlContent(bookEntity?.description, binding.txtDescription, true)
        } else {
            binding.txtOverviewLabel.visibility = View.GONE
            binding.txtDescription.visibility = View.GONE
            if (publisher.isNullOrEmpty().not()) {
                binding.txtCreatorShortDescription.text = publisher
            }
            //long description
            if (description.isNullOrEmpty().not() && rawDescription.isNullOrEmpty()
                    .not()) {
                // Both fields are needed: description is the raw resource value, and
                // rawDescription is its body text with tags removed by Jsoup. The plain text goes
                // into the view, and expandText then cuts it to five lines with a read-more label
                // that opens the full description screen.
                binding.txtLongDescription.text = rawDescription
                expandText(
                    binding.txtLongDescription,
                    5,
                    getApp().getLabel(R.string.read_more_label, "read_more_label"), true
                )
                binding.txtLongDescription.visibility = View.VISIBLE
                binding.txtDescriptionLabel.visibility = View.VISIBLE
                binding.txtLongDescriptionReadMore.visibility = View.GONE
                binding.txtLongDescriptionReadMore.setOnClickListener { onReadMoreClick(it) }
            } else {
                binding.txtLongDescription.visibility = View.GONE
                binding.txtDescriptionLabel.visibility = View.GONE
                binding.txtLongDescriptionReadMore.visibility = View.GONE
            }
        }

        // Uses the "modules_count" formatted label. modulesCount comes from the response's modules
        // field, or from the item count when the new pricing page is off.
        if (modulesCount > 0) {
            binding.txtModuleCount.text = getApp().getFormattedString(R.string.modules_count, "modules_count", modulesCount)
            binding.txtModuleCount.visibility = View.VISIBLE
        } else
            binding.txtModuleCount.visibility = View.GONE


        // course language

        if (bookEntity?.displayLanguage.isNullOrEmpty()) {
            binding.txtLanguage.visibility = View.GONE
        } else {
            binding.txtLanguage.text = bookEntity?.displayLanguage
            binding.txtLanguage.visibility = View.VISIBLE
        }

        //course certificate

        if (bookEntity?.sampleCertificatePath.isNullOrEmpty()) {
            binding.txtCertificate.visibility = View.GONE
        } else {
            binding.txtCertificate.text =
                getApp().getLabel(R.string.certificate_of_completion, "certificate_of_completion")
            binding.txtCertificate.visibility = View.VISIBLE
        }

        // "buy now" and "variants sheet(Cart Sheet)" logic below

        val productVariants = bookEntity?.productVariants
        // Pricing has three shapes: variants, a flat plan (isPricingPlanAdded), or nothing. With
        // exactly one variant, its first validity variant decides between a validity line with a
        // plain price and a recurring line with the plan picker.
        if (productVariants != null && productVariants.size > 0) {
            // For Existing Pricing Page with only one product variant.
            if (productVariants.size == 1) {
                val variant = productVariants[0].validityVariants[0]
                val isRecurring: Boolean
                val text: String
                // Free and one-time plans describe access length from validityType. Example: type
                // "days" and validity "30" give validityPeriodText + "30 " + daysText.
                // "days,viewingHours" shows the validity string as it is, and any other type
                // leaves the text empty.
                if (variant.pricingPlanType == "FREE" || variant.pricingPlanType == "ONE_TIME") {
                    isRecurring = false
                    text = when {
                        bookEntity!!.validityType.equals(
                            "date",
                            true
                        ) || bookEntity!!.validityType.equals(
                            "date,viewingHours",
                            true
                        ) -> "$validityDate${bookEntity!!.validity}"

                        bookEntity!!.validityType.equals("viewingHours", true) -> "$viewingTimeText${bookEntity!!.validity} $hoursText"
                        bookEntity!!.validityType.equals("days", true) -> "$validityPeriodText${bookEntity!!.validity} $daysText"
                        bookEntity!!.validityType.equals(
                            "days,viewingHours",
                            true
                        ) -> bookEntity!!.validity

                        else -> ""
                    }
                } else if (variant.pricingPlanType == "RECURRING") {
                    isRecurring = true
                    // The recurring text is the symbol, the price and the label with "Every"
                    // replaced by "/". Example: "₹", "499" and "Every month" give "₹499/ month".
                    text = currencySymbol + variant.price + variant.label.replace(
                        "Every",
                        "/"
                    )
                } else {
                    isRecurring = false
                    text = ""
                }
                // An empty description of access length on a course whose validityType is "none"
                // is shown as the lifetime-access label instead.
                val finalText = if (text.isEmpty() && bookEntity!!.validityType.equals(
                        "none",
                        true
                    )
                ) {
                    getApp().getLabel(R.string.lifetime_access, "lifetime_access")
                } else {
                    text
                }
                binding.txtValidity.text = finalText
                binding.txtValidity.visibility = View.VISIBLE
                binding.txtValidity.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_material_timer,
                    0,
                    0,
                    0
                )
                // A recurring single variant needs the plan picker to start a subscription, while
                // a one-time or free variant shows its price next to the normal buy button.
                if (isRecurring) {
                    setupVariantPurchase(productVariants, finalText)
                } else {
                    setPriceDisplay(
                        variant.price,
                        variant.priceWithoutTax,
                        variant.mrp,
                        variant.discount
                    )
                }
            } else if (bookEntity!!.isAvailableOnAndroid) {
                // Several variants on Android: a learner with access sees the status on the buy
                // button and no prices. Everyone else loses the buy bar and gets the
                // flexible-plans line, with the pick-a-plan row shown only when pricing is
                // visible.
                if (userReport != null) {
                    binding.buyButton.text = userReport
                    binding.txtPrice.visibility = View.INVISIBLE
                    binding.txtTaxes.visibility = View.GONE
                    binding.txtMrp.visibility = View.GONE
                    binding.llBestCoupon.visibility = View.GONE
                    binding.llCreditLabel.visibility = View.GONE
                    isButtonFound = true
                } else {
                    isButtonFound = false
                    isSinglePrice = false
                    binding.txtValidity.text =
                        getApp().getLabel(R.string.flexible_pricing_plans, "flexible_pricing_plans")
                    binding.txtValidity.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_flexible_plan_icon,
                        0,
                        0,
                        0
                    )
                    isButtonFound = false
                    binding.bottomSection.visibility = View.GONE
                    if (getSessionUtility().isPricingVisible()) {
                        binding.llPickAPlan.visibility = View.VISIBLE
                    } else
                        binding.llPickAPlan.visibility = View.GONE
                    // A part-payment launch skips the picker and runs the purchase for the variant
                    // whose id equals installmentPaymentPlanId. When no id matches, nothing starts
                    // and the picker is not wired.
                    if (productVariants.isNotEmpty() && isActionPartPayment) {
                        val productVariant = productVariants.find { it.id == installmentPaymentPlanId }
                        if (productVariant != null)
                            processVariantPurchase(productVariant)
                    } else {
                        binding.btnPickAPlan.setOnClickListener {
                            onVariantSheetClick(productVariants)
                        }
                    }
                }

            } else {
                // Variants that are not available on Android get neither a buy button nor a plan
                // picker.
                isButtonFound = false
                binding.llPickAPlan.visibility = View.GONE
            }
        } else if (!bookEntity!!.isPricingPlanAdded) {
            // With no variants and no flat plan there is nothing to buy, so the buy bar and
            // membership row both stay hidden.
            isButtonFound = false
            binding.llMembership.visibility = View.GONE
        } else {
            // Flat pricing: the course's own price fields drive the buy area, and the validity
            // line is built separately in updateValidityText.
            setPriceDisplay(
                bookEntity!!.price,
                bookEntity!!.priceWithoutTax,
                bookEntity!!.mrp,
                bookEntity!!.discount
            )
            updateValidityText()
        }

        //sets rating
        allowReviews = allowReviews && showRating

        // allowReviews has just been narrowed by the courseRatings flag, and setupReviews later
        // reads the narrowed value. The server summary drives the text when present; without it, a
        // learner's own review alone can still produce a rating line.
        if (ratingData != null && allowReviews) {
            courseRating = ratingData!!.getString("avgRating")
            if (courseRating.length > 3)
                courseRating = courseRating.substring(0, 3)
            reviewCount = ratingData!!.getInt("total")
            // When the server total is zero but the learner's own review came back, the count is
            // taken from the parsed list, so the summary is not hidden right after posting.
            if (reviewCount == 0 && isRated)
                reviewCount = reviews!!.size
            reviewCountText = ""
            if (reviewCount > 0) {
                // Counts above 10 are shortened by DimenUtil.formatCount and shown with the
                // rating; 10 or fewer show the rating alone.
                val ratingTexts = if (reviewCount > 10) {
                    reviewCountText = DimenUtil.formatCount(reviewCount.toFloat()).toString()
                    getApp().getFormattedString(
                        R.string.course_rating_label,
                        "course_rating_label",
                        courseRating,
                        reviewCountText
                    )
                } else {
                    getApp().getFormattedString(R.string.course_rating, "course_rating", courseRating)
                }
                binding.txtRatingsCount.text = ratingTexts
                binding.txtRatingsCount.visibility = View.VISIBLE
            } else {
                binding.txtRatingsCount.visibility = View.GONE
            }
        } else if (isRated) {
            // Without rating data, the learner's own review, which parseReviews places at index 0,
            // supplies the shown rating, and the count is the number of parsed reviews.
            reviewCount = reviews!!.size
            courseRating = reviews?.get(0)?.rating.toString()
            val ratingTexts = getApp().getFormattedString(
                R.string.course_rating, "course_rating", courseRating
            )
            binding.txtRatingsCount.text = ratingTexts
            binding.txtRatingsCount.visibility = View.VISIBLE
        } else {
            binding.txtRatingsCount.visibility = View.GONE
        }
        enrolledLearners?.let {
            // The enrolled line needs more than 10 learners and the resource's showLearners flag.
            // Up to three avatars are loaded. A user URL that does not start with "http" is
            // resolved through ImageLoader.getImageUrl, and the loop stops at the fourth user.
            if (it.totalCount!! > 10 && showEnrolledLearners) {
                binding.txtLearnersCount.text =
                    getApp().getFormattedString(R.string.learners_enrolled, "learners_enrolled", enrolledLearners!!.totalCount)
                val minimumSize = it.users?.size ?: 0
                loop@ for (i in 0 until minimumSize) {
                    val user = enrolledLearners!!.users?.get(i)
                    val url = if ((user?.url != null && user.url!!.startsWith("http"))) {
                        user.url
                    } else {
                        ImageLoader.getImageUrl(user?.url)
                    }
                    when (i) {
                        0 -> {
                            ImageLoader.loadProfileImage(
                                binding.profilePic1,
                                url, R.drawable.avatar
                            )
                        }

                        1 -> {
                            ImageLoader.loadProfileImage(
                                binding.profilePic2,
                                url, R.drawable.avatar
                            )
                        }

                        2 -> {
                            ImageLoader.loadProfileImage(
                                binding.profilePic3,
                                url, R.drawable.avatar
                            )
                        }

                        else -> {
                            break@loop
                        }
                    }
                }
                binding.llLearnerCount.visibility = View.VISIBLE
                return
            }
        }
        binding.llLearnerCount.visibility = View.GONE
    }

    /**
     * Builds the validity line for flat pricing with the same type mapping as the single-variant
     * case, plus an empty result when validity itself is empty. It only ever makes the line
     * visible, and only when pricing is visible; it never hides it.
     */
    private fun updateValidityText() {
        var text = if (bookEntity!!.validity.isNullOrEmpty()) {
            ""
        } else if (bookEntity!!.validityType.equals("date", true) || bookEntity!!.validityType.equals("date,viewingHours", true)) {
            "$validityDate${bookEntity!!.validity}"
        } else if (bookEntity!!.validityType.equals("viewingHours", true)) {
            "$viewingTimeText${bookEntity!!.validity} $hoursText"
        } else if (bookEntity!!.validityType.equals("days", true)) {
            "$validityPeriodText${bookEntity!!.validity} $daysText"
        } else if (bookEntity!!.validityType.equals("days,viewingHours", true)) {
            bookEntity!!.validity
        } else {
            ""
        }

        if (text.isNullOrEmpty() && bookEntity!!.validityType.equals("none", true)) {
            text = getApp().getLabel(R.string.lifetime_access, "lifetime_access")
        }
        binding.txtValidity.text = text
        if (getSessionUtility().isPricingVisible()) {
            binding.txtValidity.visibility = View.VISIBLE
        }

    }

    private fun onVariantSheetClick(productVariants: ArrayList<ProductVariantOld>?) {
        showVariantSheet(productVariants)
    }

    /**
     * Shows the cart sheet, hands it the variants and registers the selection callback. A selected
     * variant goes through processVariantPurchase; a null selection does nothing.
     */
    private fun showVariantSheet(productVariant: ArrayList<ProductVariantOld>?) {
        val sheet = CartDialogFragment.newInstance()
        sheet.show(supportFragmentManager, "tag_sheet_transaction_fragment")
        sheet.setProductVariants(productVariant)
        sheet.setOnVariantSelectedListener { variant: ProductVariantOld? ->
            if (variant != null) {
                processVariantPurchase(variant)
            }
        }
    }

    /**
     * The primary colour is masked to its RGB part for the HTML span: 0xFF3366CC & 0x00FFFFFF
     * gives "#3366cc". The banner needs an applicable promo code and either checkoutV2 or a course
     * without single-click checkout; in every other case it is hidden.
     */
    private fun showCouponBanner() {
        if (isPromoCodeApplicable) {
            val colorHex = String.format(
                "#%s", Integer.toHexString(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    ) and 0x00ffffff
                )
            )
            val code = "<span style='color:$colorHex'><b>$promoCode</b></span>"
            val discount = "<span style='color:$colorHex'><b>$discountPercent%</b></span>"
            val bestCouponLabel = getApp().getFormattedString(R.string.best_coupon_html_label, "best_coupon_html_label", code, discount)
            binding.txtBestCoupon.text = Html.fromHtml(bestCouponLabel)
            if (checkoutV2 || bookEntity?.isSingleClickCheckout != true) {
                binding.llBestCoupon.visibility = View.VISIBLE
                return
            }
        }
        binding.llBestCoupon.visibility = View.GONE
    }

    /**
     * The cart sheet is shown only when it holds items; an empty cart gives a toast instead.
     */
    private fun onCartClick(view: View) {
        val sheet = OrderDialogFragment.getInstance()
        if (sheet.isCartEmpty())
            Toast.makeText(
                this@CourseLandingPageActivity, getApp().getLabel(R.string.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT
            ).show()
        else
            sheet.show(supportFragmentManager, "Order Dialog Fragment")
    }

    /**
     * The parameter receives bookEntity's bookId, sent as courseId. currencyCode must be non-null
     * because of !!. Success and failure both end in populateUi, so a failed lookup only drops the
     * coupon banner.
     */
    private fun fetchBestCoupon(webUrl: String) {
        val params = HashMap<String, String>()
        params["courseId"] = webUrl
        params["currencyCode"] = currencyCode!!
        if (countryCode2.isNullOrEmpty().not()) {
            params["country"] = countryCode2!!
        }
        ApiClient.getBestCoupon(params, object : ApiClient.BestCouponListener {
            override fun onError(error: ApiError) {
                populateUi()
            }

            override fun onSuccess(bestCoupon: String) {
                val jsonObject = JSONObject(bestCoupon)

                parsePromoCode(jsonObject)

                populateUi()
            }
        })
    }

    /**
     * With four tabs or fewer the sticky header and tabs stay hidden and no scroll listener is
     * attached. Otherwise the listener fades them in once scrollY passes the title's top plus
     * stickyHeight and out when it goes back above the title's top. Example: title at 600 and
     * stickyHeight 326 show them past 926 and hide them below 600, so the gap between stops
     * flicker.
     */
    private fun setupStickyTabs() {
        if (tabLayout.tabCount <= 4) {
            binding.flBackShare.visibility = View.GONE
            binding.stickyTabs.visibility = View.GONE
            return
        }
        binding.parentNestedScrollView.setOnScrollChangeListener { scrollView: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (tabScrollLocked) return@setOnScrollChangeListener
            // Show/hide sticky header
            if (scrollY > binding.txtTitle.top + stickyHeight && !isBackShareVisible) {
                isBackShareVisible = true
                transitionView(binding.flBackShare, true)
                transitionView(binding.stickyTabs, true)
                binding.shareIcon2.visibility = View.VISIBLE
            }

            if (scrollY < binding.txtTitle.top && isBackShareVisible) {
                isBackShareVisible = false
                transitionView(binding.flBackShare, false)
                transitionView(binding.stickyTabs, false)
                binding.shareIcon2.visibility = View.GONE
            }
            // Determine active tab
            val currentTabTitle = if (scrollY > binding.txtOverviewLabel.top - scrollOffset && scrollY < binding.txtDescription.bottom - stickyHeight) {
                getApp().getLabel(R.string.overview, "overview")
            } else if (scrollY > binding.highlightsLabel.top - scrollOffset && scrollY < binding.llKeyHighlights.bottom - stickyHeight) {
                getApp().getLabel(R.string.key_highlights, "key_highlights")
            } else if (scrollY > binding.outcomeLabel.top - scrollOffset && scrollY < binding.llOutcomes.bottom - stickyHeight) {
                getApp().getLabel(R.string.outcome_label, "outcome_label")
            } else if (packages && scrollY > binding.txtModulesLabel.top - scrollOffset && scrollY < binding.rvPackageCourses.bottom - stickyHeight) {
                getApp().getLabel(R.string.courses_included, "courses_included")
            } else if (!packages && scrollY > binding.txtModulesLabel.top - scrollOffset && scrollY < binding.modulesCard.bottom - stickyHeight) {
                getApp().getLabel(R.string.modules, "modules")
            } else if (scrollY > binding.txtCertificationLabel.top - scrollOffset && scrollY < binding.certificateCard.bottom - stickyHeight) {
                getApp().getLabel(R.string.certification, "certification")
            } else if (scrollY > binding.testimonialLabel.top - scrollOffset && scrollY < binding.testimonialSlider.bottom - stickyHeight) {
                getApp().getLabel(R.string.testimonials, "testimonials")
            } else if (scrollY > binding.txtFaqsLabel.top - scrollOffset && scrollY < binding.faqsCard.bottom - stickyHeight) {
                getApp().getLabel(R.string.faqs, "faqs")
            } else if (scrollY > binding.aboutCreatorLabel.top - scrollOffset && scrollY < binding.txtCreatorLongDescription.bottom - stickyHeight) {
                getApp().getLabel(R.string.about_creator_label, "about_creator_label")
            } else if (scrollY > binding.llRatingsHeader.top - scrollOffset && scrollY < binding.emptyView.top - stickyHeight) {
                getApp().getLabel(R.string.rating_review_label, "rating_review_label")
            } else {
                // Between sections the selected tab is left as it is, and no selection is made.
                return@setOnScrollChangeListener
            }
            // Update TabLayout selection
            val tab = findTabByTitle(currentTabTitle)
            // Marking the selection as pending before selectTab makes TabSelectionListener drop
            // this event, so the page is not scrolled back to the heading while the user is
            // scrolling.
            if (tab != null && !tab.isSelected) { // Avoid loop if already selected
                tabSelectionPending = true
                tabLayout.selectTab(tab)
            }
        }
    }

    private fun scheduleStickyHeader() {
        // Posted so rlBottomMain has been measured before its height is read.
        binding.rlBottomMain.post { adjustStickyHeight(this) }
    }

    /**
     * Sizes the trailing spacer to the bottom bar's height plus 20 dp, so the last section can
     * scroll clear of the bar and its active range can be reached. Example: a 180 px bar at
     * density 2.0 gives 220 px.
     */
    private fun adjustStickyHeight(activity: CourseLandingPageActivity) {
        val buyLayoutHeight = activity.binding.rlBottomMain.height
        val lastViewHeight = buyLayoutHeight + DimenUtil.dpToPx(20.0f)
        val stickyParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT, lastViewHeight
        )
        activity.binding.emptyView.layoutParams = stickyParams
    }

    /**
     * Shares the app deep link when the response had one. Otherwise a store URL is built from the
     * session domain and webUrlId, and with neither nothing is shared.
     */
    private fun openCourseWebLink() {
        if (deepLink.isNullOrEmpty().not()) {
            ShareHelper().share(this, deepLink)
        } else if (bookEntity!!.webUrlId.isNotEmpty()) {
            val url = "https://${getSessionUtility().getDomain()}/s/store/courses/description/${bookEntity!!.webUrlId}"
            ShareHelper().share(this, url)
        }
    }

    /**
     * The credit label shows only for a learner without access, with pricing visible, outside
     * checkoutV2 and when the course has a label text.
     */
    private fun setupCreditLabel() {
        if (userReport == null && getSessionUtility().isPricingVisible() && !checkoutV2 && bookEntity!!.courseCreditLabel.isNullOrEmpty().not()) {
            binding.txtCreditLabel.text = bookEntity!!.courseCreditLabel
            binding.llCreditLabel.visibility = View.VISIBLE
        } else {
            binding.llCreditLabel.visibility = View.GONE
        }
    }

    /**
     * Packages list their member courses and other courses list their modules, each with a capped
     * preview plus a view-more button that opens CourseModulesDetailActivity with the full set.
     * Example: 12 modules show the first 10 and the button, while 8 show all 8 and no button.
     */
    private fun setupCourseList() {
        var showViewMore = false
        if (packages) {
            binding.packageChip.text =
                getApp().getFormattedString(R.string.course_count, "course_count", courses.size)
            binding.packageChip.visibility = View.VISIBLE
            binding.txtModulesLabel.text = getApp().getLabel(R.string.courses_included, "courses_included")
            val layoutManager = WrapContentLinearLayoutManager(this)
            val articleAnalyticsProperty = EventTracker.buildAnalyticsProperty(
                "course_landing_page", "", false,
                "vertical"
            )
            // More than five member courses are cut to the first five, and showViewMore is set so
            // the full list stays reachable.
            val displayCourses = if (courses.size > 5) {
                showViewMore = true
                arrayListOf<BookEntity>().apply {
                    for (i in 0 until 5) {
                        add(courses[i])
                    }
                }

            } else
                courses
            val adapter = CourseListAdapter(
                this,
                displayCourses,
                true,
                true,
                articleAnalyticsProperty
            ).apply {
                setShowDescription(openResource)
            }
            val recyclerview = binding.rvPackageCourses
            recyclerview.layoutManager = layoutManager
            recyclerview.adapter = adapter
            binding.rvPackageCourses.isNestedScrollingEnabled = false
            binding.txtModulesLabel.visibility = View.VISIBLE
            binding.modulesCard.visibility = View.GONE
            binding.rvPackageCourses.visibility = View.VISIBLE
            tabLayout.addTab(
                tabLayout.newTab().setText(getApp().getLabel(R.string.courses_included, "courses_included"))
            )
        } else {
            binding.packageChip.visibility = View.GONE
            binding.txtModulesLabel.text = getApp().getLabel(R.string.modules, "modules")
            if (modulesCount > 0) {
                // The cap is checked against modulesCount, and the first ten parents are then
                // copied from toc.
                val displayToc = if (modulesCount > 10) {
                    showViewMore = true
                    ArrayList<CourseTocParent>().apply {
                        for (i in 0 until 10) {
                            toc?.get(i)?.let { add(it) }
                        }
                    }
                } else
                    toc
                binding.rvCourseToc.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                binding.rvCourseToc.isNestedScrollingEnabled = false
                val adapter = CourseTocAdapter(
                    this,
                    bookEntity?.bookId,
                    displayToc!!, false, bookEntity?.isSample ?: false,
                    bookEntity?.sampleSectionJsonArray,
                    userReport != null
                )
                binding.rvCourseToc.adapter = adapter
                binding.txtModulesLabel.visibility = View.VISIBLE
                binding.modulesCard.visibility = View.VISIBLE
                tabLayout.addTab(tabLayout.newTab().setText(getApp().getLabel(R.string.modules, "modules")))
            } else {
                binding.txtModulesLabel.visibility = View.GONE
                binding.modulesCard.visibility = View.GONE
                binding.btnViewMore.visibility = View.GONE
            }
            binding.rvPackageCourses.visibility = View.GONE
        }

        // The button is wired here once, for both branches, and always leads to openCourseModules.
        if (showViewMore) {
            binding.btnViewMore.visibility = View.VISIBLE
            binding.btnViewMore.setOnClickListener {
                openCourseModules()
            }
        } else {
            binding.btnViewMore.visibility = View.GONE
        }
    }

    /**
     * Reads allowReviews, reviewCount and courseRating as set by setupDescription, so it must run
     * after it. The ReviewAdapter is built on the reviews list that parseReviews refills.
     */
    private fun setupReviews() {
        if (allowReviews) {
            binding.llRatingMain.visibility = View.VISIBLE
            binding.rvRatings.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            binding.rvRatings.isNestedScrollingEnabled = false
            reviewAdapter = ReviewAdapter(
                this, reviews, bookEntity!!.bookId,
                false,
                true
            )
            binding.rvRatings.adapter = reviewAdapter
            if (reviewCount > 0) {
                val ratingLabel = if (reviewCount > 10) {
                    reviewCountText = DimenUtil.formatCount(reviewCount.toFloat()).toString()
                    getApp().getFormattedString(
                        R.string.course_rating_label,
                        "course_rating_label",
                        courseRating,
                        reviewCountText
                    )
                } else {
                    getApp().getFormattedString(R.string.course_rating, "course_rating", courseRating)
                }
                binding.txtRatings.text = ratingLabel
                binding.llRatingsHeader.visibility = View.VISIBLE
                binding.rvRatings.visibility = View.VISIBLE
                binding.ratingsLabel.visibility = View.GONE

                if (isRated) {
                    binding.addUserRatingBar.visibility = View.GONE
                } else {
                    binding.addUserRatingBar.visibility = View.VISIBLE
                }

                // More than four reviews show the view-more button, which opens the review detail
                // screen with the same summary label.
                if (reviewCount > 4) {
                    binding.btnViewMoreReviews.visibility = View.VISIBLE
                    binding.btnViewMoreReviews.setOnClickListener {
                        openReviewDetail(
                            ratingLabel, it
                        )
                    }
                }
                tabLayout.addTab(
                    tabLayout.newTab().setText(getApp().getLabel(R.string.rating_review_label, "rating_review_label"))
                )
            } else {
                // With no reviews the section shows the rate-this prompt, and no Ratings tab is
                // added.
                setupNoRatingState()
            }
            // Both review controls are wired even when no reviews exist, so a first review can
            // always be posted.
            binding.addUserRatingBar.setOnClickListener { onRatingChanged(it) }
            binding.btnPostReview.setOnClickListener { onReviewSubmitClick(it) }
        } else {
            binding.llRatingMain.visibility = View.GONE
        }
    }

    /**
     * Used when the page loads with no reviews and when the last review is deleted. The count is
     * reset so later averages start fresh, and the prompt wording depends on whether this is a
     * package.
     */
    private fun setupNoRatingState() {
        reviewCount = 0
        binding.ratingsLabel.visibility = View.VISIBLE
        binding.txtRatings.text = if (packages) {
            getApp().getLabel(R.string.rate_this_package, "rate_this_package")
        } else {
            getApp().getLabel(R.string.rate_course_label, "rate_course_label")
        }
        binding.llRatingsHeader.visibility = View.VISIBLE
        binding.rvRatings.visibility = View.GONE
        binding.txtRatingsCount.visibility = View.GONE
    }

    /**
     * Posting needs a logged-in learner and a non-empty review text; either failure shows a toast
     * and sends nothing.
     */
    private fun onReviewSubmitClick(view: View) {
        if (getSessionUtility().isLoggedIn()) {
            val review = binding.etWriteAReview.text.toString()
            if (review.isNotEmpty()) {
                submitReview(review, binding.addUserRatingBar.rating)
            } else
                Toast.makeText(this, getApp().getLabel(R.string.please_add_a_review, "please_add_a_review"), Toast.LENGTH_SHORT).show()
        } else
            Toast.makeText(this, getApp().getLabel(R.string.post_comment_login_alert, "post_comment_login_alert"), Toast.LENGTH_SHORT)
                .show()
    }

    /**
     * The rating is sent as a whole number by truncation, so 4.5 stars is posted as "4". On
     * success the shown average is updated locally before the list is fetched again with isHome
     * false.
     */
    private fun submitReview(review: String, rating: Float) {
        val intRating = rating.toInt().toString()
        ApiClient.postReview(intRating, review, bookEntity!!.bookId, object : ApiClient.ReviewsListener {
            override fun onError(error: ApiError) {
                Toast.makeText(this@CourseLandingPageActivity, getApp().getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onSuccess(courseReviews: String) {
                if (reviewCount == 0) {
                    courseRating = rating.toString()
                    reviewCount = 1
                } else {
                    // A running mean: a shown rating of "4.0" over 3 reviews plus a new 5 gives
                    // (12 + 5) / 4 = 4.25, shown as "4.2" after the three-character cut, with the
                    // count now 4.
                    val noOfRatingFloat =
                        ((courseRating.toFloat() * reviewCount) + rating) / (reviewCount + 1)
                    courseRating = "$noOfRatingFloat"
                    if (courseRating.length > 3)
                        courseRating = courseRating.substring(0, 3)
                    reviewCount += 1

                    if (reviewCount > 10)   //rounding off
                        reviewCountText = DimenUtil.formatCount(reviewCount.toFloat()).toString()
                }
                val reviewText = if (reviewCount > 10) {
                    getApp().getFormattedString(R.string.course_rating_label, "course_rating_label", courseRating, reviewCountText)
                } else {
                    getApp().getFormattedString(R.string.course_rating, "course_rating", courseRating)
                }
                binding.txtRatings.text = reviewText
                binding.txtRatingsCount.text = reviewText
                binding.txtRatingsCount.visibility = View.VISIBLE
                // After posting, the form is reset and disabled and the rating bar hidden. isRated
                // becomes true so later redraws keep the bar hidden.
                binding.btnPostReview.isEnabled = false
                binding.btnPostReview.setTextColor(resources.getColor(R.color.colorNeutral80))
                binding.etWriteAReview.text?.clear()
                binding.etWriteAReview.clearFocus()
                binding.addUserRatingBar.rating = 0f
                binding.ratingsLabel.visibility = View.GONE
                binding.llRatingsHeader.visibility = View.VISIBLE
                hideKeyboard(binding.etWriteAReview)
                isRated = true
                binding.addUserRatingBar.visibility = View.GONE
                Toast.makeText(this@CourseLandingPageActivity, getApp().getLabel(R.string.review_posted, "review_posted"), Toast.LENGTH_SHORT)
                    .show()

                // Reloads the list with isHome false, which only redraws the review views and does
                // not rebuild the page.
                fetchCourseReviews(bookEntity!!.bookId, false)
            }
        })
    }

    private fun setupMembership() {
        // The membership row needs all of the following: the course is available for membership,
        // the learner is not a member, membership and pricing are enabled, and the course has
        // variants or a flat plan.
        binding.llMembership.visibility = if (bookEntity!!.isAvailableForMembership && !getApp().getSessionUtility().isMember() && getApp().getSessionUtility().isMembershipEnabled() && getApp().getSessionUtility().isPricingVisible() && (!bookEntity!!.productVariants.isNullOrEmpty() || bookEntity!!.isPricingPlanAdded)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.llMembership.setOnClickListener { onMembershipClick(it) }
    }

    /**
     * Shows only the first creator. Its image path is resolved like learner avatars, and the bio
     * is rendered as HTML without adding an Overview tab. The About-creator tab is added only in
     * this branch.
     */
    private fun setupCreator() {
        creatorsInfo?.let {
            if (it.size > 0) {
                binding.aboutCreatorLabel.visibility = View.VISIBLE
                val creator = creatorsInfo?.get(0)
                val imagePath = if (creator?.imagePath != null && creator.imagePath!!.startsWith("http"))
                    creator.imagePath
                else
                    ImageLoader.getImageUrl(creator?.imagePath)
                // A positive imageVersion is appended as a query value, e.g. "…/photo.png?v=3", so
                // an updated image gets a new URL. imageVersion must be non-null because of !!.
                val imageUrl = if (creator?.imageVersion!! > 0)
                    imagePath + "?v=" + creator.imageVersion
                else
                    imagePath
                // Posted so the image view has a width before its height is set from the aspect
                // helper.
                binding.imgAboutCreator.post {
                    adjustCreatorImageHeight(this)
                }
                ImageLoader.loadImage(
                    binding.imgAboutCreator,
                    imageUrl, R.drawable.default_avatar
                )
                binding.aboutCreatorCard.visibility = View.VISIBLE
                binding.txtCreatorName.text = creator.name
                binding.txtCreatorName.visibility = View.VISIBLE
                binding.txtCreatorName2.visibility = View.GONE
                loadHtmlContent(
                    creator.aboutCreator,
                    binding.txtCreatorLongDescription,
                    false
                )
                tabLayout.addTab(
                    tabLayout.newTab().setText(getApp().getLabel(R.string.about_creator_label, "about_creator_label"))
                )
                return
            }
        }
        hideCreatorSection()
    }

    private fun hideCreatorSection() {
        binding.aboutCreatorLabel.visibility = View.GONE
        binding.aboutCreatorCard.visibility = View.GONE
        binding.txtCreatorName.visibility = View.GONE
        binding.txtCreatorName2.visibility = View.GONE
        binding.txtCreatorLongDescription.visibility = View.GONE
    }

    private fun adjustCreatorImageHeight(activity: CourseLandingPageActivity) {
        val width = activity.binding.imgAboutCreator.width
        val height = DimenUtil.getAspectHeight(width)
        activity.binding.imgAboutCreator.layoutParams.height = height
    }

    /**
     * Copies the testimonials into a list for the pager. clipToPadding false with a 40 px page
     * margin lets the neighbouring cards show at the edges.
     */
    private fun setupTestimonials() {
        testimonials?.let {
            if (it.size > 0) {
                val testimonialList = ArrayList<Testimonial>()
                for (testimonial in it) {
                    testimonialList.add(testimonial)
                }
                val adapter = TestimonialPagerAdapter(
                    supportFragmentManager,
                    testimonialList,
                    true
                )
                binding.testimonialSlider.clipToPadding = false
                binding.testimonialSlider.pageMargin = 40
                binding.testimonialSlider.adapter = adapter
                binding.testimonialDotsIndicator.setViewPager(binding.testimonialSlider)
                binding.testimonialLabel.visibility = View.VISIBLE
                binding.testimonialSlider.visibility = View.VISIBLE
                binding.testimonialDotsIndicator.visibility = View.VISIBLE
                tabLayout.addTab(
                    tabLayout.newTab().setText(getApp().getLabel(R.string.testimonials, "testimonials"))
                )
                return
            }
        }
        binding.testimonialLabel.visibility = View.GONE
        binding.testimonialSlider.visibility = View.GONE
        binding.testimonialDotsIndicator.visibility = View.GONE
    }

    /**
     * The certificate card, its description and its tab appear only when a sample certificate path
     * exists; the image is loaded from the resolved URL.
     */
    private fun setupCertification() {
        if (bookEntity?.sampleCertificatePath.isNullOrEmpty().not()) {
            ImageLoader.loadImage(
                binding.imgCertificate, ImageLoader.getImageUrl(bookEntity?.sampleCertificatePath)
            )
            binding.txtCertificationLabel.visibility = View.VISIBLE
            binding.txtCertificateDescription.visibility = View.VISIBLE
            binding.certificateCard.visibility = View.VISIBLE
            tabLayout.addTab(
                tabLayout.newTab().setText(getApp().getLabel(R.string.certification, "certification"))
            )
        } else {
            binding.txtCertificationLabel.visibility = View.GONE
            binding.txtCertificateDescription.visibility = View.GONE
            binding.certificateCard.visibility = View.GONE
        }
    }

    /**
     * Inflates one row per highlight string and appends it to llKeyHighlights. Because rows are
     * appended, onRefreshCourse empties this container before reloading.
     */
    private fun setupHighlights() {
        highlights?.let {
            if (it.size > 0) {
                for (item in it) {
                    val highlightBinding = HighlightItemBinding.inflate(layoutInflater)
                    highlightBinding.txtHighlight.text = item
                    binding.llKeyHighlights.addView(highlightBinding.root)
                }
                binding.highlightsLabel.visibility = View.VISIBLE
                binding.llKeyHighlights.visibility = View.VISIBLE
                tabLayout.addTab(
                    tabLayout.newTab().setText(getApp().getLabel(R.string.key_highlights, "key_highlights"))
                )
                return
            }
        }
        binding.highlightsLabel.visibility = View.GONE
        binding.llKeyHighlights.visibility = View.GONE
    }

    /**
     * Each feature row is preceded by a 15 dp spacer view, so the list alternates spacer and row.
     * The icon text comes from iconMap by the feature's icon key.
     */
    private fun setupOutcomes() {
        featuresList?.let {
            if (it.size > 0) {
                for (item in it) {
                    val height = UnitUtils.dpToPx(15)
                    val space = View(this)
                    val layoutparams = LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT, height
                    )
                    space.layoutParams = layoutparams
                    binding.llOutcomes.addView(space)
                    val featureBinding = FeatureItemBinding.inflate(layoutInflater)
                    featureBinding.txtIcon.text = iconMap[item.icon]
                    featureBinding.txtTitle.text = item.title
                    featureBinding.txtDescription.text = item.description
                    binding.llOutcomes.addView(featureBinding.root)
                }
                binding.outcomeLabel.visibility = View.VISIBLE
                binding.llOutcomes.visibility = View.VISIBLE
                tabLayout.addTab(
                    tabLayout.newTab().setText(getApp().getLabel(R.string.outcome_label, "outcome_label"))
                )
                return
            }
        }
        binding.outcomeLabel.visibility = View.GONE
        binding.llOutcomes.visibility = View.GONE
    }

    /**
     * Shown only when the wishlist feature is on. The heart icon reflects the wishlist value from
     * the last parsed response.
     */
    private fun setupWishlist() {
        if (SessionUtility.getInstance(this).isFeatureEnabled("wishlistSupport")) {
            binding.ivFav.visibility = View.VISIBLE
            if (wishlisted) {
                binding.ivFav.setImageResource(R.drawable.ic_toggle_red_50)
            } else {
                binding.ivFav.setImageResource(R.drawable.ic_toggle_neutral50)
            }
            binding.ivFav.setOnClickListener { onWishlistClick(it) }
        } else {
            binding.ivFav.visibility = View.GONE
        }
    }

    /**
     * The change is shown at once, with the toast, icon and state flipped before the request.
     * Adding also logs the wishlist event with the course price parsed as a double. A previous
     * request still running is cancelled, and the task receives the course id plus "true" or
     * "false".
     */
    private fun toggleWishlist() {
        if (DimenUtil.showLoginAlertIfNeeded(
                this, "STORE",
                getApp().getLabel(R.string.login_wishlist_alert, "login_wishlist_alert"), "course",
                bookEntity!!.bookId, bookEntity!!.webUrlId
            )
        )
            return
        else {
            val addToWishlist: String
            if (wishlisted) {
                Toast.makeText(this, getApp().getLabel(R.string.wishlist_removed_message, "wishlist_removed_message"), Toast.LENGTH_SHORT).show()
                binding.ivFav.setImageResource(R.drawable.ic_toggle_neutral50)
                addToWishlist = "false"
            } else {
                Toast.makeText(this, getApp().getLabel(R.string.wishlist_success_message, "wishlist_success_message"), Toast.LENGTH_SHORT).show()
                logWishlistEvent(bookEntity!!.bookId, currencyCode, bookEntity!!.price.toDouble())
                binding.ivFav.setImageResource(R.drawable.ic_toggle_red_50)
                addToWishlist = "true"
            }
            wishlisted = !wishlisted
            invalidateOptionsMenu()
            // Setting this flag lets the wishlist screen know it has to reload when it is next
            // shown.
            MyWishListActivity.shouldRefresh = true
            wishlistTask?.cancel(true)
            wishlistTask = WishlistTask()
            wishlistTask!!.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, bookEntity!!.bookId,
                addToWishlist
            )
        }
    }

    /**
     * Logs the standard added-to-wishlist app event with the course id, a "Product" content type,
     * the currency and the price as the value.
     */
    private fun logWishlistEvent(courseId: String?, currency: String?, price: Double) {
        val logger = AppEventsLogger.newLogger(this)
        val parameter = Bundle()
        parameter.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, courseId)
        parameter.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Product")
        parameter.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, price, parameter)
    }

    private fun onRatingChanged(v: View) {
        // The rating is read 200 ms after the click rather than inside it, and then enables or
        // disables the submit button.
        Handler().postDelayed({ updateSubmitButton(this@CourseLandingPageActivity) }, 200)
    }

    /**
     * A rating above zero enables posting in the primary colour; zero disables it in the neutral
     * colour.
     */
    private fun updateSubmitButton(activity: CourseLandingPageActivity) {
        if (activity.binding.addUserRatingBar.rating > 0) {
            activity.binding.btnPostReview.isEnabled = true
            activity.binding.btnPostReview.setTextColor(activity.resources.getColor(R.color.colorPrimary))
        } else {
            activity.binding.btnPostReview.isEnabled = false
            activity.binding.btnPostReview.setTextColor(activity.resources.getColor(R.color.colorNeutral80))
        }
    }

    /**
     * Packages pass their member courses and the show-description flag; other courses pass the
     * full module tree and sample settings. IS_PURCHASED mirrors whether userReport exists.
     */
    private fun openCourseModules() {
        val intent = Intent(this, CourseModulesDetailActivity::class.java)
        intent.putExtra("DEEP_LINK", deepLink)
        intent.putExtra("COURSE_WEB_URL", bookEntity!!.webUrlId)
        intent.putExtra("IS_PACKAGE_COURSE", packages)
        intent.putExtra("IS_PURCHASED", userReport != null)
        if (packages) {
            intent.putExtra("OPEN_COURSE_ITEM", openResource)
            intent.putExtra("PACKAGE_ITEMS", courses)
        } else {
            intent.putExtra("COURSE_TOC_ITEMS", toc)
            intent.putExtra("IS_SAMPLE", bookEntity?.isSample ?: false)
            intent.putExtra("COURSE_ID", bookEntity?.bookId)
            intent.putExtra("SAMPLE_SECTIONS", bookEntity?.sampleSectionJsonArray)
        }
        intent.putExtra("TITLE", bookEntity?.title)
        intent.putExtra("IS_ITEM_DOWNLOADABLE", bookEntity!!.isAllowOffLine)
        intent.putExtra("VALIDITY_TYPE", bookEntity!!.validityType)

        startActivity(intent)
    }

    /**
     * Used for a single recurring variant. It mirrors the multi-variant branch of
     * setupDescription: a learner with access gets the status button, and everyone else gets the
     * plan picker or, in part payment, the matching installment plan. A course not available on
     * Android is left unchanged.
     */
    private fun setupVariantPurchase(productVariants: ArrayList<ProductVariantOld>?, finalText: String) {
        if (bookEntity!!.isAvailableOnAndroid) {
            if (userReport != null) {
                binding.buyButton.text = userReport
                binding.txtPrice.visibility = View.INVISIBLE
                binding.txtTaxes.visibility = View.GONE
                binding.txtMrp.visibility = View.GONE
                binding.llBestCoupon.visibility = View.GONE
                isButtonFound = true
            } else {
                isSinglePrice = false
                isButtonFound = false
                binding.bottomSection.visibility = View.GONE
                if (getSessionUtility().isPricingVisible()) {
                    binding.llPickAPlan.visibility = View.VISIBLE
                } else {
                    binding.llPickAPlan.visibility = View.GONE
                }
                if (productVariants?.isNotEmpty() == true && isActionPartPayment) {
                    val productVariant =
                        productVariants.find { it.id == installmentPaymentPlanId }
                    if (productVariant != null)
                        processVariantPurchase(productVariant)
                } else {
                    binding.btnPickAPlan.setOnClickListener {
                        onVariantItemClick(productVariants)
                    }
                }
            }
        }
    }


    private fun onVariantItemClick(productVariants: ArrayList<ProductVariantOld>?) {
        showVariantSheet(productVariants)
    }

    private fun setPriceDisplay(
        price: String?,
        priceWithoutTax: String?,
        mrp: String?,
        discount: String
    ) {
        // Prices are compared as strings, so only an exact "0" counts as free. Example: price
        // "590", priceWithoutTax "500", mrp "1000" and discount "50" show "₹500" with the taxes
        // note and a struck-through "₹1000".
        if (price != "0" && mrp != "0") {
            if (getSessionUtility().isPricingVisible()) {
                if (priceWithoutTax != null) {
                    binding.txtPrice.visibility = View.VISIBLE
                    if (discount.toDouble() > 0) {
                        binding.txtPrice.text = "$currencySymbol$priceWithoutTax"
                        binding.txtTaxes.visibility = View.VISIBLE
                        binding.txtMrp.text = "$currencySymbol$mrp"
                        binding.txtMrp.visibility = View.VISIBLE
                        binding.txtMrp.paintFlags = binding.txtMrp.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        // Without a discount the MRP view is reused to show the taxes label in
                        // smaller grey text instead of a struck price.
                        binding.txtTaxes.visibility = View.GONE
                        binding.txtMrp.textSize = 14f
                        binding.txtMrp.setTextColor(Color.parseColor("#878C90"))
                        binding.txtPrice.text = "$currencySymbol$priceWithoutTax"
                        binding.txtMrp.text = getApp().getLabel(R.string.taxes, "taxes")
                        binding.txtMrp.visibility = View.VISIBLE
                    }

                } else {
                    binding.txtPrice.text = "$currencySymbol${price}"
                    binding.txtPrice.visibility = View.VISIBLE
                    if (discount.toDouble() > 0) {
                        binding.txtMrp.text = "$currencySymbol${mrp}"
                        binding.txtMrp.visibility = View.VISIBLE
                        binding.txtMrp.paintFlags = binding.txtMrp.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        binding.txtMrp.visibility = View.GONE
                    }
                }
            } else {
                binding.txtPrice.visibility = View.GONE
                binding.txtTaxes.visibility = View.GONE
                binding.txtMrp.visibility = View.GONE
                // With pricing hidden, paid items lose the buy button as well as the prices.
                binding.buyButton.visibility = View.GONE
            }
            binding.buyButton.text = getApp().getLabel(R.string.buy_now, "buy_now")
        } else {
            // Free items keep the price line's space (INVISIBLE) while the button offers the item
            // for free.
            binding.buyButton.text = getApp().getLabel(R.string.get_for_free, "get_for_free")
            binding.txtPrice.visibility = View.INVISIBLE
            binding.txtMrp.visibility = View.GONE
        }

        // isPackageCourse comes from the IS_PACKAGE_COURSE intent extra. Such packages skip the
        // access check and only need Android availability. Any course not available on Android
        // ends with isButtonFound false.
        if (isPackageCourse) {
            if (bookEntity!!.isAvailableOnAndroid) {
                isButtonFound = true
                showCouponBanner()
                return
            }
        } else if (bookEntity!!.isAvailableOnAndroid) {
            // A learner with access sees the status on the button and no prices or coupon.
            // Otherwise the coupon banner decides its own visibility.
            if (userReport != null) {
                binding.buyButton.text = userReport
                binding.txtPrice.visibility = View.INVISIBLE
                binding.txtTaxes.visibility = View.GONE
                binding.txtMrp.visibility = View.GONE
                binding.llBestCoupon.visibility = View.GONE
            } else {
                showCouponBanner()
            }
            isButtonFound = true
            return
        }
        isButtonFound = false
    }

    /**
     * Makes the first occurrence of the label clickable. In single-line mode a tap opens the full
     * description screen with request code 2, and onActivityResult may press the buy button
     * afterwards. Otherwise the full text is restored from the view's tag and the cut is applied
     * again.
     */
    private fun buildReadMoreLink(
        spanString: Spanned,
        v: TextView,
        maxLines: Int,
        moreLabel: String,
        isSingleLine: Boolean
    ): SpannableStringBuilder {
        val strSpanned = spanString.toString()
        val ssb = SpannableStringBuilder(spanString)
        if (strSpanned.contains(moreLabel)) {
            ssb.setSpan(
                object : UnderlineLinkSpan(this, false) {
                    override fun onClick(view: View) {
                        if (isSingleLine) {
                            val intent = Intent(
                                this@CourseLandingPageActivity,
                                StoreBookDescriptionDetailActivity::class.java
                            )
                            intent.putExtra(
                                "BUY_BTN_TEXT",
                                binding.buyButton.text.toString()
                            )

                            intent.putExtra("IS_SINGLE_PRICE", isSinglePrice)

                            intent.putExtra("BOOK_TITLE", bookEntity?.title)

                            intent.putExtra("BOOK_DESCRIPTION", description)

                            intent.putExtra("DEEP_LINK", deepLink)

                            intent.putExtra("COURSE_WEB_URL", bookEntity!!.webUrlId)
                            if (!howToUse.isNullOrEmpty())
                                intent.putExtra("HOW_TO_USE", howToUse)
                            startActivityForResult(
                                intent,
                                2
                            )
                        } else {
                            // Re-setting the layout params requests a new layout, which is what
                            // lets the listener registered by expandText run again.
                            v.layoutParams = v.layoutParams
                            v.setText(v.tag.toString(), TextView.BufferType.SPANNABLE)
                            v.invalidate()
                            expandText(
                                v,
                                maxLines,
                                getApp().getLabel(R.string.read_more_label, "read_more_label"), true
                            )
                        }
                    }
                },
                strSpanned.indexOf(moreLabel),
                strSpanned.indexOf(moreLabel) + moreLabel.length,
                0
            )
        }
        return ssb
    }

    /**
     * On its first use the view's complete text is kept in its tag, so later cuts always start
     * from the original. After the next layout, text with at least maxLine lines is cut at the end
     * of line maxLine - 1, shortened by the label's length minus one, and followed by a space and
     * the label. The listener removes itself, so each call trims at most once.
     */
    fun expandText(tv: TextView, maxLine: Int, expandText: String, viewMore: Boolean) {
        if (tv.tag == null) {
            tv.tag = tv.text
        }
        // Once laid out, cut the text after maxLine lines and append the clickable label
        tv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tv.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (maxLine > 0 && tv.lineCount >= maxLine) {
                    val lineEndIndex = tv.layout.getLineEnd(maxLine - 1)
                    // Example: maxLine 5, line index 4 ending at offset 400 and a 9-character
                    // label keep the first 392 characters, then " " and the label.
                    val text = tv.text.subSequence(0, lineEndIndex - expandText.length + 1).toString() + " " + expandText
                    tv.text = text
                    tv.movementMethod = LinkMovementMethod.getInstance()
                    tv.setText(
                        buildReadMoreLink(Html.fromHtml(tv.text.toString()), tv, maxLine, expandText, viewMore),
                        TextView.BufferType.SPANNABLE
                    )
                }
            }
        })
    }

    /**
     * Public so code outside this activity can report a removed review. It re-enables rating and,
     * when the adapter has no items left, switches back to the no-rating prompt.
     */
    fun onReviewDeleted() {
        binding.addUserRatingBar.visibility = View.VISIBLE
        isRated = false
        if (reviewAdapter != null && reviewAdapter!!.itemCount == 0) {
            setupNoRatingState()
        }
    }

    /**
     * Both back arrows share one handler, and so do the two share icons. The keyboard layout
     * listener is registered last, once the content view exists.
     */
    private fun setupListeners() {
        binding.back.setOnClickListener { onBackArrowClick(it) }
        binding.back2.setOnClickListener { onBackArrowClick(it) }
        binding.swipeRefreshLayout.setOnRefreshListener {
            onRefreshCourse()
        }
        binding.ivShare.setOnClickListener { onDescriptionLinkClick(it) }
        binding.shareIcon2.setOnClickListener { onCourseLinkClick(it) }
        binding.buyButton.setOnClickListener { onBuyButtonClick(it) }
        registerLayoutListener(this)
    }

    /**
     * Removing every tab and the selection listener lets populateUi rebuild them in order. The
     * refresh reuses the courseUrl parsed at creation.
     */
    private fun onRefreshCourse() {
        if (tabLayout.tabCount > 0) {
            tabLayout.removeAllTabs()
            tabLayout.removeOnTabSelectedListener(tabSelectionListener)
        }
        // The lists the page appends to are emptied too, so a refresh does not show them twice.
        courses.clear()
        binding.llKeyHighlights.removeAllViews()
        binding.llOutcomes.removeAllViews()
        fetchCourseWithReferral(courseUrl!!)
    }

    /**
     * Measures the keyboard as the gap between the root view's height and the bottom of the
     * visible frame. Example: a 2000 px screen with a visible bottom at 1200 leaves 800 px, which
     * is over 15 % (300 px), so the buy bar is hidden.
     */
    private fun registerLayoutListener(listener: LoadingListener) {
        val mainRoot = findViewById<View>(android.R.id.content) as ViewGroup
        val contentView = mainRoot.getChildAt(0)

        val viewTreeObserver = contentView.viewTreeObserver
        // Hides the bottom section while the soft keyboard takes up the screen
        val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visibleFrame = Rect()
            contentView.getWindowVisibleDisplayFrame(visibleFrame)
            val screenHeight = contentView.rootView.height
            val keyboardHeight = screenHeight - visibleFrame.bottom
            listener.setLoadingVisible(keyboardHeight > screenHeight * 0.15)
        }
        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    /**
     * The course slug comes from the COURSE_WEB_URL extra, or else from the last path segment of
     * the intent data. Example: "…/intro-kotlin?affCode=ab12" gives courseUrl "intro-kotlin" and
     * affiliateCode "ab12". A "#" fragment is then dropped, so "intro#top" becomes "intro".
     * courseUrl must be non-null by the end.
     */
    override fun onNewIntent(newIntent: Intent) {
        if (newIntent.hasExtra("COURSE_WEB_URL")) {
            courseUrl = newIntent.getStringExtra("COURSE_WEB_URL")
            if (newIntent.hasExtra("IS_PACKAGE_COURSE")) {
                isPackageCourse = true
            }
        } else {
            val reqPost = newIntent.dataString
            var appUrl: String? = null
            if (!reqPost.isNullOrEmpty()) {
                // Everything after the last "/" is kept, including any query, and it is split
                // further below.
                appUrl = reqPost.substring(reqPost.lastIndexOf("/") + 1)
            }
            if (appUrl != null && appUrl.contains("affCode")) {
                courseUrl = appUrl.split("\\?".toRegex()).toTypedArray()[0]
                affiliateCode = Uri.parse(appUrl).getQueryParameter("affCode")
            } else {
                courseUrl = appUrl
            }
        }
        if (courseUrl!!.contains("#")) {
            courseUrl = courseUrl!!.split("#").toTypedArray()[0]
        }
        super.onNewIntent(newIntent)
    }

    override fun onResume() {
        super.onResume()
        // Another screen can set this shared flag to ask for fresh reviews. It is cleared first so
        // one request is made per change; the reload uses isHome false and needs bookEntity to be
        // parsed already.
        if (DimenUtil.shouldRefreshReviews) {
            DimenUtil.shouldRefreshReviews = false
            fetchCourseReviews(bookEntity!!.bookId, false)
        }
    }

    /**
     * Shows the part-payment progress view while the screen was opened to pay an instalment plan.
     */
    private fun showActionPartHint() {
        if (isActionPartPayment) {
            binding.rlProgressPartPayment.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Request code 2 comes from the description screen opened by the read-more link. When it
        // reports a button click, performClick runs the same routing as a direct tap on the buy
        // button.
        if (requestCode == 2 && intent != null && intent.hasExtra(
                "IS_BUTTON_CLICKED"
            )
        ) {
            if (intent.getBooleanExtra("IS_BUTTON_CLICKED", false)) {
                binding.buyButton.performClick()
            }
        }
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onBackPressed() {

        EventTracker.logBackPressed("course_landing_page")
        // AppUtils may ask for the home screen to be opened first, so that going back does not
        // leave the learner without a home screen; the activity finishes in both cases.
        if (AppUtils.shouldOpenHomeOnBack(this)) {
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: the binding must exist before init, newPricingPage must be read
        // before parsing, and onNewIntent must set courseUrl before the fetch. Labels are applied
        // while the request runs.
        super.onCreate(savedInstanceState)
        setupBaseViews()
        window.statusBarColor = ContextCompat.getColor(this, com.paytm.pgsdk.R.color.black)
        this.binding = CourseLandingPageBinding.inflate(layoutInflater)
        setContentView(this.binding.root)
        newPricingPage = getSessionUtility().getConfigBoolean("UIConfig", "websiteV2", false)
        init()
        onNewIntent(intent)
        setupListeners()
        fetchCourseWithReferral(courseUrl!!)
        setLabels()
        showActionPartHint()
    }

    /**
     * Fills all page state from the course response before the reviews request. Optional blocks
     * are parsed only when present, so earlier values stay in place when a key is missing. data
     * must hold at least one object with a galridex:resource object, otherwise a JSONException is
     * thrown.
     */
    private fun parseCourseResponse(response: JSONObject) {
        if (response.has("creatorsInfo")) {
            creatorsInfo = Gson().fromJson(response.getJSONArray("creatorsInfo").toString(), CreatorsInfoList::class.java)
        }
        if (response.has("enrolledLearners")) {
            enrolledLearners = Gson().fromJson(response.getJSONObject("enrolledLearners").toString(), EnrolledLearners::class.java)
        }
        // A missing modules field resets the count to 0. It is replaced by the item count below
        // when the new pricing page is off.
        modulesCount = response.optInt("modules", 0)
        val data = response.getJSONArray("data").getJSONObject(0)
        wishlisted = data.optBoolean("wishlist", false)
        showEnrolledLearners = data.getJSONObject("galridex:resource").optBoolean("galridex:showLearners", true)
        courseTitle = data.getJSONObject("galridex:resource").optString("galridex:shortDescription", "")
        howToUse = data.getJSONObject("galridex:resource").optString("galridex:howtouse", "")
        description = data.getJSONObject("galridex:resource").optString("galridex:description", "")
        // The description is converted to plain text only when it is non-empty and not "{}".
        // Otherwise rawDescription keeps its earlier value.
        if (description != null && description!!.isNotEmpty() && description != "{}") {
            rawDescription = org.jsoup.Jsoup.parse(description!!).body().text()
        }
        if (data.has("covers")) {
            covers = Gson().fromJson(data.getJSONObject("covers").toString(), Covers::class.java)
        }
        if (data.has("testimonials")) {
            testimonials = Gson().fromJson(data.getJSONArray("testimonials").toString(), Testimonials::class.java)
        }
        if (data.has("highlights")) {
            highlights = Gson().fromJson(data.getJSONArray("highlights").toString(), Highlights::class.java)
        }
        if (data.has("features")) {
            featuresList = Gson().fromJson(data.getJSONArray("features").toString(), Features::class.java)
        }
        if (data.has("faq")) {
            faq = Gson().fromJson(data.getJSONArray("faq").toString(), Faq::class.java)
        }
        if (data.has("rating")) {
            ratingData = data.getJSONObject("rating")
        }
        allowReviews = data.getJSONObject("galridex:resource").optBoolean("galridex:allowReviews", true)
        deepLink = data.getJSONObject("galridex:resource").optString("galridex:appDeepLink", "")
        showDiscussion = discussionsEnabled && data.getJSONObject("galridex:resource").optBoolean("galridex:allowDiscussions", true)
        // Skipped during part payment, so the learner who already holds access still reaches the
        // purchase flow. optString with a null fallback leaves userReport null when the status is
        // missing.
        if (response.has("userReport") && !isActionPartPayment) {
            val userReportObj = response.getJSONObject("userReport")
            if (userReportObj.optBoolean("isValid", true)) {
                userReport = userReportObj.optString("status", null)
            }
        }
        courseTitle = data.getJSONObject("galridex:resource").optString("galridex:shortDescription", "")
        publisher = data.getJSONObject("galridex:resource").optString("galridex:publisher", "")
        // bookEntity is replaced on every parse. Price and validity shown later come from this
        // object, and processVariantPurchase edits it in place.
        bookEntity = AppUtils.parseBookEntity(getSessionUtility(), data, countryCode2, getSessionUtility().getStoreId())
        val coursesV2 = getSessionUtility().getBooleanSetting("coursesV2", false)
        // FAQ rows become table-of-contents parents only when the "coursesV2" setting is off, each
        // holding its question and a one-element list with its answer.
        if (data.has("faq") && !coursesV2) {
            val faqs = data.getJSONArray("faq")
            faqToc = ArrayList()
            for (i in 0 until faqs.length()) {
                val question = parseFaqItem(faqs.getJSONObject(i), true)
                val answers = ArrayList<CourseTocItem>()
                answers.add(parseFaqItem(faqs.getJSONObject(i), false))
                faqToc!!.add(CourseTocParent(question, answers))
            }
        }
        // Resource items mark a module course; a package is recognised only when there are no
        // items and courseType is "package" in any case.
        if (data.getJSONObject("galridex:resource").has("galridex:items")) {
            packages = false
            val items = data.getJSONObject("galridex:resource").getJSONArray("galridex:items")
            if (!newPricingPage) {
                modulesCount = items.length()
            }
            toc = ArrayList()
            for (i in 0 until items.length()) {
                val itemObj = items.getJSONObject(i)
                val item = parseTocItem(itemObj)
                // Items with a nested items array become parents with children. A "label" item
                // gets the attachment-count subtitle, so a label with 3 children uses the
                // formatted "attachments_count" text with 3.
                val parent = if (itemObj.has("items") && itemObj.get("items") is JSONArray) {
                    val childItemsArray = itemObj.getJSONArray("items")
                    val children = ArrayList<CourseTocItem>()
                    for (j in 0 until childItemsArray.length()) {
                        children.add(parseTocItem(childItemsArray.getJSONObject(j)))
                    }
                    if (item.type == "label") {
                        item.setSubTitle(
                            getApp().getFormattedString(R.string.attachments_count, "attachments_count", childItemsArray.length())
                        )
                    }
                    CourseTocParent(item, children)
                } else {
                    CourseTocParent(item, null)
                }
                toc!!.add(parent)
            }
        } else if (bookEntity?.courseType.equals("package", true)) {
            // Member courses are parsed with the same country and store settings and appended.
            // setHasPhysicalGoods is called once per course, so the package keeps the value of the
            // last course in the array.
            packages = true
            openResource = data.getJSONObject("galridex:resource")
                .optBoolean("galridex:showDescriptionInternalCourses", false)
            val coursesArray = data.getJSONArray("courses")
            for (i in 0 until coursesArray.length()) {
                val entity = AppUtils.parseBookEntity(getSessionUtility(), coursesArray.getJSONObject(i), countryCode2, getSessionUtility().getStoreId())
                courses.add(entity)
                bookEntity?.setHasPhysicalGoods(entity.isHasPhysicalGoods)
            }
        }
    }

    /**
     * type, id and title are required, and getString throws without them. Progress fields start at
     * fixed defaults, and a video's type defaults to "upload".
     */
    private fun parseTocItem(itemObj: JSONObject): CourseTocItem {
        val item = CourseTocItem()
        item.setType(itemObj.getString("type"))
        item.setId(itemObj.getString("id"))
        item.setTitle(itemObj.getString("title"))
        var showDownloadIcon = false
        item.setCompleted(false)
        item.setTotalTimeSpent(100)
        if (itemObj.getString("type").equals("video", true)) {
            item.setVideoSeekPosition(0L)
            item.setVideoType(itemObj.optString("videoType", "upload"))
        }
        var subTitle = ""
        item.setPostId("")
        item.setCommentId("")
        item.setPostInstruction(itemObj.optString("instructions", ""))
        item.setActivityDataJson("")
        // Picks the icon and subtitle by type. Articles show read minutes, PDFs a page count, and
        // audio and video their duration. Unknown types fall back to the article icon with no
        // subtitle.
        val resourceId = when (item.type) {
            "activity", "form" -> R.drawable.ic_form_new
            "article" -> {
                if (itemObj.optInt("duration", 0) > 0) {
                    subTitle = getApp().getFormattedString(R.string.min_read_time, "min_read_time", itemObj.optInt("duration", 0))
                }
                R.drawable.ic_article_new
            }
            "pdf" -> {
                if (itemObj.optInt("pages", 0) > 0) {
                    subTitle = "${itemObj.optInt("pages", 0)} pages"
                }
                showDownloadIcon = true
                R.drawable.ic_pdf_new
            }
            "code" -> R.drawable.ic_codes
            "file" -> R.drawable.ic_file_new
            "link" -> R.drawable.ic_link_new
            "audio" -> {
                if (itemObj.optDouble("duration", 0.0) > 0.0) {
                    // Duration is in minutes and is formatted from seconds: 2.5 minutes becomes
                    // 150 seconds before AppUtils.formatDuration.
                    subTitle = AppUtils.formatDuration((60 * itemObj.optDouble("duration", 0.0)).toInt())
                }
                showDownloadIcon = true
                R.drawable.ic_audio_new
            }
            "label" -> R.drawable.empty_image
            "scorm" -> R.drawable.ic_scorm_new
            "video" -> {
                // Video download is offered only for the "upload" video type; PDFs and audio
                // always offer it.
                showDownloadIcon = item.videoType.equals("upload", true)
                if (itemObj.optDouble("duration", 0.0) > 0.0) {
                    subTitle = AppUtils.formatDuration((60 * itemObj.optDouble("duration", 0.0)).toInt())
                }
                R.drawable.ic_graphy_video_new
            }
            "discussion" -> R.drawable.ic_discussion_new
            "liveclass" -> R.drawable.ic_live_class_new
            "assignment" -> R.drawable.ic_assignment_new
            "livetest" -> R.drawable.ic_live_test_new
            "assessment" -> {
                if (itemObj.optInt("questions", 0) > 0) {
                    subTitle = getApp().getFormattedString(
                        R.string.questionscount, "questionscount",
                        itemObj.optInt("questions", 0).toString()
                    )
                }
                R.drawable.ic_quiz_new
            }
            else -> R.drawable.ic_article_new
        }
        item.setResourceId(resourceId)
        item.setSubTitle(subTitle)
        item.setShowDownloadIcon(showDownloadIcon)
        return item
    }

    /**
     * Fills only the title, taking the question or the answer text as isQuestion selects; a
     * missing key throws.
     */
    private fun parseFaqItem(faqObj: JSONObject, isQuestion: Boolean): CourseTocItem {
        val item = CourseTocItem()
        item.setTitle(faqObj.getString(if (isQuestion) "question" else "answer"))
        return item
    }

    /**
     * Scrolls the page to the heading that matches a tapped tab's label. A selection made by the
     * scroll listener arrives with tabSelectionPending set and is ignored once. During a
     * tap-driven scroll the listener is locked and unlocked 200 ms later.
     */
    inner class TabSelectionListener : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab) {}
        override fun onTabReselected(tab: TabLayout.Tab) {}

        override fun onTabSelected(tab: TabLayout.Tab) {
            if (tabSelectionPending) {
                tabSelectionPending = false
                return
            }
            tabScrollLocked = true
            val selectedTabText = tab.text

            // Matching is by label text, so the labels here must equal those used in addTab.
            // "Modules" and "Courses included" both scroll to the same heading.
            val view = when (selectedTabText) {
                getApp().getLabel(R.string.overview, "overview") -> binding.txtOverviewLabel
                getApp().getLabel(R.string.key_highlights, "key_highlights") -> binding.highlightsLabel
                getApp().getLabel(R.string.outcome_label, "outcome_label") -> binding.outcomeLabel
                getApp().getLabel(R.string.modules, "modules"),
                getApp().getLabel(R.string.courses_included, "courses_included") -> binding.txtModulesLabel

                getApp().getLabel(R.string.certification, "certification") -> binding.txtCertificationLabel
                getApp().getLabel(R.string.testimonials, "testimonials") -> binding.testimonialLabel
                getApp().getLabel(R.string.faqs, "faqs") -> binding.txtFaqsLabel
                getApp().getLabel(R.string.about_creator_label, "about_creator_label") -> binding.aboutCreatorLabel
                getApp().getLabel(R.string.rating_review_label, "rating_review_label") -> binding.llRatingsHeader
                else -> {
                    // An unrecognised label still releases the lock after the usual delay, so
                    // scroll tracking resumes.
                    Handler().postDelayed({ tabScrollLocked = false }, 200)
                    return
                }
            }

            scrollToView(view)
            Handler().postDelayed({ tabScrollLocked = false }, 200)
        }
    }

    /**
     * Checks the checkoutV2 flag itself rather than the cached field. The badge count is read from
     * the shared order sheet's items and is hidden at zero.
     */
    private fun setupCartBadge() {
        if (!getSessionUtility().isFeatureEnabled("checkoutV2")) {
            binding.frameCart.visibility = View.VISIBLE

            if (OrderDialogFragment.getInstance().getCartItems().size > 0) {
                binding.txtCartCount.visibility = View.VISIBLE
                binding.txtCartCount.text = OrderDialogFragment.getInstance().getCartItems().size.toString()
            } else {
                binding.txtCartCount.visibility = View.GONE
            }
            binding.ivCart.setOnClickListener { onCartClick(it) }
        } else {
            binding.frameCart.visibility = View.GONE
        }
    }

    /**
     * Fades the view in or out over 400 ms by scheduling the transition on the root before the
     * visibility change.
     */
    private fun transitionView(view: View, show: Boolean) {
        val fade = Fade()
        fade.duration = 400
        fade.addTarget(view)
        TransitionManager.beginDelayedTransition(binding.root, fade)
        view.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Empty HTML hides the WebView, and with showHeader also the Overview label, and adds no tab.
     * Otherwise the content is wrapped with the stylesheet and loaded. Only showHeader true adds
     * the Overview tab, and setupDescription makes that call only on the new pricing page.
     */
    private fun loadHtmlContent(html: String?, webView: WebView, showHeader: Boolean) {
        if (html.isNullOrEmpty()) {
            if (showHeader) {
                binding.txtOverviewLabel.visibility = View.GONE
            }
            webView.visibility = View.GONE
            return
        }

        // Colours are masked to RGB hex for CSS: 0xFFF5F7FA & 0xFFFFFF gives "#f5f7fa".
        val colorPrimary99 = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorPrimary99) and 0xffffff)
        val colorNeutral30 = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorNeutral30) and 0xffffff)

        webView.settings.apply {
            pluginState = WebSettings.PluginState.ON_DEMAND
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowFileAccess = false
            setSupportZoom(false)
            javaScriptEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            loadsImagesAutomatically = true
        }

        webView.apply {
            isLongClickable = false
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            webChromeClient = WebChromeClient()
            webViewClient = CourseWebViewClient(this@CourseLandingPageActivity)
        }
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        var styledHtml: String? = null
        try {
            val buffer = resources.openRawResource(R.raw.course_activity_css).use { ims ->
                val bytes = ByteArray(ims.available())
                ims.read(bytes)
                bytes
            }

            // The inline rules are appended after the raw stylesheet, so for the same selectors
            // the page background, font, size, alignment and text colour set here take precedence.
            var css = "html, body{\n"
            css += "background-color : $colorPrimary99;\n"
            css += "}\n"
            css += "@font-face {\n"
            css += "    font-family: MyFont;\n"
            css += """    src: url("file:///android_asset/fonts/manrope_medium.ttf")""" + "\n"
            css += "}\n"
            css += "body {\n"
            css += "    font-family: MyFont;\n"
            css += "    font-size: 14px;\n"
            css += "    text-align: justify;"
            css += "    color: $colorNeutral30;\n"
            css += "}"

            styledHtml = String(buffer)
            styledHtml = "<style type=\"text/css\">$styledHtml$css</style>".trimIndent()
            // Each backslash-quote pair in the stylesheet is written as &quot;.
            styledHtml = styledHtml.replace("\\\"", "&quot;")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The viewport meta turns off user scaling and fixes the initial scale at 1, and the style
        // block goes in the head ahead of the body content.
        val fullHtml = """<html><head><meta name="viewport" content="width=device-width, user-scalable=no, initial-scale=1"/ http-equiv="Content-type" value="text/html; charset=utf-8">$styledHtml</head><body>$html</body></html>"""

        var baseUrl = getApp().getHostUrl()
        if (!baseUrl.contains("http")) {
            baseUrl = "https://$baseUrl"
        }

        webView.loadDataWithBaseURL(baseUrl, fullHtml, "text/html", "UTF-8", null)
        webView.visibility = View.VISIBLE

        if (showHeader) {
            binding.txtOverviewLabel.visibility = View.VISIBLE
            tabLayout.addTab(tabLayout.newTab().setText(getApp().getLabel(R.string.overview, "overview")))
        }
    }


    /**
     * Runs one wishlist change off the main thread. params[0] is the course id, and params[1]
     * "true" selects the add path while any other value selects the remove path. It returns null
     * after the post, or "false" when the post throws IllegalStateException or IOException, which
     * is logged.
     */
    class WishlistTask : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String? {
            return try {
                val path = when (params[1]) {
                    "true" -> {
                        "wishlist/" + params[0] + "/add"
                    }

                    else -> {
                        "wishlist/" + params[0] + "/remove"
                    }
                }
                val map = HashMap<String, String>()

                HttpClient.post(path, map)
                null
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                "false"
            } catch (e: IOException) {
                e.printStackTrace()
                "false"
            }

        }

        override fun onPreExecute() {
            super.onPreExecute()
        }
    }


}
