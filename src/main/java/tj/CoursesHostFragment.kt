package tj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R
import network.ApiClient
import org.json.JSONObject

/** The library tab: the user's courses and eBooks from the server. */
class CoursesHostFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = PlainViews.column(requireContext())
        val app = ApplicationLevel.getInstance()
        PlainViews.row(list, app.getLabel(R.string.loading, "loading"))
        ApiClient.inBackground({
            listOf(ApiClient.get("v1/users/circleData/get", HashMap()), ApiClient.get("v1/users/books/circles", HashMap()))
        }) { answers ->
            if (!isAdded) return@inBackground
            list.removeAllViews()
            section(list, app.getLabel(R.string.my_courses, "my_courses"), answers?.get(0))
            section(list, app.getLabel(R.string.ebooks, "ebooks"), answers?.get(1))
        }
        return PlainViews.scroll(list)
    }

    private fun section(list: LinearLayout, title: String, r: network.ApiResponse?) {
        val app = ApplicationLevel.getInstance()
        PlainViews.row(list, title, 20f, true)
        if (r == null || r.statusCode != 200) {
            PlainViews.row(list, app.getLabel(R.string.server_unreachable, "server_unreachable"))
            return
        }
        val items = JSONObject(r.body).getJSONObject("data").getJSONArray("data")
        if (items.length() == 0) PlainViews.row(list, app.getLabel(R.string.nothing_here, "nothing_here"))
        for (i in 0 until items.length()) PlainViews.row(list, items.getJSONObject(i).optString("title"))
    }

    companion object {
        @JvmStatic
        fun newInstance() = CoursesHostFragment()
    }
}
