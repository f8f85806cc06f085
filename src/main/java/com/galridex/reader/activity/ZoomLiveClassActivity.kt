package com.galridex.reader.activity

import android.os.Bundle
import com.galridex.reader.home.activities.BaseActivity
import com.satyblissed.learn.R
import meeting.standin.MeetingStandInView

/**
 * A Zoom live class: the meeting id and password, with the SDK's key and JWT. The Zoom SDK is not
 * served: the meeting runs on the stand-in (MeetingStandInView), which joins when it has the
 * meeting id and the JWT.
 */
class ZoomLiveClassActivity : BaseActivity() {
    lateinit var meeting: MeetingStandInView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        meeting = MeetingStandInView(this, "Zoom", linkedMapOf(
            getApp().getLabel(R.string.session, "session") to intent.getStringExtra("ITEM_ID"),
            getApp().getLabel(R.string.meeting_id, "meeting_id") to intent.getStringExtra("ZOOM_MEETING_ID"),
            getApp().getLabel(R.string.room, "room") to intent.getStringExtra("URL")))
        setContentView(meeting)
        val ready = !intent.getStringExtra("ZOOM_MEETING_ID").isNullOrEmpty() && !intent.getStringExtra("ZOOM_JWT_TOKEN").isNullOrEmpty()
        meeting.setStatus(if (ready) getApp().getLabel(R.string.joined, "joined")
        else getApp().getFormattedString(R.string.could_not_join, "could_not_join", 0))
    }
}
