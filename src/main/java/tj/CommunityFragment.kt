/*
 * Sets up the community screen: a ViewPager of DiscussionFragment pages tied to a TabLayout, plus
 * a start-discussion button. The feed types depend on login state when the view is created; a
 * signed-in user gets four feeds and the button, a guest gets only All and no button. Tab titles
 * go through the companion's labels table. Starting a discussion first loads the user's groups
 * asynchronously.
 */
package tj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import adapters.DiscussionAdapter
import analytics.DiscussionFragment
import android.content.Intent
import android.widget.Button
import android.widget.Toast
import com.galridex.reader.activity.StartDiscussionActivity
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
        // Login is checked only when the view is created, so signing in later adds no tabs until
        // the view is rebuilt.
        val types = if (SessionUtility.getInstance(requireContext()).isLoggedIn)
            listOf("All", "Mine", "Commented", "Tagged") else listOf("All")
        val pager = view.findViewById<ViewPager>(R.id.store_home_viewpager)!!
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = types.size
            // Each page gets its feed type in its arguments; for example position 2 of the
            // signed-in list gets FEED_TYPE Commented.
            override fun getItem(position: Int) = DiscussionFragment().apply {
                arguments = Bundle().apply { putString("FEED_TYPE", types[position]) }
            }
            override fun getPageTitle(position: Int): CharSequence {
                val key = "feed_" + types[position].lowercase()
                // getValue throws for a type missing from labels, so a new feed type needs an
                // entry there too; the fallback key is built like feed_mine.
                return app.getLabel(labels.getValue(types[position]), key)
            }
        }
        pager.offscreenPageLimit = 1
        view.findViewById<TabLayout>(R.id.community_tabs)!!.setupWithViewPager(pager)
        val start = view.findViewById<Button>(R.id.community_start_discussion)!!
        start.text = app.getLabel(R.string.start_a_discussion, "start_a_discussion")
        // More than one feed type means the user is signed in, so guests never see the button.
        start.visibility = if (types.size > 1) View.VISIBLE else View.GONE
        start.setOnClickListener { startDiscussion() }
        return view
    }

    /** Posting needs a group besides the whole org (as the feed's own button asks). */
    private fun startDiscussion() {
        val app = ApplicationLevel.getInstance()
        DiscussionAdapter.loadGroups { groups ->
            if (!isAdded) return@loadGroups
            // At least two groups are needed; with one or none only the alert is shown.
            if (groups.size > 1) {
                startActivity(Intent(requireContext(), StartDiscussionActivity::class.java)
                    .putExtra("profile_url", app.hostUrl + "profile/" + app.currentUserId + "/thumb")
                    .putExtra("groups_data", groups))
            } else {
                Toast.makeText(requireContext(), app.getLabel(R.string.user_not_part_of_any_group_alert,
                    "user_not_part_of_any_group_alert"), Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        private val labels = mapOf("All" to R.string.feed_all, "Mine" to R.string.feed_mine,
            "Commented" to R.string.feed_commented, "Tagged" to R.string.feed_tagged)

        @JvmStatic
        fun newInstance() = CommunityFragment()
    }
}
