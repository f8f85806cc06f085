/*
 * Builds the membership offer as a bottom sheet in code: a title, a line saying the item comes
 * free with a membership, and the org's membership text, all inside a scroll view.
 */
package livesessions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galridex.applicationlevel.ApplicationLevel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.satyblissed.learn.R
import tj.PlainViews
import util.SessionUtility

/** The membership offer: what a membership gives (the org's text), opened from a course page. */
class MembershipSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val app = ApplicationLevel.getInstance()
        val list = PlainViews.column(requireContext())
        PlainViews.row(list, app.getLabel(R.string.membership, "membership"), 20f, true)
        PlainViews.row(list, app.getLabel(R.string.get_this_for_free_with_a_membership, "get_this_for_free_with_a_membership"))
        val text = SessionUtility.getInstance(requireContext()).getOrgConfigString("membershipText")
        // An org without membership text gets only the two fixed rows.
        if (text.isNotEmpty()) PlainViews.row(list, text)
        return PlainViews.scroll(list)
    }

    companion object {
        /**
         * JvmStatic lets Java callers write MembershipSheet.newInstance(source) without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(source: String) = MembershipSheet().apply { arguments = Bundle().apply { putString("source", source) } }
    }
}
