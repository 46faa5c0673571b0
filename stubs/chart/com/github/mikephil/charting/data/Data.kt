// A small stand-in for MPAndroidChart's line chart (not served by any registry), written for this
// app: only the members its fragments use.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/** One point of a line. */
data class Entry(val x: Float, val y: Float)

/** One labelled line; the entries are drawn in list order. */
class LineDataSet(entries: List<Entry>, override val label: String) : ILineDataSet {
    override val entries: List<Entry> = entries.toList()
    override var color: Int = Color.rgb(140, 234, 255)
    override var lineWidth: Float = 1f

    private var fill: Int? = null

    /** Colour of the area under the line; follows [color] until set. */
    override var fillColor: Int
        get() = fill ?: color
        set(value) { fill = value }

    override var isDrawValuesEnabled = true
        private set
    override var isDrawCirclesEnabled = true
        private set
    override var isDrawFilledEnabled = false
        private set

    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }
    fun setDrawCircles(enabled: Boolean) { isDrawCirclesEnabled = enabled }
    fun setDrawFilled(enabled: Boolean) { isDrawFilledEnabled = enabled }
}

/** The lines shown together by one chart. */
class LineData(dataSets: List<ILineDataSet>) {
    val dataSets: List<ILineDataSet> = dataSets.toList()
}
