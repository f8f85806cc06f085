/*
 * Builds the account screen in code as a scrolling column of rows. The rows depend on whether the
 * session is logged in when the view is created: the user's name, email, phone and an edit-profile
 * entry, or a guest heading. The about, contact and blogs rows call back into the hosting
 * HomeActivity, and the last row logs out or opens login. State is read only here, so a change in
 * login state shows once the view is recreated.
 */
package analytics

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.ProfileActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.satyblissed.learn.R
import tj.PlainViews
import util.SessionUtility
import utils.AppUtils

/** The account tab: who is logged in, and the account's entries. */
class AccountFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val app = ApplicationLevel.getInstance()
        val session = SessionUtility.getInstance(app)
        // The host must be HomeActivity: the cast throws otherwise, and the rows' actions below
        // call it.
        val home = requireActivity() as HomeActivity
        val list = PlainViews.column(requireContext())
        if (session.isLoggedIn) {
            val user = session.user
            // optString gives an empty string for a missing field, so that row is blank.
            PlainViews.row(list, user.optString("name"), 22f, true)
            PlainViews.row(list, user.optString("email"))
            PlainViews.row(list, user.optString("phone"))
            PlainViews.row(list, app.getLabel(R.string.edit_profile, "edit_profile"), 16f, true) {
                startActivity(Intent(home, ProfileActivity::class.java))
            }
        } else {
            PlainViews.row(list, app.getLabel(R.string.guest, "guest"), 22f, true)
        }
        PlainViews.row(list, app.getLabel(R.string.about_us, "about_us")) { home.openAboutUs() }
        PlainViews.row(list, app.getLabel(R.string.contact_us, "contact_us")) { home.openContactUs() }
        PlainViews.row(list, app.getLabel(R.string.blogs, "blogs")) { home.openBlogs() }
        if (session.isLoggedIn) {
            PlainViews.row(list, app.getLabel(R.string.logout, "logout"), 16f, true) { AppUtils.logout(home) }
        } else {
            PlainViews.row(list, app.getLabel(R.string.login, "login"), 16f, true) {
                startActivity(Intent(home, EmailPhoneLoginActivity::class.java).putExtra("GO_TO_TAB", "ACCOUNT"))
            }
        }
        return PlainViews.scroll(list)
    }

    companion object {
        @JvmStatic
        fun newInstance() = AccountFragment()
    }
}
