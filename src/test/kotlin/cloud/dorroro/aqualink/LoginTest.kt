/*
 * Runs the login screen through Robolectric: an empty password and a wrong password are refused
 * with toasts and no token, and the right password opens the main screen, stores the role,
 * username and email, and lets a second login screen skip straight to the main screen. Each step
 * reuses the same login button and fields, so the order of the checks matters.
 */
package cloud.dorroro.aqualink

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.ui.LoginActivity
import cloud.dorroro.aqualink.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    @Test
    fun logsInRefusingEmptyFieldsAndWrongPasswords() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The app's start made the alert channel.
        val channel = app.getSystemService(NotificationManager::class.java).notificationChannels.single()
        assertEquals(str(R.string.alert_channel_name), channel.name)
        val login = activity.view<Button>(R.id.btnLogin)

        // Only the username is filled, so the click is refused at once with a toast and no
        // activity is started.
        activity.view<EditText>(R.id.etUsername).setText("admin")
        login.performClick()
        assertEquals(str(R.string.input_username_password), latestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.view<EditText>(R.id.etPassword).setText("wrong")
        login.performClick()
        // A wrong password is refused by the backend, so the toast starts with the login-failed
        // text and no token is stored.
        idleUntil { latestToast()!!.startsWith(str(R.string.login_failed)) }
        assertNull(RetrofitClient.getToken())

        activity.view<EditText>(R.id.etPassword).setText("admin123")
        login.performClick()
        var next: Intent? = null
        // Polls until the login screen starts its next activity, which happens only after the
        // login call succeeds.
        idleUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertEquals("admin", RetrofitClient.getUserRole())
        val prefs = app.getSharedPreferences("aqualink_prefs", Context.MODE_PRIVATE)
        assertEquals("admin", prefs.getString("username", null))
        assertEquals("admin@aqualink.local", prefs.getString("email", null))
        // The stored token now opens the main screen at once.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The second login screen starts the main screen during setup, before any input.
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
