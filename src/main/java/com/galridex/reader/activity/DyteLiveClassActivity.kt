package com.galridex.reader.activity

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.galridex.reader.home.activities.BaseActivity
import com.satyblissed.learn.R
import dyte.meeting.MeetingScopeHolder
import dyte.meeting.SocketErrorCode
import dyte.meeting.VideoRendererIds
import dyte.meeting.VideoResources
import dyte.meeting.VideoViewIds
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import meeting.standin.MeetingStandInView

/**
 * A Dyte live class (webinarV2): joins with the participant token (DYTE_PARTICIPANT_AUTH_TOKEN)
 * on the meeting's scope and shows the video view. The Dyte SDK is not served: the meeting runs on
 * the stand-in (MeetingStandInView). Without a token the join fails with the socket's
 * "response is null" code.
 */
class DyteLiveClassActivity : BaseActivity() {
    private val scopeHolder = MeetingScopeHolder()
    lateinit var meeting: MeetingStandInView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = intent.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN")
        meeting = MeetingStandInView(this, "Dyte", linkedMapOf(
            getApp().getLabel(R.string.session, "session") to intent.getStringExtra("ITEM_ID"),
            getApp().getLabel(R.string.room, "room") to intent.getStringExtra("URL")))
        val video = layoutInflater.inflate(VideoViewIds.view_video, meeting, false) as ViewGroup
        video.setBackgroundResource(VideoResources.bg_video_view)
        video.addView(ImageView(this).apply {
            id = VideoRendererIds.video_renderer
            setImageResource(VideoResources.ic_baseline_videocam_24)
        })
        meeting.addView(video, LinearLayout.LayoutParams(-1, 480))
        setContentView(meeting)
        meeting.setStatus(getApp().getLabel(R.string.joining, "joining"))
        scopeHolder.scope.launch {
            val status = if (token.isNullOrEmpty()) getApp().getFormattedString(R.string.could_not_join, "could_not_join",
                SocketErrorCode.Get_Socket_Response_Is_Null.code)
            else getApp().getLabel(R.string.joined, "joined")
            runOnUiThread { meeting.setStatus(status) }
        }
    }

    override fun onDestroy() {
        scopeHolder.scope.cancel()
        scopeHolder.close()
        super.onDestroy()
    }
}
