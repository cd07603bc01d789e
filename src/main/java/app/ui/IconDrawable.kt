/*
 * Draws one of a fixed set of stroked line icons chosen by the constructor's kind, using geometry
 * laid out on a 24×24 unit grid. Two paints in the constructor's colour are shared by every shape:
 * a round-capped stroke paint for outlines and a fill paint for dots and solid areas. Each draw
 * translates the canvas to the bounds' origin, scales it so 24 units span the bounds' width, draws
 * the selected shape and restores the canvas. Alpha and colour-filter changes are applied to both
 * paints, so stroked and filled parts always change together.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import kotlin.math.cos
import kotlin.math.sin

/**
 * Stroked line icons, drawn on a 24×24 grid and scaled to the bounds' width.
 */
class IconDrawable(private val kind: IconKind, color: Int, private val size: Int) : Drawable() {
    /**
     * Stroke width is left unset here because draw assigns it on every call; round caps and joins
     * turn short segments and points into rounded dots.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        this.color = color
    }
    /**
     * Used for solid dots and areas, so those shapes ignore the stroke width.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = color
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // Only the width sets the scale, so non-square bounds are drawn at the width's scale with
        // the height ignored; for example, bounds 48 px wide give a scale of 2, so the 24-unit
        // grid fills 48 px.
        val scale = b.width() / 24f
        // The save pairs with the restore after the when block, so the translate and scale never
        // leak into later drawing on the same canvas.
        canvas.save()
        canvas.translate(b.left.toFloat(), b.top.toFloat())
        canvas.scale(scale, scale)
        val s = strokePaint
        // Reset on every draw because several branches widen the shared stroke paint; without this
        // the next draw would inherit their wider width.
        s.strokeWidth = 1.8f
        when (kind) { // Geometry on the 24×24 grid.
            IconKind.MONITOR -> {
                canvas.drawRoundRect(RectF(3f, 4f, 21f, 16f), 2f, 2f, s)
                canvas.drawLine(8f, 20f, 16f, 20f, s)
                canvas.drawLine(12f, 16f, 12f, 20f, s)
            }
            IconKind.QR_CODE -> {
                // Three outlined squares fill the top-left, top-right and bottom-left cells; the
                // bottom-right cell is drawn below as separate corner strokes.
                for ((x, y) in listOf(3f to 3f, 14f to 3f, 3f to 14f)) {
                    canvas.drawRoundRect(RectF(x, y, x + 7f, y + 7f), 1f, 1f, s)
                }
                val p = Path()
                p.moveTo(14f, 14f); p.lineTo(17f, 14f); p.lineTo(17f, 17f)
                canvas.drawPath(p, s)
                canvas.drawLine(14f, 21f, 21f, 21f, s)
                canvas.drawLine(21f, 17f, 21f, 21f, s)
            }
            IconKind.GEAR -> {
                canvas.drawCircle(12f, 12f, 3f, s)
                canvas.drawCircle(12f, 12f, 6.5f, s)
                // Widened only after both circles are drawn, so the rings keep the 1.8 width and
                // only the teeth are thicker.
                s.strokeWidth = 3f
                repeat(8) { i ->
                    val a = i * Math.PI / 4
                    // Each of the eight teeth is a radial segment from radius 6.5 to 9.5 at 45°
                    // steps; for i = 2, a is π/2, so dx = 0, dy = 1 and the tooth runs from (12,
                    // 18.5) to (12, 21.5).
                    val dx = cos(a).toFloat()
                    val dy = sin(a).toFloat()
                    canvas.drawLine(dx * 6.5f + 12, dy * 6.5f + 12, dx * 9.5f + 12,
                        dy * 9.5f + 12, s)
                }
            }
            IconKind.SHARE -> {
                canvas.drawCircle(18f, 5f, 3f, s)
                canvas.drawCircle(6f, 12f, 3f, s)
                canvas.drawCircle(18f, 19f, 3f, s)
                // Both connecting lines end near the circles' edges rather than at their centres,
                // so they do not cross into the rings.
                canvas.drawLine(8.6f, 13.5f, 15.4f, 17.5f, s)
                canvas.drawLine(15.4f, 6.5f, 8.6f, 10.5f, s)
            }
            IconKind.BACK -> {
                // The width is set after the path is built; this order is fine because the width
                // only matters when drawPath runs.
                val p = Path(); p.moveTo(15f, 18f); p.lineTo(9f, 12f); p.lineTo(15f, 6f)
                s.strokeWidth = 2f
                canvas.drawPath(p, s)
            }
            IconKind.DOTS -> {
                // Filled dots drawn with fillPaint, so their size is set by the 1.8 radius and not
                // by the stroke width.
                for (y in listOf(5f, 12f, 19f)) canvas.drawCircle(12f, y, 1.8f, fillPaint)
            }
            IconKind.COPY -> {
                canvas.drawRoundRect(RectF(9f, 9f, 21f, 21f), 2f, 2f, s)
                // The rear sheet is only an L-shaped outline whose corner is rounded by a
                // quadratic curve with its control point at the corner (5, 3).
                val p = Path(); p.moveTo(5f, 15f); p.lineTo(5f, 5f)
                p.quadTo(5f, 3f, 7f, 3f); p.lineTo(17f, 3f)
                canvas.drawPath(p, s)
            }
            IconKind.POINTER -> {
                val p = Path()
                p.moveTo(4f, 4f); p.lineTo(11f, 21f); p.lineTo(13.5f, 13.5f)
                p.lineTo(21f, 11f); p.close()
                canvas.drawPath(p, s)
            }
            IconKind.EYE -> {
                val p = Path()
                // The control points at y = −2 and y = 26 lie outside the grid, but a quadratic
                // curve only reaches halfway to its control point: the upper lid peaks at (12 +
                // 2·(−2) + 12) / 4 = 5 and the lower at (12 + 52 + 12) / 4 = 19.
                p.moveTo(2f, 12f); p.quadTo(12f, -2f, 22f, 12f); p.quadTo(12f, 26f, 2f, 12f); p.close()
                canvas.drawPath(p, s)
                canvas.drawCircle(12f, 12f, 3f, s)
            }
            IconKind.CLOSE -> {
                s.strokeWidth = 2f
                canvas.drawLine(6f, 6f, 18f, 18f, s)
                canvas.drawLine(18f, 6f, 6f, 18f, s)
            }
            IconKind.KEYBOARD -> {
                canvas.drawRoundRect(RectF(2f, 6f, 22f, 18f), 2f, 2f, s)
                // drawPoint with the round-capped stroke paint draws each key as a dot 1.8 units
                // across.
                for (x in listOf(6f, 10f, 14f, 18f)) canvas.drawPoint(x, 10f, s)
                canvas.drawLine(8f, 14f, 16f, 14f, s)
            }
            IconKind.COMMAND -> { // ⌘
                val p = Path()
                // With forceMoveTo false, each arcTo is joined to the current point; the first arc
                // is on the circle centred (6, 6) with radius 3, so angle 0 is (9, 6), exactly
                // where the preceding lineTo ends, and sweeping −270° ends at (6, 9).
                p.moveTo(9f, 9f); p.lineTo(9f, 6f); p.arcTo(RectF(3f, 3f, 9f, 9f), 0f, -270f, false)
                p.lineTo(15f, 9f); p.lineTo(15f, 6f); p.arcTo(RectF(15f, 3f, 21f, 9f), 180f, 270f, false)
                p.lineTo(15f, 15f); p.lineTo(18f, 15f); p.arcTo(RectF(15f, 15f, 21f, 21f), 270f, 270f, false)
                p.lineTo(9f, 15f); p.lineTo(9f, 18f); p.arcTo(RectF(3f, 15f, 9f, 21f), 0f, 270f, false)
                p.close()
                canvas.drawPath(p, s)
            }
            IconKind.HAND -> {
                // A moveTo on the next line starts a second subpath, and neither subpath is
                // closed, so the outline stays open.
                val p = Path(); p.moveTo(9f, 11f); p.lineTo(9f, 5f); p.quadTo(11f, 3f, 13f, 5f); p.lineTo(13f, 11f)
                p.moveTo(13f, 10f); p.quadTo(15f, 8f, 17f, 10f); p.lineTo(17f, 14f)
                p.quadTo(17f, 20f, 11f, 20f); p.quadTo(7f, 20f, 5f, 16f); p.lineTo(3.5f, 13f)
                p.quadTo(4f, 10.5f, 6.5f, 11.5f); p.lineTo(9f, 14f)
                canvas.drawPath(p, s)
            }
            IconKind.ROTATE -> {
                canvas.drawRoundRect(RectF(5f, 2f, 15f, 18f), 2f, 2f, s)
                // The oval is centred at (12, 12) with radius 7; the arc from 0° to 90° runs
                // clockwise from (19, 12) to (12, 19), and useCenter false draws only the curve.
                canvas.drawArc(RectF(5f, 5f, 19f, 19f), 0f, 90f, false, s)
                val p = Path(); p.moveTo(19f, 15f); p.lineTo(19f, 12f); p.lineTo(16f, 12f)
                canvas.drawPath(p, s)
            }
            IconKind.MOVE -> { // horizontal dots
                for (x in listOf(5f, 12f, 19f)) canvas.drawCircle(x, 12f, 1.8f, fillPaint)
            }
            IconKind.INFO -> {
                canvas.drawCircle(12f, 12f, 9f, s)
                canvas.drawCircle(12f, 7.5f, 1.3f, fillPaint)
                canvas.drawLine(12f, 11f, 12f, 17f, s)
            }
            IconKind.FLOAT -> {
                canvas.drawRoundRect(RectF(3f, 5f, 21f, 19f), 2f, 2f, s)
                // The inner rectangle uses fillPaint, so it shows as a solid block inside the
                // stroked frame.
                canvas.drawRoundRect(RectF(12f, 12f, 18.5f, 16.5f), 1f, 1f, fillPaint)
            }
            IconKind.FOLDER -> {
                val p = Path()
                // The tab is the step from (9, 5) down to (11, 7) before the top edge continues to
                // the right.
                p.moveTo(3f, 7f); p.quadTo(3f, 5f, 5f, 5f); p.lineTo(9f, 5f); p.lineTo(11f, 7f)
                p.lineTo(19f, 7f); p.quadTo(21f, 7f, 21f, 9f); p.lineTo(21f, 17f)
                p.quadTo(21f, 19f, 19f, 19f); p.lineTo(5f, 19f); p.quadTo(3f, 19f, 3f, 17f)
                p.close()
                canvas.drawPath(p, s)
            }
            IconKind.FILE -> { // page with folded corner
                val p = Path()
                p.moveTo(14f, 3f); p.lineTo(7f, 3f); p.quadTo(5f, 3f, 5f, 5f)
                p.lineTo(5f, 19f); p.quadTo(5f, 21f, 7f, 21f); p.lineTo(17f, 21f)
                p.quadTo(19f, 21f, 19f, 19f); p.lineTo(19f, 8f); p.close()
                canvas.drawPath(p, s)
                // Closing the page outline draws the diagonal from (19, 8) back to (14, 3), and
                // this separate path adds the crease lines of the folded corner.
                val fold = Path(); fold.moveTo(14f, 3f); fold.lineTo(14f, 8f); fold.lineTo(19f, 8f)
                canvas.drawPath(fold, s)
            }
            IconKind.PLUS -> {
                s.strokeWidth = 2f
                canvas.drawLine(12f, 5f, 12f, 19f, s)
                canvas.drawLine(5f, 12f, 19f, 12f, s)
            }
            IconKind.PAD -> {
                canvas.drawRoundRect(RectF(4f, 3f, 20f, 21f), 3f, 3f, s)
                canvas.drawLine(4f, 15f, 20f, 15f, s)
                canvas.drawLine(12f, 15f, 12f, 21f, s)
            }
            IconKind.DEVICES -> {
                canvas.drawCircle(12f, 5f, 2.8f, s)
                canvas.drawCircle(5f, 18f, 2.8f, s)
                canvas.drawCircle(19f, 18f, 2.8f, s)
                canvas.drawLine(10.6f, 7.4f, 6.4f, 15.6f, s)
                canvas.drawLine(13.4f, 7.4f, 17.6f, 15.6f, s)
                canvas.drawLine(7.8f, 18f, 16.2f, 18f, s)
            }
            IconKind.SHIELD -> {
                val p = Path()
                p.moveTo(12f, 3f); p.lineTo(19f, 6f); p.lineTo(19f, 11.5f)
                p.lineTo(16.5f, 17f); p.lineTo(12f, 21f); p.lineTo(7.5f, 17f)
                p.lineTo(5f, 11.5f); p.lineTo(5f, 6f); p.close()
                canvas.drawPath(p, s)
            }
            IconKind.CHECK -> {
                val p = Path(); p.moveTo(5f, 12.5f); p.lineTo(9.5f, 17f); p.lineTo(19f, 7.5f)
                s.strokeWidth = 2.2f
                canvas.drawPath(p, s)
            }
            IconKind.REFRESH -> {
                // The circle is centred at (12, 12) with radius 7.5, so the start angle −45° is
                // (12 + 7.5·cos 45°, 12 − 7.5·sin 45°) ≈ (17.3, 6.7), the corner of the arrowhead
                // below; the −300° sweep leaves a 60° gap.
                canvas.drawArc(RectF(4.5f, 4.5f, 19.5f, 19.5f), -45f, -300f, false, s)
                val p = Path(); p.moveTo(17.3f, 2.8f); p.lineTo(17.3f, 6.7f); p.lineTo(13.4f, 6.7f)
                canvas.drawPath(p, s)
            }
            IconKind.GLOBE -> {
                canvas.drawCircle(12f, 12f, 9f, s)
                canvas.drawOval(RectF(8f, 3f, 16f, 21f), s)
                canvas.drawLine(3f, 12f, 21f, 12f, s)
            }
            IconKind.LIST -> {
                canvas.drawRoundRect(RectF(5f, 3f, 19f, 21f), 2f, 2f, s)
                for (y in listOf(8f, 12f, 16f)) canvas.drawLine(8.5f, y, 15.5f, y, s)
            }
            IconKind.MOUSE -> {
                // A corner radius of 5.5, half of the 11-unit width, makes both ends fully round.
                canvas.drawRoundRect(RectF(6.5f, 3f, 17.5f, 21f), 5.5f, 5.5f, s)
                canvas.drawLine(12f, 6.5f, 12f, 10f, s)
            }
            IconKind.GAUGE -> {
                // The oval is centred at (12, 15) with radius 9, and the sweep from 200° to 340°
                // keeps only its upper part.
                canvas.drawArc(RectF(3f, 6f, 21f, 24f), 200f, 140f, false, s)
                canvas.drawLine(12f, 15f, 16f, 10f, s)
            }
            IconKind.PERSON -> {
                canvas.drawCircle(12f, 8.5f, 4f, s)
                // The oval reaches y = 29, past the grid, but only its top half is drawn, spanning
                // from y = 14 down to its centre at 21.5.
                canvas.drawArc(RectF(4.5f, 14f, 19.5f, 29f), 180f, 180f, false, s)
            }
            IconKind.NAV_BACK -> {
                val p = Path(); p.moveTo(17f, 5f); p.lineTo(7f, 12f); p.lineTo(17f, 19f); p.close()
                canvas.drawPath(p, s)
            }
            IconKind.NAV_HOME -> canvas.drawCircle(12f, 12f, 7f, s)
            IconKind.NAV_RECENTS -> canvas.drawRoundRect(RectF(6f, 6f, 18f, 18f), 2f, 2f, s)
            IconKind.PHONE -> {
                canvas.drawRoundRect(RectF(6.5f, 2.5f, 17.5f, 21.5f), 2.5f, 2.5f, s)
                canvas.drawLine(10.5f, 18.5f, 13.5f, 18.5f, s)
            }
        }
        canvas.restore()
    }

    /**
     * Both intrinsic dimensions report the same constructor size, so the icon reports a square
     * intrinsic size.
     */
    override fun getIntrinsicWidth() = size
    override fun getIntrinsicHeight() = size
    /**
     * Setting alpha on the paints replaces the alpha part of the constructor colour for both
     * strokes and fills.
     */
    override fun setAlpha(alpha: Int) { strokePaint.alpha = alpha; fillPaint.alpha = alpha }
    override fun setColorFilter(cf: ColorFilter?) {
        strokePaint.colorFilter = cf; fillPaint.colorFilter = cf
    }
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity() = android.graphics.PixelFormat.TRANSLUCENT
}
