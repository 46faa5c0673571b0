/*
 * Deletes an automation rule by id and, once the repository's Result returns, either confirms with
 * a toast and reloads the rules or logs the exception and shows the delete-rule error.
 */
package cloud.dorroro.aqualink.ui.fragment

import android.util.Log
import android.widget.Toast
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.model.AutomationRule

internal suspend fun ControlsFragment.performDeleteRule(rule: AutomationRule) {
    repository.deleteAutomationRule(rule.id)
        .onSuccess {
            if (isAdded) {
                Toast.makeText(requireContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show()
            }
            // Runs whether or not the fragment is still added.
            loadRules()
        }
        .onFailure { e ->
            Log.e("ControlsFragment", "删除规则失败", e)
            if (isAdded) {
                Toast.makeText(requireContext(), getString(R.string.error_delete_rule), Toast.LENGTH_SHORT).show()
            }
        }
}
