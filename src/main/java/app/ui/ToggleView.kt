/*
 * Draws a button with a centred label and a lock icon in one bottom corner, and reports its state
 * through AppState.core's button call with the view's id. A touch landing on the lock toggles a
 * latch and reports the new latched state at once. Any other touch reports a press with a ripple
 * at the touch point and a release when the finger lifts, which also clears any latch. onDraw
 * reads the latch flag to show a filled, closed lock or an outlined, open one.
 */
package app.ui

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import local.bwb.MainActivity

/**
 * Labelled button with a lock in its bottom corner:
 * - Touching the lock latches or releases the button
 * - Any other touch presses the button until the finger lifts, with a ripple
 *   spreading from the touch point
 */
class ToggleView(
  activity: MainActivity,
  private val id: Int,
  private val label: String,
  /** Lock drawn at the right edge instead of the left */
  private val atEnd: Boolean,
) : View(activity) {
  /**
   * pressed records whether the latest ACTION_DOWN landed on the lock, not whether the button is
   * held.
   */
  private var checked = false
  private var pressed = false
  private val thumbSize = UiHelpers.dpToPx(activity, 22).toFloat()
  private val padding = UiHelpers.dpToPx(activity, 12).toFloat()
  /**
   * Shared by the lock body and shackle; onDraw switches its style between them.
   */
  private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = UiHelpers.dpToPx(activity, 2).toFloat() }
  private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Palette.textMuted; textSize = UiHelpers.dpToPx(activity, 12).toFloat()
    textAlign = Paint.Align.CENTER
  }

  init {
    background = RippleDrawable(
      ColorStateList.valueOf(Color.argb(40, 255, 255, 255)),
      ColorDrawable(Palette.surface), null
    )
    contentDescription = label
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Centered label
    val text = label.substringBefore(' ')
    val cx = width / 2f
    // ascent is negative, so subtracting half of ascent plus descent moves the baseline down to
    // centre the glyphs; for example, ascent −11 and descent 3 place it 4 px below the middle.
    val baseline = height / 2f - (textPaint.ascent() + textPaint.descent()) / 2
    canvas.drawText(text, cx, baseline, textPaint)
    // Lock in the bottom corner: filled body and closed shackle when latched
    val left = if (atEnd) width - padding - thumbSize else padding
    val w = thumbSize
    val bottom = height - padding
    val top = bottom - w * 0.6f
    val stroke = w * 0.15f
    val color = if (checked) Palette.accentBlue else Palette.textMuted
    trackPaint.color = color
    trackPaint.style = if (checked) Paint.Style.FILL else Paint.Style.STROKE
    canvas.drawRoundRect(left, top, left + w, bottom, stroke, stroke, trackPaint)
    // Reset to stroke so the shackle is always an outline, even when the body is filled.
    trackPaint.style = Paint.Style.STROKE
    val legInset = w * 0.22f
    val leftX = left + legInset
    val rightX = left + w - legInset
    // When open, the shackle is raised by 0.18 of the lock's width; when latched, its legs span
    // 0.12 of the width, from 0.3 below the arc's top down to the body, and when open they span
    // 0.30.
    val straightLen = w * 0.18f * (if (checked) 0f else 1f)
    val curveTop = top - w * 0.42f - straightLen
    canvas.drawArc(leftX, curveTop, rightX, curveTop + w * 0.6f, 180f, 180f, false, trackPaint)
    canvas.drawLine(leftX, curveTop + w * 0.3f, leftX, top, trackPaint)
    // Only the latched lock draws the right leg, so the open shackle looks unhooked.
    if (checked) canvas.drawLine(rightX, curveTop + w * 0.3f, rightX, top, trackPaint)
  }
  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // The lock's hit area: bottom half, at the lock's edge, at least
        // 48dp wide
        val hitWidth = maxOf(2 * padding + thumbSize, UiHelpers.dpToPx(context, 48).toFloat())
        val down = event.y > height / 2f &&
          (if (atEnd) event.x > width - hitWidth else event.x < hitWidth)
        pressed = down
        if (!down) {
          // Momentary press, held until the finger lifts
          performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
          drawableHotspotChanged(event.x, event.y)
          isPressed = true
          // A latched button is already reported as down, so no second down is sent.
          if (!checked) AppState.core?.button(id, true)
          return true
        }
        checked = !checked
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        AppState.core?.button(id, checked)
        invalidate()
        return true
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        // Only a momentary press is released here, and that release also clears the latch and
        // redraws; touches that landed on the lock keep their new state.
        if (!pressed) {
          isPressed = false
          checked = false
          AppState.core?.button(id, false)
          invalidate()
        }
        return true
      }
    }
    return true
  }

  /** Lets a latched button go, as when the pad it belongs to stops. */
  fun release() {
    if (!checked) return
    checked = false
    AppState.core?.button(id, false)
    invalidate()
  }
}
