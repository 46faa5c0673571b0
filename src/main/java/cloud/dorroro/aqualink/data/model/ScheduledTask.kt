/*
 * Describes an action scheduled against one device, decoded by Gson from snake_case keys, with
 * fields for a trigger type, an interval and a cron expression.
 */
package cloud.dorroro.aqualink.data.model

import com.google.gson.annotations.SerializedName

/**
 * cronExpression is required and non-null, while triggerType and intervalSeconds are optional;
 * deviceName sits beside deviceId.
 */
data class ScheduledTask(
    val id: Int,
    val name: String,
    @SerializedName("device_id") val deviceId: Int,
    val action: String,
    @SerializedName("trigger_type") val triggerType: String? = null,
    @SerializedName("interval_seconds") val intervalSeconds: Int? = null,
    @SerializedName("cron_expression") val cronExpression: String,
    @SerializedName("is_active") val isActive: Boolean? = null,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("last_run") val lastRun: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
