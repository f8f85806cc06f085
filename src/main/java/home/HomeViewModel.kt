/*
 * Fetches the scenes community link off the main thread and publishes its URL, its token and any
 * error as LiveData for the screen to observe.
 */
package home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import network.ApiClient
import org.json.JSONObject

/** The scenes community link: the server answers its URL and token for the user. */
class HomeViewModel : ViewModel() {
    private val scenesUrl = MutableLiveData<String?>()
    private val scenesToken = MutableLiveData<String?>()

    fun getScenesUrl(): LiveData<String?> = scenesUrl

    fun getScenesToken(): LiveData<String?> = scenesToken

    fun loadScenes() {
        ApiClient.inBackground({ ApiClient.get("community/scenes", HashMap()) }) { r ->
            val json = if (r != null && r.statusCode == 200) JSONObject(r.body) else JSONObject()
            // The token is set before the URL so an observer of the URL reads the token from the
            // same answer; a failed call sets both to "".
            scenesToken.value = json.optString("token")
            scenesUrl.value = json.optString("url")
            // Only failures set the error: the body, or "" when no answer came.
            if (r == null || r.statusCode != 200) scenesError.value = r?.body.orEmpty()
        }
    }

    private val scenesError = MutableLiveData<String?>()

    fun getScenesError(): LiveData<String?> = scenesError
}
