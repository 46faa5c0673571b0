/*
 * Hosts the bottom-navigation pages in a NavHostFragment and opens the AI chat from the floating
 * button with the tag ai_chat. It also registers a callback with AuthExpiredHandler that sends the
 * user back to LoginActivity on an unauthorised answer. onDestroy unregisters that callback only
 * while it is still the current one.
 */
package cloud.dorroro.aqualink.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.api.AuthExpiredHandler
import cloud.dorroro.aqualink.databinding.ActivityMainBinding
import cloud.dorroro.aqualink.ui.fragment.AiChatFragment

/**
 * 主界面：底部导航切换五个页面，悬浮按钮打开 AI 助手。
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    /** Runs on the OkHttp thread on a 401: back to the login screen, with the back stack cleared. */
    private val onTokenExpired: () -> Unit = {
        runOnUiThread {
            // NEW_TASK together with CLEAR_TASK replaces the whole task, so no earlier screen
            // stays behind the login screen.
            startActivity(
                Intent(this, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast requires the navHostFragment container in the layout to hold a NavHostFragment.
        val navHost = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        NavigationUI.setupWithNavController(binding.bottomNav, navHost.navController)

        binding.fabAiChat.setOnClickListener {
            AiChatFragment().show(supportFragmentManager, "ai_chat")
        }

        // Each new instance, e.g. after a rotation, overwrites the callback with its own lambda,
        // which is why onDestroy compares by identity.
        AuthExpiredHandler.onTokenExpired = onTokenExpired
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only drops the callback if no newer MainActivity has set its own.
        if (AuthExpiredHandler.onTokenExpired === onTokenExpired) {
            AuthExpiredHandler.onTokenExpired = null
        }
    }
}
