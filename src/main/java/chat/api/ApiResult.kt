package chat.api

/** Result of a suspend [ChatApi] call: the parsed body, or the error the server sent. */
sealed class ApiResult<out T, out E> {
    data class Success<out T>(val data: T) : ApiResult<T, Nothing>()
    data class Failure<out E>(val error: E) : ApiResult<Nothing, E>()
}
