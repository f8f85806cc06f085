/*
 * A plain screen that only supplies its title as a resource id paired with its key.
 */
package com.galridex.reader.home.activities

import com.galridex.reader.activity.PlainScreenActivity
import com.satyblissed.learn.R

/** Contact details (plain screen). */
class ContactUsActivity : PlainScreenActivity() {
    override val label get() = R.string.contact_us to "contact_us"
}
