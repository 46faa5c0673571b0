package cloud.dorroro.aqualink

import android.app.Application
import cloud.dorroro.aqualink.util.NotificationHelper

/**
 * Application class for AquaLink Android app
 */
class AquaLinkApp : Application() {

    override fun onCreate() {
        // Set before anything else runs, because RetrofitClient's preferences read this instance
        // lazily.
        super.onCreate()
        // Accessing instance before this line throws UninitializedPropertyAccessException.
        instance = this

        // Create notification channel
        NotificationHelper.createNotificationChannel(this)
    }

    companion object {
        lateinit var instance: AquaLinkApp
            private set
    }
}
