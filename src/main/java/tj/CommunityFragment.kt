package tj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import analytics.DiscussionFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.google.android.material.tabs.TabLayout
import com.satyblissed.learn.R
import util.SessionUtility

/**
 * The community tab: the discussion feeds in a pager, All for everyone and, for a signed-in user,
 * Mine, Commented and Tagged.
 */
class CommunityFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_community, container, false)
        val app = ApplicationLevel.getInstance()
        val types = if (SessionUtility.getInstance(requireContext()).isLoggedIn)
            listOf("All", "Mine", "Commented", "Tagged") else listOf("All")
        val pager = view.findViewById<ViewPager>(R.id.store_home_viewpager)!!
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = types.size
            override fun getItem(position: Int) = DiscussionFragment().apply {
                arguments = Bundle().apply { putString("FEED_TYPE", types[position]) }
            }
            override fun getPageTitle(position: Int): CharSequence {
                val key = "feed_" + types[position].lowercase()
                return app.getLabel(labels.getValue(types[position]), key)
            }
        }
        pager.offscreenPageLimit = 1
        view.findViewById<TabLayout>(R.id.community_tabs)!!.setupWithViewPager(pager)
        return view
    }

    companion object {
        private val labels = mapOf("All" to R.string.feed_all, "Mine" to R.string.feed_mine,
            "Commented" to R.string.feed_commented, "Tagged" to R.string.feed_tagged)

        @JvmStatic
        fun newInstance() = CommunityFragment()
    }
}
