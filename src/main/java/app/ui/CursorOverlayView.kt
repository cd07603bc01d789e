/*
 * Draws markers and name labels for every entry in BwbListener.cursors over the screen view,
 * then the local cursor. Each pass reads model.viewing, model.contentRect, model.transform and
 * model.cursorPoint, so the view must be invalidated after any of them change. Positions are
 * mapped through the scaled content box, and entries that fall outside it are skipped. The three
 * paints are shared and recolored for every entry, which is why each color is set again right
 * before it is used.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import local.bwb.MainActivity

class CursorOverlayView(val model: ScreenView, activity: MainActivity) :
    View(activity) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The outline is one dp wide, so the marker keeps a visible edge in the stroke color.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = activity.dp(1).toFloat()
    }

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            12f,
            activity.resources.displayMetrics
        )

        typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * These metrics are read once, which is valid only while labelPaint keeps its text size and
     * typeface.
     */
    private val fontMetrics = labelPaint.fontMetrics

    private val path = Path()

    private val markerSize = activity.dp(2).toFloat()

    private val labelPaddingX = activity.dp(8).toFloat()

    private val labelPaddingY = activity.dp(3).toFloat()

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until a viewing session exists and has been accepted.
        val viewing = model.viewing ?: return
        if (!viewing.accepted) return
        val rect = scaledBox(model.contentRect, model.transform)
        for (it in BwbListener.cursors) {
            val point = viewToBoxPoint(rect, it.x.toFloat(), it.y.toFloat(), viewing) ?: continue
            var x = point.first
            var y = point.second
            val idx = it.slot.toInt()
            val backColor: Int
            val frontColor: Int
            // Slot 0 uses a fixed color pair and every other slot cycles through palette; slot 1
            // takes palette[0], and with five colors slot 6 takes palette[0] again.
            if (idx == 0) {
                backColor = 0xff0b0d12.toInt()
                frontColor = 0xfff3f5f8.toInt()
            } else {
                backColor = palette[(idx - 1) % palette.size]
                frontColor = 0xff0b0d12.toInt()
            }
            fillPaint.color = backColor
            strokePaint.color = if (idx == 0) {
                0xfff3f5f8.toInt()
            } else {
                0xff0b0d12.toInt()
            }
            // When the host pointer is shown, slot 0 gets a label but no marker of its own.
            if (idx != 0 || !viewing.hostPointer) {
                path.pointPath(x, y, markerSize)
                canvas.drawPath(path, fillPaint)
                canvas.drawPath(path, strokePaint)
            }
            if (it.name.isNotEmpty()) {
                val own = idx == 0
                // With markerSize at 2dp, the label starts 16dp right of and 22dp below the point.
                x += markerSize * 8
                y += markerSize * 11
                // The pill height is the text height plus vertical padding on both sides, and the
                // radius is half that height, so the ends are fully round.
                val h = fontMetrics.descent - fontMetrics.ascent + labelPaddingY * 2
                val r = h / 2
                val w = labelPaint.measureText(it.name) + labelPaddingX * 2
                canvas.drawRoundRect(x, y, x + w, y + h, r, r, fillPaint)
                if (own) {
                    canvas.drawRoundRect(x, y, x + w, y + h, r, r, strokePaint)
                }
                labelPaint.color = frontColor
                canvas.drawText(
                    it.name,
                    x + labelPaddingX,
                    y + labelPaddingY - fontMetrics.ascent,
                    labelPaint
                )
            }
        }
        // The plain cursor is drawn last, in white with a black stroke, and only when the host
        // pointer is not shown.
        if (viewing.hostPointer) return
        val point = model.cursorPoint ?: return
        val x = point.first
        val y = point.second
        fillPaint.color = 0xffffffff.toInt()
        strokePaint.color = 0xff000000.toInt()
        path.pointPath(x, y, markerSize)
        canvas.drawPath(path, fillPaint)
        canvas.drawPath(path, strokePaint)
    }
}

/**
 * Makes this path an arrow pointer with its tip at x, y, about 8 by 11 units of size, so a label
 * placed 8 and 11 units off sits just past its tail.
 */
private fun Path.pointPath(x: Float, y: Float, size: Float) {
    reset()
    moveTo(x, y)
    lineTo(x, y + size * 10)
    lineTo(x + size * 2.5f, y + size * 7.5f)
    lineTo(x + size * 4.5f, y + size * 11)
    lineTo(x + size * 6f, y + size * 10.2f)
    lineTo(x + size * 4f, y + size * 6.8f)
    lineTo(x + size * 7.5f, y + size * 6.8f)
    close()
}
