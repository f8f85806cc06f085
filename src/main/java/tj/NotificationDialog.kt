/*
 * Shows a one-button alert asking the user to turn notifications on; newInstance puts the caller's
 * source into the arguments.
 */
package tj

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R
import util.SessionUtility

/** Asks once to turn notifications on. */
class NotificationDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val app = ApplicationLevel.getInstance()
        // The prompted flag is saved as soon as the dialog is built, before the user answers, and
        // again whenever the dialog is re-created.
        SessionUtility.getInstance(app).setNotificationPrompted()
        return AlertDialog.Builder(requireContext())
            .setMessage(app.getLabel(R.string.notification_prompt, "notification_prompt"))
            .setPositiveButton(app.getLabel(R.string.ok, "ok"), null)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(source: String) = NotificationDialog().apply { arguments = Bundle().apply { putString("source", source) } }
    }
}
