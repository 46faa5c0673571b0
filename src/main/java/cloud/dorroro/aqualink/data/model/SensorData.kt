package cloud.dorroro.aqualink.data.model

import com.google.gson.annotations.SerializedName

/** One logged sensor reading. */
data class SensorData(
    val id: Long,
    @SerializedName("sensor_id") val sensorId: Int,
    @SerializedName("sensor_name") val sensorName: String? = null,
    @SerializedName("sensor_type") val sensorType: String? = null,
    val unit: String? = null,
    val value: Double,
    val timestamp: String
)
