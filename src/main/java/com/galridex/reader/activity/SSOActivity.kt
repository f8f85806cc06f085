package com.galridex.reader.activity

import com.satyblissed.learn.R

/** The org's single sign-on page (URL extra) in a web view, for orgs that sign users up there. */
class SSOActivity : PlainScreenActivity() {
    override val label get() = R.string.sign_up to "sign_up"
}
