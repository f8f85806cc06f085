package hk

import errors.ApiError
import network.ApiClient
import org.json.JSONObject

/**
 * Where the device's network is (IP geolocation), sent with a completed profile. No lookup
 * service runs here: the stand-in server answers `ipinfo`; any failure goes to onFailure.
 */
object IpInfoService {

    interface IpInfoCallback {
        fun onFailure(error: ApiError)

        fun onSuccess(requestJSON: JSONObject)
    }

    fun fetchIpInfo(callback: IpInfoCallback) {
        ApiClient.inBackground({ ApiClient.getWithFlag("ipinfo", HashMap(), false) }) { r ->
            if (r != null && r.statusCode == 200) {
                callback.onSuccess(JSONObject(r.body))
            } else {
                callback.onFailure(ApiError(r?.statusCode ?: 0, r?.body ?: ""))
            }
        }
    }
}
