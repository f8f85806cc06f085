/*
 * Fragments build a padded vertical column, add styled text rows to it and wrap it in a ScrollView
 * for display, while rowHolder reuses the same column as a full-width RecyclerView item.
 */
package tj

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/** Plain views for the home screen's fragments: a scrolling column of text rows. */
object PlainViews {

    @JvmStatic
    fun column(context: Context): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // Padding values are pixels, not dp.
        setPadding(32, 24, 32, 24)
    }

    /** A list row's holder: a full-width column that onBindViewHolder fills. */
    @JvmStatic
    fun rowHolder(parent: android.view.ViewGroup): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val row = column(parent.context)
        row.layoutParams = androidx.recyclerview.widget.RecyclerView.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        // An anonymous subclass is needed because ViewHolder is abstract.
        return object : androidx.recyclerview.widget.RecyclerView.ViewHolder(row) {}
    }

    @JvmStatic
    fun scroll(column: LinearLayout): ScrollView = ScrollView(column.context).apply { addView(column) }

    /**
     * JvmOverloads lets Java callers drop trailing arguments, so row(column, text) gives 16sp
     * regular text with no click handler.
     */
    @JvmStatic
    @JvmOverloads
    fun row(column: LinearLayout, text: CharSequence, sizeSp: Float = 16f, bold: Boolean = false,
            onClick: View.OnClickListener? = null): TextView {
        val view = TextView(column.context).apply {
            this.text = text
            textSize = sizeSp
            // 0xFF212121 is an opaque dark grey ARGB colour; toInt keeps its bits as a negative
            // Int.
            setTextColor(0xFF212121.toInt())
            setPadding(0, 16, 0, 16)
            if (bold) setTypeface(typeface, Typeface.BOLD)
            if (onClick != null) setOnClickListener(onClick)
        }
        column.addView(view)
        return view
    }
}
