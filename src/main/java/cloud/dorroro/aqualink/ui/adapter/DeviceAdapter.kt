/*
 * Shows each Device as a row with its name, an on/off status label in a matching colour, and a
 * switch. Rows are matched by id, so a changed device redraws its existing row. Turning the switch
 * calls onToggle with the device captured at bind time; the adapter does not change any state
 * itself, and the row changes only when the caller submits a new list. While RetrofitClient
 * reports a demo user, every switch is disabled and dimmed.
 */
package cloud.dorroro.aqualink.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.data.model.Device
import cloud.dorroro.aqualink.databinding.ItemDeviceBinding

class DeviceAdapter(
    private val onToggle: (Device) -> Unit
) : ListAdapter<Device, DeviceAdapter.ViewHolder>(DeviceDiffCallback()) {

    class DeviceDiffCallback : DiffUtil.ItemCallback<Device>() {
        /**
         * Two entries are the same device when their ids match, even if other fields differ.
         */
        override fun areItemsTheSame(oldItem: Device, newItem: Device): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Any difference in the data-class fields, such as isOn or name, triggers a rebind of the
         * row.
         */
        override fun areContentsTheSame(oldItem: Device, newItem: Device): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemDeviceBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(
        private val binding: ItemDeviceBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(device: Device) {
            binding.tvDeviceName.text = device.name

            // A null isOn is treated as off for the label, the colour and the switch.
            val isOn = device.isOn ?: false

            // 更新状态文案
            binding.tvDeviceStatus.text = if (isOn) {
                itemView.context.getString(R.string.device_on)
            } else {
                itemView.context.getString(R.string.device_off)
            }

            binding.tvDeviceStatus.setTextColor(
                if (isOn) itemView.context.getColor(R.color.success)
                else itemView.context.getColor(R.color.text_secondary)
            )

            // 设置开关状态（不触发回调）
            binding.switchDevice.setOnCheckedChangeListener(null)
            // This assignment runs while no listener is attached, so setting the bound state does
            // not call onToggle. The listener added next ignores the new checked value and passes
            // only the device, leaving the caller to decide the new state.
            binding.switchDevice.isChecked = isOn

            // 设置点击回调
            binding.switchDevice.setOnCheckedChangeListener { _, _ ->
                onToggle(device)
            }

            // 演示账号禁用开关
            val isDemo = RetrofitClient.isDemoUser()
            // The demo check runs on every bind, so rows bound after the user changes pick up the
            // new value.
            binding.switchDevice.isEnabled = !isDemo
            binding.switchDevice.alpha = if (isDemo) 0.5f else 1.0f
        }
    }
}
