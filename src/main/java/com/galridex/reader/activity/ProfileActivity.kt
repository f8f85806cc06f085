package com.galridex.reader.activity

import com.satyblissed.learn.R

/** The user's profile (plain screen until the sign-up, login and profile issue): IS_ZOOM. */
class ProfileActivity : PlainScreenActivity() {
    override val label get() = R.string.profile to "profile"
}
