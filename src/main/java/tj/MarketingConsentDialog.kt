package tj

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R
import hk.Tracker

/** Asks a new user for marketing consent; the sign-up is reported with the answer. */
class MarketingConsentDialog() : DialogFragment() {

    /** The answer's report is kept in the arguments, so the dialog the fragment manager re-creates has it too. */
    constructor(provider: String?, referralCode: String?) : this() {
        arguments = Bundle().apply { putString("PROVIDER", provider); putString("REFERRAL_CODE", referralCode) }
    }

    private val provider get() = requireArguments().getString("PROVIDER")
    private val referralCode get() = requireArguments().getString("REFERRAL_CODE")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val app = ApplicationLevel.getInstance()
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setMessage(app.getLabel(R.string.marketing_consent, "marketing_consent"))
            .setPositiveButton(app.getLabel(R.string.yes, "yes")) { _, _ -> Tracker.trackSignUp(provider, referralCode, true) }
            .setNegativeButton(app.getLabel(R.string.no, "no")) { _, _ -> Tracker.trackSignUp(provider, referralCode, false) }
            .create()
    }
}
