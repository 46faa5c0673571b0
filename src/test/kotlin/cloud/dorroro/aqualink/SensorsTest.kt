/*
 * Exercises the sensors tab of MainActivity under Robolectric against the test backend: filtering
 * the reading list, adding a manual reading, exporting CSV and saving the trend chart as PNG.
 * Output files are looked for in the aqualink folder of external storage. The export tests call
 * storageAccess before clicking to set the all-files app-op the app checks.
 */
package cloud.dorroro.aqualink

import android.app.AppOpsManager
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.ui.MainActivity
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

class SensorsTest : AppTest() {

    /**
     * There is one row per reading, read as each row's sensor name, so a sensor with several
     * readings appears several times.
     */
    private fun MainActivity.listedSensors() =
        view<RecyclerView>(R.id.rvSensorData).rows().map { it.findViewById<TextView>(R.id.tvSensorName).text.toString() }

    /**
     * Only files whose names start with AquaChart and end in the given extension count, so one
     * helper serves both CSV and PNG.
     */
    private fun exported(ext: String): List<File> =
        File(Environment.getExternalStorageDirectory(), "aqualink").listFiles().orEmpty().filter { it.name.startsWith("AquaChart") && it.name.endsWith(ext) }

    /**
     * What Environment.isExternalStorageManager() answers: the all-files access app-op of the first
     * external dir, which Robolectric has only once one is added.
     */
    private fun storageAccess(granted: Boolean) {
        ShadowEnvironment.addExternalDir("sdcard")
        // MODE_ERRORED is the denied case. The app-op is set for this app's own uid and package.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    }

    /** Opens the manual reading dialog, picks the sensor at [sensorIndex], types [value] and submits. */
    private fun MainActivity.addReading(value: String, sensorIndex: Int = 0) {
        view<Button>(R.id.btnAddData).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<Spinner>(R.id.spinnerSensor)!!.setSelection(sensorIndex)
        dialog.findViewById<EditText>(R.id.etValue)!!.setText(value)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun filtersReadingsBySensorTypeAndStartDate() {
        signIn()
        val activity = openTab(R.id.navigation_sensors)
        // Unfiltered, the list shows every reading in the backend table.
        assertEquals(table("sensor_data").size, activity.listedSensors().size)

        val spinner = activity.view<Spinner>(R.id.spinnerSensorType)
        // The ph entry is looked up by its text rather than by a fixed index.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == "ph" })
        // The test expects six ph readings, all from sensor 2.
        idleUntil { activity.listedSensors().size == 6 }
        assertEquals(setOf(row("sensors", 2)["name"]), activity.listedSensors().toSet())

        activity.view<Button>(R.id.btnStartDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // A start date a year ahead is later than every reading's timestamp, so the list must
        // empty.
        val future = LocalDate.now().plusYears(1)
        // DatePicker months count from 0, hence monthValue - 1.
        picker.updateDate(future.year, future.monthValue - 1, future.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.listedSensors().isEmpty() }
        assertEquals(future.toString(), activity.view<Button>(R.id.btnStartDate).text.toString())
    }

    @Test
    fun manualReadingSendsOnlyNumbers() {
        signIn()
        val activity = openTab(R.id.navigation_sensors)
        val before = table("sensor_data").size

        // A blank value and a non-number are both refused, so no reading reaches the backend
        // table.
        activity.addReading("  ")
        activity.addReading("abc")
        assertEquals(before, table("sensor_data").size)

        // Spinner index 1 is expected to be the sensor with id 2.
        activity.addReading("7.35", sensorIndex = 1)
        idleUntil { latestToast() == str(R.string.data_added) }
        val added = table("sensor_data").last()
        assertEquals(before + 1, table("sensor_data").size)
        // Backend rows hold numbers as Double, so values are compared through Number.
        assertEquals(2.0, (added["sensor_id"] as Number).toDouble(), 0.0)
        assertEquals(7.35, (added["value"] as Number).toDouble(), 0.0)
        idleUntil { activity.listedSensors().size == before + 1 }
    }

    @Test
    fun exportsCsvOnlyWithStorageAccess() {
        signIn()
        val activity = openTab(R.id.navigation_sensors)
        val export = activity.view<Button>(R.id.btnExportCsv)

        // Without access, the click opens the all-files access settings for this package and no
        // file is written.
        storageAccess(false)
        export.performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        settle()
        assertTrue(exported(".csv").isEmpty())

        storageAccess(true)
        export.performClick()
        idleUntil { latestToast()?.startsWith(str(R.string.export_success)) == true }
        // single() also fails if more than one CSV was written.
        val lines = exported(".csv").single().readLines()
        assertEquals("id,sensor_id,sensor_name,sensor_type,unit,value,timestamp", lines.first())
        // The file has a header plus one line per reading, in the backend's column order.
        assertEquals(table("sensor_data").size, lines.drop(1).size)
        // With access granted, no settings screen is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun savesTheChartAsPng() {
        storageAccess(true)
        signIn()
        val activity = openTab(R.id.navigation_sensors)
        val chart = activity.view<android.view.View>(R.id.chartTrend)
        // The chart must be laid out with a real size, because the saved PNG's width and height
        // are compared with it.
        assertTrue(chart.width > 1 && chart.height > 1)

        activity.view<Button>(R.id.btnSaveChart).performClick()
        assertTrue(latestToast()!!.startsWith(str(R.string.chart_saved)))
        val png = BitmapFactory.decodeFile(exported(".png").single().path)
        assertEquals(chart.width to chart.height, png.width to png.height)
    }
}
