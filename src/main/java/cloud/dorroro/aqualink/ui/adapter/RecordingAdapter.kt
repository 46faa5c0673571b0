/*
 * Shows camera recordings as RecyclerView rows: ListAdapter holds the submitted list,
 * onCreateViewHolder inflates one ItemRecordingBinding per row, and onBindViewHolder passes each
 * item to ViewHolder.bind. RecordingDiffCallback lets ListAdapter work out row changes by matching
 * recordings on id and then comparing them with equals.
 */
package cloud.dorroro.aqualink.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.model.CameraRecording
import cloud.dorroro.aqualink.databinding.ItemRecordingBinding

class RecordingAdapter : ListAdapter<CameraRecording, RecordingAdapter.ViewHolder>(RecordingDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemRecordingBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(private val binding: ItemRecordingBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every text view is set on every call, with a fallback for null fields, so a recycled row
         * never keeps text from the recording it showed before.
         */
        fun bind(recording: CameraRecording) {
            binding.tvFilename.text = recording.filename
            recording.fileSize?.let {
                binding.tvFileSize.text = formatFileSize(it)
            } ?: run {
                binding.tvFileSize.text = itemView.context.getString(R.string.no_data)
            }
            // The duration view gets the recording's type field, or the no_data string when that
            // is null.
            binding.tvDuration.text = recording.type ?: itemView.context.getString(R.string.no_data)
            binding.tvCreatedAt.text = recording.timestamp ?: ""
        }

        /**
         * Picks the largest unit the size stays below, with one decimal, so 500 gives "500 B" and
         * 1536 gives "1.5 KB"; exactly 1024 already falls into the KB branch.
         */
        private fun formatFileSize(bytes: Long): String {
            return when {
                bytes < 1024 -> "$bytes B"
                bytes < 1024 * 1024 -> "%.1f KB".format(bytes / 1024.0)
                bytes < 1024 * 1024 * 1024 -> "%.1f MB".format(bytes / (1024.0 * 1024.0))
                else -> "%.1f GB".format(bytes / (1024.0 * 1024.0 * 1024.0))
            }
        }
    }

    class RecordingDiffCallback : DiffUtil.ItemCallback<CameraRecording>() {
        override fun areItemsTheSame(oldItem: CameraRecording, newItem: CameraRecording): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: CameraRecording, newItem: CameraRecording): Boolean {
            return oldItem == newItem
        }
    }
}
