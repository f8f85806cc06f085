package model

/** Marks a channel unread from a message on; the answer carries the unread count (chat.api.ChatApi). */
class MessageUnreadResult(val messageUuid: String = "", val unreadCount: Int = 0)
