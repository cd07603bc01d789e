/*
 * Builds a 48dp square button that shows an icon for a given kind and carries a small badge pinned
 * to its top-right corner. The badge starts hidden. Clicks call the given action. The active flag
 * only takes effect when updateState is called, which repaints the icon and swaps in or removes
 * the rounded highlight.
 */
package app.ui

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.UiHelpers.dpToPx
import local.bwb.MainActivity

/** A 48dp icon button with a small text badge in its top-right corner;
 *  an active button gets the accent color and a rounded background. */
class KindButton(
    activity: MainActivity,
    var kind: IconKind,
    text: String,
    action: () -> Unit
) : FrameLayout(activity) {
    /**
     * Setting this alone changes nothing on screen; call updateState afterwards.
     */
    var active = false
    private val normalColor = Palette.textPrimary

    private val icon: ImageView = ImageView(activity).also {
        addView(it, LayoutParams(
            dpToPx(activity, 22),
            dpToPx(activity, 22),
            Gravity.CENTER
        ))
    }

    /**
     * The badge starts GONE, so it takes no space until it is shown.
     */
    val badge: TextView = TextView(activity).apply {
        textSize = 9f
        typeface = Typeface.DEFAULT_BOLD
        setTextColor(Palette.bgDarkest)
        background = UiHelpers.createRoundedBackground(activity, Palette.accentLight, null, 7)
        setPadding(dpToPx(activity, 4), 0, dpToPx(activity, 4), 0)
        visibility = GONE
        addView(this, LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.TOP
        ).apply { setMargins(0, dpToPx(activity, 5), dpToPx(activity, 5), 0) })
    }

    init {
        // These are LinearLayout parameters, so the button expects a LinearLayout parent.
        layoutParams = LinearLayout.LayoutParams(dpToPx(activity, 48), dpToPx(activity, 48))
        isClickable = true
        contentDescription = text
        tooltipText = text
        setOnClickListener { action() }
        updateState()
    }

    /** The viewer's name for updateState. */
    fun refresh() = updateState()

    fun updateState() {
        val color = if (active) Palette.accentLightBlue else normalColor
        // The icon's size is given in pixels.
        icon.setImageDrawable(IconDrawable(kind, color, dpToPx(context, 22)))
        // An inactive button has no background, so its parent shows through.
        background = if (active) UiHelpers.createRoundedBackground(context, KeyboardShortcuts.selectedColor, null, 14) else null
        isSelected = active
    }
}

/** The viewer's name for this button. */
typealias KeyButton = KindButton
