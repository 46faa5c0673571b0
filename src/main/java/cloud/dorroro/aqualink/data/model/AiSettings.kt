/*
 * Holds AI settings that Gson maps from snake_case JSON fields.
 */
package cloud.dorroro.aqualink.data.model

import com.google.gson.annotations.SerializedName

data class AiSettings(
    @SerializedName("api_url") val apiUrl: String = "",
    val model: String = "",
    @SerializedName("api_key_enc") val apiKeyEnc: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)
