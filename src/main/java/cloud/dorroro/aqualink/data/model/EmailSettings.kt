/*
 * Carries SMTP mail settings, with Gson mapping the snake_case keys onto these properties.
 */
package cloud.dorroro.aqualink.data.model

import com.google.gson.annotations.SerializedName

/**
 * Built without arguments in Kotlin, it has empty strings and port 587; the password uses the
 * password_enc key.
 */
data class EmailSettings(
    @SerializedName("smtp_server") val smtpServer: String = "",
    @SerializedName("smtp_port") val smtpPort: Int = 587,
    val username: String = "",
    @SerializedName("password_enc") val passwordEnc: String? = null,
    val recipient: String = "",
    @SerializedName("updated_at") val updatedAt: String? = null
)
