/*
 * The viewer's small actions, one class per shape with the job picked by kind, as the panels'
 * other listeners are: button and gesture actions (ChangeListener), picker changes
 * (SegmentChangeListener), key combos (KeyComboClick, KeyIconClick), pressed keys
 * (PressClickListener), posted layout and hint tasks (HideHintTask), window insets
 * (InsetsListener) and value callbacks (DirectionCallback).
 */
package app.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import local.bwb.core.ClipView

/** A button or gesture action of the viewer. */
class ChangeListener(private val screen: MainScreen, private val kind: Int) : () -> Unit {
    fun onChanged() = invoke()

    override fun invoke() {
        val s = screen
        when (kind) {
            0 -> s.activity.enterPictureInPicture()
            1 -> { s.toolbarShown = !s.toolbarShown; s.updateLayout() }
            2, 5, 14 -> s.pastePhoneClipboard()
            3 -> s.updateZoom()
            // A tap on the arrow pad is Enter.
            4 -> s.sendCombo(KeyboardShortcuts.combo("", KeyEvent.KEYCODE_ENTER))
            6 -> s.sendCombo(KeyboardShortcuts.winKey)
            7 -> s.keysPanel.visibility = if (s.keysPanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            8 -> s.setPanelMode(ViewerMode.GESTURES)
            9 -> {
                // The picked files go to the computer's clipboard (MainActivity.onActivityResult).
                s.setPanelMode(ViewerMode.NONE)
                @Suppress("DEPRECATION")
                s.activity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), 10)
            }
            10 -> s.setPanelMode(ViewerMode.NONE)
            11 -> {
                // Turns the picture to the other orientation and keeps that choice.
                val landscape = s.activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                val index = if (landscape) 1 else 2
                s.orientationPicker.select(index)
                SegmentChangeListener(s, 0).invoke(index)
            }
            12 -> s.setTouchpad(!s.screen.touchMode, save = true, hint = true)
            13 -> s.toggleKeyboard()
            15 -> s.setDocked(!s.docked, true)
            16 -> s.setPanelMode(if (s.panelMode == ViewerMode.DISPLAY) ViewerMode.NONE else ViewerMode.DISPLAY)
            17 -> s.setPanelMode(if (s.panelMode == ViewerMode.MORE) ViewerMode.NONE else ViewerMode.MORE)
            else -> s.setPanelMode(ViewerMode.NONE)
        }
    }
}

/** A picker of the viewer's settings panel changed to index. */
class SegmentChangeListener(private val screen: MainScreen, private val kind: Int) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val s = screen
        when (kind) {
            0 -> {
                val name = KeyboardShortcuts.orientations.getOrElse(index) { "auto" }
                s.prefs.edit().putString("viewOrientation", name).apply()
                s.activity.requestedOrientation = when (name) {
                    "portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }
            1 -> { s.ready = index == 1; s.screen.setFit(index == 1) }
            2 -> {
                s.prefs.edit().putInt("viewQuality", index).apply()
                BwbListener.core?.setViewQuality(index.toUByte())
            }
            3 -> s.setZoomLocked(index == 1, true)
            4 -> s.setTouchpad(index == 1, save = true, hint = true)
            else -> { s.setTouchpad(index == 1, save = true, hint = false); s.buildGestures() }
        }
    }
}

/** Sends one of the keys panel's combos. */
class KeyComboClick(private val screen: MainScreen, private val combo: KeyCombo, private val kind: Int) : () -> Unit {
    override fun invoke() = screen.sendCombo(combo)
}

/** A phone navigation key, or the clip bar's button: save the offered clip or send the big paste. */
class KeyIconClick private constructor(
    private val screen: MainScreen,
    private val combo: KeyCombo?,
    private val fresh: ClipView?,
    private val offer: ClipView?,
) : View.OnClickListener {
    constructor(view: ImageView, screen: MainScreen, combo: KeyCombo) : this(screen, combo, null, null)
    constructor(screen: MainScreen, fresh: ClipView, offer: ClipView?) : this(screen, null, fresh, offer)

    override fun onClick(view: View) {
        if (combo != null) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            screen.sendCombo(combo)
            return
        }
        if (offer != null) BwbListener.core?.clipSave() else BwbListener.core?.pasteToDownloads()
        // The bar stays hidden until another clip comes.
        screen.lastPasteBig = fresh
        screen.clipBar.visibility = View.GONE
    }
}

/** A key press: a tick of feedback, then the action. */
class PressClickListener(private val view: View, private val action: () -> Unit, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        action()
    }
}

/**
 * A task posted on the viewer's views. Kind 0 hides the hint, 1 puts the dock on the bottom edge
 * of a tall view and on the end edge of a wide one, 2 places the dock after a layout, and 3 is
 * the task run while the viewer shows: it focuses the picture for the keyboard and writes the
 * stream figures into the info line once a second.
 */
class HideHintTask(private val screen: MainScreen, private val kind: Int) : Runnable {
    private var frames = 0
    private var bytes = 0L

    override fun run() {
        val s = screen
        when (kind) {
            0 -> s.hintLabel.visibility = View.GONE
            1 -> {
                val root = s.rootView
                if (root.width == 0) return
                val bottom = root.height > root.width
                // Only a change re-places the dock, since placing it lays it out and posts this again.
                if (s.dockAtBottom != bottom) {
                    s.dockAtBottom = bottom
                    s.setDocked(s.docked, false)
                }
            }
            2 -> s.applyDockEdge()
            else -> {
                if (!s.rootView.isShown) return
                if (!s.screen.hasFocus()) s.screen.requestFocus()
                val f = VideoDecoder.framesReceived.get()
                val b = VideoDecoder.bytesReceived.get()
                val (w, h) = VideoDecoder.limits
                s.infoLabel.text = "${w}×${h} · ${f - frames} fps · ${(b - bytes) * 8 / 1000} kbit/s"
                frames = f
                bytes = b
                s.rootView.postDelayed(this, 1000L)
            }
        }
    }
}

/** Keeps the viewer's keyboard state in step with the window insets. */
class InsetsListener(private val root: OrientationLayout, private val screen: MainScreen) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        screen.updateKeyboardInsets()
        return insets
    }
}

/**
 * A value callback: with a screen it takes an arrow's key code from the arrow pad, kind 1 sends
 * the soft keyboard's text to the computer, and kind 5 (the viewer's speed slider) needs nothing,
 * as the pointer reads the saved speed on each move.
 */
class DirectionCallback private constructor(private val screen: MainScreen?, private val kind: Int) : (Any?) -> Unit {
    constructor(kind: Int) : this(null, kind)
    constructor(screen: MainScreen) : this(screen, -1)

    override fun invoke(value: Any?) {
        if (screen != null) {
            screen.sendCombo(KeyboardShortcuts.combo("", value as Int))
            return
        }
        if (kind == 1) BwbListener.core?.text(value as String)
    }
}
