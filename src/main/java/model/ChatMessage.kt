package model

/** One chat message (chat.api.ChatApi MessagePage). */
class ChatMessage(val uuid: String = "", val userId: String = "", val userName: String = "", val text: String = "",
    val createdAt: String = "", val replyCount: Int = 0)
