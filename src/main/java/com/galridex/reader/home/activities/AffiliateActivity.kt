package com.galridex.reader.home.activities

import com.galridex.reader.activity.PlainScreenActivity
import com.satyblissed.learn.R

/** The affiliate page (plain screen). */
class AffiliateActivity : PlainScreenActivity() {
    override val label get() = R.string.affiliate to "affiliate"
}
