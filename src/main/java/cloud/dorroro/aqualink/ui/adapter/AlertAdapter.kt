/*
 * Shows Alert items in a RecyclerView. ListAdapter diffs each submitted list with
 * AlertDiffCallback, and onCreateViewHolder inflates one ItemAlertBinding per row.
 * onBindViewHolder passes the item to ViewHolder.bind, which sets the texts, a severity color
 * strip and read-state dimming. A click is sent to the caller's onClick only for an alert that is
 * not yet read.
 */
package cloud.dorroro.aqualink.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.model.Alert
import cloud.dorroro.aqualink.databinding.ItemAlertBinding

class AlertAdapter(
    private val onClick: (Alert) -> Unit
) : ListAdapter<Alert, AlertAdapter.ViewHolder>(AlertDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAlertBinding.inflate(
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
        private val binding: ItemAlertBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(alert: Alert) {
            binding.tvAlertMessage.text = alert.message ?: ""
            // A null severity shows as "info", and any other value is shown as it is.
            binding.tvAlertType.text = alert.severity ?: "info"

            // 设置时间显示
            binding.tvAlertTime.text = alert.createdAt ?: ""

            // 根据 severity 设置颜色
            val severityColor = when (alert.severity) {
                "critical" -> itemView.context.getColor(R.color.error)
                "warning" -> itemView.context.getColor(R.color.warning)
                else -> itemView.context.getColor(R.color.colorPrimary)
            }
            // Only "critical" and "warning" get their own colors. A null severity or any other
            // value, "info" included, falls to colorPrimary.
            binding.viewSeverity.setBackgroundColor(severityColor)

            // 已读状态
            val isRead = alert.isRead ?: false
            // Both branches set alpha because holders are reused, so a row that once showed a read
            // alert would otherwise stay dimmed. A null isRead counts as unread.
            if (isRead) {
                binding.tvAlertType.alpha = 0.5f
                binding.tvAlertMessage.alpha = 0.5f
            } else {
                binding.tvAlertType.alpha = 1f
                binding.tvAlertMessage.alpha = 1f
            }

            // The listener is replaced on each bind and keeps this bind's isRead. A row stays
            // clickable until it is bound again with isRead true.
            itemView.setOnClickListener {
                if (!isRead) {
                    onClick(alert)
                }
            }
        }
    }

    class AlertDiffCallback : DiffUtil.ItemCallback<Alert>() {
        override fun areItemsTheSame(oldItem: Alert, newItem: Alert): Boolean {
            // Rows are matched by id, so an alert with the same id is treated as the same row even
            // if its fields change.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Alert, newItem: Alert): Boolean {
            // Compares with ==, which calls Alert.equals. A matched row is rebound only when that
            // reports a difference.
            return oldItem == newItem
        }
    }
}
