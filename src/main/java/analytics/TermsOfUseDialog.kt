/*
 * Shows a dialog asking the user to accept updated terms, with title, message and button text
 * taken from the application's getLabel by string resource and key. Tapping accept posts an empty
 * body to user/acceptTerms in the background. Only a non-null 200 response stores the returned
 * body as the user's details in the session.
 */
package analytics

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R
import network.ApiClient
import util.SessionUtility

/** The org's newer terms of use: accepting them records the org's version on the user. */
class TermsOfUseDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val app = ApplicationLevel.getInstance()
        // The back key and outside taps do not close it, so the accept button is its only shown
        // way out; a failed request still leaves the stored details unchanged.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(app.getLabel(R.string.terms_of_use, "terms_of_use"))
            .setMessage(app.getLabel(R.string.terms_of_use_updated, "terms_of_use_updated"))
            .setPositiveButton(app.getLabel(R.string.accept, "accept")) { _, _ ->
                ApiClient.inBackground({ ApiClient.post("user/acceptTerms", HashMap()) }) { r ->
                    if (r != null && r.statusCode == 200) SessionUtility.getInstance(app).saveUserDetails(r.body)
                }
            }
            .create()
    }
}
