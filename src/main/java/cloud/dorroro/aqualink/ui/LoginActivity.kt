/*
 * Serves as the sign-in screen. When a token is already stored, it forwards straight to
 * MainActivity without inflating a layout. Otherwise it sends the typed credentials through
 * AquaRepository.login. On success it stores the token and role in RetrofitClient and the user's
 * name and email in shared preferences, then re-arms AuthExpiredHandler before opening the main
 * screen. On failure it re-enables the button and shows the failure message.
 */
package cloud.dorroro.aqualink.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.api.AuthExpiredHandler
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch

/**
 * 登录页（启动页）。已保存 Token 时直接进入主界面。
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private val repository = AquaRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before inflating, so binding stays uninitialised on this path, and nothing reads
        // it after openMain.
        if (RetrofitClient.getToken() != null) {
            openMain()
            return
        }
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnLogin.setOnClickListener { login() }
    }

    private fun login() {
        val username = binding.etUsername.text.toString().trim()
        // Trimmed like the username, so leading or trailing spaces in a password are never sent.
        val password = binding.etPassword.text.toString().trim()
        // An empty field sends nothing.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, getString(R.string.input_username_password), Toast.LENGTH_SHORT).show()
            return
        }

        // Stays disabled while the request runs, so repeated taps cannot send parallel logins.
        // Only the failure path re-enables it, because success finishes the activity.
        binding.btnLogin.isEnabled = false
        lifecycleScope.launch {
            repository.login(username, password)
                .onSuccess { response ->
                    RetrofitClient.setToken(response.token)
                    // A null role is stored as an empty string.
                    RetrofitClient.setUserRole(response.user.role ?: "")
                    // SettingsFragment reads these two keys from the same file.
                    getSharedPreferences("aqualink_prefs", Context.MODE_PRIVATE).edit()
                        .putString("username", response.user.username)
                        .putString("email", response.user.email ?: "")
                        .apply()
                    // Re-arms the 401 handler, so the next expiry reaches MainActivity again.
                    AuthExpiredHandler.reset()
                    Toast.makeText(this@LoginActivity, getString(R.string.login_success), Toast.LENGTH_SHORT).show()
                    openMain()
                }
                .onFailure { e ->
                    binding.btnLogin.isEnabled = true
                    Toast.makeText(
                        this@LoginActivity,
                        "${getString(R.string.login_failed)}: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes this screen, so Back from MainActivity does not return to it.
        finish()
    }
}
