package cloud.dorroro.aqualink.data.model

import com.google.gson.annotations.SerializedName

/** One sensor with its latest reading. */
data class Sensor(
    val id: Int,
    val name: String,
    val type: String,
    val unit: String? = null,
    @SerializedName("board_id") val boardId: String? = null,
    val pin: String? = null,
    @SerializedName("min_value") val minValue: Double? = null,
    @SerializedName("max_value") val maxValue: Double? = null,
    @SerializedName("is_manual_only") val isManualOnly: Boolean? = null,
    val icon: String? = null,
    val color: String? = null,
    @SerializedName("latest_value") val latestValue: Double? = null,
    @SerializedName("latest_timestamp") val latestTimestamp: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
