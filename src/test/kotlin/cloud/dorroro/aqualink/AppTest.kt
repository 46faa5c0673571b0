package cloud.dorroro.aqualink

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import aqualink.backend.Backend
import cloud.dorroro.aqualink.data.api.AuthExpiredHandler
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.data.local.LocalCache
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The app as it runs here: Robolectric for Android, the backend stand-in on 127.0.0.1 and the
 * app's setting pointing at it. Each test starts from the seed, logged out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h860dp")
abstract class AppTest {

    companion object {
        /** One per Robolectric sandbox, started before the app's RetrofitClient reads the setting. */
        val backend: Backend by lazy {
            Backend().also {
                it.start()
                System.setProperty("aqualink.api.url", it.url)
            }
        }
    }

    @Before
    fun resetApp() {
        backend.start(backend.port)
        backend.reset()
        backend.failNext = 0
        RetrofitClient.clearToken()
        AuthExpiredHandler.reset()
        AuthExpiredHandler.onTokenExpired = null
        LocalCache.notifyOnline()
    }

    /** Signs in through the app's repository and stores the session as LoginActivity does. */
    fun signIn(username: String = "admin", password: String = "admin123") {
        val response = runBlocking { AquaRepository().login(username, password) }.getOrThrow()
        RetrofitClient.setToken(response.token)
        RetrofitClient.setUserRole(response.user.role ?: "")
    }

    /** Runs the main looper, with real time passing for the network, until [done] holds. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** MainActivity, moved to the tab of [itemId] with its fragment's first loads done. */
    fun openTab(itemId: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = itemId
        idleUntil { currentFragment(activity)?.isResumed == true }
        settle()
        return activity
    }

    fun currentFragment(activity: MainActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** Lets the calls in flight finish: idles until the main looper stays empty for a while. */
    fun settle(quietMs: Long = 300) {
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < quietMs) {
            val looper = shadowOf(Looper.getMainLooper())
            if (!looper.isIdle) {
                looper.idle()
                quietSince = System.currentTimeMillis()
            }
            Thread.sleep(10)
        }
    }

    val app: Context get() = RuntimeEnvironment.getApplication()

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** A click whose listener runs later, as a dialog's buttons post theirs. */
    fun View.tap() {
        performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun <V : View> Activity.view(id: Int): V = findViewById(id)

    /** The item views a RecyclerView shows, laid out. */
    fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 10_000)
        return (0 until childCount).map { getChildAt(it) }
    }

    fun table(name: String) = backend.table(name)

    fun row(name: String, id: Int) = table(name).first { (it["id"] as Number).toInt() == id }
}
