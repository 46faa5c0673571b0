/*
 * Registers the app's high-importance alert notification channel, with its name and description
 * read from string resources; below Android O it returns at once, so callers need no version check
 * of their own.
 */
package cloud.dorroro.aqualink.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import cloud.dorroro.aqualink.R

/**
 * 告警通知渠道
 */
object NotificationHelper {

    /**
     * Notifications must name this id to land in this channel; a new id would register a separate
     * channel beside the old one.
     */
    private const val ALERT_CHANNEL_ID = "aqualink_alerts"

    /** Channels exist from Android O on; creating an existing channel again only updates it. */
    fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            ALERT_CHANNEL_ID,
            context.getString(R.string.alert_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.alert_channel_description)
        }
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}
