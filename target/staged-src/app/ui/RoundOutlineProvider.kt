/*
 * Gives a view rounded corners of 22dp. The radius is divided by the view's scaleX, floored at 1,
 * so the on-screen radius stays the same when zoomed: at scaleX 2 the radius is 11dp in view
 * units.
 */
package app.ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import local.bwb.MainActivity

class RoundOutlineProvider(private val activity: MainActivity) :
    ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(
            0,
            0,
            view.width,
            view.height,
            activity.dp(22).toFloat() / view.scaleX
                .coerceAtLeast(1f)
        )
    }
}
