/*
 * A dialog anchored to the bottom of the window: full width, rounded top, a padded vertical
 * content column that scrolls when it is taller than the screen.
 */
package app.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import local.bwb.MainActivity

/**
 * Wraps a Dialog whose content is a ScrollView holding contentLayout. Callers add their views to
 * contentLayout, then show and close the sheet through dialog or dismiss. cancelable sets both
 * back-key and outside-touch dismissal.
 */
class BottomSheet(activity: MainActivity, cancelable: Boolean) {
    @JvmField val dialog = Dialog(activity)

    @JvmField val contentLayout = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        val pad = UiHelpers.dpToPx(activity, 24)
        setPadding(pad, pad, pad, pad)
    }

    init {
        // This has to come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val radius = UiHelpers.dpToPx(activity, 20).toFloat()
        val scroll = ScrollView(activity).apply {
            background = GradientDrawable().apply {
                setColor(Palette.surface)
                // The values are x,y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the top corners are rounded.
                cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            }
            addView(contentLayout)
        }
        dialog.setContentView(scroll)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.window?.apply {
            // A transparent window lets the rounded drawable show instead of the default dialog
            // frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun dismiss() = dialog.dismiss()
}
