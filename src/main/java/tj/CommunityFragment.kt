package tj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R

/** The community tab (discussions come with their own issue). */
class CommunityFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val app = ApplicationLevel.getInstance()
        val list = PlainViews.column(requireContext())
        PlainViews.row(list, app.getLabel(R.string.community, "community"), 22f, true)
        PlainViews.row(list, app.getLabel(R.string.community_discussions, "community_discussions"))
        return PlainViews.scroll(list)
    }

    companion object {
        @JvmStatic
        fun newInstance() = CommunityFragment()
    }
}
