/*
 * The viewer's open panel (at most one shows, with the dimmer behind it), and how an undecided
 * two-finger touch on the picture was classified.
 */
package app.ui

enum class ViewerMode { NONE, DISPLAY, MORE, GESTURES }

enum class GestureMode { UNDECIDED, PINCH, SCROLL }

/** A rectangle in view pixels. */
data class ViewRect(val x: Int, val y: Int, val width: Int, val height: Int)

/** A key combination: its label and the key codes pressed in order. */
class KeyCombo(val label: String, val keys: List<Int>)

/** Gets the soft keyboard's text first; true means it was used and goes no further. */
typealias TextInputHandler = (String) -> Boolean

/** The viewer's name for its panel modes. */
typealias OrientationMode = ViewerMode
