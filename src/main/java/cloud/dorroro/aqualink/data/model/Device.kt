/*
 * Holds one device record decoded by Gson, mapping snake_case JSON keys such as relay_channel and
 * is_on onto camelCase properties.
 */
package cloud.dorroro.aqualink.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and name are required; every other field is nullable and defaults to null.
 */
data class Device(
    val id: Int,
    val name: String,
    val type: String? = null,
    @SerializedName("relay_channel") val relayChannel: Int? = null,
    @SerializedName("board_id") val boardId: String? = null,
    val icon: String? = null,
    @SerializedName("is_on") val isOn: Boolean? = null,
    @SerializedName("cache_status") val cacheStatus: String? = null,
    @SerializedName("cache_updated_at") val cacheUpdatedAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
