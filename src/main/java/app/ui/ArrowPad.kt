/*
 * The arrow pad at the end of the viewer's Esc/Tab row: a swipe sends the arrow key of its main
 * direction to direction, a tap runs tap.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import local.bwb.MainActivity

/**
 * Turns one touch on this view into either a tap or one of four arrow key codes. ACTION_DOWN
 * records where the finger landed and shows the pressed state; ACTION_UP measures how far it moved
 * and picks the tap or the direction from that.
 */
class ArrowPad(activity: MainActivity, private val direction: (Any?) -> Unit, private val tap: () -> Unit) : View(activity) {
    private val slop = ViewConfiguration.get(activity).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Palette.text; textAlign = Paint.Align.CENTER; textSize = UiHelpers.dpToPx(activity, 18).toFloat()
    }

    init {
        background = UiHelpers.createRippleBackground(activity, Palette.surfaceRaised, Palette.border)
        contentDescription = "Arrow keys: swipe for an arrow, tap for Enter"
        isClickable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Ascent is negative and descent positive, so subtracting half their sum lowers the
        // baseline to centre the glyph; ascent -16 and descent 4 give -12, so the baseline moves 6
        // px down.
        canvas.drawText("✥", width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = event.x; downY = event.y; isPressed = true }
            MotionEvent.ACTION_UP -> {
                isPressed = false
                val dx = event.x - downX
                val dy = event.y - downY
                performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                when {
                    abs(dx) <= slop && abs(dy) <= slop -> tap()
                    // The larger axis wins: with slop 16, dx=40 and dy=-10 gives RIGHT. Equal
                    // movement on both axes falls to the vertical branch.
                    abs(dx) > abs(dy) -> direction(if (dx > 0) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT)
                    else -> direction(if (dy > 0) KeyEvent.KEYCODE_DPAD_DOWN else KeyEvent.KEYCODE_DPAD_UP)
                }
            }
            MotionEvent.ACTION_CANCEL -> isPressed = false
        }
        // Returning true for every action keeps this view the target of the gesture, so ACTION_UP
        // reaches it after ACTION_DOWN.
        return true
    }
}
