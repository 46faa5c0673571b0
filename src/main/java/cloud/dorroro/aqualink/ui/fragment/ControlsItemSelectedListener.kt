/*
 * Adapts an AdapterView selection listener to a plain callback that receives only the selected
 * position.
 */
package cloud.dorroro.aqualink.ui.fragment

import android.view.View
import android.widget.AdapterView

internal class ControlsItemSelectedListener(private val listener: (Int) -> Unit) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        listener(position)
    }
    /**
     * Clearing the selection does not call the callback.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {}
}
