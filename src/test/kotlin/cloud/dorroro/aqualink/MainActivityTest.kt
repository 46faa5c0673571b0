/*
 * Drives MainActivity through Robolectric: the bottom bar switches between the five tab fragments,
 * the floating button opens the AI chat sheet, and a 401 from the backend ends the session. The
 * 401 is caused by replacing the stored token, after which the dashboard's timed refresh is the
 * call that gets refused; the activity then starts the login screen with a cleared task, finishes
 * and drops the token.
 */
package cloud.dorroro.aqualink

import android.content.Intent
import android.os.Looper
import android.view.View
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.ui.LoginActivity
import cloud.dorroro.aqualink.ui.MainActivity
import cloud.dorroro.aqualink.ui.fragment.AiChatFragment
import cloud.dorroro.aqualink.ui.fragment.CameraFragment
import cloud.dorroro.aqualink.ui.fragment.ControlsFragment
import cloud.dorroro.aqualink.ui.fragment.DashboardFragment
import cloud.dorroro.aqualink.ui.fragment.SensorsFragment
import cloud.dorroro.aqualink.ui.fragment.SettingsFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    @Test
    fun movesBetweenTheFiveTabsAndOpensTheAiSheet() {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The main screen opens on the dashboard.
        idleUntil { currentFragment(activity) is DashboardFragment }
        val tabs = listOf(
            R.id.navigation_sensors to SensorsFragment::class.java,
            R.id.navigation_controls to ControlsFragment::class.java,
            R.id.navigation_camera to CameraFragment::class.java,
            R.id.navigation_settings to SettingsFragment::class.java,
            R.id.navigation_dashboard to DashboardFragment::class.java
        )
        // The last entry returns to the dashboard, so the loop checks leaving it and coming back.
        for ((item, screen) in tabs) {
            activity.view<View>(item).performClick()
            idleUntil { screen.isInstance(currentFragment(activity)) }
        }

        activity.view<View>(R.id.fabAiChat).performClick()
        // The AI chat sheet is found by the "ai_chat" tag and must reach the resumed state.
        idleUntil { (activity.supportFragmentManager.findFragmentByTag("ai_chat") as? AiChatFragment)?.isResumed == true }
    }

    @Test
    fun a401TakesTheUserBackToLogin() {
        signIn()
        val activity = openTab(R.id.navigation_dashboard)
        // The session runs out: the backend no longer knows the token.
        RetrofitClient.setToken("expired")
        // The dashboard's 10 s refresh is the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen is left
        // in the task.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
        assertNull(RetrofitClient.getToken())
    }
}
