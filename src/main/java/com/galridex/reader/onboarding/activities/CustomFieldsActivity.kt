package com.galridex.reader.onboarding.activities

import com.galridex.reader.activity.PlainScreenActivity
import com.satyblissed.learn.R

/** The profile fields the org asks for (plain screen). */
class CustomFieldsActivity : PlainScreenActivity() {
    override val label get() = R.string.complete_profile to "complete_profile"
}
