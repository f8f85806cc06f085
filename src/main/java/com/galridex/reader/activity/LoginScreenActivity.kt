package com.galridex.reader.activity

import com.satyblissed.learn.R

/** Login (plain screen until the sign-up, login and profile issue): IS_CART_READY. */
class LoginScreenActivity : PlainScreenActivity() {
    override val label get() = R.string.login to "login"
}
