/*
 * Gson-mapped sort spec naming a field and a direction, defaulting to ascending by startTime.
 */
package livesessions

import com.google.gson.annotations.SerializedName

data class SortOrder(
    @SerializedName("field")
    val field: String = "startTime",
    @SerializedName("order")
    val order: String = "ascend"
) {
    override fun toString() = "Sort(field=$field, order=$order)"
}
