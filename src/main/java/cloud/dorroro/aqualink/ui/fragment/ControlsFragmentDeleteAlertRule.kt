/*
 * Deletes an alert rule by id through the repository, then shows a toast and reloads the alert
 * rules on success, or logs and toasts an error on failure.
 */
package cloud.dorroro.aqualink.ui.fragment

import android.util.Log
import android.widget.Toast
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.model.AlertRule

internal suspend fun ControlsFragment.performDeleteAlertRule(rule: AlertRule) {
    repository.deleteAlertRule(rule.id)
        .onSuccess {
            // The repository call suspends, so the fragment may be detached when it returns;
            // requireContext would then throw.
            if (isAdded) {
                Toast.makeText(requireContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show()
            }
            loadAlertRules()
        }
        .onFailure { e ->
            Log.e("ControlsFragment", "删除警报规则失败", e)
            if (isAdded) {
                Toast.makeText(requireContext(), "删除警报规则失败", Toast.LENGTH_SHORT).show()
            }
        }
}
