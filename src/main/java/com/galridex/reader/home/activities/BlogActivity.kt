package com.galridex.reader.home.activities

import com.galridex.reader.activity.PlainScreenActivity
import com.satyblissed.learn.R

/** The org's blogs (plain screen). */
class BlogActivity : PlainScreenActivity() {
    override val label get() = R.string.blogs to "blogs"
}
