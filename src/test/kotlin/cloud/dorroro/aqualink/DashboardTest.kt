/*
 * Checks the Dashboard tab against the backend: sensor values, device rows and switches, board
 * status, the newest alerts and the trend chart. Readings are posted through the repository before
 * the tab opens, and later backend changes reach the screen only through the 10 s refresh, which
 * autoRefresh triggers by advancing the main looper. Device rows are found by the name stored in
 * the devices table, so positions in the list do not matter. The last test stops the backend to
 * show that cached data stays on screen under an offline banner.
 */
package cloud.dorroro.aqualink

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.ui.MainActivity
import com.github.mikephil.charting.charts.LineChart
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DashboardTest : AppTest() {

    private fun MainActivity.texts(list: Int, field: Int) =
        view<RecyclerView>(list).rows().map { it.findViewById<TextView>(field).text.toString() }

    /**
     * Throws NoSuchElementException if no row shows the name stored for that device id.
     */
    private fun MainActivity.deviceRow(id: Int): View =
        view<RecyclerView>(R.id.rvDevices).rows().first { it.findViewById<TextView>(R.id.tvDeviceName).text == row("devices", id)["name"] }

    private fun View.status() = findViewById<TextView>(R.id.tvDeviceStatus).text.toString()

    /** Posts readings of the temperature sensor above the seeded rule's threshold of 30, one alert each. */
    private fun overheat(vararg values: Double) = values.forEach { runBlocking { AquaRepository().createSensorData(1, it) }.getOrThrow() }

    /**
     * Advancing the main looper by 10 seconds runs the dashboard's periodic refresh once.
     */
    private fun autoRefresh() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    @Test
    fun showsSensorsDevicesNewestAlertsBoardsAndTrend() {
        signIn()
        overheat(31.0, 32.0, 33.0, 34.0, 35.0, 36.0)
        val activity = openTab(R.id.navigation_dashboard)

        assertEquals(table("sensors").map { it["name"] }, activity.texts(R.id.rvSensors, R.id.tvSensorName))
        // The newest temperature reading, 36, is what the sensor card shows, formatted with two
        // decimals.
        assertEquals(listOf("36.00 °C", "7.10 pH", "192.00 ppm", "40.50 cm"), activity.texts(R.id.rvSensors, R.id.tvSensorValue))
        assertEquals(table("devices").map { it["name"] }, activity.texts(R.id.rvDevices, R.id.tvDeviceName))
        // Two of the three boards report online.
        assertEquals("${str(R.string.board_online)} (2/3)", activity.view<TextView>(R.id.boardStatusText).text.toString())
        val alerts = activity.texts(R.id.rvAlerts, R.id.tvAlertMessage)
        // Six readings above the threshold give six alerts, but only the five newest are listed,
        // newest first: 36 leads and 32 ends the list, so 31 is dropped.
        assertEquals(5, alerts.size)
        assertTrue(alerts.first(), alerts.first().contains("36") && alerts.last().contains("32"))
        val trend = activity.view<LineChart>(R.id.chartTrend).data!!.dataSets
        assertEquals(table("sensors").map { it["name"] }.toSet(), trend.map { it.label }.toSet())
    }

    @Test
    fun togglesADeviceAndAutoRefreshShowsBackendChanges() {
        signIn()
        val activity = openTab(R.id.navigation_dashboard)
        assertEquals(str(R.string.device_off), activity.deviceRow(2).status())

        activity.deviceRow(2).findViewById<CompoundButton>(R.id.switchDevice).performClick()
        idleUntil { activity.deviceRow(2).status() == str(R.string.device_on) }
        assertEquals(true, row("devices", 2)["is_on"])

        // The change is made in the backend's table directly, so only the refresh can bring it to
        // the screen.
        row("devices", 3)["is_on"] = false
        autoRefresh()
        idleUntil { activity.deviceRow(3).status() == str(R.string.device_off) }
        assertTrue(activity.deviceRow(3).findViewById<CompoundButton>(R.id.switchDevice).isChecked.not())
    }

    @Test
    fun failedToggleShowsErrorAndKeepsState() {
        signIn()
        val activity = openTab(R.id.navigation_dashboard)
        backend.failNext = 1
        activity.deviceRow(1).findViewById<CompoundButton>(R.id.switchDevice).performClick()
        idleUntil { latestToast() == str(R.string.error_control_device) }
        // Device 1 stays on in the backend after the refused call.
        assertEquals(true, row("devices", 1)["is_on"])
    }

    @Test
    fun tappingAnUnreadAlertMarksItRead() {
        signIn()
        overheat(31.0)
        val activity = openTab(R.id.navigation_dashboard)
        val alert = table("alerts").single()
        assertEquals(false, alert["is_read"])

        // Tapping the only alert must mark the very row map read, which the wait checks.
        activity.view<RecyclerView>(R.id.rvAlerts).rows().single().performClick()
        idleUntil { alert["is_read"] == true }
    }

    @Test
    fun unreachableBackendShowsCachedDataWithOfflineBanner() {
        signIn()
        val activity = openTab(R.id.navigation_dashboard)
        val banner = activity.view<View>(R.id.tvOfflineBanner)
        assertEquals(View.GONE, banner.visibility)

        // Once the backend stops, the next refresh fails; the values shown are the last loaded
        // ones, 26.20 °C rather than a new reading.
        backend.stop()
        autoRefresh()
        idleUntil { banner.visibility == View.VISIBLE }
        idleUntil { activity.view<TextView>(R.id.boardStatusText).text.toString() == "${str(R.string.board_offline)} (${str(R.string.offline_banner)})" }
        assertEquals(listOf("26.20 °C", "7.10 pH", "192.00 ppm", "40.50 cm"), activity.texts(R.id.rvSensors, R.id.tvSensorValue))
        assertEquals(table("devices").map { it["name"] }, activity.texts(R.id.rvDevices, R.id.tvDeviceName))
    }
}
