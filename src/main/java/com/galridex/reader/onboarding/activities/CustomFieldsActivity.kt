package com.galridex.reader.onboarding.activities

import com.galridex.reader.activity.CompleteUserDetailsActivity

/** The profile fields the org asks for and the account lacks: the complete-details form. */
class CustomFieldsActivity : CompleteUserDetailsActivity()
