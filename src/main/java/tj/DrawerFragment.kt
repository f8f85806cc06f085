/*
 * Builds the drawer content in code as a scrolling column: a bold 20sp heading with the saved
 * org's name, falling back to the app name, then four rows whose taps call HomeActivity methods.
 */
package tj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.home.activities.HomeActivity
import com.satyblissed.learn.R
import util.SessionUtility

/** The navigation drawer: the org's name and its pages. */
class DrawerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val app = ApplicationLevel.getInstance()
        // The cast throws unless the fragment is hosted by a HomeActivity, which every row's click
        // relies on.
        val home = requireActivity() as HomeActivity
        val list = PlainViews.column(requireContext())
        PlainViews.row(list, SessionUtility.getInstance(app).getOrg().optString("name", getString(R.string.app_name)), 20f, true)
        PlainViews.row(list, app.getLabel(R.string.about_us, "about_us")) { home.openAboutUs() }
        PlainViews.row(list, app.getLabel(R.string.blogs, "blogs")) { home.openBlogs() }
        PlainViews.row(list, app.getLabel(R.string.contact_us, "contact_us")) { home.openContactUs() }
        PlainViews.row(list, app.getLabel(R.string.rate_app, "rate_app")) { home.openPlayStoreRating() }
        return PlainViews.scroll(list)
    }

    companion object {
        @JvmStatic
        fun newInstance() = DrawerFragment()
    }
}
