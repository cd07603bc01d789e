/*
 * Draws a vertical strip of grip lines and turns drags on it into wheel scroll notches and taps
 * into a button-2 click, both sent to AppState.core. A single PointerState keeps the down point,
 * the last point, the leftover drag and whether the touch moved, across the events of one gesture.
 */
package app.ui

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.view.MotionEvent
import android.view.View
import app.ui.UiHelpers.dpToPx
import kotlin.math.abs
import local.bwb.MainActivity

/** Vertical scroll wheel: dragging scrolls the host, a tap clicks button 2. */
class ScrollWheelView(activity: MainActivity) : View(activity) {
    /**
     * Holds the gesture's state between touch events, so one view handles only one touch at a
     * time.
     */
    private val scrollState = PointerState(dpToPx(activity, 16).toFloat())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Palette.borderColor
        strokeWidth = dpToPx(activity, 2).toFloat()
        strokeCap = Paint.Cap.ROUND
    }

    init {
        background = RippleDrawable(
            ColorStateList.valueOf(Color.argb(40, 255, 255, 255)),
            ColorDrawable(Palette.bgSurface),
            null
        )
        contentDescription = "Scroll wheel"
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw 5 horizontal grip lines to hint at wheel texture
        val w = width.toFloat()
        val cy = height / 2f
        // Each line spans 44% of the width, centered horizontally.
        val lineHalf = w * 0.22f
        for (i in -2..2) {
            // The five lines sit 8dp apart, centered vertically.
            val y = cy + i * dpToPx(context, 8).toFloat()
            canvas.drawLine(w / 2f - lineHalf, y, w / 2f + lineHalf, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val core = AppState.core
        val state = scrollState
        val y = event.y
        // Each full step of drag becomes one wheel notch of 120; a touch
        // that never moved is a click.
        val events: List<InputEvent> = when (event.actionMasked) {
            // A new gesture clears the leftover drag and the moved flag.
            MotionEvent.ACTION_DOWN -> {
                state.downY = y
                state.lastY = y
                state.offset = 0f
                state.moved = false
                emptyList()
            }
            // Lifting a finger that never moved counts as a click; a cancelled gesture sends
            // nothing.
            MotionEvent.ACTION_UP -> if (!state.moved) listOf(ClickEvent(2)) else emptyList()
            MotionEvent.ACTION_MOVE -> {
                // Drifting more than 16 px from the down point makes the touch a drag even if no
                // full step was reached.
                if (abs(y - state.downY) > 16f) {
                    state.moved = true
                }
                // Leftover drag from earlier moves is carried, so slow drags still add up to
                // steps.
                val total = y - state.lastY + state.offset
                state.offset = total
                state.lastY = y
                // For example, with a step of 40 px and a downward drag of 100 px, steps is 2,
                // offset keeps 20, and dy is -240, so dragging down scrolls up.
                val steps = (total / state.step).toInt()
                if (steps != 0) {
                    state.moved = true
                    state.offset = total - steps * state.step
                    listOf(ScrollEvent(0, -steps * 120))
                } else {
                    emptyList()
                }
            }
            else -> emptyList()
        }
        // Each notch gives a tick of haptic feedback.
        for (e in events) {
            when (e) {
                is ScrollEvent -> {
                    performHapticFeedback(android.view.HapticFeedbackConstants.CLOCK_TICK)
                    core?.scroll(e.dx, e.dy)
                }
                is ClickEvent -> {
                    performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                    // A click is sent as a press followed at once by a release.
                    core?.button(e.button, true)
                    core?.button(e.button, false)
                }
            }
        }
        // Every touch is consumed, so nothing underneath receives it.
        return true
    }
}
