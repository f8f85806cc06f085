package com.galridex.reader.activity

/** The discussion of a course item (plain screen): ITEM_TITLE. */
class CourseItemDiscussionActivity : PlainScreenActivity() {
    override val label get() = com.satyblissed.learn.R.string.community to "community"
}
