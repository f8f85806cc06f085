/*
 * Runs a text search for live sessions and shows the matches in a list, or an empty-state message
 * when nothing comes back. The layout is inflated through data binding in onCreateView, so search
 * and clearResults need the view to exist before they touch the lateinit binding. search builds a
 * request, sends it through ApiClient, and the callback either shows the empty layout or attaches
 * a fresh adapter and fills it. The query argument is read once the view is created.
 */
package analytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.RecyclerListBaseBinding
import com.satyblissed.learn.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.LiveSessionsListResponse
import errors.ApiError
import network.ApiClient
import hk.ArgKeys
import livesessions.PastSessionCondition
import livesessions.PastSessionsFilters
import livesessions.SessionSearchRequest
import livesessions.SortOrder
import adapters.LiveSessionsAdapter
import base.BaseFragment

class WebinarSearchFragment : BaseFragment() {
    private var query: String? = null
    lateinit var binding: RecyclerListBaseBinding
    var adapter: LiveSessionsAdapter? = null

    /**
     * Empties the current adapter's list in place and redraws it; before any successful search the
     * adapter is null, so only the empty layout is hidden.
     */
    fun clearResults() {
        binding.emptyLayout.container.visibility = View.GONE
        adapter?.getSessions()?.clear()
        adapter?.notifyDataSetChanged()
    }

    fun search(searchQuery: String) {
        binding.emptyLayout.container.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE
        binding.progressBar.visibility = View.VISIBLE

        val pastSessionCondition = ArrayList<PastSessionCondition>()
        val sessionsFilters = PastSessionsFilters()
        // Orders results by startTime, newest first.
        val sortOrder = SortOrder("startTime", "descend")
        // The pastSessions filter with EQUALS false asks only for sessions whose past flag is
        // false.
        pastSessionCondition.add(PastSessionCondition("EQUALS", false))
        sessionsFilters.pastSessions = pastSessionCondition
        val sessionSearchRequest = SessionSearchRequest()
        sessionSearchRequest.setFilters(sessionsFilters)
        sessionSearchRequest.setSortOrder(sortOrder)
        // Always requests the first page with up to 500 results; no further pages are fetched.
        sessionSearchRequest.setPage(0)
        sessionSearchRequest.setLimit(500)
        sessionSearchRequest.query = searchQuery

        ApiClient.getLiveSessions(
            sessionSearchRequest,
            object : ApiClient.ResponseCallback {
                override fun onError(error: ApiError) {
                    // The reply can arrive after the fragment is detached or its view destroyed,
                    // and then the views must not be touched.
                    if (!isAdded || view == null) return
                    binding.progressBar.visibility = View.GONE
                    // A failed request shows the same title and message as an empty result.
                    binding.emptyLayout.titleText.text = getLocalizer().getString(R.string.no_results_found,"no_results_found")
                    binding.emptyLayout.messageText.text = getLocalizer().getString(R.string.we_couldnt_find_what_youre_looking_for,"we_couldnt_find_what_youre_looking_for")
                    binding.emptyLayout.container.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                }

                override fun onSuccess(liveSessionsListResponse: LiveSessionsListResponse) {
                    if (!isAdded || view == null) return
                    binding.progressBar.visibility = View.GONE

                    val dataList = liveSessionsListResponse.getData()
                    if(dataList.isNullOrEmpty()){
                        binding.emptyLayout.titleText.text = getLocalizer().getString(R.string.no_results_found,"no_results_found")
                        binding.emptyLayout.messageText.text = getLocalizer().getString(R.string.we_couldnt_find_what_youre_looking_for,"we_couldnt_find_what_youre_looking_for")
                        binding.emptyLayout.container.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.GONE
                        return
                    }
                    val linearLayoutManager =
                        WrapContentLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

                    // Each successful search builds a new adapter with an empty list, replacing
                    // the old one, so clearResults always acts on the latest results.
                    adapter = LiveSessionsAdapter(activity as BaseActivity, ArrayList<LiveSessionModel>(), true,false, false)

                    with(binding.recyclerView) {
                        layoutManager = linearLayoutManager
                        // The qualified name is needed because inside with(recyclerView) a bare
                        // adapter would mean the RecyclerView's own property.
                        adapter = this@WebinarSearchFragment.adapter
                    }

                    // The data was already checked as non-empty above, so the adapter receives
                    // every returned session.
                    liveSessionsListResponse.getData()?.let { adapter!!.addItems(it) }
                }

            })
    }

    companion object {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_webinar_search,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        query = arguments?.getString(ArgKeys.QUERY)
    }
}
