package cloud.dorroro.aqualink

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CameraTest : AppTest() {

    private fun MainActivity.listed(field: Int) =
        view<RecyclerView>(R.id.rvRecordings).rows().map { it.findViewById<TextView>(field).text.toString() }

    private fun MainActivity.click(id: Int) = view<View>(id).performClick()

    /** The numbers tvRecordingStats shows: count, size in MB, retention days. */
    private fun MainActivity.stats() =
        Regex("\\d+(\\.\\d+)?").findAll(view<TextView>(R.id.tvRecordingStats).text).map { it.value.toDouble() }.toList()

    private fun recordingTypes() = table("recordings").map { it["type"] }

    @Test
    fun showsSnapshotAndDrivesTheFlash() {
        signIn()
        val activity = openTab(R.id.navigation_camera)
        val snapshot = activity.view<ImageView>(R.id.ivSnapshot)
        assertEquals(64, (snapshot.drawable as BitmapDrawable).bitmap.width)
        snapshot.setImageDrawable(null)
        activity.click(R.id.btnSnapshot)
        idleUntil { snapshot.drawable is BitmapDrawable }

        activity.click(R.id.btnFlashOn)
        idleUntil { activity.view<View>(R.id.btnFlashOff).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.view<View>(R.id.btnFlashOn).visibility)
        val auto = activity.view<Button>(R.id.btnFlashAutoToggle)
        val autoOn = auto.text.toString()
        activity.click(R.id.btnFlashAutoToggle)
        idleUntil { auto.text.toString() != autoOn }
        activity.click(R.id.btnFlashSnapshot)
        idleUntil { backend.flashActions.size == 3 }
        assertEquals(listOf("FLASH_ON", "AUTO_OFF", "FLASH_SNAPSHOT"), backend.flashActions)
    }

    @Test
    fun recordsGeneratesAndListsRecordingsWithStatsAndTypeFilter() {
        signIn()
        val activity = openTab(R.id.navigation_camera)
        // 2 recordings, 62.0 MB, kept 90 days (the seed's setting).
        assertEquals(listOf(2.0, 62.0, 90.0), activity.stats())
        assertEquals(table("recordings").map { it["filename"] }.reversed(), activity.listed(R.id.tvFilename))

        activity.click(R.id.btnStartRecording)
        idleUntil { latestToast() == str(R.string.recording_started) }
        activity.click(R.id.btnStopRecording)
        idleUntil { activity.listed(R.id.tvFilename).size == 3 }
        assertEquals(listOf("hourly_video", "recording", "recording"), recordingTypes())
        assertEquals(table("recordings").last()["filename"], activity.listed(R.id.tvFilename).first())

        activity.click(R.id.btnGenerateVideo)
        idleUntil { recordingTypes().size == 4 }
        assertEquals("hourly_video", recordingTypes().last())

        activity.view<Spinner>(R.id.spinnerTypeFilter).setSelection(3)
        idleUntil { activity.listed(R.id.tvDuration).size == 2 }
        assertEquals(listOf("recording", "recording"), activity.listed(R.id.tvDuration))
    }

    @Test
    fun cleanupAsksFirstAndRemovesOnlyExpiredRecordings() {
        signIn()
        val activity = openTab(R.id.navigation_camera)
        fun answerCleanup(button: Int) {
            activity.click(R.id.btnCleanup)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            settle()
        }

        answerCleanup(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, table("recordings").size)

        answerCleanup(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("rec_yesterday.mp4"), table("recordings").map { it["filename"] })
        idleUntil { activity.listed(R.id.tvFilename) == listOf("rec_yesterday.mp4") }
        idleUntil { activity.stats() == listOf(1.0, 12.0, 90.0) }
    }

    @Test
    fun opensTheCloudStorageLink() {
        signIn()
        val activity = openTab(R.id.navigation_camera)
        activity.click(R.id.btnOpenCloudStorage)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://storage.example/", opened.dataString)
    }

    @Test
    fun failedSnapshotShowsError() {
        signIn()
        val activity = openTab(R.id.navigation_camera)
        backend.failNext = 1
        activity.click(R.id.btnSnapshot)
        idleUntil { latestToast() == str(R.string.error_snapshot) }
    }
}
