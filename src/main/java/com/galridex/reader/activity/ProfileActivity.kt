package com.galridex.reader.activity

/** Bare screen (declared for the drawer home); its own issue makes it work. */
class ProfileActivity : PlainScreenActivity()
