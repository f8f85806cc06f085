/*
 * Gson-mapped condition pairing an operator with a boolean value, placed in the pastSessions
 * filter list.
 */
package livesessions

import com.google.gson.annotations.SerializedName

data class PastSessionCondition(
    @SerializedName("operator")
    val operator: String? = null,
    @SerializedName("value")
    val value: Boolean? = null
) {
    override fun toString() = "PastSession(operator=$operator, value=$value)"
}
