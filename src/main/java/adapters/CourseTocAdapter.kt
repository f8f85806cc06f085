/*
 * Renders each section as a vertical column built in code. The column holds a title line with an
 * optional subtitle and icon, followed by the section's children when its position is in the
 * expanded set. Tapping a section toggles its position and rebinds just that row.
 */
package adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.entities.CourseTocParent

/**
 * A table of contents (or FAQs): each section's title and subtitle; a tap shows or hides its
 * items (an FAQ's answer).
 */
class CourseTocAdapter(
    private val context: Context,
    private val courseId: String?,
    private val sections: ArrayList<CourseTocParent>,
    private val isFaq: Boolean,
    private val isSample: Boolean,
    private val sampleSections: String?,
    private val isPurchased: Boolean
) : RecyclerView.Adapter<CourseTocAdapter.Holder>() {

    /**
     * Holds adapter positions, not sections, so if the list changes, the open state stays with the
     * position.
     */
    private val expanded = HashSet<Int>()

    class Holder(val column: LinearLayout) : RecyclerView.ViewHolder(column)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(0, 12, 0, 12)
    })

    override fun getItemCount() = sections.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val section = sections[position]
        holder.column.removeAllViews()
        val item = section.parent
        holder.column.addView(TextView(context).apply {
            text = if (item.subTitle.isNullOrEmpty()) item.title else item.title + "\n" + item.subTitle
            textSize = 16f
            // A resource id of 0 means no drawable, so FAQ titles get no icon.
            setCompoundDrawablesRelativeWithIntrinsicBounds(if (isFaq) 0 else item.resourceId, 0, 0, 0)
        })
        if (expanded.contains(position)) {
            section.children?.forEach { child ->
                holder.column.addView(TextView(context).apply {
                    text = child.title
                    setPadding(32, 8, 0, 8)
                })
            }
        }
        holder.column.setOnClickListener {
            // remove returns false when the position was not open, and the position is then added,
            // so each tap flips it.
            if (!expanded.remove(position)) expanded.add(position)
            notifyItemChanged(position)
        }
    }
}
