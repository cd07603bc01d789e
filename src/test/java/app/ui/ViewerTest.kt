/*
 * Viewing a device's screen from the app's start on the stand-in core: frames through the decoder,
 * zoom, cursors and caret, pointer input, the keyboard, and the display, quality and clip choices.
 */
package app.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import local.bwb.MainActivity
import local.bwb.core.ViewCaret
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/** How many times the stand-in core logged a call that starts so. */
internal fun count(call: String) = BwbListener.logLines.count { it.text.startsWith(call) }

/** The calls the stand-in core logged, for failure messages. */
internal fun log() = BwbListener.logLines.joinToString("\n") { it.text }

/** Lets the main looper run for [ms] of its clock, so layout passes and posted tasks run. */
internal fun frames(ms: Long = 50) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    settle()
}

/** One touch event on [view] at [time] ms, with a finger at each of [points]. */
internal fun touch(view: View, action: Int, time: Long, vararg points: Pair<Float, Float>, index: Int = points.size - 1) {
    val props = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second } }
    val masked = if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT) else action
    val event = MotionEvent.obtain(0, time, masked, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
    view.dispatchTouchEvent(event)
    event.recycle()
    // The core's log of the calls reaches the app through the main looper.
    settle()
}

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    private lateinit var app: MainActivity
    private lateinit var viewer: MainScreen
    private val screen get() = viewer.screen

    /**
     * Views Desk, whose [words] make it act, as tapping View on its sheet does, and closes the
     * touch help that opens first.
     */
    private fun viewDesk(words: String = "") {
        app = startApp(DESK to "Desk\t$words")
        app.tap("Desk"); app.tap("View screen")
        settle { BwbListener.statusView?.viewing?.accepted == true }
        frames()
        viewer = app.screens[Screen.VIEW] as MainScreen
        assertTrue(viewer.view.isShown)
        assertEquals(ViewerMode.GESTURES, viewer.panelMode)
        app.tap("Got it")
    }

    // Clicks the viewer's view described so, shown or not.
    private fun press(label: String) {
        fun View.find(): View? = if (contentDescription == label && hasOnClickListeners()) this
            else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find() } }
        viewer.rootView.find()!!.performClick()
        settle()
    }

    // Where a point of the remote screen is on the view now.
    private fun onView(x: Int, y: Int) = viewToBoxPoint(scaledBox(screen.contentRect, screen.transform), x.toFloat(), y.toFloat(), screen.viewing!!)!!

    private fun pinch(from: Float, to: Float) {
        val y = screen.height / 2f
        val c = screen.width / 2f
        touch(screen, MotionEvent.ACTION_DOWN, 1000, c - from to y)
        touch(screen, MotionEvent.ACTION_POINTER_DOWN, 1010, c - from to y, c + from to y)
        for (i in 1..10) {
            val d = from + (to - from) * i / 10
            touch(screen, MotionEvent.ACTION_MOVE, 1010L + i * 10, c - d to y, c + d to y)
        }
        touch(screen, MotionEvent.ACTION_POINTER_UP, 1200, c - to to y, c + to to y)
        touch(screen, MotionEvent.ACTION_UP, 1210, c - to to y)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // which also marks the window visible, as the info line needs
    fun framesReachTheDecoderAndAFullQueueAsksForAKeyFrame() {
        viewDesk("screen=" + File("example/screen.h264").absolutePath)
        // A surface comes: a key frame is asked for, and its SPS and PPS make the codec.
        screen.onSurfaceTextureAvailable(SurfaceTexture(0), 64, 64)
        settle { VideoDecoder.limits == 64 to 64 }
        assertNotNull(VideoDecoder.codec)
        // The More panel's info line counts each second's frames.
        app.tap("More")
        val received = VideoDecoder.framesReceived.get()
        settle { VideoDecoder.framesReceived.get() > received }
        frames(1000)
        val info = viewer.infoLabel
        assertTrue(info.text.toString(), info.isShown && info.text.matches(Regex("64×64 · [1-9]\\d* fps · \\d+ kbit/s")))
        // The decoder stalls: 30 frames wait, the next are dropped and a key frame asked for, once;
        // once it goes on, a new codec starts from that key frame.
        val asked = count("view_idr(")
        val first = VideoDecoder.codec
        val stall = CountDownLatch(1)
        VideoDecoder.dispatcher.post { stall.await(20, TimeUnit.SECONDS) }
        val stalled = VideoDecoder.framesReceived.get()
        settle { VideoDecoder.framesReceived.get() > stalled + 33 && count("view_idr(") > asked }
        assertEquals(asked + 1, count("view_idr("))
        stall.countDown()
        settle { VideoDecoder.codec.let { it != null && it !== first } }
        // Picture-in-picture hides the bars and asks for a smaller picture; leaving brings them back.
        app.onPictureInPictureModeChanged(true, Configuration())
        settle { logged("set_view_max(1280, 1280)") }
        assertFalse(viewer.topBar.isShown)
        app.onPictureInPictureModeChanged(false, Configuration())
        assertTrue(viewer.topBar.isShown)
        app.tap("Stop viewing")
        settle { BwbListener.statusView!!.viewing == null }
        assertTrue(logged("stop_view("))
        assertTrue(app.screens[Screen.DEVICES]!!.view.isShown)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pinchZoomsUnlessLockedAndTheOverlayShowsCursorsAndFollowsTheCaret() {
        viewDesk("cursor=Ann@600,300")
        pinch(90f, 155f)
        val zoomed = screen.transform.scale
        assertTrue("scale $zoomed", zoomed > 1.3f)
        assertTrue(viewer.zoomPanel.isShown)
        app.tap("Lock the zoom")
        pinch(90f, 155f)
        assertEquals(zoomed, screen.transform.scale)
        // Another person's cursor is drawn where it is on the remote screen, in its slot's colour.
        settle { BwbListener.cursors.isNotEmpty() }
        val (x, y) = onView(600, 300)
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.cursorView.draw(Canvas(bitmap))
        assertEquals(palette[0], bitmap.getPixel(x.toInt() + 3, y.toInt() + 10))
        // With the keyboard up, the caret the typed text moves is zoomed to and kept on screen.
        // Robolectric shows no keyboard inset, so the next layout puts the keyboard down: the
        // main looper runs only up to the caret the core sends.
        viewer.setZoomLocked(false, true)
        settle()
        screen.onCreateInputConnection(EditorInfo()).commitText("hello", 1)
        viewer.keyboardShown = true
        viewer.updateLayout()
        while (BwbListener.caret != ViewCaret(55, 10, 18) && viewer.keyboardShown) shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(ViewCaret(55, 10, 18), BwbListener.caret)
        val (cx, cy) = onView(55, 10)
        assertTrue("$cx, $cy in ${screen.width}x${screen.height} at ${screen.transform}", cx in 0f..screen.width.toFloat() && cy in 0f..screen.height.toFloat())
        assertTrue(screen.transform.scale > zoomed)
    }

    @Test
    fun touchAndTrackpadModesClickScrollAndDrag() {
        viewDesk()
        val (x, y) = screen.width / 2f to screen.height / 2f
        // Touch: a tap clicks where the finger is.
        touch(screen, MotionEvent.ACTION_DOWN, 1000, x to y)
        touch(screen, MotionEvent.ACTION_UP, 1100, x to y)
        assertTrue(log(), logged("view_pointer(960, "))
        assertTrue(logged("view_button(1, 1)") && logged("view_button(1, 0)"))
        // Hold, then move: a drag with the button down until the finger lifts.
        touch(screen, MotionEvent.ACTION_DOWN, 2000, x to y)
        touch(screen, MotionEvent.ACTION_MOVE, 2600, x + 40 to y)
        assertEquals(3, count("view_button(1, 1)") + count("view_button(1, 0)"))
        touch(screen, MotionEvent.ACTION_UP, 2700, x + 40 to y)
        assertEquals(2, count("view_button(1, 0)"))
        // Two fingers moving together scroll.
        touch(screen, MotionEvent.ACTION_DOWN, 3000, x - 30 to y)
        touch(screen, MotionEvent.ACTION_POINTER_DOWN, 3010, x - 30 to y, x + 30 to y)
        for (i in 1..5) touch(screen, MotionEvent.ACTION_MOVE, 3010L + i * 10, x - 30 to y + i * 10, x + 30 to y + i * 10)
        assertTrue(logged("view_scroll(0, "))
        touch(screen, MotionEvent.ACTION_UP, 3100, x - 30 to y + 50)
        // Trackpad: the pointer moves by the finger's slide, a two-finger tap right-clicks.
        app.tap("Touch, tap for Trackpad")
        assertTrue(screen.touchMode)
        touch(screen, MotionEvent.ACTION_DOWN, 4000, x to y)
        touch(screen, MotionEvent.ACTION_MOVE, 4020, x + 20 to y)
        touch(screen, MotionEvent.ACTION_UP, 4400, x + 20 to y)
        assertTrue(screen.cursorX > 960f && screen.cursorY == 540f)
        touch(screen, MotionEvent.ACTION_DOWN, 5000, x to y)
        touch(screen, MotionEvent.ACTION_POINTER_DOWN, 5010, x to y, x + 40 to y)
        touch(screen, MotionEvent.ACTION_POINTER_UP, 5050, x to y, x + 40 to y)
        touch(screen, MotionEvent.ACTION_UP, 5060, x to y)
        assertTrue(logged("view_button(3, 1)"))
        // A mouse's middle button goes to the core as button 2 where the mouse is.
        val press = MotionEvent.obtain(0, 6000, MotionEvent.ACTION_BUTTON_PRESS, x, y, 0)
        press.source = InputDevice.SOURCE_MOUSE
        MotionEvent::class.java.getMethod("setActionButton", Int::class.java).invoke(press, MotionEvent.BUTTON_TERTIARY)
        screen.onGenericMotionEvent(press)
        settle()
        assertTrue(logged("view_button(2, 1)"))
    }

    @Test
    fun softKeyboardModifiersAndShortcutsReachTheComputer() {
        viewDesk()
        app.tap("Keyboard")
        val imm = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assertTrue(shadowOf(imm).isSoftInputVisible)
        val input = screen.onCreateInputConnection(EditorInfo())
        input.commitText("hi", 1)
        input.performEditorAction(EditorInfo.IME_ACTION_DONE)
        input.deleteSurroundingText(1, 0)
        settle()
        assertTrue(logged("text(\"hi\")"))
        assertTrue(logged("key_event(66, 0, 1)") && logged("key_event(67, 0, 0)"))
        // The key strip's keys (Robolectric shows no keyboard inset, so the strip itself stays
        // hidden): a held Ctrl turns typed text into keys.
        press("Ctrl")
        assertEquals("Ctrl held · next key", viewer.chordLabel.text.toString())
        input.commitText("c", 1)
        settle()
        assertTrue(logged("key_event(31, 0, 1)") && logged("key_event(113, 0, 0)"))
        assertFalse(logged("text(\"c\")"))
        // A second tap within 400 ms locks the key, so it stays held after the next key.
        press("Alt"); press("Alt")
        input.commitText("x", 1)
        assertEquals(setOf(KeyEvent.KEYCODE_ALT_LEFT), viewer.heldKeys)
        press("Alt")
        assertTrue(viewer.heldKeys.isEmpty() && logged("key_event(57, 0, 0)"))
        // The shortcuts list sends Ctrl Alt Del, which also asks for the secure attention sequence.
        press("More keys and shortcuts")
        assertEquals(View.VISIBLE, viewer.keysPanel.visibility)
        press("Ctrl Alt Del, ")
        assertTrue(logged("key_event(112, 0, 1)") && logged("view_sas()"))
        // Below API 30 the keyboard's state is tracked here, so a second tap (from the toolbar
        // the keyboard hides) hides it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try { app.tap("Keyboard"); app.tap("Show toolbar"); app.tap("Keyboard") } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35) }
        assertFalse(shadowOf(imm).isSoftInputVisible || viewer.keyboardShown)
    }

    @Test
    fun displayQualityAndClipBarChoices() {
        val roots = File(System.getenv("BWB_ROOTS")).apply { deleteRecursively() }
        File(roots, "Desk").mkdirs()
        File(roots, "Desk/notes.txt").writeText("notes")
        viewDesk("displays=1280x720,1920x1080 clipfiles=Desk/notes.txt")
        assertEquals(1280, screen.viewing!!.w)
        app.tap("Display")
        app.tap("Display 2, 1920×1080")
        assertTrue(logged("view_display(1)"))
        assertEquals(1920, screen.viewing!!.w)
        assertEquals("1 1920×1080", viewer.prefs.getString("viewDisplay.$DESK", null))
        assertEquals(ViewerMode.NONE, viewer.panelMode)
        // A file copied on the computer is offered for Downloads, and saved there.
        assertTrue(app.shown("Desk copied notes.txt (1 file, ") != null)
        app.tap("Save to Downloads")
        assertEquals("notes", File(roots, "Download/notes.txt").readText())
        assertFalse(viewer.clipBar.isShown)
        // Files copied on this phone are offered to the computer's Downloads, and sent there.
        val photo = File(app.cacheDir, "photo.jpg").apply { writeText("jpg") }
        BwbListener.core!!.clipboardFiles(listOf(photo.path))
        settle()
        app.tap("Desk Downloads")
        assertEquals("jpg", File(roots, "Download/photo.jpg").readText())
        // "Not now" hides an offer for good, through later statuses.
        BwbListener.core!!.clipboardFiles(listOf(photo.path))
        settle()
        assertTrue(viewer.clipBar.isShown)
        app.tap("Not now")
        app.tap("More")
        app.tap("Sharp")
        assertTrue(logged("set_view_quality(1)"))
        assertEquals(1, viewer.prefs.getInt("viewQuality", 0))
        assertFalse(viewer.clipBar.isShown)
        assertEquals(1, count("paste_to_downloads("))
    }
}
