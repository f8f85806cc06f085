/*
 * Builds a bottom sheet in code for a guest, with a message, two login buttons and a terms link,
 * each label fetched from ApplicationLevel with its key as fallback. The host passes a Listener
 * through setListener, and each login button closes the sheet before calling it. Arguments come
 * from newInstance, and only isPaid is read here, where it picks the checkout or the register
 * message.
 */
package registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.galridex.applicationlevel.ApplicationLevel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.satyblissed.learn.R
import tj.PlainViews

/**
 * A guest's way to a seat: log in (or with an emailed code) and come back to the session; the
 * terms open as a page. For a paid seat (isPaid) the sheet says the login leads to checkout.
 */
class RegistrationBottomSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun openLogin()
        fun openUrl(url: String, title: String)
        fun openEmailLogin()
    }

    /**
     * Null until setListener runs; the safe calls then make a tap only dismiss the sheet.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val app = ApplicationLevel.getInstance()
        val column = PlainViews.column(requireContext())
        // requireArguments throws if the sheet was made without a bundle; a bundle without isPaid
        // reads as false and gives the register message.
        val message = if (requireArguments().getBoolean("isPaid")) app.getLabel(R.string.login_to_checkout_session, "login_to_checkout_session")
        else app.getLabel(R.string.login_to_register_session, "login_to_register_session")
        PlainViews.row(column, message, 16f, true)
        column.addView(Button(requireContext()).apply {
            text = app.getLabel(R.string.login, "login")
            setOnClickListener { dismiss(); listener?.openLogin() }
        })
        column.addView(Button(requireContext()).apply {
            text = app.getLabel(R.string.login_with_email_code, "login_with_email_code")
            setOnClickListener { dismiss(); listener?.openEmailLogin() }
        })
        val terms = app.getLabel(R.string.terms_of_use, "terms_of_use")
        PlainViews.row(column, terms, 12f) {
            // The terms row leaves the sheet open; its link is the org domain followed by
            // /t/terms, opened with the terms label as title.
            listener?.openUrl(app.getOrgDomain() + "/t/terms", terms)
        }
        return column
    }

    companion object {
        fun newInstance(itemId: String, isPaid: Boolean) = RegistrationBottomSheet().apply {
            arguments = Bundle().apply { putString("itemId", itemId); putBoolean("isPaid", isPaid) }
        }
    }
}
