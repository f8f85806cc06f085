package com.galridex.reader.activity

import com.satyblissed.learn.R

/** The video player (plain screen until the course item players' issue): the stream it was given. */
class ExoPlayerActivity : PlainScreenActivity() {
    override val label get() = R.string.watch_recording to "watch_recording"
}
