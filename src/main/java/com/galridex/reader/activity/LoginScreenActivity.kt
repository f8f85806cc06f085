package com.galridex.reader.activity

import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity

/** The login a guest reaches from the discussions: the email/password login. */
class LoginScreenActivity : EmailPhoneLoginActivity()
