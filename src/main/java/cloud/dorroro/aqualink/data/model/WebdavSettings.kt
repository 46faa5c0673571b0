package cloud.dorroro.aqualink.data.model

import com.google.gson.annotations.SerializedName

/** WebDAV backup settings. */
data class WebdavSettings(
    val url: String = "",
    val username: String = "",
    @SerializedName("password_enc") val passwordEnc: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)
