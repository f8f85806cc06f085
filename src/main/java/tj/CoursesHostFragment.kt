/*
 * Builds the library screen: a child MyCoursesFragment in a frame, a three-page LibraryFragment
 * pager with tabs, and a search box that forwards queries to that MyCoursesFragment. The search
 * and title containers are public fields, set from the inflated layout each time the view is
 * created, so other classes can reach them.
 */
package tj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import analytics.LibraryFragment
import analytics.MyCoursesFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.google.android.material.tabs.TabLayout
import com.satyblissed.learn.R

/**
 * The library tab: the user's courses (MyCoursesFragment) above the eBooks (LibraryFragment in
 * three pages: All eBooks, Recent, Downloaded). MyCoursesFragment shows the search row instead
 * of the title when the user has many courses.
 */
class CoursesHostFragment : Fragment() {

    @JvmField var searchContainer: View? = null
    @JvmField var titleContainer: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.courses_host_fragment, container, false)
        val app = ApplicationLevel.getInstance()
        searchContainer = view.findViewById(R.id.search_container)
        titleContainer = view.findViewById(R.id.title_container)
        view.findViewById<TextView>(R.id.my_courses_title)!!.text = app.getLabel(R.string.my_courses, "my_courses")
        view.findViewById<TextView>(R.id.ebooks_title)!!.text = app.getLabel(R.string.ebooks, "ebooks")
        // Only on first creation; after a restore the fragment manager brings back the existing
        // MyCoursesFragment, and replacing it would discard its restored state.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.my_courses_frame, MyCoursesFragment()).commit()
        }
        val tabs = listOf("All eBooks", "Recent", "Downloaded")
        val pager = view.findViewById<ViewPager>(R.id.organizationLibraryViewPager)!!
        @Suppress("DEPRECATION")
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount() = tabs.size
            // Every page starts with an empty search query; the tab title, such as Recent at
            // position 1, tells LibraryFragment which list it shows.
            override fun getItem(position: Int) = LibraryFragment().apply {
                arguments = Bundle().apply {
                    putString("TAB_TITLE", tabs[position])
                    putString("SEARCH_QUERY", "")
                }
            }
            override fun getPageTitle(position: Int) = tabs[position]
        }
        view.findViewById<TabLayout>(R.id.library_tabs)!!.setupWithViewPager(pager)
        // Any editor action searches with the box's current text; if the frame holds no
        // MyCoursesFragment the safe cast turns it into a no-op.
        view.findViewById<EditText>(R.id.search_courses)!!.setOnEditorActionListener { v, _, _ ->
            (childFragmentManager.findFragmentById(R.id.my_courses_frame) as? MyCoursesFragment)?.searchCourses(v.text.toString())
            // Returning true marks the action as handled.
            true
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance() = CoursesHostFragment()
    }
}
