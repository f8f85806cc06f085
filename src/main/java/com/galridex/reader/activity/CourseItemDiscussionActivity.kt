/*
 * Opens a course item's discussion by filling DiscussionFragment's arguments from the intent and
 * adding the fragment to the discussion host layout on first creation. The heading comes from
 * ITEM_TITLE and is empty when that extra is absent.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import analytics.DiscussionFragment
import com.satyblissed.learn.R

/**
 * The discussion of a course item: ITEM_TITLE, COURSE_ID, ITEM_ID, IS_SAMPLE (and, from the course
 * table of contents, CIRCLE_ID and IS_DOWNLOADED). The course's feed, posts go to the course.
 */
class CourseItemDiscussionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discussion_host)
        val title = intent.getStringExtra("ITEM_TITLE").orEmpty()
        setTitle(title)
        findViewById<TextView>(R.id.discussion_host_title)!!.text = title
        if (savedInstanceState == null) {
            val args = Bundle().apply {
                // Every course item uses the All feed type with FROM_COURSE_TAB set.
                putString("FEED_TYPE", "All")
                putBoolean("FROM_COURSE_TAB", true)
                putBoolean("IS_DOWNLOADED", intent.getBooleanExtra("IS_DOWNLOADED", false))
                // Without CIRCLE_ID the course id is used as the circle, so a launch that carries
                // only COURSE_ID still names one.
                putString("CIRCLE_ID", intent.getStringExtra("CIRCLE_ID") ?: intent.getStringExtra("COURSE_ID"))
                putString("COURSE_ID", intent.getStringExtra("COURSE_ID"))
                putString("ITEM_ID", intent.getStringExtra("ITEM_ID"))
                putBoolean("IS_SAMPLE", intent.getBooleanExtra("IS_SAMPLE", false))
            }
            // commitNow attaches the fragment synchronously; after recreation the restored
            // fragment keeps these arguments and nothing new is added.
            supportFragmentManager.beginTransaction()
                .add(R.id.discussion_container, DiscussionFragment().apply { arguments = args }).commitNow()
        }
    }
}
