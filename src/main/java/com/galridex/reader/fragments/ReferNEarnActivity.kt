package com.galridex.reader.fragments

import com.galridex.reader.activity.PlainScreenActivity
import com.satyblissed.learn.R

/** Refer and earn (plain screen). */
class ReferNEarnActivity : PlainScreenActivity() {
    override val label get() = R.string.refer_and_earn to "refer_and_earn"
}
