package com.galridex.reader.activity

import com.satyblissed.learn.R

/** Bare screen until its own issue (store, course page and checkout) writes it. */
class BillingDetailsActivity : PlainScreenActivity() {
    override val label get() = R.string.billing_details to "billing_details"
}
