/*
 * Lists scheduled tasks in a RecyclerView and turns each task's trigger into a short readable
 * schedule. Tasks arrive through the ListAdapter and are diffed by id. Device labels come from the
 * map set by setDeviceNames, then the task's own deviceName, then its id. Each bind reads the
 * demo-user flag from RetrofitClient and sends delete taps to the onDelete callback; the active
 * switch only displays state.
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
import cloud.dorroro.aqualink.data.model.ScheduledTask
import cloud.dorroro.aqualink.databinding.ItemTaskBinding

class TaskAdapter(
    private val onDelete: (ScheduledTask) -> Unit
) : ListAdapter<ScheduledTask, TaskAdapter.ViewHolder>(TaskDiffCallback()) {

    private var deviceNames: Map<Int, String> = emptyMap()

    /**
     * Names are outside item equality, so a rebind must be forced or rows keep old names.
     */
    fun setDeviceNames(names: Map<Int, String>) {
        deviceNames = names
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(
        private val binding: ItemTaskBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(task: ScheduledTask) {
            binding.tvTaskName.text = task.name
            val devName = deviceNames[task.deviceId] ?: task.deviceName ?: "设备#${task.deviceId}"
            val actionText = if (task.action == "on") itemView.context.getString(R.string.action_on) else itemView.context.getString(R.string.action_off)
            binding.tvTaskDevice.text = "$devName → $actionText"
            binding.tvTaskCron.text = describeSchedule(task)
            binding.tvTaskLastRun.text = if (task.lastRun != null) {
                itemView.context.getString(R.string.last_run) + ": " + task.lastRun
            } else {
                itemView.context.getString(R.string.last_run) + ": -"
            }
            // Clear a recycled row's listener before setting isChecked so the change fires no
            // stale callback. A null isActive shows as on.
            binding.switchActive.setOnCheckedChangeListener(null)
            binding.switchActive.isChecked = task.isActive ?: true
            binding.switchActive.isEnabled = false // Read-only

            // The lambda captures this bind's task, so a recycled holder deletes the task it now
            // shows.
            binding.btnDelete.setOnClickListener { onDelete(task) }

            // Both branches set visibility because holders are reused: a view hidden in one bind
            // would otherwise stay hidden.
            if (RetrofitClient.isDemoUser()) {
                binding.switchActive.visibility = View.GONE
                binding.btnDelete.visibility = View.GONE
            } else {
                binding.switchActive.visibility = View.VISIBLE
                binding.btnDelete.visibility = View.VISIBLE
            }
        }

        /**
         * An interval trigger needs a positive intervalSeconds to win. With null or zero seconds
         * it falls through to the cron path, where a null or empty expression gives the not-set
         * label.
         */
        private fun describeSchedule(task: ScheduledTask): String {
            if (task.triggerType == "interval" && task.intervalSeconds != null && task.intervalSeconds > 0) {
                return "每隔 ${formatInterval(task.intervalSeconds)}"
            }
            val cron = task.cronExpression
            if (cron.isNullOrEmpty()) return "未设置"
            return describeCron(cron)
        }

        private fun formatInterval(seconds: Int): String {
            if (seconds <= 0) return ""
            // Only whole hours show as hours: 7200 gives 2 hours, 5400 gives 90 minutes, and 90
            // gives 1 minute because seconds are truncated. Under a minute shows seconds.
            if (seconds < 60) return "${seconds}秒"
            if (seconds >= 3600 && seconds % 3600 == 0) {
                val hours = seconds / 3600
                return hours.toString() + itemView.context.getString(R.string.interval_unit_hours)
            }
            val minutes = seconds / 60
            return minutes.toString() + itemView.context.getString(R.string.interval_unit_minutes)
        }

        /**
         * Only two five-field shapes are described. Anything else is echoed back with a Cron
         * prefix.
         */
        private fun describeCron(expr: String): String {
            if (expr.isBlank()) return ""
            val parts = expr.trim().split(Regex("\\s+"))
            if (parts.size != 5) return "Cron: $expr"

            val minute = parts[0]
            val hour = parts[1]
            val dayOfMonth = parts[2]
            val month = parts[3]
            val dayOfWeek = parts[4]

            // Daily
            if (dayOfMonth == "*" && month == "*" && dayOfWeek == "*") {
                if (minute.startsWith("*/")) {
                    val interval = minute.substring(2)
                    return "每隔${interval}分钟"
                }
                if (hour != "*") {
                    // Fields are padded, not parsed: 30 8 * * * shows 08:30.
                    return "每天 ${hour.padStart(2, '0')}:${minute.padStart(2, '0')}"
                }
            }

            // Weekly specific days
            if (dayOfWeek != "*" && dayOfMonth == "*" && month == "*") {
                val days = mapOf("0" to "日", "1" to "一", "2" to "二", "3" to "三", "4" to "四", "5" to "五", "6" to "六", "7" to "日")
                // Only single days map to names, with 0 and 7 both Sunday. A list such as 1,3
                // shows as written, and a star hour or minute shows as 00.
                val dayText = days[dayOfWeek] ?: dayOfWeek
                val h = if (hour != "*") hour.padStart(2, '0') else "00"
                val m = if (minute != "*") minute.padStart(2, '0') else "00"
                // Any hyphenated day field takes the workday label, so 0 9 * * 1-5 gives 09:00.
                return if (dayOfWeek.contains("-")) {
                    "每周工作日 $h:$m"
                } else {
                    "每周$dayText $h:$m"
                }
            }

            return "Cron: $expr"
        }
    }

    class TaskDiffCallback : DiffUtil.ItemCallback<ScheduledTask>() {
        override fun areItemsTheSame(oldItem: ScheduledTask, newItem: ScheduledTask) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ScheduledTask, newItem: ScheduledTask) = oldItem == newItem
    }
}
