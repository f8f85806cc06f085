/*
 * Shows either the channel list or one channel's messages in a PlainViews column, chosen by
 * whether CHAT_ID was passed. ENTITY_ID defaults to the org id and is sent with every request.
 * onCreate builds the layout once, adding the text field and send button only for a channel. All
 * requests run in a MainScope that onDestroy cancels.
 */
package com.community.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import chat.api.ApiResult
import chat.api.ChatClient
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ChatMessage
import tj.PlainViews

/**
 * The community's chat on [chat.api.ChatApi]: without CHAT_ID, the channels of the org's
 * community with their unread counts; with CHAT_ID (and ENTITY_ID), that channel's messages,
 * read as they are shown, a field to send one, and a long press to mark the channel unread from
 * a message on. Either way the home's unread badge follows.
 */
class MessageActivity : AppCompatActivity() {

    private val scope = MainScope()
    private val api by lazy { ChatClient.api() }
    private lateinit var column: LinearLayout
    private lateinit var entity: String
    private var channel: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = ApplicationLevel.getInstance()
        entity = intent.getStringExtra("ENTITY_ID") ?: app.orgId
        channel = intent.getStringExtra("CHAT_ID")
        title = app.getLabel(R.string.messages, "messages")
        val root = PlainViews.column(this)
        column = PlainViews.column(this)
        // Zero height with weight 1 gives the scroll area whatever space the field and button
        // below it leave.
        root.addView(PlainViews.scroll(column), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        if (channel != null) {
            val field = EditText(this).apply { id = R.id.chat_message_field; hint = app.getLabel(R.string.chat_message_hint, "chat_message_hint") }
            val send = Button(this).apply { id = R.id.chat_send; text = app.getLabel(R.string.chat_send, "chat_send") }
            send.setOnClickListener { send(field) }
            root.addView(field)
            root.addView(send)
        }
        setContentView(root)
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate refreshes counts and messages each time the screen
        // returns, for example after backing out of a channel opened from the list.
        if (channel == null) showChannels() else showMessages(channel!!)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun showChannels() = scope.launch {
        when (val r = api.getChannels(entity)) {
            is ApiResult.Success -> {
                // The column is cleared only on success, so a failed reload leaves the previous
                // list on screen.
                column.removeAllViews()
                PlainViews.row(column, ApplicationLevel.getInstance().getLabel(R.string.messages, "messages"), 22f, true)
                // Audio channels are left out of the rows. A channel with unread messages has " ·
                // " and the chat_unread label formatted with its count appended to its name.
                // Tapping a row opens this activity again with that channel and the same entity.
                for (c in r.data.data.filter { it.kind != "audio" }) {
                    val unread = if (c.unreadCount > 0) " · " + ApplicationLevel.getInstance()
                        .getFormattedString(R.string.chat_unread, "chat_unread", c.unreadCount) else ""
                    PlainViews.row(column, "# " + c.name + unread, 18f, c.unreadCount > 0) {
                        startActivity(Intent(this@MessageActivity, MessageActivity::class.java)
                            .putExtra("CHAT_ID", c.uuid).putExtra("ENTITY_ID", entity))
                    }
                }
                // The badge is derived from the full channel list, so unread audio channels that
                // are hidden from the rows still count.
                t7.ChatApi.setUnread(r.data.data.any { it.unreadCount > 0 })
            }
            is ApiResult.Failure -> showError()
        }
    }

    private fun showMessages(channelUuid: String) = scope.launch {
        val head = api.getChannel(entity, channelUuid)
        // A failed channel lookup stops before the messages are requested.
        if (head is ApiResult.Failure) return@launch showError()
        title = "# " + (head as ApiResult.Success).data.name
        when (val r = api.getChannelMessages(entity, channelUuid, null, "previous", true)) {
            is ApiResult.Success -> {
                column.removeAllViews()
                PlainViews.row(column, "# " + head.data.name, 22f, true)
                r.data.data.forEach { addMessage(channelUuid, it) }
                // Once the messages are shown, the home badge is recomputed from the server rather
                // than changed locally.
                ChatClient.refreshUnread()
            }
            is ApiResult.Failure -> showError()
        }
    }

    private fun addMessage(channelUuid: String, m: ChatMessage) {
        PlainViews.row(column, m.userName + ": " + m.text).setOnLongClickListener {
            markUnread(channelUuid, m)
            true
        }
    }

    private fun markUnread(channelUuid: String, m: ChatMessage) = scope.launch {
        // The blocking execute call runs on the IO dispatcher. runCatching turns errors into null,
        // and a null reply leaves the badge unchanged with no error shown.
        val r = withContext(Dispatchers.IO) {
            runCatching { api.markMessageUnread(entity, channelUuid, m.uuid, model.MessageUnreadResult(m.uuid)).execute().body() }.getOrNull()
        }
        if (r != null) t7.ChatApi.setUnread(r.unreadCount > 0)
    }

    private fun send(field: EditText) {
        val text = field.text.toString().trim()
        // Returns early when no channel is set or the trimmed text is empty, so input of only
        // whitespace sends nothing.
        val channelUuid = channel ?: return
        if (text.isEmpty()) return
        scope.launch {
            val sent = withContext(Dispatchers.IO) {
                runCatching { ChatClient.messages().send(entity, channelUuid, ChatClient.Messages.Text(text)).execute().body() }.getOrNull()
            }
            // On failure the text stays in the field so it can be sent again. On success the field
            // is cleared and the message the server returned is appended as a new row with its own
            // long press.
            if (sent == null) return@launch showError()
            field.setText("")
            addMessage(channelUuid, sent)
        }
    }

    private fun showError() {
        // Every failed request on this screen shows only this short toast with the
        // somethingwentwrong label and leaves the current content as it is.
        android.widget.Toast.makeText(this, ApplicationLevel.getInstance().getLabel(R.string.somethingwentwrong, "somethingwentwrong"),
            android.widget.Toast.LENGTH_SHORT).show()
    }
}
