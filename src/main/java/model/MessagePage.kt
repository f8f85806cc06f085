package model

/** A page of chat messages (chat.api.ChatApi). */
class MessagePage(val data: List<ChatMessage> = emptyList(), val hasMore: Boolean = false)
