package com.galridex.reader.home.activities

import com.galridex.reader.activity.PlainScreenActivity
import com.satyblissed.learn.R

/** The org's about page (plain screen). */
class AboutUsActivity : PlainScreenActivity() {
    override val label get() = R.string.about_us to "about_us"
}
