package com.galridex.reader.onboarding.activities

import com.galridex.reader.activity.PlainScreenActivity

/** Bare screen (declared for the drawer home); its own issue makes it work. */
class LoginActivity : PlainScreenActivity()
