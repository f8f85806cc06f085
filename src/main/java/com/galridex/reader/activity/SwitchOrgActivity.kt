package com.galridex.reader.activity

import com.satyblissed.learn.R

/** Switching to another academy of the same account (plain screen: the app serves one org). */
class SwitchOrgActivity : PlainScreenActivity() {
    override val label get() = R.string.switch_org to "switch_org"
}
