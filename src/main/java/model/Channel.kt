package model

/** A chat channel (chat.api.ChatApi): its unread count is the signed-in user's. */
class Channel(val uuid: String = "", val name: String = "", val kind: String = "", val unreadCount: Int = 0, val memberCount: Int = 0)
