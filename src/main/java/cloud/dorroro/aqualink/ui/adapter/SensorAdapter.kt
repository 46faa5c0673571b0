/*
 * Shows sensors as RecyclerView rows with name, type, unit and the latest reading. ListAdapter
 * holds the list and onBindViewHolder hands each item to ViewHolder.bind, which formats the value.
 * SensorDiffCallback matches sensors by id and checks content with equals, so only rows whose
 * sensor changed are rebound.
 */
package cloud.dorroro.aqualink.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.model.Sensor
import cloud.dorroro.aqualink.databinding.ItemSensorBinding

class SensorAdapter : ListAdapter<Sensor, SensorAdapter.ViewHolder>(SensorDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSensorBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(private val binding: ItemSensorBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The unit view and the value text both show the unit, which may be null.
         */
        fun bind(sensor: Sensor) {
            binding.tvSensorName.text = sensor.name
            binding.tvSensorType.text = sensor.type
            binding.tvSensorUnit.text = sensor.unit ?: ""

            sensor.latestValue?.let { v ->
                val unit = sensor.unit
                // Two decimals in the default locale, so 7.0 with unit "pH" shows "7.00 pH".
                binding.tvSensorValue.text = if (unit != null) {
                    "%.2f %s".format(v, unit)
                } else {
                    "%.2f".format(v)
                }
                binding.tvSensorTimestamp.text = sensor.latestTimestamp ?: ""
            } ?: run {
                binding.tvSensorValue.text = itemView.context.getString(R.string.no_data)
                binding.tvSensorTimestamp.text = ""
            }
        }
    }

    class SensorDiffCallback : DiffUtil.ItemCallback<Sensor>() {
        /**
         * Same id means the same sensor row, so an update to its reading becomes a content change
         * rather than a remove and insert.
         */
        override fun areItemsTheSame(oldItem: Sensor, newItem: Sensor): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Sensor, newItem: Sensor): Boolean {
            return oldItem == newItem
        }
    }
}
