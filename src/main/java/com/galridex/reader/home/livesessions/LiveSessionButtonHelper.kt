package com.galridex.reader.home.livesessions

import android.view.View
import android.widget.TextView
import com.galridex.applicationlevel.ApplicationLevel
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.satyblissed.learn.R

/**
 * The session page's one button and status chip. The label says what the button does (the page
 * acts on the label's text); the "hide" label means no button.
 */
object LiveSessionButtonHelper {

    private const val SOON_MS = 24L * 60 * 60 * 1000

    fun getButtonLabel(
        app: ApplicationLevel, recordingCompleted: Boolean, paid: Boolean, registered: Boolean,
        formattedPrice: String?, sessionStatus: String?, startMillis: Long
    ): String = when (SessionStatus.from(sessionStatus)) {
        SessionStatus.EXPIRED -> when {
            !recordingCompleted -> app.getLabel(R.string.hide, "hide")
            registered -> app.getLabel(R.string.watch_recording, "watch_recording")
            paid -> app.getFormattedString(R.string.paid_recording_label, "paid_recording_label", formattedPrice)
            else -> app.getLabel(R.string.access_free_recording, "access_free_recording")
        }
        else -> when {
            registered && SessionStatus.from(sessionStatus) == SessionStatus.LIVE -> app.getLabel(R.string.join_now, "join_now")
            registered -> app.getLabel(R.string.join_waiting_room, "join_waiting_room")
            paid -> app.getFormattedString(R.string.paid_registration_label, "paid_registration_label", formattedPrice)
            else -> app.getLabel(R.string.claim_free_seat, "claim_free_seat")
        }
    }

    /** Live now; lapsed or recording available; begins soon (within a day); else no chip. */
    fun bindStatusChip(app: ApplicationLevel, chip: Chip, recordingCompleted: Boolean, sessionStatus: String, startMillis: Long) {
        val text = when (SessionStatus.from(sessionStatus)) {
            SessionStatus.LIVE -> app.getLabel(R.string.live_now, "live_now")
            SessionStatus.EXPIRED -> if (recordingCompleted) app.getLabel(R.string.recording_available, "recording_available")
            else app.getLabel(R.string.webinar_lapsed, "webinar_lapsed")
            else -> if (startMillis - System.currentTimeMillis() in 0..SOON_MS)
                app.getLabel(R.string.webinar_will_begin_soon, "webinar_will_begin_soon") else null
        }
        chip.text = text
        chip.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    /** The button's label (or no button), and the hurry-up line for seats not yet taken. */
    fun bindRegisterButton(
        app: ApplicationLevel, button: MaterialButton, hurryUpLabel: TextView, recordingCompleted: Boolean,
        paid: Boolean, registered: Boolean, formattedPrice: String, sessionStatus: String, startMillis: Long
    ) {
        val label = getButtonLabel(app, recordingCompleted, paid, registered, formattedPrice, sessionStatus, startMillis)
        val hidden = label == app.getLabel(R.string.hide, "hide")
        button.text = label
        button.visibility = if (hidden) View.GONE else View.VISIBLE
        val hurry = !hidden && !registered && SessionStatus.from(sessionStatus) != SessionStatus.EXPIRED
        hurryUpLabel.text = app.getLabel(R.string.hurry_up_label, "hurry_up_label")
        hurryUpLabel.visibility = if (hurry) View.VISIBLE else View.GONE
    }

    /** The order-success sheet's other button: it closes the sheet. */
    fun getSecondaryButtonLabel(app: ApplicationLevel, label: String): String = app.getLabel(R.string.close, "close")
}
