/*
 * Shows and edits four groups of server settings (email, WebDAV, AI, system) and handles password
 * change and logout. On view creation it fills the model spinner, wires the buttons, shows the
 * stored user info, and starts one coroutine per settings group that copies the server values into
 * the input fields. Each save button reads its fields into a map, sends it through AquaRepository
 * and reports the result with a toast. The view binding is the shared state: it exists only
 * between onCreateView and onDestroyView, so every asynchronous callback checks _binding or
 * isAdded before it touches the UI.
 */
package cloud.dorroro.aqualink.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.databinding.DialogChangePasswordBinding
import cloud.dorroro.aqualink.databinding.FragmentSettingsBinding
import cloud.dorroro.aqualink.ui.LoginActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.launch

class SettingsFragment : Fragment() {

    companion object {
        private const val TAG = "SettingsFragment"
    }

    /**
     * Backing field for the view binding. It is non-null only while the view exists, and the
     * binding getter throws outside that window, which is why the coroutine callbacks test
     * _binding or isAdded first.
     */
    private var _binding: FragmentSettingsBinding? = null
    private val binding get() = _binding!!
    private val repository = AquaRepository()

    /**
     * The order of this list defines the spinner positions. Loading maps a saved model name to its
     * index, and saving maps the selected position back to a name. For example, a saved
     * "deepseek-v4-pro" selects position 1.
     */
    private val modelList = listOf("deepseek-v4-flash", "deepseek-v4-pro")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set up first so that it already exists when the asynchronous AI settings
        // result calls setSelection.
        setupModelSpinner()
        setupButtons()
        loadUserInfo()
        // The four loads run as independent coroutines, so they can finish in any order. A failure
        // in one only logs and leaves the other groups untouched.
        loadAllSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view binding is dropped here, and the null checks in the load callbacks depend on it
        // being null.
        _binding = null
    }

    private fun setupModelSpinner() {
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, modelList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerModel.adapter = adapter
    }

    private fun setupButtons() {
        // Demo status is read once, when the buttons are wired. The logout button stays visible
        // for demo users.
        val isDemo = RetrofitClient.isDemoUser()

        binding.btnSaveEmail.setOnClickListener { saveEmailSettings() }
        binding.btnSaveWebdav.setOnClickListener { saveWebdavSettings() }
        binding.btnSaveAi.setOnClickListener { saveAiSettings() }
        binding.btnSaveSystem.setOnClickListener { saveSystemSettings() }
        binding.btnChangePassword.setOnClickListener { showChangePasswordDialog() }
        binding.btnLogout.setOnClickListener { showLogoutConfirm() }

        // 演示用户隐藏保存和修改密码按钮
        if (isDemo) {
            binding.btnSaveEmail.visibility = View.GONE
            binding.btnSaveWebdav.visibility = View.GONE
            binding.btnSaveAi.visibility = View.GONE
            binding.btnSaveSystem.visibility = View.GONE
            binding.btnChangePassword.visibility = View.GONE
        }
    }

    private fun loadUserInfo() {
        // This uses the same preferences file that logout() clears completely, so after logout
        // both values read back as empty.
        val prefs = requireContext().getSharedPreferences("aqualink_prefs", Context.MODE_PRIVATE)
        val username = prefs.getString("username", "") ?: ""
        val email = prefs.getString("email", "") ?: ""

        binding.tvUsername.text = username
        // An empty stored email shows the no_data string instead of a blank field.
        binding.tvEmail.text = if (email.isEmpty()) getString(R.string.no_data) else email

        // 角色显示
        val role = RetrofitClient.getUserRole()
        // Any role value other than the three listed falls through to the ordinary-user label.
        val roleText = when (role) {
            "super_admin" -> "超级管理员"
            "admin" -> "管理员"
            "demo" -> "演示用户（只读）"
            else -> "普通用户"
        }
        binding.tvRole.text = roleText
    }

    private fun loadAllSettings() {
        loadEmailSettings()
        loadWebdavSettings()
        loadAiSettings()
        loadSystemSettings()
    }

    private fun loadEmailSettings() {
        lifecycleScope.launch {
            // The result can arrive after the view is destroyed, so the success callback returns
            // early when _binding is null and the load is dropped.
            repository.getEmailSettings()
                .onSuccess { settings ->
                    if (_binding == null) return@onSuccess
                    binding.etSmtpServer.setText(settings.smtpServer)
                    binding.etSmtpPort.setText(settings.smtpPort.toString())
                    binding.etSmtpUser.setText(settings.username)
                    // The password field is cleared rather than filled. saveEmailSettings only
                    // sends a password when this field is non-empty, so leaving it blank means the
                    // password is not included in the save.
                    binding.etSmtpPassword.setText("")
                    // The sender-email field shows the settings' recipient value, and
                    // saveEmailSettings writes it back under the "recipient" key, so this field
                    // and that key correspond in both directions.
                    binding.etSenderEmail.setText(settings.recipient)
                }
                .onFailure { e -> Log.e(TAG, "加载邮件设置失败", e) }
        }
    }

    private fun loadWebdavSettings() {
        lifecycleScope.launch {
            repository.getWebdavSettings()
                .onSuccess { settings ->
                    if (_binding == null) return@onSuccess
                    binding.etWebdavUrl.setText(settings.url)
                    binding.etWebdavUsername.setText(settings.username)
                    // This is cleared for the same reason as the SMTP password: a blank field
                    // makes saveWebdavSettings omit "password".
                    binding.etWebdavPassword.setText("")
                }
                .onFailure { e -> Log.e(TAG, "加载WebDAV设置失败", e) }
        }
    }

    private fun loadAiSettings() {
        lifecycleScope.launch {
            repository.getAiSettings()
                .onSuccess { settings ->
                    if (_binding == null) return@onSuccess
                    // The API key field is never filled on load. If it is left untouched,
                    // saveAiSettings omits "api_key" from the map.
                    binding.etApiUrl.setText(settings.apiUrl)

                    // indexOf returns -1 for a model not in modelList, and the spinner then keeps
                    // its current selection (position 0 on a fresh adapter).
                    val modelIndex = modelList.indexOf(settings.model)
                    if (modelIndex >= 0) {
                        binding.spinnerModel.setSelection(modelIndex)
                    }
                }
                .onFailure { e -> Log.e(TAG, "加载AI设置失败", e) }
        }
    }

    private fun loadSystemSettings() {
        lifecycleScope.launch {
            // Values in this map are untyped. Each field is filled only when its value is a
            // Number, and toInt() truncates, so 30.0 shows "30" and 7.9 shows "7". A missing or
            // non-numeric entry leaves the field's text unchanged.
            repository.getSystemSettings()
                .onSuccess { settings ->
                    if (_binding == null) return@onSuccess

                    (settings["heartbeat_timeout"] as? Number)?.let {
                        binding.etHeartbeatTimeout.setText(it.toInt().toString())
                    }
                    (settings["data_retention_days"] as? Number)?.let {
                        binding.etDataRetention.setText(it.toInt().toString())
                    }
                    (settings["recording_retention_days"] as? Number)?.let {
                        binding.etRecordingRetention.setText(it.toInt().toString())
                    }
                }
                .onFailure { e -> Log.e(TAG, "加载系统设置失败", e) }
        }
    }

    private fun saveEmailSettings() {
        // All values are read from the fields at click time, before the coroutine starts. A blank
        // or non-integer port such as "abc" falls back to 587.
        val settings = mutableMapOf<String, Any>(
            "smtp_server" to binding.etSmtpServer.text.toString().trim(),
            "smtp_port" to (binding.etSmtpPort.text.toString().trim().toIntOrNull() ?: 587),
            "username" to binding.etSmtpUser.text.toString().trim(),
            "recipient" to binding.etSenderEmail.text.toString().trim()
        )

        val password = binding.etSmtpPassword.text.toString().trim()
        // A blank password is left out of the map, so it is not sent with the save.
        if (password.isNotEmpty()) {
            settings["password"] = password
        }

        lifecycleScope.launch {
            repository.saveEmailSettings(settings)
                .onSuccess {
                    // requireContext() throws once the fragment is detached, so the toast is
                    // skipped when the save finishes after the user has left.
                    if (!isAdded) return@onSuccess
                    Toast.makeText(requireContext(), getString(R.string.settings_saved), Toast.LENGTH_SHORT).show()
                }
                .onFailure { e ->
                    Log.e(TAG, "保存邮件设置失败", e)
                    if (!isAdded) return@onFailure
                    Toast.makeText(requireContext(), getString(R.string.error_save_settings), Toast.LENGTH_SHORT).show()
                }
        }
    }

    private fun saveWebdavSettings() {
        // This follows the same pattern as the email save: the fields are trimmed, and the
        // password is added only when non-empty.
        val settings = mutableMapOf<String, Any>(
            "url" to binding.etWebdavUrl.text.toString().trim(),
            "username" to binding.etWebdavUsername.text.toString().trim()
        )

        val password = binding.etWebdavPassword.text.toString().trim()
        if (password.isNotEmpty()) {
            settings["password"] = password
        }

        lifecycleScope.launch {
            repository.saveWebdavSettings(settings)
                .onSuccess {
                    if (!isAdded) return@onSuccess
                    Toast.makeText(requireContext(), getString(R.string.settings_saved), Toast.LENGTH_SHORT).show()
                }
                .onFailure { e ->
                    Log.e(TAG, "保存WebDAV设置失败", e)
                    if (!isAdded) return@onFailure
                    Toast.makeText(requireContext(), getString(R.string.error_save_settings), Toast.LENGTH_SHORT).show()
                }
        }
    }

    private fun saveAiSettings() {
        val apiUrl = binding.etApiUrl.text.toString().trim()
        // A blank URL is replaced with a fixed default. The model comes from indexing modelList
        // with the spinner position, which stays in range because the adapter was built from that
        // same list.
        val settings = mutableMapOf<String, Any>(
            "api_url" to apiUrl.ifEmpty { "https://api.deepseek.com" },
            "model" to modelList[binding.spinnerModel.selectedItemPosition]
        )

        // A blank key is omitted, so it is not sent with the save.
        val apiKey = binding.etApiKey.text.toString().trim()
        if (apiKey.isNotEmpty()) {
            settings["api_key"] = apiKey
        }

        lifecycleScope.launch {
            repository.saveAiSettings(settings)
                .onSuccess {
                    if (!isAdded) return@onSuccess
                    Toast.makeText(requireContext(), getString(R.string.settings_saved), Toast.LENGTH_SHORT).show()
                }
                .onFailure { e ->
                    Log.e(TAG, "保存AI设置失败", e)
                    if (!isAdded) return@onFailure
                    Toast.makeText(requireContext(), getString(R.string.error_save_settings), Toast.LENGTH_SHORT).show()
                }
        }
    }

    private fun saveSystemSettings() {
        val settings = mutableMapOf<String, Any>()

        // Blank or non-integer fields are skipped, so only valid integers are sent. If all three
        // are blank, an empty map is still passed to saveSystemSettings.
        binding.etHeartbeatTimeout.text.toString().trim().toIntOrNull()?.let {
            settings["heartbeat_timeout"] = it
        }
        binding.etDataRetention.text.toString().trim().toIntOrNull()?.let {
            settings["data_retention_days"] = it
        }
        binding.etRecordingRetention.text.toString().trim().toIntOrNull()?.let {
            settings["recording_retention_days"] = it
        }

        lifecycleScope.launch {
            repository.saveSystemSettings(settings)
                .onSuccess {
                    if (!isAdded) return@onSuccess
                    Toast.makeText(requireContext(), getString(R.string.settings_saved), Toast.LENGTH_SHORT).show()
                }
                .onFailure { e ->
                    Log.e(TAG, "保存系统设置失败", e)
                    if (!isAdded) return@onFailure
                    Toast.makeText(requireContext(), getString(R.string.error_save_settings), Toast.LENGTH_SHORT).show()
                }
        }
    }

    private fun showChangePasswordDialog() {
        // The dialog views are inflated fresh on each call, so the fields start empty every time
        // the dialog opens.
        val dialogBinding = DialogChangePasswordBinding.inflate(layoutInflater)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.change_password))
            .setView(dialogBinding.root)
            .setPositiveButton(getString(R.string.submit)) { _, _ ->
                val oldPassword = dialogBinding.etOldPassword.text.toString().trim()
                val newPassword = dialogBinding.etNewPassword.text.toString().trim()
                val confirmPassword = dialogBinding.etConfirmPassword.text.toString().trim()

                // An empty old or new password makes the dialog close with no message and no
                // request, because the positive button dismisses the dialog anyway.
                if (oldPassword.isEmpty() || newPassword.isEmpty()) return@setPositiveButton
                // The comparison is made after trimming, so "abc " and "abc" count as matching,
                // and the trimmed value is what gets sent.
                if (newPassword != confirmPassword) {
                    if (!isAdded) return@setPositiveButton
                    Toast.makeText(requireContext(), getString(R.string.password_mismatch), Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // This is reached only when both passwords are non-empty and the confirmation
                // matches.
                changePassword(oldPassword, newPassword)
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun changePassword(oldPassword: String, newPassword: String) {
        lifecycleScope.launch {
            // On success only a toast is shown; the stored token and preferences are left as they
            // are.
            repository.changePassword(oldPassword, newPassword)
                .onSuccess {
                    if (!isAdded) return@onSuccess
                    Toast.makeText(requireContext(), getString(R.string.password_changed), Toast.LENGTH_SHORT).show()
                }
                .onFailure { e ->
                    Log.e(TAG, "修改密码失败", e)
                    if (!isAdded) return@onFailure
                    // The failure toast is generic; the actual exception goes only to the log.
                    Toast.makeText(requireContext(), getString(R.string.error_change_password), Toast.LENGTH_SHORT).show()
                }
        }
    }

    private fun showLogoutConfirm() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.confirm_logout))
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                logout()
            }
            .setNegativeButton(getString(R.string.no), null)
            .show()
    }

    private fun logout() {
        // 清除Token和本地存储
        RetrofitClient.clearToken()

        // clear() removes every key in this preferences file, not just the username and email that
        // loadUserInfo reads.
        requireContext().getSharedPreferences("aqualink_prefs", Context.MODE_PRIVATE)
            .edit().clear().apply()

        // 跳转到登录页
        val intent = Intent(requireContext(), LoginActivity::class.java)
        // The login screen is started before the host activity finishes, so the app does not close
        // between the two screens.
        startActivity(intent)
        // Finishing the host activity takes it off the back stack, so pressing back from the login
        // screen does not return to these settings.
        requireActivity().finish()
    }
}
