/*
 * Gson-mapped filter condition: an operator string and a boolean value, serialized under the keys
 * operator and value.
 */
package livesessions

import com.google.gson.annotations.SerializedName

data class HappeningNowCondition(
    @SerializedName("operator")
    val operator: String? = null,
    @SerializedName("value")
    val value: Boolean? = null
) {
    override fun toString() = "HappeningNow(operator=$operator, value=$value)"
}
