/*
 * A ScrollView that stays where the reader left it when a child takes focus or a selection.
 */
package app.ui

import android.content.Context
import android.graphics.Rect
import android.widget.ScrollView

class NoAutoScrollView(context: Context) : ScrollView(context) {
    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect?): Int = 0
}
