package model

/** The chat entities of the user (chat.api.ChatApi). */
class EntityList(val data: List<EntityDetails> = emptyList())
