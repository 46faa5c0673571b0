/*
 * Alert record decoded by Gson, with snake_case JSON names mapped to properties. Every field
 * except id is nullable, so absent JSON fields stay null.
 */
package cloud.dorroro.aqualink.data.model

import com.google.gson.annotations.SerializedName

/**
 * LocalCache saves and reads lists of this type.
 */
data class Alert(
    val id: Int,
    @SerializedName("rule_id")
    val ruleId: Int? = null,
    @SerializedName("sensor_id")
    val sensorId: Int? = null,
    val value: Double? = null,
    val message: String? = null,
    val severity: String? = null,
    @SerializedName("is_read")
    val isRead: Boolean? = null,
    @SerializedName("sensor_name")
    val sensorName: String? = null,
    @SerializedName("sensor_type")
    val sensorType: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null
)
