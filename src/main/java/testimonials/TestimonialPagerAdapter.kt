/*
 * Gives a ViewPager one TextView per testimonial, showing the quoted text followed by a dash and
 * the person's name. Each page view is added to the container when created, returned as its own
 * key, and removed again on destroy.
 */
package testimonials

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.galridex.reader.models.Testimonial

/** Testimonials, one a page: the text and who said it. */
class TestimonialPagerAdapter(
    private val fragmentManager: FragmentManager,
    private val testimonials: ArrayList<Testimonial>,
    private val isNewUi: Boolean
) : PagerAdapter() {

    override fun getCount() = testimonials.size

    /**
     * This holds because instantiateItem returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val t = testimonials[position]
        val view = TextView(container.context).apply { text = "\u201C${t.text}\u201D\n\u2014 ${t.name}" }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
