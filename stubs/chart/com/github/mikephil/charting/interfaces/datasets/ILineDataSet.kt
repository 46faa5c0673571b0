// A small stand-in for MPAndroidChart's line chart (not served by any registry), written for this
// app: only the members its fragments use.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry

/** What [com.github.mikephil.charting.charts.LineChart] needs to draw one line. */
interface ILineDataSet {
    val label: String
    val entries: List<Entry>
    val color: Int
    val lineWidth: Float
    val fillColor: Int
    val isDrawValuesEnabled: Boolean
    val isDrawCirclesEnabled: Boolean
    val isDrawFilledEnabled: Boolean
}
