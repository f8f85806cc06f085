package com.galridex.reader.activity

import android.os.Bundle

/** The library's videos by category (plain screen titled by ITEM_TITLE). */
class LibraryVideoCategoryActivity : PlainScreenActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("TITLE", intent.getStringExtra("ITEM_TITLE"))
        super.onCreate(savedInstanceState)
    }
}
