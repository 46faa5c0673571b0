/*
 * Holds one automation rule as Gson reads it from JSON, with snake_case keys mapped to Kotlin
 * fields. The derived mode classifies the rule by which optional fields are filled, and it calls
 * getConditionsList to parse the nested conditions string, which yields an empty list rather than
 * failing.
 */
package cloud.dorroro.aqualink.data.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class AutomationRule(
    val id: Int,
    val name: String,
    @SerializedName("sensor_id") val sensorId: Int? = null,
    val operator: String? = null,
    val threshold: Double? = null,
    val conditions: String? = null,     // JSON string: [{sensor_id, operator, threshold}]
    val logic: String? = null,
    val expression: String? = null,
    @SerializedName("device_id") val deviceId: Int,
    val action: String,
    @SerializedName("is_active") val isActive: Boolean? = null,
    val cooldown: Int? = null,
    @SerializedName("last_triggered") val lastTriggered: String? = null,
    // 数值变化检测
    @SerializedName("change_operator") val changeOperator: String? = null,
    @SerializedName("change_threshold") val changeThreshold: Double? = null,
    @SerializedName("change_last_value") val changeLastValue: Double? = null,
    @SerializedName("change_prev_value") val changePrevValue: Double? = null,
    // 告警等级、自动关闭时间
    @SerializedName("severity") val severity: String? = null,
    @SerializedName("auto_off_seconds") val autoOffSeconds: Int? = null,
    @SerializedName("sensor_name") val sensorName: String? = null,
    @SerializedName("sensor_type") val sensorType: String? = null,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
) {
    /** 规则类型推断 */
    val mode: RuleMode get() = when {
        // Change detection is checked first, so a rule with a change operator is a change rule
        // even when conditions or a plain threshold are also set.
        !changeOperator.isNullOrBlank() -> {
            if (!expression.isNullOrBlank()) RuleMode.CHANGE_EXPRESSION else RuleMode.CHANGE_SENSOR
        }
        !expression.isNullOrBlank() -> RuleMode.EXPRESSION
        // Conditions are parsed again on each read; a one-element array still gives SINGLE, while
        // a two-element array gives MULTI.
        getConditionsList().size > 1 -> RuleMode.MULTI
        else -> RuleMode.SINGLE
    }

    fun getConditionsList(): List<Condition> {
        if (conditions.isNullOrBlank()) return emptyList()
        // Malformed JSON is caught, and a JSON null literal makes Gson return null, so both end as
        // an empty list.
        return try {
            Gson().fromJson(conditions, object : TypeToken<List<Condition>>() {}.type) ?: emptyList()
        } catch (_: Exception) { emptyList() }
    }

    enum class RuleMode { SINGLE, MULTI, EXPRESSION, CHANGE_SENSOR, CHANGE_EXPRESSION }

    /**
     * The property names match the JSON keys directly, so they need no SerializedName.
     */
    data class Condition(
        val sensor_id: Int,
        val operator: String,
        val threshold: Double,
    )
}
