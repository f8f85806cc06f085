/*
 * Shows a bottom sheet built from its arguments: a success heading, the title, a main button with
 * the given label, and a second button that only closes the sheet. Create it with newInstance,
 * because onCreateView reads the arguments and requireArguments throws without them. Set the
 * listener to learn which label the main button carried.
 */
package com.galridex.reader.home.livesessions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.galridex.applicationlevel.ApplicationLevel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.satyblissed.learn.R
import tj.PlainViews

/** "You're registered": the order, the session's next step (label) and a close button. */
class OrderSuccessBottomSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun onButtonClicked(buttonLabel: String)
    }

    /**
     * The listener lives only in this object, so a sheet the system recreates has none until it is
     * set again, and its main button then only dismisses.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val column = PlainViews.column(requireContext())
        PlainViews.row(column, ApplicationLevel.getInstance().getLabel(R.string.registration_successful, "registration_successful"), 18f, true)
        // orEmpty turns a missing title into an empty row rather than null.
        PlainViews.row(column, args.getString("title").orEmpty(), 14f)
        val label = args.getString("label").orEmpty()
        column.addView(Button(requireContext()).apply {
            text = label
            // Dismisses first, then hands back the label text so the caller can choose its action
            // by that text.
            setOnClickListener { dismiss(); listener?.onButtonClicked(label) }
        })
        column.addView(Button(requireContext()).apply {
            text = args.getString("rightLabel")
            setOnClickListener { dismiss() }
        })
        return column
    }

    companion object {
        fun newInstance(title: String, label: String, rightLabel: String) = OrderSuccessBottomSheet().apply {
            arguments = Bundle().apply {
                putString("title", title); putString("label", label); putString("rightLabel", rightLabel)
            }
        }
    }
}
