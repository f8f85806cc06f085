package com.galridex.reader.activity

/** A link (intent data) with its TITLE, in a web view. */
class NewsLinkActivity : PlainScreenActivity()
