/*
 * Hands the core's callbacks to the windows. BwbListener posts each call to the main thread, so
 * everything here runs there: the capture toggle, the caret and cursor hooks the viewer set, the
 * log, remote input for the accessibility service, and each new status for every status listener.
 */
package app.ui

import local.bwb.BwbAccessibilityService
import local.bwb.core.HostInput
import local.bwb.core.StatusView
import local.bwb.core.ViewCaret
import local.bwb.core.ViewCursor

object LiveWindows {
    /** The core starts or stops wanting this screen's picture. */
    fun onCapture(visible: Boolean) = ScreenCaptureToggle(visible).run()

    /** The viewed device's caret moved; the viewer keeps it in sight. */
    fun onCaret(caret: ViewCaret?) {
        BwbListener.caret = caret
        BwbListener.onCaretChanged?.invoke()
    }

    /** One log line from the core. */
    fun onLog(text: String, arrived: Long, level: Int) = LogEntryAppender(arrived, level, text).run()

    /** The pointers on the viewed screen changed; the viewer redraws them. */
    fun onCursors(cursors: List<ViewCursor>) {
        BwbListener.cursors = cursors
        BwbListener.onCursorsChanged?.invoke()
    }

    /** Input from a device that controls this one. */
    fun onInput(input: HostInput) {
        BwbAccessibilityService.instance?.onInput(input)
    }

    /** A new status: kept, then given to every listener (a copy, as listeners remove themselves). */
    fun onStatus(status: StatusView) {
        BwbListener.statusView = status
        for (listener in BwbListener.statusListeners.toList()) listener(status)
    }
}
