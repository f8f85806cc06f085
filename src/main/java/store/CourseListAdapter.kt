/*
 * Shows each course as a single TextView row with its title, plus its description when
 * setShowDescription(true) has been called and the description is not empty. A tap starts
 * CourseLandingPageActivity with the course's webUrlId under COURSE_WEB_URL.
 */
package store

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.activity.CourseLandingPageActivity
import com.galridex.reader.entities.BookEntity

/** A list of courses (a package's courses); a tap opens the course's page. */
class CourseListAdapter(
    private val context: Context,
    private val courses: ArrayList<BookEntity>,
    private val vertical: Boolean,
    private val isPackage: Boolean,
    private val analyticsProperty: HashMap<String, Any>?
) : RecyclerView.Adapter<CourseListAdapter.Holder>() {

    /**
     * Read only while binding, so rows already on screen keep their old text until they are bound
     * again.
     */
    private var showDescription = false

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setShowDescription(show: Boolean) {
        showDescription = show
    }

    /**
     * Padding is given in pixels, so its size on screen varies with density.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(0, 12, 0, 12)
        textSize = 16f
    })

    override fun getItemCount() = courses.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courses[position]
        // For example, title Java with description Basics shows as two lines, Java then Basics; an
        // empty description leaves just the title.
        holder.text.text = if (showDescription && course.description.isNotEmpty()) course.title + "\n" + course.description else course.title
        holder.text.setOnClickListener {
            context.startActivity(Intent(context, CourseLandingPageActivity::class.java)
                .putExtra("COURSE_WEB_URL", course.webUrlId))
        }
    }
}
