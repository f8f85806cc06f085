package com.galridex.reader.activity

import com.satyblissed.learn.R

/** Redeem an access code (plain screen until its own issue). */
class RedeemCouponActivity : PlainScreenActivity() {
    override val label get() = R.string.redeem_coupon to "redeem_coupon"
}
