package cloud.dorroro.aqualink.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import cloud.dorroro.aqualink.databinding.DialogAddTaskBinding

// Refreshes the task preview using the trigger mode that is current when the text changes.
internal class AddTaskPreviewWatcher(
    private val dialogBinding: DialogAddTaskBinding,
    private val currentTriggerMode: () -> String,
    private val fragment: ControlsFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * Only this callback acts, once per edit, after the text has changed.
     */
    override fun afterTextChanged(s: Editable?) {
        // The watcher holds the fragment and binding for as long as the edited field keeps it
        // attached.
        fragment.updatePreview(dialogBinding, currentTriggerMode())
    }
}
