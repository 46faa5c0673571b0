/*
 * Lists AlertRule items, keyed by id for DiffUtil, and turns each rule into a readable condition
 * line according to its mode. Each row also shows a severity label, the cooldown, an active switch
 * and a delete button. A sensor label comes first from the rule's own non-blank sensorName, then
 * from the map given to setSensorNames, then from a "传感器#id" fallback. Switch and delete events go
 * to the constructor callbacks, and both controls are hidden when RetrofitClient.isDemoUser()
 * returns true.
 */
package cloud.dorroro.aqualink.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.data.model.AlertRule
import cloud.dorroro.aqualink.databinding.ItemAlertRuleBinding

class AlertRuleAdapter(
    private val onToggle: (AlertRule) -> Unit,
    private val onDelete: (AlertRule) -> Unit
) : ListAdapter<AlertRule, AlertRuleAdapter.ViewHolder>(AlertRuleDiffCallback()) {

    private var sensorNames: Map<Int, String> = emptyMap()

    fun setSensorNames(names: Map<Int, String>) {
        // The name map is not part of the list items, so DiffUtil would see no change; the full
        // refresh rebinds every row with the new names.
        sensorNames = names
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAlertRuleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(
        private val binding: ItemAlertRuleBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(rule: AlertRule) {
            binding.tvRuleName.text = rule.name

            val condition = when (rule.getMode()) {
                AlertRule.RuleMode.CHANGE_SENSOR -> {
                    // Example: sensorName "" with sensorId 3 and map {3: "pH"} gives "pH". With a
                    // null sensorId the lookup uses key 0, and a miss prints "传感器#null".
                    val name = rule.sensorName?.takeIf { it.isNotBlank() }
                        ?: (sensorNames[rule.sensorId ?: 0] ?: "传感器#${rule.sensorId}")
                    // A missing changeOperator defaults to "abs>=", shown as "≥", and a null
                    // changeThreshold prints 0.0.
                    val op = rule.changeOperator ?: "abs>="
                    "$name 变化量 ${formatChangeOperator(op)} ${rule.changeThreshold ?: 0.0}"
                }
                AlertRule.RuleMode.CHANGE_EXPRESSION -> {
                    val op = rule.changeOperator ?: "abs>="
                    "表达式变化量 ${formatChangeOperator(op)} ${rule.changeThreshold ?: 0.0}: ${rule.expression}"
                }
                AlertRule.RuleMode.EXPRESSION -> "表达式: ${rule.expression}"
                // The join uses " | " only when logic is exactly "OR"; null or any other value
                // uses " & ", giving for example "A > x & B ≤ y".
                AlertRule.RuleMode.MULTI -> rule.getConditionsList().joinToString(
                    if (rule.logic == "OR") " | " else " & "
                ) { cond ->
                    val name = sensorNames[cond.sensor_id] ?: "传感器#${cond.sensor_id}"
                    "$name ${formatOperator(cond.operator)} ${cond.threshold}"
                }
                AlertRule.RuleMode.SINGLE -> {
                    val name = rule.sensorName?.takeIf { it.isNotBlank() }
                        ?: (sensorNames[rule.sensorId ?: 0] ?: "传感器#${rule.sensorId}")
                    // A null operator becomes "", which formatOperator returns unchanged, and a
                    // null threshold prints 0.
                    val op = rule.operator ?: ""
                    "$name ${formatOperator(op)} ${rule.threshold ?: 0}"
                }
            }
            binding.tvRuleCondition.text = condition

            // Any severity other than "critical" or "warning", null included, is labeled "提示".
            val severityText = when (rule.severity) {
                "critical" -> "严重"
                "warning" -> "警告"
                else -> "提示"
            }
            binding.tvRuleSeverity.text = severityText
            binding.tvRuleCooldown.text = "冷却: ${rule.cooldown}s"

            // The listener is removed first so that setting isChecked on a reused holder does not
            // fire onToggle.
            binding.switchActive.setOnCheckedChangeListener(null)
            binding.switchActive.isChecked = rule.isActive
            // The new checked value is ignored, and the callback receives the rule as bound, with
            // its previous isActive.
            binding.switchActive.setOnCheckedChangeListener { _, _ ->
                onToggle(rule)
            }

            binding.btnDelete.setOnClickListener {
                onDelete(rule)
            }

            // Visibility is set in both branches because holders are recycled.
            if (RetrofitClient.isDemoUser()) {
                binding.switchActive.visibility = View.GONE
                binding.btnDelete.visibility = View.GONE
            } else {
                binding.switchActive.visibility = View.VISIBLE
                binding.btnDelete.visibility = View.VISIBLE
            }
        }

        /**
         * Known comparison operators become display symbols, and any other string passes through
         * as it is.
         */
        private fun formatOperator(op: String): String = when (op) {
            ">" -> ">"
            "<" -> "<"
            ">=" -> "≥"
            "<=" -> "≤"
            "==" -> "="
            "!=" -> "≠"
            else -> op
        }

        /**
         * An operator without a prefix shows direction ("上升" for rise, "下降" for fall). The "abs"
         * forms show only the size, so "abs>" with 2.5 reads "变化量 > 2.5".
         */
        private fun formatChangeOperator(op: String): String = when (op) {
            ">=" -> "上升≥"
            ">" -> "上升>"
            "<=" -> "下降≤"
            "<" -> "下降<"
            "abs>=" -> "≥"
            "abs>" -> ">"
            "abs<=" -> "≤"
            "abs<" -> "<"
            else -> op
        }
    }

    class AlertRuleDiffCallback : DiffUtil.ItemCallback<AlertRule>() {
        override fun areItemsTheSame(oldItem: AlertRule, newItem: AlertRule): Boolean {
            // Rows are matched by id, so an edited rule keeps its row position.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: AlertRule, newItem: AlertRule): Boolean {
            // Uses AlertRule.equals; a matched row is rebound only when that reports a difference.
            return oldItem == newItem
        }
    }
}
