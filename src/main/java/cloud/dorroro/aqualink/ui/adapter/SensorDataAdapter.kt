/*
 * Shows sensor readings in a RecyclerView, one row per SensorData item. Readings are submitted
 * through the ListAdapter, which diffs them by id. Id-to-name and id-to-unit maps come from
 * setSensorInfo, and each bind looks up the reading's sensorId in those maps.
 */
package cloud.dorroro.aqualink.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.data.model.SensorData
import cloud.dorroro.aqualink.databinding.ItemSensorDataBinding

class SensorDataAdapter : ListAdapter<SensorData, SensorDataAdapter.ViewHolder>(SensorDataDiffCallback()) {

    /**
     * Keyed by sensorId. It stays empty until setSensorInfo runs, so until then rows show an
     * id-based label and an empty unit.
     */
    private var sensorNames: Map<Int, String> = emptyMap()
    private var sensorUnits: Map<Int, String> = emptyMap()

    /**
     * The maps are not part of item equality, so diffing the same readings would never rebind
     * rows. notifyDataSetChanged makes visible rows redraw with the new labels.
     */
    fun setSensorInfo(names: Map<Int, String>, units: Map<Int, String>) {
        sensorNames = names
        sensorUnits = units
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSensorDataBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(
        private val binding: ItemSensorDataBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: SensorData) {
            binding.tvSensorName.text = sensorNames[data.sensorId] ?: "传感器#${data.sensorId}"
            // Two decimals in the default locale, so 7 shows as 7.00.
            binding.tvValue.text = String.format("%.2f", data.value)
            binding.tvUnit.text = sensorUnits[data.sensorId] ?: ""
            binding.tvTimestamp.text = data.timestamp
        }
    }

    class SensorDataDiffCallback : DiffUtil.ItemCallback<SensorData>() {
        override fun areItemsTheSame(oldItem: SensorData, newItem: SensorData): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: SensorData, newItem: SensorData): Boolean {
            return oldItem == newItem
        }
    }
}
