/*
 * Places CommunityFragment in the shared discussion host layout, using the localized community
 * label as both the window title and the on-screen heading.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R
import tj.CommunityFragment

/** The community as its own screen: the discussion feeds of the community tab. */
class CommunityActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discussion_host)
        val title = ApplicationLevel.getInstance().getLabel(R.string.community, "community")
        setTitle(title)
        findViewById<TextView>(R.id.discussion_host_title)!!.text = title
        // The fragment is added only on first creation, since the fragment manager restores it
        // after recreation; commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.discussion_container, CommunityFragment.newInstance()).commitNow()
        }
    }
}
