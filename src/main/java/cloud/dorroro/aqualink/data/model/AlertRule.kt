/*
 * Holds an alert rule read from JSON by Gson, with snake_case keys mapped through SerializedName.
 * Conditions arrive as a JSON string parsed on demand, and the rule's mode is derived from which
 * optional fields are filled.
 */
package cloud.dorroro.aqualink.data.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class AlertRule(
    val id: Int,
    val name: String,
    @SerializedName("sensor_id") val sensorId: Int? = null,
    val operator: String? = null,
    val threshold: Double? = null,
    val conditions: String? = null,
    val logic: String = "AND",
    val expression: String? = null,
    @SerializedName("change_operator") val changeOperator: String? = null,
    @SerializedName("change_threshold") val changeThreshold: Double? = null,
    @SerializedName("change_last_value") val changeLastValue: Double? = null,
    @SerializedName("change_prev_value") val changePrevValue: Double? = null,
    val severity: String = "warning",
    @SerializedName("is_active") val isActive: Boolean = true,
    val cooldown: Int = 300,
    @SerializedName("last_triggered") val lastTriggered: String? = null,
    @SerializedName("sensor_name") val sensorName: String? = null,
    @SerializedName("sensor_type") val sensorType: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
) {
    enum class RuleMode { SINGLE, MULTI, EXPRESSION, CHANGE_SENSOR, CHANGE_EXPRESSION }

    /**
     * Reparses the conditions string on every call; null, blank or malformed JSON gives an empty
     * list instead of throwing.
     */
    fun getConditionsList(): List<Condition> {
        if (conditions.isNullOrBlank()) return emptyList()
        return try {
            val gson = Gson()
            val type = object : TypeToken<List<Condition>>() {}.type
            gson.fromJson(conditions, type)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Priority order: a non-blank changeOperator wins, giving CHANGE_EXPRESSION with an expression
     * or CHANGE_SENSOR without; then expression; then two or more conditions give MULTI, while
     * zero or one give SINGLE.
     */
    fun getMode(): RuleMode {
        if (!changeOperator.isNullOrBlank()) {
            return if (!expression.isNullOrBlank()) RuleMode.CHANGE_EXPRESSION
            else RuleMode.CHANGE_SENSOR
        }
        if (!expression.isNullOrBlank()) return RuleMode.EXPRESSION
        if (getConditionsList().size > 1) return RuleMode.MULTI
        return RuleMode.SINGLE
    }

    /**
     * Property names match the JSON keys directly, since no SerializedName is used here.
     */
    data class Condition(val sensor_id: Int, val operator: String, val threshold: Double)
}
