/*
 * Drives the log views through the activity under Robolectric and checks what the log's text view
 * holds. The panel reached from settings is checked for day grouping, levels, filters and delayed
 * refresh. The per-device log is checked for copy and send. Lines reach the log through
 * BwbListener.onLog, through LogEntryAppender or through core calls. Two file-private helpers find
 * the selectable TextView and read the colour span over a given line, so colour checks need no
 * knowledge of the panel's layout.
 */
package app.ui

import android.content.ClipboardManager
import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.os.Looper
import android.util.Log
import android.widget.TextView
import java.time.Duration
import local.bwb.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * One day in milliseconds; taking it from the current time dates an entry yesterday.
 */
private const val DAY = 86_400_000L

/** The log's text view: the one that holds the lines. */
private fun MainActivity.logText() = window.decorView.find { it is TextView && it.isTextSelectable } as TextView

/** The colour the log draws [line] in, or null for the default. */
private fun MainActivity.colourOf(line: String): Int? {
    // The panel is expected to set styled text; reading spans needs the Spanned form.
    val text = logText().text as Spanned
    val at = text.indexOf(line)
    // Takes the last span that getSpans returns over the line's range; null means no colour span
    // covers it.
    return text.getSpans(at, at + line.length, ForegroundColorSpan::class.java).lastOrNull()?.foregroundColor
}

@RunWith(RobolectricTestRunner::class)
class LogPanelTest {
    @Test
    fun linesFromTheCoreGroupedByDayAndColouredWithChips() {
        val app = startApp(DESK to "Desk")
        // The shared buffer is emptied so lines logged during start-up cannot disturb the order
        // check below.
        BwbListener.logLines.clear()
        // run() is called directly, adding one warning dated a day back without going through
        // onLog.
        LogEntryAppender(System.currentTimeMillis() - DAY, Log.WARN, "old warning").run()
        // A DEBUG line, expected to stay hidden until "Network detail" is tapped.
        BwbListener.onLog("DEBUG detail line")
        BwbListener.onLog("INFO hello")
        app.showScreen(Screen.SETTINGS); settle()
        app.tap("Log")
        val text = app.logText().text.toString()
        // The positions equal their sorted copy only when the text reads in the order Yesterday,
        // old warning, Today, hello.
        assertEquals(listOf("Yesterday", "old warning", "Today", "hello").map { text.indexOf(it) }.sorted(),
            listOf("Yesterday", "old warning", "Today", "hello").map { text.indexOf(it) })
        assertFalse(text.contains("detail line"))
        // A warning is drawn in Palette.red, and once shown a debug line in Palette.textMuted.
        assertEquals(Palette.red, app.colourOf("old warning"))
        app.tap("Network detail")
        assertEquals(Palette.textMuted, app.colourOf("detail line"))
        app.tap("Problems only")
        assertFalse(app.logText().text.contains("hello"))
        // A new line arrives while the log is open; the screen catches up within half a second.
        BwbListener.onLog("ERROR late problem")
        // Settling alone runs pending work without moving the clock, so the new line must still be
        // absent.
        settle()
        assertFalse(app.logText().text.contains("late problem"))
        // Moving the main looper's clock by 500 ms lets the delayed refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(app.logText().text.contains("late problem"))
        app.tap("Back")
        assertNotNull(app.shown("Touchpad"))
    }

    @Test
    fun deviceLogFilterCopyAndShare() {
        val app = startApp(DESK to "Desk")
        // Two view and stopView cycles on DESK should leave exactly two entry lines in the
        // device's log.
        repeat(2) { BwbListener.core!!.view(DESK); BwbListener.core!!.stopView() }
        settle()
        app.tap("Desk"); app.tap("Connection"); app.tap("Open the log")
        assertNotNull(app.shown("\u2713 Desk"))
        // Counts entry lines shaped like "12:05  view(...)" (hour, minute, two spaces), which
        // leaves out day headings.
        assertEquals(2, app.logText().text.lines().count { it.matches(Regex("\\d\\d:\\d\\d  .*")) })
        app.tap("Copy the shown lines")
        assertEquals("2 lines copied", ShadowToast.getTextOfLatestToast())
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // With the device filter on, every copied line names DESK.
        assertTrue(clip.lines().all { it.contains(DESK) })
        app.tap("Send the shown lines")
        // Send starts a chooser; the text travels in the Intent held by its EXTRA_INTENT.
        val sent = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(clip, sent.getStringExtra(Intent.EXTRA_TEXT))
        // Tapping the chip drops the device filter, so lines about other calls such as start(
        // reappear.
        app.tap("\u2713 Desk")
        assertTrue(app.logText().text.contains("start("))
        app.tap("Back")
        assertNotNull(app.shown("This device"))
    }
}
