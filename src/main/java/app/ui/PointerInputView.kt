/*
 * Turns touchscreen gestures and a captured relative mouse into pointer, scroll and button calls
 * on BwbListener.core. Touch events go through GestureTracker as per-finger position arrays, and
 * the InputEvents it returns are dispatched. A delayed runnable supplies long presses. Pointer
 * capture is requested whenever the view is shown and its window has focus. Buttons pressed
 * through capture are tracked so losing capture releases them. The view also presents itself as a
 * text editor so soft-keyboard input reaches UiHelpers' input connection, and it draws two centred
 * hint lines.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import local.bwb.MainActivity
import kotlin.math.roundToInt

/**
 * Captures the mouse and touchscreen for a session of bwb.
 */
class PointerInputView(activity: MainActivity) : View(activity) {
    /**
     * The tracker gets the platform touch slop in pixels.
     */
    private val gesture =
        GestureTracker(ViewConfiguration.get(activity).scaledTouchSlop.toFloat())
    /**
     * Reads and writes the tracker's scale directly. No range is enforced here.
     */
    var speed: Float
        get() = gesture.scale
        set(value) {
            gesture.scale = value
        }
    /**
     * Only captured-mouse button codes are kept. As a set, a repeated press of one code is held
     * once.
     */
    private val pressedButtons = mutableSetOf<Int>()
    @JvmField val inputMethods: InputMethodManager? = activity.getSystemService(InputMethodManager::class.java)
    /**
     * Runs on the UI thread after the long-press timeout unless one of the cancelling actions
     * removes it first.
     */
    private val longPressTask = Runnable {
        dispatchEvents(gesture.flushIdle())
    }
    private val hintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Palette.textMuted
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, resources.displayMetrics)
    }

    init {
        // Prime it up to be focusable for the pointer
        isFocusable = true
        isFocusableInTouchMode = true
        val bgRaised = Palette.bgSurfaceRaised
        background = UiHelpers.createRoundedBackground(activity, Palette.bgSurface, bgRaised, 20)
        // Keep the screen awake while it's part of the view.
        keepScreenOn = true
    }

    /**
     * Claiming to be a text editor lets the input method attach to this view.
     */
    override fun onCheckIsTextEditor(): Boolean = true
    override fun onCreateInputConnection(out: EditorInfo): InputConnection? {
        return UiHelpers.createInputConnection(this, out, DirectionCallback(1))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Positions of every finger in this event.
        val x = FloatArray(event.pointerCount) { event.getX(it) }
        val y = FloatArray(event.pointerCount) { event.getY(it) }
        // ACTION_MOVE leaves a pending long press in place. Only lifting, a second finger or
        // cancellation removes it.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN ->
                postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout().toLong())

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_DOWN,
            MotionEvent.ACTION_CANCEL -> removeCallbacks(longPressTask)
        }
        // Every action, including ACTION_DOWN, also reaches the tracker. Returning true keeps the
        // rest of the gesture coming to this view.
        dispatchEvents(gesture.onEvent(event.actionMasked, event.eventTime, x, y))
        return true
    }

    @Suppress("DEPRECATION")
    override fun onVisibilityAggregated(visible: Boolean) {
        super.onVisibilityAggregated(visible)
        if (visible) {
            // If the window lacks focus now, onWindowFocusChanged requests capture once focus
            // arrives.
            requestFocus()
            // Pointer capture only works while the window has focus.
            if (hasWindowFocus()) requestPointerCapture()
        } else {
            // Let the pointer go and hide the soft keyboard.
            removeCallbacks(longPressTask)
            releasePointerCapture()
            inputMethods?.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // The isShown check stops capture from being grabbed while the view is hidden.
        if (hasWindowFocus && isShown) requestPointerCapture()
    }

    // ------ CAPTURED (relative) mode -------------------------------------------------------------------------------

    override fun onCapturedPointerEvent(event: MotionEvent): Boolean {
        // Returning false leaves non-relative-mouse events to the system.
        if (!event.isFromSource(InputDevice.SOURCE_MOUSE_RELATIVE)) return false
        // Without a core the event is consumed and dropped.
        val core = BwbListener.core ?: return true
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Relative deltas: the batched history is added up too.
                var dx = event.x;
                var dy = event.y
                for (i in 0 until event.historySize) {
                    dx += event.getHistoricalX(i);
                    dy += event.getHistoricalY(i)
                }
                core.pointer(dx.roundToInt(), dy.roundToInt())
            }

            MotionEvent.ACTION_SCROLL -> {
                // Axis values are scaled by 120 per notch, so one notch up (1.0) becomes 120 and
                // one down becomes -120.
                val hWheel = event.getAxisValue(MotionEvent.AXIS_HSCROLL) * 120
                val vWheel = event.getAxisValue(MotionEvent.AXIS_VSCROLL) * 120
                core.scroll(hWheel.roundToInt(), vWheel.roundToInt())
            }

            MotionEvent.ACTION_BUTTON_PRESS,
            MotionEvent.ACTION_BUTTON_RELEASE -> {
                // Buttons UiHelpers cannot map are consumed without reaching the core.
                val buttonCode = UiHelpers.flagToCode(event.actionButton) ?: return true
                val pressed = event.actionMasked == MotionEvent.ACTION_BUTTON_PRESS
                if (pressed) pressedButtons += buttonCode else pressedButtons -= buttonCode
                core.button(buttonCode, pressed)
            }
        }
        return true
    }

    /**
     * Passes the gesture's events on to the native core.
     */
    private fun dispatchEvents(events: List<InputEvent>) {
        val core = BwbListener.core ?: return
        // A ClickEvent sends press and release back-to-back. A ButtonEvent always uses button code
        // 1.
        for (event in events) when (event) {
            is MoveEvent -> core.pointer(event.dx, event.dy)
            is ScrollEvent -> core.scroll(event.dx, event.dy)
            is ClickEvent -> {
                performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                core.button(event.button, true); core.button(event.button, false)
            }

            is ButtonEvent -> {
                if (event.down) performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                core.button(1, event.down)
            }
        }
    }

    /**
     * When pointer capture is lost, release the buttons still held down.
     */
    override fun onPointerCaptureChange(hasCapture: Boolean) {
        super.onPointerCaptureChange(hasCapture)
        if (hasCapture) return
        // The set is cleared even when there is no core, so stale codes are never replayed later.
        for (button in pressedButtons) BwbListener.core?.button(button, false)
        pressedButtons.clear()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val lines = listOf(
            "Tap to click · hold, then move to drag",
            "Two fingers: tap to right-click, move to scroll"
        )
        // Lines are spaced at 1.6 times the text size, and the block is centred on the baseline
        // positions. With textSize 39 px and height 600, lineHeight is 62.4, so the baselines fall
        // at 268.8 and 331.2.
        val lineHeight = hintPaint.textSize * 1.6f
        val startY = height / 2f - ((lines.size - 1) * 0.5f) * lineHeight
        lines.forEachIndexed { i, line ->
            canvas.drawText(line, width / 2f, startY + i * lineHeight, hintPaint)
        }
    }
}
