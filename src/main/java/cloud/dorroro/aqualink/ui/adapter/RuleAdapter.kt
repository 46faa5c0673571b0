/*
 * Shows automation rules as RecyclerView rows and sends toggle, edit and delete taps back to the
 * caller through the three constructor callbacks. Each bind builds a readable condition line from
 * the rule's mode, an action line with device, cooldown and last trigger time, and a status line
 * with severity and auto-off. Sensor and device names come from maps set through setNames, which
 * fall back to names stored on the rule or to a "#id" label. The DiffUtil callback compares only
 * rules, so name changes need the full refresh that setNames triggers.
 */
package cloud.dorroro.aqualink.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.data.model.AutomationRule
import cloud.dorroro.aqualink.databinding.ItemRuleBinding

class RuleAdapter(
    private val onToggle: (AutomationRule) -> Unit,
    private val onEdit: (AutomationRule) -> Unit,
    private val onDelete: (AutomationRule) -> Unit
) : ListAdapter<AutomationRule, RuleAdapter.ViewHolder>(RuleDiffCallback()) {

    /**
     * Lookup tables from id to display name; they start empty, so rows show fallback labels until
     * setNames is called.
     */
    private var sensorNames: Map<Int, String> = emptyMap()
    private var deviceNames: Map<Int, String> = emptyMap()

    fun setNames(sensors: Map<Int, String>, devices: Map<Int, String>) {
        sensorNames = sensors
        deviceNames = devices
        // A full refresh is needed because the diff callback sees only rules, and a change in
        // names alone would not rebind any row.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemRuleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Inner class so bind can read the adapter's name maps and callbacks.
     */
    inner class ViewHolder(private val binding: ItemRuleBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(rule: AutomationRule) {
            binding.tvRuleName.text = rule.name

            val conditionText = when (rule.mode) {
                AutomationRule.RuleMode.CHANGE_SENSOR -> {
                    // A non-blank name on the rule wins over the map; a null sensorId looks up key
                    // 0.
                    val name = rule.sensorName?.takeIf { it.isNotBlank() }
                        ?: sensorNames[rule.sensorId ?: 0] ?: "传感器#${rule.sensorId}"
                    // A missing change operator is shown as "abs>=", which formats to "≥".
                    val operator = formatChangeOperator(rule.changeOperator ?: "abs>=")
                    "$name 变化量 $operator ${rule.changeThreshold ?: 0.0}"
                }
                AutomationRule.RuleMode.CHANGE_EXPRESSION -> {
                    val operator = formatChangeOperator(rule.changeOperator ?: "abs>=")
                    "表达式变化量 $operator ${rule.changeThreshold ?: 0.0}: ${rule.expression}"
                }
                AutomationRule.RuleMode.EXPRESSION -> "表达式: ${rule.expression}"
                AutomationRule.RuleMode.MULTI -> {
                    // "OR" joins conditions with " | "; any other value, null included, joins with
                    // " & ".
                    val op = if (rule.logic == "OR") " | " else " & "
                    rule.getConditionsList().joinToString(op) { c ->
                        val name = sensorNames[c.sensor_id] ?: "传感器#${c.sensor_id}"
                        "$name ${formatOperator(c.operator)} ${c.threshold}"
                    }
                }
                AutomationRule.RuleMode.SINGLE -> {
                    val name = rule.sensorName?.takeIf { it.isNotBlank() }
                        ?: sensorNames[rule.sensorId ?: 0] ?: "传感器#${rule.sensorId}"
                    "$name ${formatOperator(rule.operator ?: "")} ${rule.threshold ?: 0.0}"
                }
            }
            binding.tvRuleCondition.text = conditionText

            // Unlike sensors, the map name wins over the name stored on the rule.
            val deviceName = deviceNames[rule.deviceId] ?: rule.deviceName ?: "设备#${rule.deviceId}"
            // Any action other than "on", null included, is shown with the off label.
            val actionText = if (rule.action == "on") {
                itemView.context.getString(R.string.action_on)
            } else {
                itemView.context.getString(R.string.action_off)
            }
            // The cooldown part is added only when the rule has one; the status line below falls
            // back to 300 instead.
            val cooldownText = rule.cooldown?.let { "，冷却 ${formatCooldown(it)}" }.orEmpty()
            val lastTriggered = rule.lastTriggered
                ?.takeIf { it.isNotBlank() }
                ?.let { "，上次触发 ${formatDateTime(it)}" }
                .orEmpty()
            binding.tvRuleAction.text = "$deviceName → $actionText$cooldownText$lastTriggered"

            // Only "critical" and "info" have their own labels; null or any other value gets the
            // warning label.
            val severityText = when (rule.severity) {
                "critical" -> "严重"
                "info" -> "提示"
                else -> "警告"
            }
            // Auto-off is shown only for a positive value, so 0 or null adds nothing.
            val autoOffText = rule.autoOffSeconds
                ?.takeIf { it > 0 }
                ?.let { " | 自动关: ${it}s" }
                .orEmpty()
            binding.tvRuleCooldown.text = "冷却: ${rule.cooldown ?: 300}s | $severityText$autoOffText"

            // The listener is cleared first because setting isChecked on a recycled row would
            // otherwise fire the previous rule's listener.
            binding.switchActive.setOnCheckedChangeListener(null)
            binding.switchActive.isChecked = rule.isActive ?: true
            // The callback gets the rule as bound, not the new checked state.
            binding.switchActive.setOnCheckedChangeListener { _, _ -> onToggle(rule) }

            binding.btnDelete.setOnClickListener { onDelete(rule) }
            binding.btnEdit.setOnClickListener { onEdit(rule) }

            // Checked on every bind, so rows follow whatever the client reports for the current
            // user.
            val isDemo = RetrofitClient.isDemoUser()
            binding.switchActive.visibility = if (isDemo) View.GONE else View.VISIBLE
            binding.btnDelete.visibility = if (isDemo) View.GONE else View.VISIBLE
            binding.btnEdit.visibility = if (isDemo) View.GONE else View.VISIBLE
        }

        /**
         * Maps comparison operators to display symbols; an unknown operator is shown unchanged.
         */
        private fun formatOperator(op: String) = when (op) {
            ">" -> ">"; "<" -> "<"; ">=" -> "≥"; "<=" -> "≤"; "==" -> "="; "!=" -> "≠"
            else -> op
        }

        /**
         * Plain operators get a direction prefix, rising for > and >= and falling for < and <=,
         * while the "abs" forms show only the bare symbol.
         */
        private fun formatChangeOperator(op: String) = when (op) {
            "<" -> "下降<"; ">" -> "上升>"; "<=" -> "下降≤"; ">=" -> "上升≥"
            "abs<" -> "<"; "abs>" -> ">"; "abs<=" -> "≤"; "abs>=" -> "≥"
            else -> op
        }

        /**
         * Uses the largest unit that divides evenly: 7200 gives 2 hours, 120 gives 2 minutes, 90
         * stays 90 seconds, and 3660 falls to minutes as 61.
         */
        private fun formatCooldown(seconds: Int) = when {
            seconds >= 3600 && seconds % 3600 == 0 -> "${seconds / 3600}小时"
            seconds >= 60 && seconds % 60 == 0 -> "${seconds / 60}分钟"
            else -> "${seconds}秒"
        }

        private fun formatDateTime(value: String): String {
            // Turns an ISO-style "T" into a space and drops the fraction after the first "."; a
            // value without "." is kept whole.
            return value.replace('T', ' ').substringBefore('.')
        }
    }

    class RuleDiffCallback : DiffUtil.ItemCallback<AutomationRule>() {
        override fun areItemsTheSame(oldItem: AutomationRule, newItem: AutomationRule) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: AutomationRule, newItem: AutomationRule) = oldItem == newItem
    }
}
