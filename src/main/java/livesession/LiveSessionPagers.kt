/*
 * Builds the live-session page's swipeable people pages and its outcomes list. Each host or
 * testimonial becomes a PersonPageFragment of two text rows, built with PlainViews from the two
 * strings in its arguments, and the adapters choose which string goes on which row.
 * OutcomesAdapter builds plain TextViews and puts each outcome's icon glyph before its text.
 */
package livesession

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.models.LiveSessionModel
import tj.PlainViews

/** One host or testimonial: a name, then what they said or who they are. */
class PersonPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val column = PlainViews.column(requireContext())
        // The strings live in the arguments so the page can be rebuilt after recreation;
        // requireArguments throws for a fragment not made by newInstance, and a null string shows
        // as empty.
        PlainViews.row(column, requireArguments().getString("name").orEmpty(), 16f, true)
        PlainViews.row(column, requireArguments().getString("line").orEmpty(), 14f)
        return column
    }

    companion object {
        fun newInstance(name: String?, line: String?) = PersonPageFragment().apply {
            arguments = Bundle().apply { putString("name", name); putString("line", line) }
        }
    }
}

/** The session's hosts, one page each (name and about). */
class HostsPagerAdapter(fm: FragmentManager, private val hosts: List<LiveSessionModel.Person>) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
     */
    override fun getCount() = hosts.size
    override fun getItem(position: Int): Fragment = PersonPageFragment.newInstance(hosts[position].name, hosts[position].about)
}

/** Testimonials, one page each (the words, then who said them when showAuthorFirst is off). */
class TestimonialsPagerAdapter(
    fm: FragmentManager,
    private val testimonials: List<LiveSessionModel.Person>,
    private val showAuthorFirst: Boolean
) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = testimonials.size
    override fun getItem(position: Int): Fragment = testimonials[position].let {
        // With the flag on, name "N" and text "T" give "N" over "T"; with it off, they give "T"
        // over "- N".
        if (showAuthorFirst) PersonPageFragment.newInstance(it.name, it.text)
        else PersonPageFragment.newInstance(it.text, "- " + it.name)
    }
}

/** What a learner takes away, each with its icon glyph (icons: glyph by icon key). */
class OutcomesAdapter(
    private val context: Context,
    private val icons: HashMap<String, String>,
    private val outcomes: List<LiveSessionModel.Outcome>
) : RecyclerView.Adapter<OutcomesAdapter.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = outcomes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context).apply {
        // The view is made in code, so its colour, its padding in pixels and its full-width,
        // wrap-height size are set here.
        setTextColor(0xFF212121.toInt())
        setPadding(0, 8, 0, 8)
        layoutParams = RecyclerView.LayoutParams(-1, -2)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val outcome = outcomes[position]
        // An icon key missing from icons falls back to a bullet; a key mapped to glyph "g", with
        // text "T", shows "g  T".
        holder.text.text = (icons[outcome.icon] ?: "\u2022") + "  " + outcome.text.orEmpty()
    }
}
