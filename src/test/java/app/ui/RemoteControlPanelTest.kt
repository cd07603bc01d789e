/*
 * The remote-control pad for a computer, from the app's start on the stand-in core: the touchpad
 * and its speed, the scroll wheel, the mouse-buttons section, the key bar, a hardware keyboard and
 * back. Also the hardware-key router's rules.
 */
package app.ui

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteControlPanelTest {
    // The sum of the pointer moves the core got after the first [skip] of them.
    private fun movedX(skip: Int) = BwbListener.logLines.map { it.text }.filter { it.startsWith("pointer(") }.drop(skip)
        .sumOf { it.removePrefix("pointer(").substringBefore(',').toInt() }

    private fun slide(panel: RemoteControlPanel, time: Long) {
        touch(panel.pad, MotionEvent.ACTION_DOWN, time, 10f to 10f)
        touch(panel.pad, MotionEvent.ACTION_MOVE, time + 20, 30f to 10f)
        touch(panel.pad, MotionEvent.ACTION_UP, time + 400, 30f to 10f)
    }

    @Test
    fun padMovesScrollsClicksTypesAndBackReleases() {
        val app = startApp(DESK to "Desk")
        BwbListener.core!!.takeControl(DESK)
        settle { app.screens[Screen.CONTROL]!!.view.isShown }
        val panel = app.screens[Screen.CONTROL] as RemoteControlPanel
        assertEquals(DESK, panel.peerId)
        assertTrue(app.shown("Desk") != null)
        // The touchpad moves the pointer, faster with a higher speed.
        slide(panel, 1000)
        val slow = movedX(0)
        assertTrue(slow > 0)
        app.tap("Settings")
        roots(app).first().find { it is SeekBar }!!.let { (it as SeekBar).progress = 59 }
        assertEquals(3f, panel.pad.speed, 0.01f)
        val before = count("pointer(")
        slide(panel, 2000)
        assertTrue(movedX(before) > slow)
        // The mouse-buttons switch shows the buttons and is kept.
        app.tap("Mouse buttons")
        assertTrue(panel.mouseButtonsSwitch.isChecked)
        assertTrue(app.getSharedPreferences("bwb", 0).getBoolean("mouseButtons", false))
        closeSheets()
        val left = app.window.decorView.find { it.contentDescription == "Left button" }!!
        touch(left, MotionEvent.ACTION_DOWN, 3000, 20f to 10f)
        touch(left, MotionEvent.ACTION_UP, 3050, 20f to 10f)
        assertTrue(logged("button(1, 1)") && logged("button(1, 0)"))
        // The right button latched by its lock and the keyboard are let go when the pad is left.
        val right = app.window.decorView.find { it.contentDescription == "Right button" }!!
        touch(right, MotionEvent.ACTION_DOWN, 3100, right.width - 5f to right.height - 5f)
        app.tap("Keyboard")
        // The scroll wheel: a downward drag of several steps scrolls up.
        val wheel = app.window.decorView.find { it.contentDescription == "Scroll wheel" }!!
        touch(wheel, MotionEvent.ACTION_DOWN, 4000, 10f to 10f)
        touch(wheel, MotionEvent.ACTION_MOVE, 4050, 10f to 60f)
        assertTrue(logged("scroll(0, -360)"))
        // The key bar taps a key; a hardware key is held while it is down.
        app.tap("Esc")
        assertTrue(logged("key_event(111, 0, 1)") && logged("key_event(111, 0, 0)"))
        assertTrue(panel.keys.handleKeyAction(KeyEvent.KEYCODE_A, KeyEvent.ACTION_DOWN, 0, KeyEventAction(KeyEvent.KEYCODE_A, 30)))
        assertTrue(panel.keys.handleKeyAction(KeyEvent.KEYCODE_A, KeyEvent.ACTION_UP, 0, KeyEventAction(KeyEvent.KEYCODE_A, 30)))
        settle { logged("key_event(29, 30, 0)") }
        @Suppress("DEPRECATION")
        app.onBackPressed()
        settle { logged("release()") }
        settle { logged("button(3, 0)") && !shadowOf(app.getSystemService(InputMethodManager::class.java)).isSoftInputVisible }
    }

    @Test
    fun hardwareKeysBackIsRefusedAndOnlyAcceptedPressesRepeat() {
        val keys = LruKeyCache(0)
        val calls = ArrayList<Boolean>()
        var accept = false
        val callback: (Boolean) -> Boolean = { calls += it; accept }
        assertFalse(keys.handleKeyAction(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN, 0, callback))
        assertTrue(calls.isEmpty())
        // A refused press: its repeats go nowhere, its release still does.
        assertFalse(keys.handleKeyAction(KeyEvent.KEYCODE_B, KeyEvent.ACTION_DOWN, 0, callback))
        assertFalse(keys.handleKeyAction(KeyEvent.KEYCODE_B, KeyEvent.ACTION_DOWN, 1, callback))
        keys.handleKeyAction(KeyEvent.KEYCODE_B, KeyEvent.ACTION_UP, 0, callback)
        assertEquals(listOf(true, false), calls)
        accept = true
        assertTrue(keys.handleKeyAction(KeyEvent.KEYCODE_B, KeyEvent.ACTION_DOWN, 0, callback))
        assertTrue(keys.handleKeyAction(KeyEvent.KEYCODE_B, KeyEvent.ACTION_DOWN, 1, callback))
        assertEquals(listOf(true, false, true, true), calls)
    }
}
