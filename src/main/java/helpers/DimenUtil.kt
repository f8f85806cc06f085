package helpers

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.satyblissed.learn.R
import util.SessionUtility

object DimenUtil {

    /** dp to pixels at the screen's density. */
    fun dpToPx(dp: Float): Int = (dp * android.content.res.Resources.getSystem().displayMetrics.density).toInt()

    /**
     * For a guest: shows [message] with a login button (login returns to [tab]) and answers true.
     * For a logged-in user: answers false.
     */
    @JvmStatic
    @JvmOverloads
    fun showLoginAlertIfNeeded(activity: Activity, tab: String, message: String, source: String = ""): Boolean {
        if (SessionUtility.getInstance(activity).isLoggedIn()) return false
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.login) { _, _ ->
                activity.startActivity(Intent(activity, EmailPhoneLoginActivity::class.java)
                    .putExtra("GO_TO_TAB", tab).putExtra("source", source))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
        return true
    }
}
