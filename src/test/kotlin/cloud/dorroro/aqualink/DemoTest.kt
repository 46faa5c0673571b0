/*
 * Signs in as the demo user and checks that no control which changes state can be used on any tab:
 * buttons are gone, and device switches on the dashboard are disabled. The first test creates a
 * rule as the default user first, so the demo user has a rule row whose own buttons can be
 * checked. moveTo switches tabs through the bottom bar and waits for a view of the new screen
 * before assertGone looks up each id.
 */
package cloud.dorroro.aqualink

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class DemoTest : AppTest() {

    @Test
    fun demoSeesNoControlThatChangesStateOnTheControlsTab() {
        signIn()
        // The rule is created before signing in as demo, so it belongs to the earlier session's
        // user yet is listed for demo.
        runBlocking {
            AquaRepository().createAutomationRule(mapOf("name" to "夜间关灯", "sensor_id" to 1, "operator" to ">",
                "threshold" to 28, "device_id" to 2, "action" to "off"))
        }.getOrThrow()
        signIn("demo", "demo123")
        val activity = openTab(R.id.navigation_controls)
        // One alert rule already exists, so both lists have a single row to inspect.
        idleUntil { activity.rows(R.id.rvRules).size == 1 && activity.rows(R.id.rvAlertRules).size == 1 }

        activity.assertGone(R.id.btnAllOn, R.id.btnAllOff, R.id.btnFeeder, R.id.btnAddRule, R.id.btnAddTask, R.id.btnAddAlertRule)
        activity.rows(R.id.rvRules).single().assertGone(R.id.switchActive, R.id.btnEdit, R.id.btnDelete)
        activity.rows(R.id.rvAlertRules).single().assertGone(R.id.switchActive, R.id.btnDelete)
    }

    @Test
    fun demoSeesNoControlThatChangesStateOnTheOtherTabs() {
        signIn("demo", "demo123")
        val activity = openTab(R.id.navigation_dashboard)
        idleUntil { activity.rows(R.id.rvDevices).isNotEmpty() }
        // Device switches stay on screen but must be disabled rather than gone.
        activity.rows(R.id.rvDevices).forEach { assertFalse(it.findViewById<View>(R.id.switchDevice).isEnabled) }

        activity.moveTo(R.id.navigation_camera, R.id.btnCleanup)
        activity.assertGone(R.id.btnStartRecording, R.id.btnStopRecording, R.id.btnFlashOn, R.id.btnFlashOff,
            R.id.btnFlashAutoToggle, R.id.btnFlashSnapshot, R.id.btnGenerateVideo, R.id.btnCleanup)

        activity.moveTo(R.id.navigation_settings, R.id.btnChangePassword)
        activity.assertGone(R.id.btnSaveEmail, R.id.btnSaveWebdav, R.id.btnSaveAi, R.id.btnSaveSystem, R.id.btnChangePassword)
    }

    private fun MainActivity.rows(id: Int) = view<RecyclerView>(id).rows()

    /** Picks the tab of [itemId] in the bottom bar and waits for its screen, known by [viewId]. */
    private fun MainActivity.moveTo(itemId: Int, viewId: Int) {
        view<BottomNavigationView>(R.id.bottomNav).selectedItemId = itemId
        // Waits for a view of the new screen to exist, then settles so its loads finish before
        // visibility is checked.
        idleUntil { findViewById<View>(viewId) != null }
        settle()
    }

    private fun MainActivity.assertGone(vararg ids: Int) = window.decorView.assertGone(*ids)

    private fun View.assertGone(vararg ids: Int) = ids.forEach {
        // The resource entry name is the assertion message, so a failure names the id that was
        // still shown.
        assertEquals(app.resources.getResourceEntryName(it), View.GONE, findViewById<View>(it).visibility)
    }
}
