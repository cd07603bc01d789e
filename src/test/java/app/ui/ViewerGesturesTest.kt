/*
 * The gesture rules both pointer modes rest on: how long a still touch lasts picks a click, nothing
 * or a right-click; a held finger starts a drag that lifting ends; a quick two-finger tap
 * right-clicks. Plain JVM: the trackers take times and finger positions.
 */
package app.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class ViewerGesturesTest {
    private val at = floatArrayOf(50f)

    @Test
    fun aStillTouchClicksUnder200MsRightClicksFrom500AndDoesNothingBetween() {
        val touch = TouchGestureTracker(10f)
        for ((lift, expected) in listOf(100L to listOf(ClickEvent2(1)), 300L to emptyList(), 650L to listOf(ClickEvent2(3)))) {
            touch.dispatch(0, 0, at, at)
            assertEquals(expected, touch.dispatch(1, lift, at, at))
        }
        // A touch that moved is no click, however short.
        touch.dispatch(0, 0, at, at)
        touch.dispatch(2, 50, floatArrayOf(80f), at)
        assertEquals(emptyList<UiEvent>(), touch.dispatch(1, 100, floatArrayOf(80f), at))
    }

    @Test
    fun aHeldTrackpadFingerDragsUntilItLifts() {
        val pad = GestureTracker(10f)
        pad.onEvent(0, 0, at, at)
        assertEquals(listOf(ButtonEvent(true)), pad.flushIdle())
        assertEquals(emptyList<InputEvent>(), pad.flushIdle())
        assertEquals(listOf(ButtonEvent(false)), pad.onEvent(1, 900, at, at))
        // A finger that already slid is moving the pointer, not holding.
        pad.onEvent(0, 1000, at, at)
        pad.onEvent(2, 1020, floatArrayOf(90f), at)
        assertEquals(emptyList<InputEvent>(), pad.flushIdle())
    }

    @Test
    fun aQuickTwoFingerTapRightClicksAndASlowOneDoesNot() {
        val pad = GestureTracker(10f)
        val two = floatArrayOf(50f, 90f)
        for ((lift, expected) in listOf(150L to listOf(ClickEvent(3)), 250L to emptyList())) {
            pad.onEvent(0, 0, at, at)
            pad.onEvent(5, 10, two, two)
            pad.onEvent(6, 20, two, two)
            assertEquals(expected, pad.onEvent(1, lift, at, at))
        }
    }
}
