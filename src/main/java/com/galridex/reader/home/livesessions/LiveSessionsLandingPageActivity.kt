/*
 * Shows one live session's landing page and turns its single register button into the right next
 * step. onCreate reads the item id and one-shot flags from the launching intent and asks the MVI
 * view model for the session. render then hands a loaded model to bindSession, which copies it
 * into fields and views. handleRegisterAction picks its branch only from the button's current
 * text: join a live class, play the recording, register for free, check out, get notified, or open
 * the community. While loading, the sections are invisible, and scheduleVisibilityUpdate reveals
 * them one second after the description page finishes, or right away when there is no description.
 */
package com.galridex.reader.home.livesessions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import databinding.ActivityLiveSessionsLandingPageBinding
import com.community.activities.MessageActivity
import com.galridex.reader.activity.DyteLiveClassActivity
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.activity.NewsLinkActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.activity.ZoomLiveClassActivity
import com.galridex.reader.customviews.ViewTooltip
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.ZoomMeetingResponse
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import utils.UserSession
import helpers.DimenUtil
import network.ApiClient
import utils.AppUtils
import util.ImageLoader
import utils.ToastUtils
import home.HomeViewModel
import livesession.HostsPagerAdapter
import livesession.OutcomesAdapter
import livesession.TestimonialsPagerAdapter
import livesession.LiveSessionViewState
import org.json.JSONObject
import java.text.SimpleDateFormat
import com.satyblissed.learn.R
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import registration.RegistrationBottomSheet
import progress.ProgressDialogHelper
import errors.ApiError

/**
 * Implements both bottom-sheet listeners, so the order-success and registration sheets it opens
 * call back into this activity. A label returned by a sheet goes through the same dispatch as a
 * tap on the register button.
 */
class LiveSessionsLandingPageActivity : BaseMviActivity<LiveSessionViewState,
        LiveSessionIntent,
        LiveSessionViewModel>(), OrderSuccessBottomSheet.Listener,
    RegistrationBottomSheet.Listener {


    /**
     * price, mrp and discountPercent are filled only for paid sessions in bindSession, and
     * proceedToCheckout copies them into the cart item. currency is likewise set only for paid
     * sessions and is compared with the session's currency codes during checkout.
     */
    private var price: Double? = null
    private var mrp: String? = null
    private var discountPercent: Double? = 0.0
    private var currency: String? = null
    /**
     * Set from the model on every bind; reused as the player title, the cart item name and the
     * cart item description.
     */
    private var title: String? = null

    /**
     * Snapshot of login state taken in bindSession; click handlers ask the session utility again
     * instead of reading this field.
     */
    private var loggedIn = false

    /**
     * Set in bindSession once registrations reach the batch size. While true, the button text
     * comes from the batch-full branch instead of LiveSessionButtonHelper, and intent-triggered
     * registration is skipped.
     */
    private var batchFull = false

    /**
     * Set only when the batch is full and the status is EXPIRED; it hides the bottom bar in
     * updateDiscountVisibility and scheduleVisibilityUpdate.
     */
    private var lapsed = false

    private var recordingCompleted = false

    private var paid = false

    /**
     * Updated from the model, by setUserRegistered after a free registration, or when returning
     * with show_bottom_sheet.
     */
    private var userRegistered = false

    /**
     * Currency symbol plus the raw model price, so a symbol "$" and price 49.0 give "$49.0". The
     * paid labels in handleRegisterAction are rebuilt from this same string, so both sides must be
     * formatted identically for the paid branch to match.
     */
    private var formattedPrice: String? = null

    /**
     * Raw status string from the model; SessionStatus.from parses it wherever a decision depends
     * on it.
     */
    private var sessionStatus: String? = null

    /**
     * Stays -1 until bindSession parses the model's start time with dateFormat; the value is
     * passed to the button helper for label choice.
     */
    private var startTimeMillis: Long = -1L

    /**
     * Full image URL resolved by ImageLoader; also sent as the cart thumbnail at checkout.
     */
    private var coverPath = ""

    /**
     * The four has* flags are read when the delayed runnable in scheduleVisibilityUpdate fires, so
     * bindSession sets all of them before that runnable can run.
     */
    private var hasDescription = false

    private var hasOutcomes = false

    private var hasTestimonials = false

    private var hasHosts = false

    /**
     * Comes from the ORDER_ID extra, read only when show_bottom_sheet is present; used to reopen
     * the order dialog after binding.
     */
    private var orderId: String? = null
    /**
     * Session type from the model; exactly "webinarV2" routes joining to DyteLiveClassActivity,
     * and any other value, including null, routes to ZoomLiveClassActivity.
     */
    private var type: String? = null
    lateinit var binding: ActivityLiveSessionsLandingPageBinding
    private val viewModel by viewModels<LiveSessionViewModel>()
    /**
     * Replaced by DimenUtil.getOutcomeIcons only when the model has outcomes, then passed to
     * OutcomesAdapter.
     */
    private var outcomeIcons = hashMapOf<String, String>()
    /**
     * Starts from the user session's symbol or the string resource in onCreate; bindSession
     * overwrites it only for paid sessions, so free sessions keep the onCreate value.
     */
    private var currencySymbol: String? = null
    private var itemId: String? = null
    /**
     * One-shot flags taken from intent extras in init; bindSession sets each back to false after
     * its first use, so a swipe refresh does not repeat the automatic action.
     */
    private var triggerRegistration: Boolean? = false
    private var showBottomSheet: Boolean? = false
    /**
     * Pattern with a numeric zone offset such as +0530 after milliseconds; used only to turn the
     * model's start time into millis.
     */
    private var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    /**
     * Org config value read in onCreate. When non-empty, the community action opens the scenes web
     * page, and bindSession may hide the register button in the batch-full case.
     */
    private var scenesKey: String? = null
    /**
     * Assigned in onCreate before observeViewModel attaches to its LiveData.
     */
    private lateinit var homeViewModel: HomeViewModel

    /**
     * Sets the static section headings once from onCreate; genericChip's text set here is
     * overwritten whenever bindSession binds a status chip.
     */
    private fun applyStringLabels() {
        binding.apply {
            hostsLabel.text = getApp().getLabel(R.string.more_about_the_host, "more_about_the_host")
            testimonialsLabel.text = getApp().getLabel(R.string.testimonials, "testimonials")
            outcomeLabel.text = getApp().getLabel(R.string.outcome_label, "outcome_label")
            aboutLabel.text = getApp().getLabel(R.string.about_this_webinar, "about_this_webinar")
            registeredLabel.text = getApp().getLabel(R.string.registered_label, "registered_label")
            genericChip.text = getApp().getLabel(R.string.webinar_will_begin_soon, "webinar_will_begin_soon")
        }
    }

    /**
     * Called only after meeting details arrive successfully; id is the non-null itemId.
     */
    private fun launchLiveClass(id: String, response: ZoomMeetingResponse) {

        if (!type.isNullOrEmpty() && type == "webinarV2") {
            launchDyteClass(id, response)
        } else {
            launchZoomClass(id, response)
        }

    }

    private fun openMessageActivity() {
        startActivity(Intent(this, MessageActivity::class.java))
    }

    /**
     * Sends the current login state and itemId to the view model; the result comes back through
     * render. Runs on create and on every swipe-to-refresh.
     */
    private fun fetchSession() {
        viewModel.processIntent(
            LiveSessionIntent.FetchSession(
                getSessionUtility().isLoggedIn(),
                itemId
            )
        )
    }

    /**
     * The progress dialog shown here is dismissed by either observer in observeViewModel, whether
     * the result is a URL or an error.
     */
    private fun initHome() {
        ProgressDialogHelper.show(this)
        homeViewModel.loadScenes()
    }

    /**
     * Each emission dismisses the dialog first, so even an empty value closes it. An empty URL
     * opens nothing, and an empty error shows no toast.
     */
    private fun observeViewModel() {
        homeViewModel.getScenesUrl().observe(this) {
            ProgressDialogHelper.dismiss()
            if (!it.isNullOrEmpty()) {
                val intent = Intent(this, WebviewActivity::class.java)
                intent.putExtra("TITLE", "")
                intent.putExtra("URL", it)
                intent.putExtra("COMMUNITY_TYPE", "scenes")
                startActivity(intent)
            }
        }

        homeViewModel.getScenesError().observe(this) {
            ProgressDialogHelper.dismiss()
            if (!it.isNullOrEmpty()) {
                ToastUtils.showMessage(it)
            }
        }
    }

    /**
     * Picks the action by comparing buttonLabel with localized labels in a fixed order; the first
     * equal label wins, and text that matches none does nothing. The other parameters do not
     * choose the branch. formattedPrice builds the two paid labels, and the rest only feed the
     * free-registration path, which recomputes the label with userRegistered forced to true.
     * Callers pass the button's current text, or the label a sheet returned.
     */
    private fun handleRegisterAction(
        loggedIn: Boolean,
        recordingCompleted: Boolean,
        paid: Boolean,
        userRegistered: Boolean,
        formattedPrice: String,
        sessionStatus: String,
        startTimeMillis: Long,
        buttonLabel: String
    ) {
        // Binds the progress drawable to the button before the free-seat branch calls showProgress
        // or hideProgress on it.
        bindProgressButton(binding.registerBtn)
        if (buttonLabel == getApp().getLabel(R.string.join_now, "join_now")) {

            // Meeting details are fetched fresh on every tap of the join label; a null itemId
            // skips the launch without any message.
            ApiClient.getMeetingDetails(itemId, object : ApiClient.MeetingCallback {
                override fun onSuccess(response: ZoomMeetingResponse) {
                    itemId?.let { launchLiveClass(it, response) }
                }

                override fun onError(error: ApiError?) {
                    Toast.makeText(
                        applicationContext,
                        getApp().getLabel(R.string.somethingwentwrong, "somethingwentwrong"),
                        Toast.LENGTH_LONG
                    ).show()
                }
            })

        } else if (buttonLabel == getApp().getLabel(R.string.watch_recording, "watch_recording")) {

            val intent = Intent(this, ExoPlayerActivity::class.java)
            // Stream address built as host URL + "livesession/" + itemId + "/index.m3u8", with
            // query parameters for platform, auth token, user id and org id. For example, item id
            // "42" gives ".../livesession/42/index.m3u8?mobile=mobile&os=android&authToken=...".
            val defaultUri = getApp().getHostUrl() + "livesession/" + itemId +
                    "/index.m3u8?mobile=mobile&os=android&authToken=" + getApp().getAuthToken() + "&userId=" +
                    getApp().getCurrentUserId() + "&orgId=" + getApp().getOrgId()
            intent.data = Uri.parse(defaultUri)
            intent.putExtra("FORCE_VIDEO_COMPLETION", false)
            intent.putExtra("IS_DOWNLOADED", false)
            // The player receives a recording that is not downloaded, not a sample, starts at 0,
            // has discussion disabled and shows a watermark; is_live_session marks it as a
            // live-session recording.
            intent.putExtra("INDEX", "disable")
            intent.putExtra("IS_COMPLETED", false)
            intent.putExtra("COURSE_ID", "")
            intent.putExtra("COURSE_TYPE", "")
            intent.putExtra("SEEK_TO", 0)
            intent.putExtra("ITEM_TITLE", title)
            intent.putExtra("IS_SAMPLE", false)
            intent.putExtra("ALLOW_DISCUSSION", false)
            intent.putExtra("ITEM_DESCRIPTION", "")
            intent.putExtra("ALLOW_WATER_MARK", true)
            intent.putExtra("ITEM_ID", itemId)
            intent.putExtra("IS_ITEM_DOWNLOADED", false)
            intent.putExtra("IS_ITEM_DOWNLOADABLE", false)
            intent.putExtra("is_live_session", true)
            intent.action = "com.google.android.exoplayer.demo.action.VIEW"
            startActivity(intent)

        } else if (buttonLabel == getApp().getLabel(R.string.join_waiting_room, "join_waiting_room")) {

            // The waiting-room label only shows a message; nothing is launched until the status
            // changes and the label becomes the join label.
            Toast.makeText(
                applicationContext,
                getApp().getLabel(
                    R.string.you_will_be_able_to_join_the_webinar_once_it_is_started,
                    "you_will_be_able_to_join_the_webinar_once_it_is_started"
                ), Toast.LENGTH_LONG
            ).show()

        } else if (buttonLabel == getApp().getLabel(R.string.claim_invite_to_community, "claim_invite_to_community")) {
            openCommunity()
        } else if (buttonLabel == getApp().getLabel(R.string.claim_free_seat, "claim_free_seat") ||
            buttonLabel == getApp().getLabel(
                R.string.access_free_recording,
                "access_free_recording"
            )
        ) {

            // A logged-in user registers directly; otherwise the registration sheet opens, and its
            // callbacks re-enter this method or leave for login.
            if (loggedIn) {
                // The button shows progress and is disabled while the request runs, so a second
                // tap cannot send another registration.
                binding.registerBtn.isPressed = true
                binding.registerBtn.showProgress {
                    progressColor = Color.WHITE
                    gravity = 2
                }
                binding.registerBtn.isEnabled = false
                ApiClient.registerForSession(itemId, getSessionUtility().getUserDetails(), object : ApiClient.ResponseCallback {
                    override fun onSuccess(response: String) {
                        // The user state is set to loggedIn before the body is parsed, so it holds
                        // even when the response carries only a message.
                        getSessionUtility().setUserState("loggedIn")
                        val jsonObject = JSONObject(response)
                        // A body with ORDERID counts as a completed registration. A body with
                        // message is shown as a toast, and the button goes back to its old label.
                        if (jsonObject.has("ORDERID")) {
                            setUserRegistered(true)
                            // Recomputes the label as if already registered. If the helper returns
                            // the hide label, the button and hurry-up text disappear; otherwise
                            // the button takes the new label and the order dialog shows the order
                            // id.
                            val updatedButtonLabel = LiveSessionButtonHelper.getButtonLabel(
                                getApp(),
                                recordingCompleted,
                                paid,
                                true,
                                formattedPrice,
                                sessionStatus,
                                startTimeMillis
                            )
                            binding.registeredLabel.visibility = View.VISIBLE
                            if (updatedButtonLabel == getApp().getLabel(com.paytm.pgsdk.R.string.hide, "hide")) {
                                binding.registerBtn.hideProgress("")
                                binding.registerBtn.visibility = View.GONE
                                binding.hurryUpLabel.visibility = View.GONE
                            } else {
                                binding.registerBtn.hideProgress(updatedButtonLabel)
                                val orderId = jsonObject.getString("ORDERID")
                                showOrderDialog(orderId, updatedButtonLabel)
                            }
                        } else if (jsonObject.has("message")) {
                            Toast.makeText(
                                applicationContext,
                                jsonObject.getString("message"),
                                Toast.LENGTH_LONG
                            ).show()
                            binding.registerBtn.hideProgress(buttonLabel)
                        }
                        // Re-enabled after every successful response, whichever keys the body had.
                        binding.registerBtn.isPressed = false
                        binding.registerBtn.isEnabled = true
                    }

                    override fun onError(error: ApiError?) {
                        // On failure the button is restored to the label that started the request
                        // and becomes tappable again.
                        binding.registerBtn.hideProgress(buttonLabel)
                        binding.registerBtn.isPressed = false
                        binding.registerBtn.isEnabled = true
                        Toast.makeText(
                            applicationContext,
                            getApp().getLabel(R.string.somethingwentwrong, "somethingwentwrong"),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
            } else {
                showRegistrationSheet()
            }

        } else if (buttonLabel == getApp().getFormattedString(
                R.string.paid_registration_label,
                "paid_registration_label",
                formattedPrice
            ) ||
            buttonLabel == getApp().getFormattedString(
                R.string.paid_recording_label,
                "paid_recording_label",
                formattedPrice
            )
        ) {
            // Both paid labels, for registration and for recording, lead to the same checkout.
            proceedToCheckout()
        } else if (buttonLabel == getApp().getLabel(
                R.string.get_notified_for_upcoming_session,
                "get_notified_for_upcoming_session"
            )
        ) {
            // Getting notified means opening the message screen when logged in, or asking the user
            // to register or log in first.
            if (loggedIn) {
                val intent = Intent(this, MessageActivity::class.java)
                startActivity(intent)
            } else {
                showRegistrationSheet()
            }
        }
    }

    /**
     * A non-empty scenesKey sends the user to the scenes web page through HomeViewModel; otherwise
     * the message screen opens.
     */
    private fun openCommunity() {
        if (!scenesKey.isNullOrEmpty()) {
            initHome()
        } else {
            openMessageActivity()
        }
    }

    /**
     * Builds a full HTML page from the model's description, styled with the raw CSS resource plus
     * inline rules, and loads it into the description web view. ContentWebViewClient's
     * onPageFinished then schedules the section reveal.
     */
    private fun loadDescription(data: String?) {
        // Theme colours are ANDed with a fixed mask and written as hex with a "#" prefix, so they
        // can go straight into the CSS below.
        val bodyBackgroundColor =
            "#" + Integer.toHexString(
                ContextCompat.getColor(this, R.color.colorPrimary99) and 16777215
            )
        val bodyFontColor =
            "#" + Integer.toHexString(
                ContextCompat.getColor(this, R.color.colorNeutral30) and 16777215
            )

        binding.txtDescription.apply {
            val webSettings: WebSettings = settings
            webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            webSettings.allowFileAccess = true
            webSettings.setSupportZoom(false)
            webSettings.javaScriptEnabled = true
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            webSettings.loadsImagesAutomatically = true
            isLongClickable = false
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            webChromeClient = WebChromeClient()
            // This client reveals the sections once the page finishes and sends every link out of
            // the web view.
            webViewClient = ContentWebViewClient(this@LiveSessionsLandingPageActivity)
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        var header: String? = null
        try {

            // The whole raw CSS file is read into one buffer sized by available(). Any exception
            // is printed and leaves header null.
            val inputStream = resources.openRawResource(R.raw.course_activity_css)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            val css = String(buffer)

            // The inline style comes after the resource CSS, so its background, asset font, 14px
            // size, justification and text colour win over earlier rules with the same selectors.
            val myStyle =
                "html, body{" +
                        "\n" + "background-color : " + bodyBackgroundColor + ";" + "\n" +
                        "}" +
                        "\n" +
                        "@font-face {" +
                        "\n" +
                        "    font-family: MyFont;" +
                        "\n" +
                        "    src: url(\"file:///android_asset/fonts/manrope_medium.ttf\")" +
                        "\n" +
                        "}" +
                        "\n" +
                        "body {" +
                        "\n" +
                        "    font-family: MyFont;" +
                        "\n" +
                        "    font-size: 14px;" +
                        "\n" +
                        "    text-align: justify;" +
                        "    color: " + bodyFontColor + ";" +
                        "" +
                        "\n" +
                        "}"

            header = ("<style type=\"text/css\">" + css + myStyle + "</style>").trimIndent()

            // The regex matches a backslash followed by a double quote and replaces each such pair
            // with &quot;.
            header = header.replace("\\\\\"".toRegex(), "&quot;")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The viewport meta tag fixes the page to device width and turns off user scaling,
        // matching setSupportZoom(false) above.
        val htmlData =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">" +
                    header + "</head><body>" + data + "</body></html>"

        val mimeType = "text/html"
        val encoding = "UTF-8"

        var baseUrl = getApp().getOrgDomain()

        if (!baseUrl.contains("http")) {
            baseUrl = "https://$baseUrl"
        }

        binding.txtDescription.loadDataWithBaseURL(baseUrl, htmlData, mimeType, encoding, null)
    }

    private fun bindListeners() {
        binding.backBtn.setOnClickListener {
            onBackPressed()
        }

        // Pull-to-refresh repeats the fetch, and render stops the spinner on the next state.
        binding.swipeRefresh.setOnRefreshListener {
            fetchSession()
        }
    }

    /**
     * Prices show when purchases are enabled or the session is free. For example, a paid session
     * with purchases disabled hides both views, while a free one always shows the price layout.
     * The bottom bar also requires that the session has not lapsed.
     */
    private fun updateDiscountVisibility() {
        val showDiscounts = getSessionUtility().isPurchaseEnabled() || !paid
        binding.bottomBar.visibility = if (showDiscounts && !lapsed) View.VISIBLE else View.GONE
        binding.priceLayout.visibility = if (showDiscounts) View.VISIBLE else View.GONE
    }

    /**
     * Copies the model into fields and views, picks the button label and status chip, and sets up
     * the sections. It also runs the one-shot intent actions. Runs again on every refresh, so
     * every view it touches is set in both branches or reset first.
     */
    private fun bindSession(model: LiveSessionModel) {
        val dimU = DimenUtil
        val parentWidth = dimU.getScreenWidth(this)
        // The cover card is the screen width minus 40dp, and the image height comes from DimenUtil
        // for that width.
        val width = parentWidth - dimU.dpToPx(this, 40f)
        val height: Float = dimU.getCoverHeight(width)
        binding.coverCard.layoutParams.width = width.toInt()
        binding.coverImage.layoutParams.height = height.toInt()

        recordingCompleted = model.zoomResource?.recordingCompleted == true
        type = model.type
        paid = model.isPaid == true

        if (paid) {
            currency = model.currency
            currencySymbol = AppUtils.getCurrencySymbol(currency)
        }

        userRegistered = model.userRegistered == true

        loggedIn = getSessionUtility().isLoggedIn()

        // Built for free sessions too, with the onCreate symbol, because the click handlers always
        // pass it on with !!.
        formattedPrice = "$currencySymbol${model.price}"

        sessionStatus = model.sessionStatus

        startTimeMillis = AppUtils.parseDateToMillis(model.startTime, dateFormat)

        coverPath = ImageLoader.getImageUrl(model.coverPath)

        ImageLoader.loadImage(binding.coverImage, coverPath)

        val sessionStatusChip = binding.genericChip

        // A full batch needs batchLimit true and registrations at or above batchSize; batchSize is
        // asserted non-null only when the limit is on.
        if (model.batchLimit == true && model.registrations >= model.batchSize!!) {
            batchFull = true
            // A registered user in a full batch sees the community-invite label, and the button is
            // hidden when scenesKey is set.
            if (userRegistered) {

                if (!scenesKey.isNullOrEmpty()) {
                    binding.registerBtn.visibility = View.GONE
                }

                binding.registerBtn.text =
                    getApp().getLabel(R.string.claim_invite_to_community, "claim_invite_to_community")
                binding.hurryUpLabel.text = getApp().getLabel(
                    R.string.start_learning_with_the_members,
                    "start_learning_with_the_members"
                )

            } else {

                // An unregistered user sees the get-notified label, hidden only when scenesKey is
                // set and the user is logged in.
                if (!scenesKey.isNullOrEmpty() && loggedIn) {
                    binding.registerBtn.visibility = View.GONE
                }

                binding.registerBtn.text = getApp().getLabel(
                    R.string.get_notified_for_upcoming_session,
                    "get_notified_for_upcoming_session"
                )
                binding.hurryUpLabel.text = getApp().getLabel(R.string.batch_size_is_full, "batch_size_is_full")

            }

            // An EXPIRED status marks the session lapsed and always shows the lapsed chip. Any
            // other status shows the registrations-closed chip, but only to users who have not
            // registered.
            if (SessionStatus.from(sessionStatus) == SessionStatus.EXPIRED) {
                sessionStatusChip.text =
                    getApp().getLabel(R.string.webinar_lapsed, "webinar_lapsed")
                sessionStatusChip.setTextColor(getColor(R.color.textColorPrimary))
                sessionStatusChip.setChipBackgroundColorResource(com.paytm.pgsdk.R.color.white)
                sessionStatusChip.setChipStrokeColorResource(com.paytm.pgsdk.R.color.white)
                sessionStatusChip.setChipIconResource(R.drawable.ic_lapsed_session)
                sessionStatusChip.visibility = View.VISIBLE
                lapsed = true
            } else {
                sessionStatusChip.text =
                    getApp().getLabel(R.string.registrations_closed, "registrations_closed")
                sessionStatusChip.setTextColor(getColor(R.color.textColorPrimary))
                sessionStatusChip.setChipBackgroundColorResource(com.paytm.pgsdk.R.color.white)
                sessionStatusChip.setChipStrokeColorResource(com.paytm.pgsdk.R.color.white)
                sessionStatusChip.setChipIconResource(R.drawable.ic_lapsed_session)
                if (userRegistered) {
                    sessionStatusChip.visibility = View.GONE
                } else {
                    sessionStatusChip.visibility = View.VISIBLE
                }
            }
        } else {
            // Without a full batch, the helper styles the chip from status, recording state and
            // start time; a null status leaves the chip as it was.
            sessionStatus?.let {
                LiveSessionButtonHelper.bindStatusChip(
                    getApp(),
                    sessionStatusChip,
                    recordingCompleted,
                    it,
                    startTimeMillis
                )
            }
        }

        // The helper sets the button and hurry-up text only outside the batch-full case, so the
        // labels set above are not overwritten.
        if (!batchFull) {
            sessionStatus?.let {
                LiveSessionButtonHelper.bindRegisterButton(
                    getApp(),
                    binding.registerBtn,
                    binding.hurryUpLabel,
                    recordingCompleted,
                    paid,
                    userRegistered,
                    formattedPrice!!,
                    it,
                    startTimeMillis
                )
            }
        }

        // The handler reads the button text at tap time, so a label changed later, such as after
        // registration, changes the action taken.
        binding.registerBtn.setOnClickListener {
            handleRegisterAction(
                getSessionUtility().isLoggedIn(),
                recordingCompleted,
                paid,
                userRegistered,
                formattedPrice!!,
                sessionStatus!!,
                startTimeMillis,
                binding.registerBtn.text.toString()
            )
        }

        // Registered, logged-in users see the registered label; for an expired session the chip
        // also opens the lapsed tooltip when tapped.
        if (getSessionUtility().isLoggedIn() && model.userRegistered == true) {
            if (SessionStatus.from(sessionStatus) == SessionStatus.EXPIRED) {
                binding.genericChip.setOnClickListener {
                    showLapsedTooltip()
                }
            }
            binding.registeredLabel.visibility = View.VISIBLE
        } else {
            binding.registeredLabel.visibility = View.GONE
        }

        title = model.title
        binding.titleText.text = model.title

        binding.dateText.text =
            model.startTime?.let {
                AppUtils.formatDate(
                    it,
                    "dd MMMM yyyy"
                )
            }
        // Both ends are formatted as hh:mm a and joined with " to ".
        binding.timeText.text =
            "${model.startTime?.let { AppUtils.formatDate(it, "hh:mm a") }} to ${
                model.endTime?.let {
                    AppUtils.formatDate(
                        it,
                        "hh:mm a"
                    )
                }
            }"

        if (!model.description.isNullOrEmpty()) {
            hasDescription = true
            loadDescription(model.description)
        } else {
            hasDescription = false
        }

        // Price texts and the strike-through flag are cleared first, so a refresh that removes a
        // discount does not keep the old values.
        binding.mrpText.text = ""
        binding.discountText.text = ""
        binding.mrpText.paintFlags = binding.mrpText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

        if (model.isPaid == true) {

            // The discount is computed only when both mrp and price are present; otherwise it
            // stays null and only the price is shown.
            val discount = if (model.mrp != null && model.price != null) {
                dimU.getDiscountPercent(model.mrp!!.toDouble(), model.price!!.toDouble())
            } else {
                null
            }

            discountPercent = discount

            // Any positive discount strikes through the MRP, but the percent text appears only
            // from 1 up. For example, 24.6 rounds to "25" followed by the percent-off label, while
            // 0.5 strikes through the MRP with no percent text.
            if (discount != null && discount > 0) {
                binding.priceText.text = "$currencySymbol${model.price}"
                binding.mrpText.text = "$currencySymbol${model.mrp}"
                binding.mrpText.paintFlags = binding.mrpText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                if (discountPercent!! >= 1) {
                    binding.discountText.text = Math.round(discountPercent!!).toString() +
                            getApp().getLabel(R.string.percent_off_post, "percent_off_post")
                }
            } else {
                binding.priceText.text = "$currencySymbol${model.price}"
            }

            price = model.price
            mrp = model.mrp.toString()
        } else {
            // A free session always shows the price layout with the free label, though
            // updateDiscountVisibility recomputes it at the end.
            binding.priceLayout.visibility = View.VISIBLE
            binding.priceText.text = getApp().getLabel(R.string.free, "free")
        }

        // Outcome, testimonial and host sections get adapters only when their lists are non-empty,
        // and their has* flags decide visibility later.
        if (!model.outcomes.isNullOrEmpty()) {
            hasOutcomes = true
            outcomeIcons = dimU.getOutcomeIcons()
            val mLayoutManager =
                WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
            val mAdapter = OutcomesAdapter(
                this,
                outcomeIcons,
                model.outcomes!!
            )
            binding.outcomesList.apply {
                layoutManager = mLayoutManager
                adapter = mAdapter
            }
        } else {
            hasOutcomes = false
        }

        if (!model.testimonials.isNullOrEmpty()) {
            hasTestimonials = true
            val mAdapter =
                TestimonialsPagerAdapter(
                    supportFragmentManager,
                    model.testimonials!!,
                    false
                )
            binding.testimonialSlider.clipToPadding = false
            binding.testimonialSlider.adapter = mAdapter
            binding.testimonialIndicator.setViewPager(binding.testimonialSlider)
        } else {
            hasTestimonials = false
        }

        if (!model.hosts.isNullOrEmpty()) {
            hasHosts = true
            val mAdapter =
                HostsPagerAdapter(
                    supportFragmentManager,
                    model.hosts!!
                )
            binding.hostsSlider.clipToPadding = false
            binding.hostsSlider.adapter = mAdapter
            binding.hostsIndicator.setViewPager(binding.hostsSlider)
        } else {
            hasHosts = false
        }

        // The intent asked for registration: the current button text runs once as if it were
        // tapped, unless the user is already registered or the batch is full.
        if (triggerRegistration == true && !userRegistered && !batchFull) {
            triggerRegistration = false
            handleRegisterAction(
                getSessionUtility().isLoggedIn(),
                recordingCompleted,
                paid,
                userRegistered,
                formattedPrice!!,
                sessionStatus!!,
                startTimeMillis,
                binding.registerBtn.text.toString()
            )
        } else {
            // Used when the page is reopened after an order. The user is marked registered, the
            // label is recomputed, and the order dialog opens only if an order id came with the
            // intent.
            if (showBottomSheet == true) {
                showBottomSheet = false
                this@LiveSessionsLandingPageActivity.userRegistered = true
                getSessionUtility().setUserState("loggedIn")

                val updatedButtonLabel = LiveSessionButtonHelper.getButtonLabel(
                    getApp(),
                    recordingCompleted,
                    paid,
                    true,
                    formattedPrice,
                    sessionStatus,
                    startTimeMillis
                )

                binding.registeredLabel.visibility = View.VISIBLE
                if (updatedButtonLabel == getApp().getLabel(com.paytm.pgsdk.R.string.hide, "hide")) {
                    binding.registerBtn.visibility = View.GONE
                    binding.hurryUpLabel.visibility = View.GONE
                } else {
                    binding.registerBtn.visibility = View.VISIBLE
                    binding.hurryUpLabel.visibility = View.VISIBLE
                    orderId?.let {
                        showOrderDialog(it, updatedButtonLabel)
                    }
                }
            }
        }

        // Without a description no page load will call onPageFinished, so the reveal is scheduled
        // here instead.
        if (!hasDescription) {
            scheduleVisibilityUpdate()
        }

        updateDiscountVisibility()

    }

    /**
     * Tooltip below the anchor view, hidden after 3000 ms or on tap.
     */
    private fun showLapsedTooltip() {
        val message =
            getApp().getLabel(R.string.lapsed_session_tooltip_text, "lapsed_session_tooltip_text")
        ViewTooltip.on(this, binding.tooltipAnchor).autoHide(true, 3000)
            .color(
                resources
                .getColor(R.color.textColorPrimary)
            ).corner(30).clickToHide(true).position(ViewTooltip.TooltipPosition.BOTTOM).withShadow(false).text(message)
            .show()
    }

    /**
     * Starts DyteLiveClassActivity with the meeting URL and participant token from the meeting
     * response; the other extras are fixed defaults.
     */
    private fun launchDyteClass(id: String, response: ZoomMeetingResponse) {
        val intent = Intent(this, DyteLiveClassActivity::class.java)
        intent.putExtra("URL", response.url)
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("ITEM_TITLE", "")
        intent.putExtra("TITLE", "")
        intent.putExtra("TIME_TO_LIVE", 0)
        intent.putExtra("IS_STREAM_ENDED", false)
        intent.putExtra("PRE_LIVE_MESSAGE", "")
        intent.putExtra("POST_LIVE_MESSAGE", "")
        intent.putExtra("START_DATE", "")
        intent.putExtra("IS_LIVE", true)
        intent.putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", response.dyteAuthToken)
        intent.putExtra("ITEM_ID", id)
        startActivity(intent)
    }

    /**
     * Finds a payment gateway and key for the user's country and currency, builds a one-item cart
     * for this session, and opens order details. If no gateway fits, it shows the pgmissing alert
     * and stops.
     */
    private fun proceedToCheckout() {
        val countryCode: String = getSessionUtility().getCountryCode()
        var pg: String? = null
        val countryPG: JSONObject = getSessionUtility().getPaymentConfig()
        var is_valid = false
        var currency_code = getSessionUtility().getCurrencyCode()

        var payment_gateway_key: String? = null
        // A per-country multi-currency entry is used only when its currency code equals this
        // session's currency. For example, a country entry with code USD does not apply to a
        // session priced in INR.
        val isMulticurrencySupported = countryPG.optBoolean("multiCurrencySupport", false)
        if (isMulticurrencySupported) {
            if (countryPG.has("multiCurrencyValues")) {
                if (countryPG.getJSONObject("multiCurrencyValues").has(countryCode)) {
                    val multiCurrencyCode =
                        countryPG.getJSONObject("multiCurrencyValues").getJSONObject(countryCode)
                            .getString("currencyCode")
                    if (multiCurrencyCode == currency) {
                        currency_code = multiCurrencyCode
                        pg = countryPG.getJSONObject("multiCurrencyValues").getJSONObject(countryCode)
                            .getString("paymentGateway")
                        if (pg.isNotEmpty()) {
                            is_valid = true
                            // With the graphyPG feature on, the key is taken from the top-level
                            // config. Otherwise it comes from the per-country countryPG object,
                            // and a missing object leaves the key null.
                            if (getSessionUtility().isFeatureEnabled("graphyPG")) {
                                if (pg.equals("stripe", ignoreCase = true)) {
                                    payment_gateway_key = countryPG.getString("stripePubKey")
                                } else if (pg.equals("razorpay", ignoreCase = true)) {
                                    payment_gateway_key = countryPG.getString("razorpayKeyId")
                                }
                            } else {
                                val countryPgObj: JSONObject? =
                                    countryPG.optJSONObject("countryPG")?.optJSONObject(countryCode)
                                if (pg.equals("stripe", ignoreCase = true)) {
                                    if (countryPgObj != null) {
                                        payment_gateway_key = countryPgObj.getString("stripePubKey")
                                    }
                                } else if (pg.equals("razorpay", ignoreCase = true)) {
                                    if (countryPgObj != null) {
                                        payment_gateway_key =
                                            countryPgObj.getString("razorpayKeyId")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Fallback to the top-level gateway, which is valid only when the user's currency code
        // matches the session currency. For example, code INR with an INR session passes, and code
        // USD with an INR session leads to the alert below.
        if (!is_valid) {
            pg = countryPG.optString("paymentGateway", "")
            if (pg.isNotEmpty() && currency_code == currency) {
                is_valid = true
                if (pg.equals("stripe", ignoreCase = true)) {
                    payment_gateway_key = countryPG.getString("stripePubKey")
                } else if (pg.equals("razorpay", ignoreCase = true)) {
                    payment_gateway_key = countryPG.getString("razorpayKeyId")
                }
            }
        }

        if (!is_valid) {
            ToastUtils.showAlert(getApp().getLabel(R.string.pgmissing, "pgmissing"))
            return
        }

        // The cart item is a single non-subscription livesession entry whose description is the
        // title; discount is stored as text, so an unpaid or undiscounted value is written as its
        // string form.
        val item = JSONObject()
        item.put("type", "livesession")
        item.put("price", price)
        item.put("mrp", mrp)
        item.put("discount", discountPercent.toString())
        item.put("id", itemId)
        item.put("title", title)
        item.put("description", title)
        item.put("isSubscription", false)
        item.put("quantity", "1")

        val shoppingCartOrderEntity = ShoppingCartOrderEntity()
        shoppingCartOrderEntity.setItemJsonObject(item.toString())
        shoppingCartOrderEntity.setDiscount(discountPercent.toString())
        shoppingCartOrderEntity.setItemName(title)
        shoppingCartOrderEntity.setMrp(mrp)
        shoppingCartOrderEntity.setSubTotal(price.toString())
        shoppingCartOrderEntity.setItemId(itemId)
        shoppingCartOrderEntity.setItemType("livesession")
        shoppingCartOrderEntity.setCourseType("")
        shoppingCartOrderEntity.setThumbnailUrl(coverPath)
        shoppingCartOrderEntity.setPublisher("")
        shoppingCartOrderEntity.setTitle(title)
        shoppingCartOrderEntity.setCategory("")
        shoppingCartOrderEntity.setHasPhysicalGoods(false)

        // Order details receive the cart entity, gateway, currency code, symbol and key, and this
        // page finishes so Back does not return to it.
        intent = Intent(this, OrderDetailsActivity::class.java)
        intent.putExtra("ITEM", shoppingCartOrderEntity)
        intent.putExtra("PAYMENT_GATEWAY", pg)
        intent.putExtra("currency_code", currency_code)
        intent.putExtra("CURRENCY_SYMBOL", currencySymbol)
        intent.putExtra("payment_gateway_key", payment_gateway_key)
        startActivity(intent)
        finish()

    }

    /**
     * Starts ZoomLiveClassActivity with meeting id, password, token and SDK values from the
     * meeting response; IS_ZOOM_NATIVE is always true here.
     */
    private fun launchZoomClass(id: String, response: ZoomMeetingResponse) {
        val intent = Intent(this, ZoomLiveClassActivity::class.java)
        intent.putExtra("URL", response.url)
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("ITEM_TITLE", "")
        intent.putExtra("TITLE", "")
        intent.putExtra("TIME_TO_LIVE", 0)
        intent.putExtra("IS_STREAM_ENDED", false)
        intent.putExtra("PRE_LIVE_MESSAGE", "")
        intent.putExtra("POST_LIVE_MESSAGE", "")
        intent.putExtra("START_DATE", "")
        intent.putExtra("ZOOM_MEETING_ID", response.meetingId)
        intent.putExtra("ZOOM_PASSWORD", response.meetingPassword)
        intent.putExtra("IS_ZOOM_NATIVE", true)
        intent.putExtra("IS_LIVE", true)
        intent.putExtra("ZOOM_JWT_TOKEN", response.jwtToken)
        intent.putExtra("KEY", response.sdkkey)
        intent.putExtra("SECRET", response.sdksecret)
        intent.putExtra("ITEM_ID", id)
        startActivity(intent)
    }

    override fun provideViewModel(): LiveSessionViewModel {
        return viewModel
    }

    /**
     * Posts, after 1000 ms on the main looper, a runnable that hides the loader and shows each
     * section according to its has* flag. The flags are read when the runnable fires, not when it
     * is posted. Each call posts its own runnable.
     */
    fun scheduleVisibilityUpdate() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(Runnable {
            binding.loadingLayout.root.visibility = View.GONE
            if (hasDescription) {
                binding.txtDescription.visibility = View.VISIBLE
                binding.aboutLabel.visibility = View.VISIBLE
            } else {
                binding.txtDescription.visibility = View.GONE
                binding.aboutLabel.visibility = View.GONE
            }

            if (hasOutcomes) {
                binding.outcomeLabel.visibility = View.VISIBLE
                binding.outcomesList.visibility = View.VISIBLE
            } else {
                binding.outcomeLabel.visibility = View.GONE
                binding.outcomesList.visibility = View.GONE
            }

            if (hasTestimonials) {
                binding.testimonialsLabel.visibility = View.VISIBLE
                binding.testimonialSlider.visibility = View.VISIBLE
                binding.testimonialIndicator.visibility = View.VISIBLE
            } else {
                binding.testimonialsLabel.visibility = View.GONE
                binding.testimonialSlider.visibility = View.GONE
                binding.testimonialIndicator.visibility = View.GONE
            }

            if (hasHosts) {
                binding.hostsLabel.visibility = View.VISIBLE
                binding.hostsSlider.visibility = View.VISIBLE
                binding.hostsIndicator.visibility = View.VISIBLE
            } else {
                binding.hostsLabel.visibility = View.GONE
                binding.hostsSlider.visibility = View.GONE
                binding.hostsIndicator.visibility = View.GONE
            }

            // The bottom bar is set from lapsed first, but the updateDiscountVisibility call below
            // sets it again with the purchase rule, and that later value wins.
            if (lapsed) {
                binding.bottomBar.visibility = View.GONE
            } else {
                binding.bottomBar.visibility = View.VISIBLE
            }

            binding.coverCard.visibility = View.VISIBLE
            binding.titleText.visibility = View.VISIBLE
            binding.detailsLayout.visibility = View.VISIBLE
            updateDiscountVisibility()
            binding.txtDescription.visibility = if (hasDescription) View.VISIBLE else View.GONE
        }, 1000)
    }

    /**
     * Called from the free-registration callback so later label choices see the user as
     * registered.
     */
    fun setUserRegistered(registered: Boolean) {
        userRegistered = registered
    }

    /**
     * A bottom-sheet button goes through the same dispatch as a tap on the register button;
     * formattedPrice and sessionStatus must already be bound, or the !! assertions throw.
     */
    override fun onButtonClicked(buttonLabel: String) {
        handleRegisterAction(
            getSessionUtility().isLoggedIn(),
            recordingCompleted,
            paid,
            userRegistered,
            formattedPrice!!,
            sessionStatus!!,
            startTimeMillis,
            buttonLabel
        )
    }

    /**
     * Stops the refresh spinner for every state. Loaded binds the model, ShowContent reveals the
     * main sections, Loading hides them, and any other state changes nothing else.
     */
    override fun render(viewState: LiveSessionViewState) {
        binding.swipeRefresh.isRefreshing = false
        when (val state = viewState.getState()) {
            is LiveSessionState.Loaded -> {
                bindSession(state.getModel())
            }
            is LiveSessionState.ShowContent -> {
                //show data layout
                binding.loadingLayout.root.visibility = View.GONE
                binding.coverCard.visibility = View.VISIBLE
                binding.titleText.visibility = View.VISIBLE
                binding.detailsLayout.visibility = View.VISIBLE
                updateDiscountVisibility()
                binding.aboutLabel.visibility = View.VISIBLE
                binding.txtDescription.visibility = View.VISIBLE
                binding.outcomeLabel.visibility = View.VISIBLE
                binding.outcomesList.visibility = View.VISIBLE
                binding.testimonialsLabel.visibility = View.VISIBLE
            }
            is LiveSessionState.Loading -> {
                // INVISIBLE keeps the hidden sections' layout space while the loader shows.
                binding.loadingLayout.root.visibility = View.VISIBLE
                binding.coverCard.visibility = View.INVISIBLE
                binding.titleText.visibility = View.INVISIBLE
                binding.detailsLayout.visibility = View.INVISIBLE
                binding.priceLayout.visibility = View.INVISIBLE
                binding.aboutLabel.visibility = View.INVISIBLE
                binding.txtDescription.visibility = View.INVISIBLE
                binding.outcomeLabel.visibility = View.INVISIBLE
                binding.outcomesList.visibility = View.INVISIBLE
                binding.testimonialsLabel.visibility = View.INVISIBLE
                binding.bottomBar.visibility = View.INVISIBLE
            }
            else -> {

            }
        }
    }

    /**
     * Web view client for the description page. It starts the section reveal when the page
     * finishes and keeps every link out of the web view.
     */
    class ContentWebViewClient(private val activity: LiveSessionsLandingPageActivity) :
        WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Each finished page load posts another delayed reveal through the activity.
            activity.scheduleVisibilityUpdate()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, urlNewString: String?): Boolean {
            var url = urlNewString
            // mailto: and tel: links go to whatever app handles them; if none exists, the error is
            // printed and the link is still consumed.
            if (url != null && (url.startsWith("mailto:") || url.startsWith("tel:"))) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    activity.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    ex.printStackTrace()
                }
                return true
            }
            if (!url!!.startsWith("https://") && !url.startsWith("http://")) {
                url = "http://$url"
            }
            // Any URL containing the text zoom is sent to a fixed browser package in a new task;
            // if that package is missing, the package is cleared and any handler may open it.
            if (url.contains("zoom")) {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setPackage("com.android.chrome")
                try {
                    activity.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    intent.setPackage(null)
                    activity.startActivity(intent)
                }
            } else {
                // Other links open in a custom tab when one is available, otherwise in
                // NewsLinkActivity with a slide animation.
                val customTabsIntent = AppUtils.getCustomTabsIntent(activity)
                if (customTabsIntent != null) {
                    customTabsIntent.launchUrl(activity, Uri.parse(url))
                } else {
                    val intent = Intent(activity, NewsLinkActivity::class.java)
                    intent.putExtra("TITLE", "")
                    intent.data = Uri.parse(url)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }
            // Returning true for every URL means the description web view never navigates away
            // from the loaded HTML.
            return true
        }
    }

    /**
     * The login screen gets the source, source id and target tab, so it can bring the user back to
     * this session; this page then finishes.
     */
    override fun openLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("IS_CART_READY", "false")
        intent.putExtra(
            "source",
            "livesession"
        )
        intent.putExtra(
            "sourceId",
            itemId
        )
        intent.putExtra(
            "GO_TO_TAB",
            "LIVE_SESSIONS"
        )
        startActivity(intent)
        finish()
    }

    /**
     * A custom tab is used when available, otherwise the in-app WebviewActivity with the given
     * title.
     */
    override fun openUrl(url: String, title: String) {
        val customTabsIntent = AppUtils.getCustomTabsIntent(this)
        if (customTabsIntent != null) {
            customTabsIntent.launchUrl(this, Uri.parse(url))
        } else {
            val intent = Intent(this, WebviewActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra(
                "URL",
                url
            )
            startActivity(intent)
        }
    }

    /**
     * Same extras as openLogin, plus the flag that asks for email OTP login.
     */
    override fun openEmailLogin() {
        val intent = Intent(this, EmailPhoneLoginActivity::class.java)
        intent.putExtra("IS_CART_READY", "false")
        intent.putExtra(
            "source",
            "livesession"
        )
        intent.putExtra(
            "sourceId",
            itemId
        )
        intent.putExtra(
            "GO_TO_TAB",
            "LIVE_SESSIONS"
        )
        intent.putExtra("is_login_with_email_otp", true)
        startActivity(intent)
        finish()
    }

    /**
     * The binding must exist before applyStringLabels, and init must set itemId before
     * fetchSession uses it. scenesKey is read before the fetch so bindSession and openCommunity
     * can see it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currencySymbol = UserSession.getInstance(this).getCurrencySymbol() ?: resources.getString(R.string.currency_symbol)
        binding = ActivityLiveSessionsLandingPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        scenesKey = getSessionUtility().getOrgConfigString("scenesKey")
        applyStringLabels()
        init()
        bindListeners()
        fetchSession()
        observeViewModel()
    }

    /**
     * trigger_registration and show_bottom_sheet are checked only for presence, not value;
     * ORDER_ID is read only alongside show_bottom_sheet.
     */
    private fun init() {
        itemId = intent.getStringExtra("ITEM_ID")
        if (intent != null && intent.hasExtra("trigger_registration")) {
            triggerRegistration = true
        }
        if (intent != null && intent.hasExtra("show_bottom_sheet")) {
            showBottomSheet = true
            orderId = intent.getStringExtra("ORDER_ID")
        }
    }

    /**
     * The dialog title is the formatted order id; the left button shows the current label, and the
     * right button's label comes from the helper for that label.
     */
    private fun showOrderDialog(id: String, buttonLabel: String) {
        val rightButtonLabel = LiveSessionButtonHelper.getSecondaryButtonLabel(getApp(), buttonLabel)
        val title = getApp().getFormattedString(R.string.order_id, "order_id", id)
        val bottomSheet = OrderSuccessBottomSheet.newInstance(title, buttonLabel, rightButtonLabel)
        bottomSheet.setListener(this)
        bottomSheet.show(supportFragmentManager, bottomSheet.tag)
    }

    /**
     * Does nothing when itemId is null; the sheet reports back through the listener methods
     * implemented by this activity.
     */
    private fun showRegistrationSheet() {
        itemId?.let {
            val bottomSheet = RegistrationBottomSheet.newInstance(it, false)
            bottomSheet.setListener(this)
            bottomSheet.show(supportFragmentManager, bottomSheet.tag)
        }
    }

}
