package com.galridex.reader.activity

import com.satyblissed.learn.R

/** Order details (plain screen). */
class OrderDetailsActivity : PlainScreenActivity() {
    override val label get() = R.string.order_details to "order_details"
}
