package cloud.dorroro.aqualink.data.model

import com.google.gson.annotations.SerializedName

/** 分页告警响应 */
data class AlertPageResponse(
    val alerts: List<Alert>,
    val total: Int,
    val page: Int,
    @SerializedName("per_page")
    val perPage: Int,
    @SerializedName("total_pages")
    val totalPages: Int
)
