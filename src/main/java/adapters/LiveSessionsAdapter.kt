/*
 * Builds each session card in code: a vertical column of title, time and price inside a card whose
 * orientation, padding and width come from the constructor flags. The sessions list is the
 * caller's own list, held by reference and exposed through getSessions. addItems and clearItems
 * change it and send the RecyclerView the matching notifications. Binding shows either the "Live
 * now" label or the formatted start time, and either a currency price or the free label. It then
 * makes the card open the session page with the session's id.
 */
package adapters

import android.content.Intent
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.models.LiveSessionModel
import com.satyblissed.learn.R
import utils.AppUtils

/**
 * Live-session cards: title, when it starts (or "Live now" in the happening-now strip, which does
 * not show all sessions) and the price. A card opens the session's page.
 */
class LiveSessionsAdapter(
    private val activity: BaseActivity,
    private val sessions: ArrayList<LiveSessionModel>,
    private val showAllLiveSessions: Boolean,
    private val isTabView: Boolean,
    private val isHorizontalItemView: Boolean
) : RecyclerView.Adapter<LiveSessionsAdapter.Holder>() {

    class Holder(val card: LinearLayout, val title: TextView, val time: TextView, val price: TextView) :
        RecyclerView.ViewHolder(card)

    fun getSessions(): MutableList<LiveSessionModel> = sessions

    fun addItems(items: List<LiveSessionModel>) {
        val start = sessions.size
        sessions.addAll(items)
        // Only the appended range is announced: with 5 sessions and 3 added, positions 5 to 7 are
        // inserted.
        notifyItemRangeInserted(start, items.size)
    }

    fun clearItems() {
        sessions.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = sessions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val card = LinearLayout(parent.context).apply {
            orientation = if (isHorizontalItemView) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            setPadding(24, if (isTabView) 8 else 16, 24, 16)
        }
        // In a horizontal strip that is not showing all sessions, each card is three quarters of
        // the screen width, so 810 px on a 1080 px screen. Otherwise -1 is MATCH_PARENT; the -2
        // below is WRAP_CONTENT.
        val width = if (isHorizontalItemView && !showAllLiveSessions) parent.resources.displayMetrics.widthPixels * 3 / 4 else -1
        card.layoutParams = RecyclerView.LayoutParams(width, -2)
        val texts = LinearLayout(parent.context).apply { orientation = LinearLayout.VERTICAL }
        val title = TextView(parent.context).apply { textSize = 16f; setTypeface(typeface, Typeface.BOLD); setTextColor(0xFF212121.toInt()) }
        val time = TextView(parent.context).apply { setTextColor(0xFF5F6368.toInt()) }
        val price = TextView(parent.context).apply { setTextColor(0xFF212121.toInt()) }
        listOf(title, time, price).forEach { texts.addView(it) }
        card.addView(texts)
        return Holder(card, title, time, price)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val session = sessions[position]
        val app = activity.getApp()
        holder.title.text = session.title
        holder.time.text = if (!showAllLiveSessions) app.getLabel(R.string.live_now, "live_now")
        else session.startTime?.let { AppUtils.formatDate(it, "dd MMM yyyy, hh:mm a") }
        // Comparing with == true makes a null isPaid count as free.
        holder.price.text = if (session.isPaid == true) AppUtils.getCurrencySymbol(session.currency) + session.price
        else app.getLabel(R.string.free, "free")
        holder.card.setOnClickListener {
            activity.startActivity(Intent(activity, LiveSessionsLandingPageActivity::class.java)
                .putExtra("ITEM_ID", session.id))
        }
    }
}
