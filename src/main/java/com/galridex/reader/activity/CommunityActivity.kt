package com.galridex.reader.activity

import com.satyblissed.learn.R

/** The community as its own screen (plain screen). */
class CommunityActivity : PlainScreenActivity() {
    override val label get() = R.string.community to "community"
}
