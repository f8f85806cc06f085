package model

/** A chat user (chat.api.ChatApi). */
class UserInfo(@com.google.gson.annotations.SerializedName("_id") val id: String = "", val fname: String = "")
