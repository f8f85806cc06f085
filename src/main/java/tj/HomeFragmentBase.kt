/*
 * Builds the store screen as a scrolling column that load fills, first with a loading row and then
 * from a background request chain. The chain fetches the org settings, saves them when the status
 * is 200, then fetches store/courses, whose response is handed to show. show lists a heading, a
 * live-sessions link and one row per item in the data array, or an unreachable message.
 */
package tj

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CourseLandingPageActivity
import com.galridex.reader.activity.StoreBookDetailActivity
import com.satyblissed.learn.R
import network.ApiClient
import org.json.JSONObject
import util.SessionUtility

/**
 * The store tab: refreshes the org's settings, then lists the store's courses and eBooks from
 * the server. A tap opens the course's landing page (an eBook's store page).
 */
open class HomeFragmentBase : Fragment() {

    /**
     * Created in onCreateView, so load and show work only after that has run.
     */
    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = PlainViews.column(requireContext())
        load()
        return PlainViews.scroll(list)
    }

    /**
     * Clears the list before each run, so repeated calls do not stack rows.
     */
    protected fun load() {
        list.removeAllViews()
        PlainViews.row(list, getString(R.string.loading))
        val app = ApplicationLevel.getInstance()
        ApiClient.inBackground({
            // A failed settings request is skipped silently; the course request still runs, and
            // only its response reaches show.
            val org = ApiClient.get("organizations/" + app.orgId + "/settings", HashMap())
            if (org.statusCode == 200) SessionUtility.getInstance(app).saveOrg(org.body)
            ApiClient.get("store/courses", HashMap())
        }) { r -> if (isAdded) show(r) }
    }

    private fun show(r: network.ApiResponse?) {
        list.removeAllViews()
        val app = ApplicationLevel.getInstance()
        PlainViews.row(list, app.getLabel(R.string.store_courses, "store_courses"), 22f, true)
        PlainViews.row(list, app.getLabel(R.string.live_sessions, "live_sessions"), 18f, true) {
            (activity as? com.galridex.reader.home.activities.HomeActivity)?.openLiveSessions()
        }
        // A null response or any non-200 status leaves only the two heading rows and the
        // unreachable message.
        if (r == null || r.statusCode != 200) {
            PlainViews.row(list, app.getLabel(R.string.server_unreachable, "server_unreachable"))
            return
        }
        // A body without a data array ends with just the headings.
        val courses = JSONObject(r.body).optJSONArray("data") ?: return
        val symbol = SessionUtility.getInstance(app).prefs.getString("currencySymbol", "")
        for (i in 0 until courses.length()) {
            val c = courses.getJSONObject(i)
            // A price string of exactly 0 shows the free label; otherwise the saved symbol is
            // prefixed, so $ and 12 give $12, and nothing is prefixed if no symbol was saved.
            val price = if (c.optString("price") == "0") app.getLabel(R.string.free, "free") else symbol + c.optString("price")
            PlainViews.row(list, c.optString("title") + "\n" + c.optString("description") + "\n" + price, 16f) {
                // A course opens its landing page, an eBook its store page.
                startActivity(if (c.optString("type") == "ebook")
                    Intent(requireContext(), StoreBookDetailActivity::class.java).putExtra("BOOK_WEB_URL", c.optString("webUrlId"))
                else Intent(requireContext(), CourseLandingPageActivity::class.java).putExtra("COURSE_WEB_URL", c.optString("webUrlId")))
            }
        }
    }
}
