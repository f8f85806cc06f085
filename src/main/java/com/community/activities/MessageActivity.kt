package com.community.activities

import com.galridex.reader.activity.PlainScreenActivity
import com.satyblissed.learn.R

/** Messages (plain screen). */
class MessageActivity : PlainScreenActivity() {
    override val label get() = R.string.messages to "messages"
}
