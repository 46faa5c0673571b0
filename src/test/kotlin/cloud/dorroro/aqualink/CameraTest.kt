/*
 * Tests the camera tab against the backend. Each test signs in, opens the tab with openTab, clicks
 * its buttons, and waits with idleUntil on either the views or the backend's state: flashActions
 * and the recordings table. The helpers lay out the recordings list to read its row texts and read
 * the stats line. Covered are the snapshot and flash controls, recording and video generation, the
 * stats, a type filter that must survive a pull-to-refresh, cleanup behind a confirmation dialog,
 * the cloud storage link, and a failed snapshot.
 */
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cloud.dorroro.aqualink.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CameraTest : AppTest() {

    /**
     * Lays out the list and reads one text field per row; rows beyond the laid-out height would be
     * missing.
     */
    private fun MainActivity.listed(field: Int) =
        view<RecyclerView>(R.id.rvRecordings).rows().map { it.findViewById<TextView>(field).text.toString() }

    private fun MainActivity.click(id: Int) = view<View>(id).performClick()

    private fun MainActivity.stats() = view<TextView>(R.id.tvRecordingStats).text.toString()

    private fun recordingTypes() = table("recordings").map { it["type"] }

    @Test
    fun showsSnapshotAndDrivesTheFlash() {
        signIn()
        val activity = openTab(R.id.navigation_camera)
        val snapshot = activity.view<ImageView>(R.id.ivSnapshot)
        // The tab's first load shows a 64 px wide bitmap. Clearing it lets the wait below prove
        // that the button fetched a new one.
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
        // The expected text is not fixed; the wait only needs the label to differ from the one
        // remembered before the click.
        idleUntil { auto.text.toString() != autoOn }
        activity.click(R.id.btnFlashSnapshot)
        // Each click reaches the backend asynchronously, so the wait is for all three actions
        // before their order is checked.
        idleUntil { backend.flashActions.size == 3 }
        assertEquals(listOf("FLASH_ON", "AUTO_OFF", "FLASH_SNAPSHOT"), backend.flashActions)
    }

    @Test
    fun recordsGeneratesAndListsRecordingsWithStatsAndTypeFilter() {
        signIn()
        val activity = openTab(R.id.navigation_camera)
        // 2 recordings, 62.0 MB, kept 90 days (the seed's setting).
        assertEquals("录像: 2条 | 62.0MB | 保留90天", activity.stats())
        // The list shows the newest recording first, which is the table's order reversed.
        assertEquals(table("recordings").map { it["filename"] }.reversed(), activity.listed(R.id.tvFilename))

        activity.click(R.id.btnStartRecording)
        idleUntil { latestToast() == str(R.string.recording_started) }
        activity.click(R.id.btnStopRecording)
        idleUntil { activity.listed(R.id.tvFilename).size == 3 }
        // Stopping appends a row of type "recording", so the table's last row is the list's first.
        assertEquals(listOf("hourly_video", "recording", "recording"), recordingTypes())
        assertEquals(table("recordings").last()["filename"], activity.listed(R.id.tvFilename).first())

        activity.click(R.id.btnGenerateVideo)
        idleUntil { recordingTypes().size == 4 }
        assertEquals("hourly_video", recordingTypes().last())
        // A pull reloads the stats and ends with the spinner gone.
        val swipe = activity.view<SwipeRefreshLayout>(R.id.swipeRefresh)
        fun pull() {
            swipe.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        pull()
        // Both conditions must hold: the spinner is gone and the stats count all four recordings.
        idleUntil { !swipe.isRefreshing && activity.stats().startsWith("录像: 4条") }

        activity.view<Spinner>(R.id.spinnerTypeFilter).setSelection(3)
        idleUntil { activity.listed(R.id.tvDuration).size == 2 }
        assertEquals(listOf("recording", "recording"), activity.listed(R.id.tvDuration))
        // The filter holds through a pull.
        pull()
        idleUntil { !swipe.isRefreshing }
        // settle() lets any reload posted after the spinner hides finish before the filter is
        // checked again.
        settle()
        assertEquals(listOf("recording", "recording"), activity.listed(R.id.tvDuration))
    }

    @Test
    fun cleanupAsksFirstAndRemovesOnlyExpiredRecordings() {
        signIn()
        val activity = openTab(R.id.navigation_camera)
        // This uses performClick, not tap(); settle() afterwards idles the looper and waits out
        // the network call.
        fun answerCleanup(button: Int) {
            activity.click(R.id.btnCleanup)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            settle()
        }

        answerCleanup(DialogInterface.BUTTON_NEGATIVE)
        // Declining leaves both seeded recordings in place.
        assertEquals(2, table("recordings").size)

        answerCleanup(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("rec_yesterday.mp4"), table("recordings").map { it["filename"] })
        idleUntil { activity.listed(R.id.tvFilename) == listOf("rec_yesterday.mp4") }
        // Removing one recording brings the stats from 62.0MB to 12.0MB, so the deleted file
        // accounted for 50 MB.
        idleUntil { activity.stats() == "录像: 1条 | 12.0MB | 保留90天" }
    }

    @Test
    fun opensTheCloudStorageLink() {
        signIn()
        val activity = openTab(R.id.navigation_camera)
        activity.click(R.id.btnOpenCloudStorage)
        // Robolectric records the started intent instead of launching it, so its action and data
        // can be checked here.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://storage.example/", opened.dataString)
    }

    @Test
    fun failedSnapshotShowsError() {
        signIn()
        val activity = openTab(R.id.navigation_camera)
        // The next backend request, the snapshot call, fails, and the test expects the snapshot
        // error toast.
        backend.failNext = 1
        activity.click(R.id.btnSnapshot)
        idleUntil { latestToast() == str(R.string.error_snapshot) }
    }
}
