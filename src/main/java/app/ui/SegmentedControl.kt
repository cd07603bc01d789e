/*
 * Builds a row of equal-width text tabs in which exactly one tab looks selected. A click first
 * restyles the tabs through select and then reports the index to the callback. Calling select from
 * code only changes the look and never invokes the callback. The tab at highlightIndex shows its
 * text in errorRed while it is selected; the default of -1 matches no tab.
 */
package app.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.UiHelpers.createRoundedBackground
import local.bwb.MainActivity

class SegmentedControl(
    activity: MainActivity,
    list: List<String>,
    callback: (Int) -> Unit,
    val highlightIndex: Int = -1
) : LinearLayout(activity) {

    /**
     * The tabs are created before init runs, so the layout loop and select(0) see the full list.
     */
    private val tabs = list.mapIndexed { i, it ->
        TextView(activity).apply {
            text = it
            textSize = 13f
            gravity = Gravity.CENTER
            maxLines = 1
            isEnabled = true
            isClickable = true
            setOnClickListener {
                select(i)
                callback(i)
            }
        }
    }

    /**
     * This holds the index last passed to select. Any value is accepted without a range check, and
     * an out-of-range index leaves every tab unselected.
     */
    var selected = -1

    init {
        orientation = HORIZONTAL
        background = UiHelpers.createRoundedBackground(activity, Palette.surfaceDeep, null, 12)
        setPadding(activity.dp(4), activity.dp(4), activity.dp(4), activity.dp(4))
        for (tab in tabs) {
            // Zero width with weight 1 divides the row evenly among the tabs.
            addView(tab, LayoutParams(0, activity.dp(40), 1f))
        }
        // The first tab starts out selected; with an empty list, this only sets selected to 0.
        select(0)
    }

    fun select(index: Int) {
        selected = index
        for ((i, tab) in tabs.withIndex()) {
            tab.background = if (i == index) {
                createRoundedBackground(context, Color.rgb(42, 48, 57), null, 9)
            } else {
                null
            }
            tab.setTextColor(
                if (i == index) {
                    if (i == highlightIndex) Palette.red else Palette.text
                } else {
                    Palette.textSecondary
                }
            )
            tab.typeface = if (i == index) {
                Typeface.DEFAULT_BOLD
            } else {
                Typeface.DEFAULT
            }
            tab.isSelected = i == index
        }
    }
}

/** The viewer's name for this control. */
typealias SegmentPicker = SegmentedControl
