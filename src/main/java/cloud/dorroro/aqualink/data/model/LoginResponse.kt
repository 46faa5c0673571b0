/*
 * Pairs the token returned by a login with the user record.
 */
package cloud.dorroro.aqualink.data.model

data class LoginResponse(
    val token: String,
    val user: User
)
