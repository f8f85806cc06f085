/*
 * Renders each review as one text view: the reviewer's name and a row of ★ characters, then the
 * review text on a second line. A null list counts as zero items, so binding, which asserts the
 * list with !!, runs only when a list exists.
 */
package adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.entities.ReviewsEntity

/** A course's reviews: name, stars and text. refresh() shows the list's current contents. */
class ReviewAdapter(
    private val context: Context,
    private val reviews: ArrayList<ReviewsEntity>?,
    private val courseId: String,
    private val showAll: Boolean,
    private val isNewUi: Boolean
) : RecyclerView.Adapter<ReviewAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(0, 12, 0, 12)
    })

    override fun getItemCount() = reviews?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val r = reviews!![position]
        // The star count is rating.toInt(), so 3 gives ★★★.
        holder.text.text = "${r.userName}  ${"★".repeat(r.rating.toInt())}\n${r.review}"
    }

    fun refresh() = notifyDataSetChanged()
}
