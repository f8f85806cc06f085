/*
 * Shows live sessions in two lists inside one scroll view: a horizontal happening-now strip filled
 * by a single request of up to 20 items, and a vertical paged list showing upcoming or past
 * sessions depending on the selected chip. onViewCreated sizes the shimmer cards, builds both
 * adapters, attaches a scroll listener and fires the first loads. Paging state (page, pageSize,
 * hasMore, loading, totalLoaded) is shared by the scroll listener, the chip clicks,
 * pull-to-refresh and the request callbacks. Chip switches and refresh reset that state before
 * requesting with clearing enabled, and a request counter lets only the latest paged request's
 * callback touch the views.
 */
package livesessions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import adapters.LiveSessionsAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.LiveSessionsBinding
import base.BaseFragment
import com.satyblissed.learn.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.LiveSessionsListResponse
import errors.ApiError
import network.ApiClient
import helpers.DimenUtil

class LiveSessionsFragment : BaseFragment() {

    /**
     * Adapter for the vertical paged list; it holds whichever of upcoming or past sessions
     * loadSessions last fetched.
     */
    var pastAdapter: LiveSessionsAdapter? = null
        private set
    var happeningNowAdapter: LiveSessionsAdapter? = null
        private set
    /**
     * True while a scroll-triggered page request is in flight; checkLoadMore sets it and the
     * callbacks clear it, which blocks duplicate page requests.
     */
    var loading = false
    private val tag = "MyLiveSessionsFragment"
    private var activity: BaseActivity? = null
    /**
     * Items requested per page; chip clicks and refresh set it back to 12.
     */
    private var pageSize = 12
    /**
     * Zero-based index of the next page to request; it is incremented on each accepted success and
     * reset to 0 on a chip switch or refresh.
     */
    private var page = 0
    /**
     * Server-reported flag that enables the next scroll-triggered load; it is cleared before each
     * such load so a burst of scroll events starts only one request.
     */
    private var hasMore = false
    /**
     * Running sum of response.total across accepted pages; a positive sum shows the list and zero
     * shows the empty state.
     */
    private var totalLoaded = 0
    /**
     * Which chip is active; checkLoadMore passes it to loadSessions so pagination continues in the
     * same mode.
     */
    private var upcomingSelected = true
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    /**
     * Incremented for each paged request; callbacks whose captured id no longer matches are
     * dropped, so a stale response that arrives after a chip switch cannot append to the new list.
     */
    private var sessionsRequestId = 0
    lateinit var binding: LiveSessionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        activity = getActivity() as BaseActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LiveSessionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Card heights are set before setupRecyclerViews makes the shimmer visible for the first
        // load.
        setupCardHeights()
        setupRecyclerViews()
        setupListeners()
    }

    override fun onDestroyView() {
        // Removes the scroll listener while the binding is still valid, so scrolling cannot call
        // checkLoadMore on a destroyed view; a new listener is added on the next onViewCreated.
        scrollChangedListener?.let { binding.scrollView.viewTreeObserver.removeOnScrollChangedListener(it) }
        scrollChangedListener = null
        super.onDestroyView()
    }

    private fun setupRecyclerViews() {
        binding.txtHappeningSoon.text = getLocalizer().getString(R.string.happening_soon, "happening_soon")
        binding.upcomingTitle.text = getLocalizer().getString(R.string.upcoming, "upcoming")
        binding.pastTitle.text = getLocalizer().getString(R.string.past, "past")
        binding.webinarEmptyState.text =
            getLocalizer().getString(R.string.webinars_will_show_up_here, "webinars_will_show_up_here")

        // Setup "Happening Now" horizontal recycler view
        val statusLayoutManager1 = WrapContentLinearLayoutManager(requireActivity(),
            RecyclerView.HORIZONTAL,
            false)
        val baseActivity1 = getActivity() as BaseActivity
        val videos1 = ArrayList<LiveSessionModel>()
        happeningNowAdapter =
            LiveSessionsAdapter(baseActivity1, videos1, showAllLiveSessions = false, isTabView = false, isHorizontalItemView = true)
        with(binding.happeningNowList) {
            layoutManager = statusLayoutManager1
            adapter = happeningNowAdapter
        }
        // With nested scrolling off, the outer scroll view drives scrolling, and that is what
        // checkLoadMore observes.
        binding.happeningNowList.isNestedScrollingEnabled = false

        // The happening-now strip loads independently of the paged list; false means nothing is
        // cleared first.
        loadHappeningNow(false)

        val statusLayoutManager = WrapContentLinearLayoutManager(requireActivity(),
            RecyclerView.VERTICAL,
            false)
        val baseActivity = getActivity() as BaseActivity
        val videos = ArrayList<LiveSessionModel>()
        pastAdapter =
            LiveSessionsAdapter(baseActivity, videos, showAllLiveSessions = true, isTabView = false, isHorizontalItemView = true)
        with(binding.list) {
            layoutManager = statusLayoutManager
            adapter = pastAdapter
        }

        // The vertical list scrolls with the outer scroll view, so paging is detected from
        // scrollView offsets rather than from RecyclerView scroll events.
        binding.list.isNestedScrollingEnabled = false

        val listener = ViewTreeObserver.OnScrollChangedListener {
            checkLoadMore()
        }
        // Kept so that onDestroyView removes exactly this instance.
        scrollChangedListener = listener
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener(listener)

        // Load the first page of sessions for the selected chip
        loadSessions(false, upcomingSelected)
    }

    /**
     * Runs on every scroll change and starts the next page when the bottom of scrollView's last
     * child is within 100 px of the visible bottom edge. Example: child bottom 2400, height 1800
     * and scrollY 520 give diff 80, so a load starts if hasMore is true and loading is false.
     */
    private fun checkLoadMore() {
        val view = binding.scrollView.getChildAt(binding.scrollView.childCount - 1) as View
        val diff = view.bottom - (binding.scrollView.height + binding.scrollView.scrollY)
        if (diff < 100 && !loading && hasMore) {
            // Clearing hasMore and setting loading before the request keeps rapid scroll callbacks
            // from firing duplicate loads; onError restores hasMore so a later scroll retries.
            hasMore = false
            loading = true
            binding.footerProgressBar.visibility = View.VISIBLE
            loadSessions(false, upcomingSelected)
        }
    }

    private fun setupListeners() {
        binding.upcomingChipLayout.setOnClickListener {
            onUpcomingChipClick(it)
        }
        binding.pastChipLayout.setOnClickListener {
            onPastChipClick(it)
        }
        binding.refreshLayout.setOnRefreshListener {
            onRefresh()
        }
    }

    /**
     * Switching to upcoming resets paging and reloads page 0 with clearing; a click on the already
     * selected chip does nothing.
     */
    private fun onUpcomingChipClick(view: View) {
        if (!upcomingSelected) {
            pageSize = 12
            page = 0
            totalLoaded = 0
            upcomingSelected = true
            hasMore = false
            // loadSessions reads page and pageSize when it builds the request, so the resets above
            // must happen first.
            loadSessions(true, true)
            view.setBackgroundResource(R.drawable.bg_category_chip_selected)
            activity?.let { binding.upcomingTitle.setTextColor(it.getColor(com.paytm.pgsdk.R.color.white)) }
            binding.pastChipLayout.setBackgroundResource(R.drawable.bg_category_chip_unselected)
            activity?.let { binding.pastTitle.setTextColor(it.getColor(R.color.colorNeutral30)) }
        }
    }

    /**
     * Mirrors onUpcomingChipClick: it resets paging and reloads page 0 with past sessions, and
     * swaps the chip styling.
     */
    private fun onPastChipClick(view: View) {
        if (upcomingSelected) {
            pageSize = 12
            page = 0
            totalLoaded = 0
            upcomingSelected = false
            hasMore = false
            loadSessions(true, false)
            view.setBackgroundResource(R.drawable.bg_category_chip_selected)
            activity?.let { binding.pastTitle.setTextColor(it.getColor(com.paytm.pgsdk.R.color.white)) }
            binding.upcomingChipLayout.setBackgroundResource(R.drawable.bg_category_chip_unselected)
            activity?.let { binding.upcomingTitle.setTextColor(it.getColor(R.color.colorNeutral30)) }
        }
    }

    /**
     * Pull-to-refresh reloads both lists and puts the upcoming chip back on, whichever chip was
     * selected before.
     */
    private fun onRefresh() {
        loadHappeningNow(true)
        pageSize = 12
        page = 0
        upcomingSelected = true
        hasMore = false
        totalLoaded = 0
        loadSessions(true, true)
        binding.upcomingChipLayout.setBackgroundResource(R.drawable.bg_category_chip_selected)
        activity?.let { binding.upcomingTitle.setTextColor(it.getColor(com.paytm.pgsdk.R.color.white)) }
        binding.pastChipLayout.setBackgroundResource(R.drawable.bg_category_chip_unselected)
        activity?.let { binding.pastTitle.setTextColor(it.getColor(R.color.colorNeutral30)) }
    }

    /**
     * Fetches up to 20 sessions matching happeningNow EQUALS true, always from page 0, so this
     * strip never pages. Both callbacks stop the refresh spinner, since onRefresh also calls this
     * method.
     */
    private fun loadHappeningNow(isClearAll: Boolean) {
        val conditions = mutableListOf(
            HappeningNowCondition(
                operator = "EQUALS",
                value = true
            )
        )
        val filters = HappeningNowFilters().apply {
            this.happeningNow = conditions
        }

        val request = LiveSessionsRequest(filters = filters, page = 0, limit = 20)

        ApiClient.getLiveSessions(
            request,
            object : ApiClient.ResponseCallback {
                override fun onSuccess(response: LiveSessionsListResponse) {
                    binding.refreshLayout.isRefreshing = false
                    // Clearing inside the success callback keeps the old items visible until new
                    // data arrives.
                    if (isClearAll) happeningNowAdapter?.clearItems()
                    // A zero total hides the strip and shows the localized empty label; total must
                    // be present, since !! throws on null.
                    if (response.total!! > 0) {
                        binding.happeningNowList.visibility = View.VISIBLE
                        binding.happeningNowEmptyState.visibility = View.GONE
                        response.data?.let { happeningNowAdapter?.addItems(it) }
                    } else {
                        binding.happeningNowList.visibility = View.GONE
                        binding.txtWebinarEmptyState.text = getLocalizer().getString(R.string.webinar_empty_state_label, "webinar_empty_state_label")
                        binding.happeningNowEmptyState.visibility = View.VISIBLE
                    }
                }

                override fun onError(error: ApiError) {
                    binding.refreshLayout.isRefreshing = false
                }
            }
        )
    }

    /**
     * Requests page `page` of size pageSize with filter pastSessions EQUALS !upcoming, sorted by
     * startTime ascending for upcoming and descending for past, so the soonest upcoming or the
     * most recent past session comes first. The shimmer stays visible until the latest request
     * answers.
     */
    fun loadSessions(isClearAll: Boolean = false, upcoming: Boolean = true) {
        val conditions = mutableListOf(
            PastSessionCondition(
                operator = "EQUALS",
                value = !upcoming
            )
        )
        val filters = PastSessionsFilters().apply {
            this.pastSessions = conditions
        }

        val sortOrder =
            if (upcoming)
                SortOrder(
                    field = "startTime",
                    order = "ascend"
                )
            else
                SortOrder(
                    field = "startTime",
                    order = "descend"
                )
        val request = LiveSessionsRequest(filters = filters, page = page, limit = pageSize, sortOrder = sortOrder)
        // Captured for this request and compared against sessionsRequestId in both callbacks.
        val requestId = ++sessionsRequestId

        binding.shimmerLayout.root.visibility = View.VISIBLE
        ApiClient.getLiveSessions(
            request,
            object : ApiClient.ResponseCallback {
                override fun onSuccess(response: LiveSessionsListResponse) {
                    // A newer request has started, so this response is ignored entirely, including
                    // the page and spinner updates.
                    if (requestId != sessionsRequestId) return
                    binding.refreshLayout.isRefreshing = false
                    // Items are cleared only on success, so a failed reload leaves the previous
                    // list in place.
                    if (isClearAll) pastAdapter?.clearItems()
                    // page still holds the index of the request just answered; for page 0 the
                    // footer was never shown, because hasMore stays false until a success has
                    // advanced page.
                    if (page > 0)
                        binding.footerProgressBar.visibility = View.GONE
                    loading = false
                    // Advanced only after a success, so a failed page is requested again with the
                    // same index.
                    page++

                    totalLoaded += response.total ?: 0
                    // Any value other than true, including null, stops further scroll-triggered
                    // loads.
                    hasMore = response.hasMore == true
                    // totalLoaded was reset to 0 by the clearing caller, so a first page whose
                    // total is 0 shows the empty state.
                    if (totalLoaded > 0) {
                        binding.list.visibility = View.VISIBLE
                        binding.emptyState.visibility = View.GONE
                        response.data?.let { pastAdapter?.addItems(it) }
                    } else {
                        binding.list.visibility = View.GONE
                        binding.emptyState.visibility = View.VISIBLE
                    }
                    binding.shimmerLayout.root.visibility = View.GONE
                }

                // Only a scroll-triggered load has loading set; for that case hasMore is restored
                // so the next scroll retries the same page, while initial and chip loads only hide
                // their progress views.
                override fun onError(error: ApiError) {
                    if (requestId != sessionsRequestId) return
                    binding.refreshLayout.isRefreshing = false
                    binding.shimmerLayout.root.visibility = View.GONE
                    binding.footerProgressBar.visibility = View.GONE
                    if (loading) {
                        loading = false
                        hasMore = true
                    }
                }
            }
        )
    }

    /**
     * Sets the height of each of the four shimmer placeholder cards to the screen width minus
     * 80dp, passed through DimenUtil.roundToPx. It edits the existing layoutParams before the
     * first layout pass.
     */
    private fun setupCardHeights() {
        // Calculate height once
        val availableWidth = DimenUtil.getScreenWidth(requireActivity()) - DimenUtil.dpToPx(requireActivity(), 80f)
        val cardHeight = DimenUtil.roundToPx(availableWidth)

        binding.shimmerLayout.card1.card.layoutParams.height = cardHeight
        binding.shimmerLayout.card2.card.layoutParams.height = cardHeight
        binding.shimmerLayout.card3.card.layoutParams.height = cardHeight
        binding.shimmerLayout.card4.card.layoutParams.height = cardHeight
    }

    companion object
}
