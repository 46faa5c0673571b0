/*
 * Holds one camera recording entry for Gson, mapping the JSON keys webdav_path and file_size onto
 * properties.
 */
package cloud.dorroro.aqualink.data.model

import com.google.gson.annotations.SerializedName

data class CameraRecording(
    val id: Int,
    val filename: String,
    val type: String? = null,
    @SerializedName("webdav_path") val webdavPath: String? = null,
    @SerializedName("file_size") val fileSize: Long? = null,
    val timestamp: String? = null,
)
