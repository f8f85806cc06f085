package model

/** JSON body of the chat API (chat.api.ChatApi). */
class MessageSuggestions
