// The app's start here: Android itself is Robolectric (the Android host for this build), so this
// launcher starts the backend stand-in, points the app's setting (aqualink.api.url) at it, launches
// the app as Android's launcher would (AquaLinkApp, then the launcher LoginActivity) and saves a
// picture of the screen. With -Daccount=user:password it also logs in and saves the dashboard.
// Run: mvn -q test -Dtest=StartApp [-Daccount=admin:admin123]
package aqualink.backend

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.ui.LoginActivity
import cloud.dorroro.aqualink.ui.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val backend = Backend()
        backend.start(System.getProperty("aqualink.backend.port")?.toInt() ?: 0)
        System.setProperty("aqualink.api.url", backend.url)
        println("backend stand-in at ${backend.url}")
        try {
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
            save(login, "login")
            val account = System.getProperty("account")?.split(":", limit = 2) ?: return
            login.findViewById<EditText>(R.id.etUsername).setText(account[0])
            login.findViewById<EditText>(R.id.etPassword).setText(account.getOrElse(1) { "" })
            login.findViewById<Button>(R.id.btnLogin).performClick()
            var next: Intent? = null
            idle { next = shadowOf(login).nextStartedActivity; next != null }
            check(next?.component?.className == MainActivity::class.java.name) { "login failed: no main screen" }
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            idle(3000) { false }
            save(main, "dashboard")
        } finally {
            backend.stop()
        }
    }

    /** Runs the main looper until [done], or for [ms] at most. */
    private fun idle(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun save(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${activity.javaClass.simpleName} saved to $file")
    }
}
