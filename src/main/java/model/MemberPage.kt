package model

/** The members of a channel (chat.api.ChatApi). */
class MemberPage(val data: List<UserInfo> = emptyList(), val total: Int = 0)
