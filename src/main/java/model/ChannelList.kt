package model

/** The channels of an entity (chat.api.ChatApi). */
class ChannelList(val data: List<Channel> = emptyList())
