package com.galridex.reader.activity

/** The org's after-login message page: the URL extra in a web view. */
class LoginLogoutWebViewActivity : PlainScreenActivity()
