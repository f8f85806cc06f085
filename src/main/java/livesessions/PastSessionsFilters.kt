/*
 * Gson-mapped wrapper that serializes a list of past-session conditions under the pastSessions
 * key.
 */
package livesessions

import com.google.gson.annotations.SerializedName

data class PastSessionsFilters(
    @SerializedName("pastSessions")
    var pastSessions: List<PastSessionCondition>? = null
) {
    override fun toString() = "Filters(pastSessions=$pastSessions)"
}
