/*
 * Builds a plain scrolling column titled with the audio_rooms label. A main-thread coroutine then
 * fetches the org's channels, keeps those of kind "audio" and, for each one in turn, requests its
 * members before appending a name row and a member line. onDestroy cancels the scope, so
 * unfinished requests stop adding rows.
 */
package com.community.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import chat.api.ApiResult
import chat.api.ChatClient
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import tj.PlainViews

/** The community's audio rooms (the channels of kind "audio", [chat.api.ChatApi]) and who is in each. */
class AudioRoomsActivity : AppCompatActivity() {

    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = ApplicationLevel.getInstance()
        title = app.getLabel(R.string.audio_rooms, "audio_rooms")
        val column = PlainViews.column(this)
        PlainViews.row(column, title, 22f, true)
        setContentView(PlainViews.scroll(column))
        val api = ChatClient.api()
        scope.launch {
            val rooms = api.getChannels(app.orgId)
            // When the channel request fails, the screen keeps only its title and shows no error.
            if (rooms !is ApiResult.Success) return@launch
            for (room in rooms.data.data.filter { it.kind == "audio" }) {
                val members = api.getChannelMembers(app.orgId, room.uuid, 0L, 50L)
                // A failed member request yields an empty name list instead of skipping the room,
                // so the room's row and member count still appear.
                val names = (members as? ApiResult.Success)?.data?.data?.joinToString(", ") { it.fname }.orEmpty()
                PlainViews.row(column, room.name, 18f, true)
                PlainViews.row(column, app.getFormattedString(R.string.audio_room_members, "audio_room_members", room.memberCount, names))
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
