/*
 * Gson-mapped filter wrapper that serializes a list of happening-now conditions under the
 * happeningNow key.
 */
package livesessions

import com.google.gson.annotations.SerializedName

data class HappeningNowFilters(
    @SerializedName("happeningNow")
    var happeningNow: List<HappeningNowCondition>? = null
) {
    override fun toString() = "Filters2(happeningNow=$happeningNow)"
}
