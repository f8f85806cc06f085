package com.galridex.reader.activity

import com.satyblissed.learn.R

/** The user's notifications (plain screen). */
class NotificationActivity : PlainScreenActivity() {
    override val label get() = R.string.notifications to "notifications"
}
