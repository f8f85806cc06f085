package model

/** A chat entity, the org's community (chat.api.ChatApi). */
class EntityDetails(val uuid: String = "", val name: String = "")
