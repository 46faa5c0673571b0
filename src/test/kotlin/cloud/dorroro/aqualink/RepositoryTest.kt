/*
 * Drives AquaRepository and TaskAdapter against the test backend. It checks that the repository
 * falls back to LocalCache only when the server cannot be reached at all, that a refusal's error
 * text comes through, and what schedule text each kind of task shows.
 */
package cloud.dorroro.aqualink

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import cloud.dorroro.aqualink.data.local.LocalCache
import cloud.dorroro.aqualink.data.model.ScheduledTask
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.ui.adapter.TaskAdapter
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RepositoryTest : AppTest() {

    @Test
    fun fallsBackToTheCacheOnlyWhenTheBackendCannotBeReached() = runBlocking {
        signIn()
        val repository = AquaRepository()
        val sensors = repository.getSensors().getOrThrow()

        // An HTTP error is an answer: no cache, no offline mode, and its message says why.
        backend.failNext = 1
        val failed = repository.getSensors()
        assertTrue(failed.isFailure)
        assertFalse(LocalCache.isOfflineMode)

        // With the server stopped the connection itself fails. This is the case that serves the
        // cached sensors and turns offline mode on.
        backend.stop()
        assertEquals(sensors, repository.getSensors().getOrThrow())
        assertTrue(LocalCache.isOfflineMode)
        // Calls that keep nothing have nothing to fall back on.
        assertTrue(repository.markAlertRead(1).exceptionOrNull() is IOException)

        // Restarting on the same port keeps the client's base URL valid, and the next successful
        // call clears offline mode.
        backend.start(backend.port)
        repository.getSensors().getOrThrow()
        assertFalse(LocalCache.isOfflineMode)
    }

    @Test
    fun saysWhyTheBackendRefused() = runBlocking {
        signIn()
        // The backend refuses a wrong old password with status 400 and that error text, which the
        // failure's message must carry.
        val result = AquaRepository().changePassword("wrong", "new")
        assertEquals("原密码错误", result.exceptionOrNull()?.message)
    }

    @Test
    fun describesEachKindOfSchedule() {
        // Intervals are in seconds: 7200 is a whole number of hours, but 5400 is not and stays in
        // minutes. A cron expression on an interval task is described from the cron. Sunday (0)
        // and the weekday range 1-5 get names, an unknown pattern is shown raw, and an empty one
        // is shown as not set.
        val cases = listOf(
            ScheduledTask(1, "t", 1, "on", "interval", 7200, "") to "每隔 2小时",
            ScheduledTask(2, "t", 1, "on", "interval", 5400, "") to "每隔 90分钟",
            ScheduledTask(3, "t", 1, "on", "interval", 0, "*/15 * * * *") to "每隔15分钟",
            ScheduledTask(4, "t", 1, "on", "cron", null, "30 7 * * *") to "每天 07:30",
            ScheduledTask(5, "t", 1, "on", "cron", null, "0 9 * * 0") to "每周日 09:00",
            ScheduledTask(6, "t", 1, "on", "cron", null, "0 9 * * 1-5") to "每周工作日 09:00",
            ScheduledTask(7, "t", 1, "on", "cron", null, "0 0 1 * *") to "Cron: 0 0 1 * *",
            ScheduledTask(8, "t", 1, "on", "cron", null, "") to "未设置"
        )
        val adapter = TaskAdapter {}
        adapter.submitList(cases.map { it.first })
        val parent = FrameLayout(ContextThemeWrapper(app, R.style.Theme_AquaLink))
        // Each case gets a fresh holder bound at its own list index, so the tvTaskCron text
        // belongs to that task alone.
        cases.forEachIndexed { index, (_, expected) ->
            val holder = adapter.createViewHolder(parent, 0)
            adapter.bindViewHolder(holder, index)
            assertEquals(expected, holder.itemView.findViewById<TextView>(R.id.tvTaskCron).text.toString())
        }
    }
}
