/*
 * Requests the user's course filters in the background through ApiClient.inBackground. It hands
 * the callback either the body parsed into a LibraryFilterModel or an ApiError.
 */
package utils

import com.galridex.reader.models.LibraryFilterModel
import com.google.gson.Gson
import errors.ApiError
import network.ApiClient

/** The filters of the user's courses from the server (`v1/users/filters/get`). */
class FilterRepository {

    interface LibraryCallback {
        fun onSuccess(data: LibraryFilterModel)
        fun onError(error: ApiError)
    }

    companion object {
        fun fetchFilters(callback: LibraryCallback) {
            // A null response becomes an ApiError with status 0 and an empty body. Any other
            // non-200 response passes on its own status code and body.
            ApiClient.inBackground({ ApiClient.get("v1/users/filters/get", hashMapOf("type" to "courses")) }) { r ->
                if (r != null && r.statusCode == 200) callback.onSuccess(Gson().fromJson(r.body, LibraryFilterModel::class.java))
                else callback.onError(ApiError(r?.statusCode ?: 0, r?.body ?: ""))
            }
        }
    }
}
