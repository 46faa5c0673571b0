// A small stand-in for MPAndroidChart's line chart (not served by any registry), written for this
// app: only the members its fragments use. It draws a static chart; there are no gestures.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import kotlin.math.max

class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    val description = Description()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()

    /** What is drawn; null draws only a "无数据" hint. */
    var data: LineData? = null
        set(value) { field = value; invalidate() }

    private var gridBackground = false

    fun setDrawGridBackground(enabled: Boolean) { gridBackground = enabled; invalidate() }
    /** Kept for the callers; this chart does not react to touches. */
    @Suppress("UNUSED_PARAMETER")
    fun setTouchEnabled(enabled: Boolean) {}
    /** Kept for the callers; this chart does not zoom. */
    @Suppress("UNUSED_PARAMETER")
    fun setPinchZoom(enabled: Boolean) {}

    /** Drops the data, leaving the "无数据" hint. */
    fun clear() { data = null }

    /** A copy of the chart as currently drawn, on white, at least 1x1. */
    val chartBitmap: Bitmap
        get() = Bitmap.createBitmap(max(width, 1), max(height, 1), Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            canvas.drawColor(Color.WHITE)
            draw(canvas)
        }

    private val dp = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val gridPaint = Paint().apply { color = Color.LTGRAY; strokeWidth = dp }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11 * dp; color = Color.DKGRAY }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sets = data?.dataSets.orEmpty().filter { it.entries.isNotEmpty() }
        val margin = 8 * dp
        if (sets.isEmpty()) {
            textPaint.textAlign = Paint.Align.CENTER
            textPaint.color = Color.GRAY
            // The hint text is fixed here, while MPAndroidChart draws its settable no-data text,
            // by default "No chart data available.".
            canvas.drawText("无数据", width / 2f, height / 2f, textPaint)
            return
        }
        val all = sets.flatMap { it.entries }
        val xMin = all.minOf { it.x }
        val xMax = max(all.maxOf { it.x }, xMin + 1f)
        var yMin = all.minOf { it.y }
        var yMax = all.maxOf { it.y }
        // The y range is padded by 5% on each side, or by 1 when all values are equal, while
        // MPAndroidChart's axes leave 10% space above and below by default.
        val yPad = if (yMax > yMin) (yMax - yMin) * 0.05f else 1f
        yMin -= yPad
        yMax += yPad

        fun label(v: Float) = if (yMax - yMin >= 10f) "%.0f".format(v) else "%.1f".format(v)
        val lineHeight = textPaint.fontSpacing
        val labelWidth = if (axisLeft.isEnabled) {
            max(textPaint.measureText(label(yMin)), textPaint.measureText(label(yMax))) + 4 * dp
        } else 0f
        val legendHeight = if (legend.isEnabled) lineHeight + margin else 0f
        val rect = RectF(
            paddingLeft + margin + labelWidth,
            paddingTop + margin,
            width - paddingRight - margin,
            height - paddingBottom - margin - legendHeight,
        )
        if (rect.width() <= 0f || rect.height() <= 0f) return
        fun px(x: Float) = rect.left + (x - xMin) / (xMax - xMin) * rect.width()
        fun py(y: Float) = rect.bottom - (y - yMin) / (yMax - yMin) * rect.height()

        if (gridBackground) {
            fillPaint.color = Color.rgb(240, 240, 240)
            canvas.drawRect(rect, fillPaint)
        }
        // This always gives five evenly spaced grid lines and labels, whereas MPAndroidChart picks
        // rounded label steps from a label count.
        val divisions = 4
        textPaint.color = Color.DKGRAY
        for (i in 0..divisions) {
            val f = i / divisions.toFloat()
            if (axisLeft.isEnabled) {
                val y = rect.bottom - f * rect.height()
                if (axisLeft.isDrawGridLinesEnabled) canvas.drawLine(rect.left, y, rect.right, y, gridPaint)
                textPaint.textAlign = Paint.Align.RIGHT
                canvas.drawText(label(yMin + f * (yMax - yMin)), rect.left - 4 * dp, y + lineHeight / 3, textPaint)
            }
            // The x axis gets grid lines and a base line but no value labels, unlike
            // MPAndroidChart, which labels it.
            if (xAxis.isEnabled && xAxis.isDrawGridLinesEnabled) {
                val x = rect.left + f * rect.width()
                canvas.drawLine(x, rect.top, x, rect.bottom, gridPaint)
            }
        }
        if (xAxis.isEnabled) canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, gridPaint)
        if (axisLeft.isEnabled) canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, gridPaint)
        // The right axis draws only this border line, while MPAndroidChart's right axis is on by
        // default with its own labels.
        if (axisRight.isEnabled) canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, gridPaint)

        for (set in sets) {
            val path = Path()
            set.entries.forEachIndexed { i, e ->
                if (i == 0) path.moveTo(px(e.x), py(e.y)) else path.lineTo(px(e.x), py(e.y))
            }
            if (set.isDrawFilledEnabled) {
                val area = Path(path).apply {
                    lineTo(px(set.entries.last().x), rect.bottom)
                    lineTo(px(set.entries.first().x), rect.bottom)
                    close()
                }
                fillPaint.color = set.fillColor
                fillPaint.alpha = 85
                canvas.drawPath(area, fillPaint)
            }
            linePaint.color = set.color
            linePaint.strokeWidth = set.lineWidth * dp
            canvas.drawPath(path, linePaint)
            fillPaint.color = set.color
            textPaint.color = set.color
            textPaint.textAlign = Paint.Align.CENTER
            for (e in set.entries) {
                if (set.isDrawCirclesEnabled) canvas.drawCircle(px(e.x), py(e.y), 3 * dp, fillPaint)
                if (set.isDrawValuesEnabled) canvas.drawText(label(e.y), px(e.x), py(e.y) - 5 * dp, textPaint)
            }
        }

        if (legend.isEnabled) {
            var x = rect.left
            val baseline = height - paddingBottom - margin - textPaint.descent()
            textPaint.textAlign = Paint.Align.LEFT
            for (set in sets) {
                val box = textPaint.textSize * 0.8f
                fillPaint.color = set.color
                canvas.drawRect(x, baseline - box, x + box, baseline, fillPaint)
                textPaint.color = set.color
                canvas.drawText(set.label, x + box + 4 * dp, baseline, textPaint)
                x += box + 4 * dp + textPaint.measureText(set.label) + 12 * dp
            }
        }
    }
}
