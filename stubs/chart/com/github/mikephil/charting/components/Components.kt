// A small stand-in for MPAndroidChart's line chart (not served by any registry), written for this
// app: only the members its fragments use.
package com.github.mikephil.charting.components

/** A part of the chart that can be switched off. */
open class ComponentBase {
    var isEnabled = true
}

/** The chart's description; this chart draws none, so only the switch is kept. */
class Description : ComponentBase()

/** The row of set labels under the chart, each in its set's colour. */
class Legend : ComponentBase()

open class AxisBase : ComponentBase() {
    var isDrawGridLinesEnabled = true
        private set

    fun setDrawGridLines(enabled: Boolean) { isDrawGridLinesEnabled = enabled }
}

/** The bottom axis; its grid lines are vertical. */
class XAxis : AxisBase()

/** A side axis; the left one's grid lines are horizontal and it carries the value labels. */
class YAxis : AxisBase()
