/*
 * Lets another device control this phone. While the service runs the core is told that the phone
 * can be controlled, and the host input it passes on is carried out here: the pointer and its
 * buttons become touch gestures (a press, the moves while pressed and the release make one stroke),
 * scrolling a short swipe, and keys, text and edit commands act on the focused input field. The
 * pointer is in this display's pixels, whose size the core is given.
 */
package local.bwb

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription
import android.graphics.Path
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.Display
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import app.ui.AppUtils
import app.ui.BackspaceAtFunction
import app.ui.BwbListener
import local.bwb.core.EditOp
import local.bwb.core.HostInput

class BwbAccessibilityService : AccessibilityService() {
    companion object {
        @JvmField @Volatile var instance: BwbAccessibilityService? = null
    }

    private var x = 0f
    private var y = 0f

    // The stroke of the button held down, and when it was pressed.
    private var stroke: Path? = null
    private var pressed = 0L

    override fun onServiceConnected() {
        instance = this
        onCoreStarted()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    override fun onUnbind(intent: android.content.Intent?): Boolean {
        instance = null
        BwbListener.core?.setControllable(false)
        // Control ends here: the keyboard a share hid comes back.
        setSoftKeyboardShown(true)
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    /** The core came up while this service ran, or the service came up with the core running. */
    fun onCoreStarted() {
        val core = BwbListener.core ?: return
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics)
        core.setDisplaySize(metrics.widthPixels.toUInt(), metrics.heightPixels.toUInt())
        core.setControllable(true)
    }

    /** Shows or hides the soft keyboard on this phone. */
    fun setSoftKeyboardShown(shown: Boolean) {
        softKeyboardController.setShowMode(if (shown) SHOW_MODE_AUTO else SHOW_MODE_HIDDEN)
    }

    /** Carries out one input from the controlling device. */
    fun onInput(input: HostInput) {
        when (input) {
            is HostInput.Pointer -> {
                x = input.x.toFloat()
                y = input.y.toFloat()
                stroke?.lineTo(x, y)
            }
            is HostInput.Button -> button(input.button.toInt(), input.down)
            is HostInput.Scroll -> {
                // 120 is one wheel step; the finger moves against the scroll direction.
                val path = Path().apply { moveTo(x, y); lineTo(maxOf(0f, x - input.dx), maxOf(0f, y + input.dy)) }
                gesture(path, 100L)
            }
            is HostInput.Key -> if (input.down) key(input.usage.toInt())
            is HostInput.Text -> focused()?.let { field ->
                val (text, cursor) = AppUtils.replaceRange(
                    // A field showing its hint holds no text yet.
                    (if (field.isShowingHintText) "" else field.text?.toString()) ?: "", field.textSelectionStart, field.textSelectionEnd, input.text,
                )
                setText(field, text, cursor)
            }
            is HostInput.Edit -> edit(input)
        }
    }

    private fun button(button: Int, down: Boolean) {
        // The secondary button is Back; the others touch.
        if (button == 3) {
            if (down) performGlobalAction(GLOBAL_ACTION_BACK)
            return
        }
        if (down) {
            stroke = Path().apply { moveTo(x, y) }
            pressed = SystemClock.uptimeMillis()
            return
        }
        val path = stroke ?: return
        stroke = null
        gesture(path, (SystemClock.uptimeMillis() - pressed).coerceIn(1L, 10000L))
    }

    private fun gesture(path: Path, duration: Long) {
        dispatchGesture(
            GestureDescription.Builder().addStroke(GestureDescription.StrokeDescription(path, 0L, duration)).build(),
            null,
            null,
        )
    }

    // Keys by their HID usage: Enter, Escape and Backspace.
    private fun key(usage: Int) {
        when (usage) {
            0x28 -> focused()?.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER.id)
            0x29 -> performGlobalAction(GLOBAL_ACTION_BACK)
            0x2A -> focused()?.let { field ->
                val (text, cursor) = BackspaceAtFunction(
                    field.text?.toString() ?: "", field.textSelectionStart, field.textSelectionEnd,
                )
                setText(field, text, cursor)
            }
        }
    }

    private fun edit(input: HostInput.Edit) {
        val field = focused() ?: return
        when (input.op) {
            EditOp.COPY -> field.performAction(AccessibilityNodeInfo.ACTION_COPY)
            EditOp.CUT -> field.performAction(AccessibilityNodeInfo.ACTION_CUT)
            // Text that comes along is the controlling device's clipboard, typed in place.
            EditOp.PASTE -> if (input.text != null) onInput(HostInput.Text(input.text)) else field.performAction(AccessibilityNodeInfo.ACTION_PASTE)
            EditOp.SELECT_ALL -> field.performAction(
                AccessibilityNodeInfo.ACTION_SET_SELECTION,
                Bundle().apply {
                    putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, 0)
                    putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, field.text?.length ?: 0)
                },
            )
        }
    }

    private fun setText(field: AccessibilityNodeInfo, text: String, cursor: Int) {
        field.performAction(
            AccessibilityNodeInfo.ACTION_SET_TEXT,
            Bundle().apply { putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text) },
        )
        field.performAction(
            AccessibilityNodeInfo.ACTION_SET_SELECTION,
            Bundle().apply {
                putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, cursor)
                putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, cursor)
            },
        )
    }

    // The focused editable field of the active window, found by walking its nodes.
    private fun focused(node: AccessibilityNodeInfo? = rootInActiveWindow): AccessibilityNodeInfo? {
        if (node == null) return null
        if (node.isFocused && node.isEditable) return node
        for (i in 0 until node.childCount) focused(node.getChild(i))?.let { return it }
        return null
    }
}
