package cloud.dorroro.aqualink.data.model

/** A user account. */
data class User(
    val id: Int,
    val username: String,
    val email: String? = null,
    val role: String? = null
)
