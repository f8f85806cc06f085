package com.galridex.reader.onboarding.activities

import com.galridex.reader.activity.PlainScreenActivity
import com.satyblissed.learn.R

/** Login (plain screen until the sign-up and login issue). */
class LoginActivity : PlainScreenActivity() {
    override val label get() = R.string.login to "login"
}
