package com.galridex.reader.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import tj.PlainViews

/**
 * A plain screen for pages that have no screen of their own: its title (the TITLE extra or the
 * screen's label) and the page it was given (URL extra or intent data) in a WebView.
 */
open class PlainScreenActivity : AppCompatActivity() {

    /** The screen's label: string resource and key. */
    protected open val label: Pair<Int, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val column = PlainViews.column(this)
        val title = intent.getStringExtra("TITLE").takeUnless { it.isNullOrEmpty() }
            ?: label?.let { ApplicationLevel.getInstance().getLabel(it.first, it.second) } ?: ""
        setTitle(title)
        PlainViews.row(column, title, 22f, true)
        val url = intent.getStringExtra("URL") ?: intent.dataString
        if (!url.isNullOrEmpty()) {
            PlainViews.row(column, url, 12f)
            column.addView(WebView(this).apply { loadUrl(url) })
        }
        setContentView(PlainViews.scroll(column))
    }
}
