package chat.api

/** Error side of a [ChatApi] [ApiResult]. */
class ApiError
