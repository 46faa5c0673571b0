/*
 * Checks the settings tab: each section loads from and saves to the test backend, the password
 * change dialog refuses bad input, and logout needs confirming. The backend's settings maps and
 * user rows are live, so the test seeds them before signIn() and reads them afterwards to see what
 * the app sent.
 */
package cloud.dorroro.aqualink

import android.content.Context
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsTest : AppTest() {

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun loadsAndSavesEachSection() {
        // These are seeded before the tab opens so the load shows them. The port is given as
        // 465.0, which the backend sends as 465, and it must show as 465.
        backend.settings.getValue("email").putAll(
            mapOf("smtp_server" to "smtp.aqua.test", "smtp_port" to 465.0, "username" to "mailer", "recipient" to "me@aqua.test", "password" to "old")
        )
        backend.settings.getValue("ai").putAll(mapOf("api_url" to "https://ai.aqua.test", "model" to "deepseek-v4-pro"))
        // The username shown on the tab is expected to match this stored preference.
        app.getSharedPreferences("aqualink_prefs", Context.MODE_PRIVATE).edit().putString("username", "admin").commit()
        signIn()
        val activity = openTab(R.id.navigation_settings)
        idleUntil { activity.view<EditText>(R.id.etSmtpServer).text.toString() == "smtp.aqua.test" }
        // Position 1 is where the spinner is expected to land for the seeded model.
        idleUntil { activity.view<Spinner>(R.id.spinnerModel).selectedItemPosition == 1 }
        assertEquals("465", activity.view<EditText>(R.id.etSmtpPort).text.toString())
        // The stored password is never shown.
        assertEquals("", activity.view<EditText>(R.id.etSmtpPassword).text.toString())
        assertEquals("120", activity.view<EditText>(R.id.etHeartbeatTimeout).text.toString())
        assertEquals("admin", activity.view<TextView>(R.id.tvUsername).text.toString())
        assertEquals("管理员", activity.view<TextView>(R.id.tvRole).text.toString())

        activity.view<EditText>(R.id.etSmtpServer).setText("smtp2.aqua.test")
        activity.view<EditText>(R.id.etSmtpPassword).setText("new")
        activity.view<Button>(R.id.btnSaveEmail).performClick()
        // The backend merges the saved body into its map, so the new password is kept there even
        // though reads leave it out.
        idleUntil { backend.settings.getValue("email")["smtp_server"] == "smtp2.aqua.test" }
        assertEquals("new", backend.settings.getValue("email")["password"])
        idleUntil { latestToast() == str(R.string.settings_saved) }

        activity.view<EditText>(R.id.etWebdavUrl).setText("https://dav.aqua.test")
        activity.view<Button>(R.id.btnSaveWebdav).performClick()
        idleUntil { backend.settings.getValue("webdav")["url"] == "https://dav.aqua.test" }

        // A blank key is not sent, so the saved one stays.
        backend.settings.getValue("ai")["api_key"] = "kept"
        activity.view<Button>(R.id.btnSaveAi).performClick()
        // Saving with no changes must leave the seeded model in place. Waiting for the toast as
        // well makes sure this save has finished, not an earlier one.
        idleUntil { backend.settings.getValue("ai")["model"] == "deepseek-v4-pro" && latestToast() == str(R.string.settings_saved) }
        assertEquals("kept", backend.settings.getValue("ai")["api_key"])

        activity.view<EditText>(R.id.etDataRetention).setText("60")
        activity.view<Button>(R.id.btnSaveSystem).performClick()
        // The stored value is a parsed JSON number, so it is compared as an Int.
        idleUntil { (backend.settings.getValue("system")["data_retention_days"] as Number).toInt() == 60 }
    }

    @Test
    fun changesThePasswordRefusingAMismatch() {
        signIn()
        val activity = openTab(R.id.navigation_settings)
        // This is the live backend row, so later reads see the password as it changes.
        val admin = row("users", 1)

        fun submit(old: String, new: String, confirm: String) {
            activity.view<Button>(R.id.btnChangePassword).performClick()
            val dialog = latestDialog()
            dialog.findViewById<EditText>(R.id.etOldPassword)!!.setText(old)
            dialog.findViewById<EditText>(R.id.etNewPassword)!!.setText(new)
            dialog.findViewById<EditText>(R.id.etConfirmPassword)!!.setText(confirm)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        }

        // A mismatch is caught in the app: the toast shows at once without waiting, and after
        // settling, the stored password is unchanged.
        submit("admin123", "fresh1", "fresh2")
        assertEquals(str(R.string.password_mismatch), latestToast())
        settle()
        assertEquals("admin123", admin["password"])

        // A wrong old password does reach the backend, which refuses it with status 400.
        submit("wrong", "fresh1", "fresh1")
        idleUntil { latestToast() == str(R.string.error_change_password) }
        assertEquals("admin123", admin["password"])

        submit("admin123", "fresh1", "fresh1")
        idleUntil { latestToast() == str(R.string.password_changed) }
        assertEquals("fresh1", admin["password"])
    }

    @Test
    fun logsOutAfterConfirming() {
        signIn()
        val activity = openTab(R.id.navigation_settings)
        // Cancelling the first confirmation leaves the session and the screen as they are.
        activity.view<Button>(R.id.btnLogout).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).tap()
        assertFalse(activity.isFinishing)

        activity.view<Button>(R.id.btnLogout).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).tap()
        // Confirming clears the token, starts LoginActivity and finishes this activity.
        assertNull(RetrofitClient.getToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
