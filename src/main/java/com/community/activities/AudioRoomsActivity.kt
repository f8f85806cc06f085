package com.community.activities

import com.galridex.reader.activity.PlainScreenActivity
import com.satyblissed.learn.R

/** Audio rooms (plain screen). */
class AudioRoomsActivity : PlainScreenActivity() {
    override val label get() = R.string.audio_rooms to "audio_rooms"
}
