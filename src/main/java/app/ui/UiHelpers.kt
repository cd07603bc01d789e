/*
 * The shared UI kit: every view, drawable and small setting helper the screens call, built in code
 * in the Palette's colours, and the settings kept in the "bwb" preferences.
 */
package app.ui

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

/**
 * Builds every view and drawable the screens use in code, in the Palette's colours, with sizes
 * given in dp and turned into pixels by the display density. The settings live in the private
 * "bwb" preferences file, and the setters for screen sharing and file access also push the new
 * value to the running core through BwbListener.core. The input connection handles the soft
 * keyboard when there is no local text field. It forwards committed text to a callback and sends
 * keys and deletions to the core as key events.
 */
object UiHelpers {
    /** Bitrate factor for the core's sharing levels 0 to 3: each level halves the rate. */
    @JvmField val levelScales = floatArrayOf(1f, 0.5f, 0.25f, 0.125f)

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 1dp at density 1.5
     * gives 1.5 + 0.5 = 2.0, so 2 px, and 3dp at density 2.75 gives 8.25 + 0.5, so 8 px.
     */
    @JvmStatic fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic fun newLinear(context: Context, orientation: Int): LinearLayout =
        LinearLayout(context).apply { this.orientation = orientation }

    /**
     * The single-argument textSize setter takes sp, so text follows the user's font scale.
     */
    @JvmStatic fun newText(context: Context, text: CharSequence, sizeSp: Float): TextView =
        TextView(context).apply { this.text = text; textSize = sizeSp }

    @JvmStatic fun createTitle(context: Context, text: String): TextView =
        newText(context, text, 19f).apply {
            setTextColor(Palette.text)
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }

    @JvmStatic fun createBody(context: Context, text: String): TextView =
        newText(context, text, 14f).apply {
            setTextColor(Palette.textSecondary)
            // Adds no fixed extra space; lines are spaced at 1.15 times their normal height.
            setLineSpacing(0f, 1.15f)
        }

    @JvmStatic fun createLinkText(context: Context, text: String, color: Int, action: () -> Unit): TextView =
        newText(context, text, 14f).apply {
            setTextColor(color)
            gravity = Gravity.CENTER_VERTICAL
            // 48dp keeps the link a comfortable touch target even when the text is one short line.
            minHeight = dpToPx(context, 48)
            setOnClickListener { action() }
        }

    /** A fill with an optional 1dp stroke and corners of [radius] dp. */
    @JvmStatic fun createRoundedBackground(context: Context, fill: Int, stroke: Int?, radius: Int): GradientDrawable =
        GradientDrawable().apply {
            setColor(fill)
            // The stroke is always 1dp wide and is drawn only when a stroke colour is given.
            if (stroke != null) setStroke(dpToPx(context, 1), stroke)
            // The radius is converted from dp, so corners look the same on every density.
            cornerRadius = dpToPx(context, radius).toFloat()
        }

    /**
     * The ripple is accentTint over a rounded background with a fixed 12dp radius, and no separate
     * mask drawable is given.
     */
    @JvmStatic fun createRippleBackground(context: Context, fill: Int, stroke: Int?): Drawable =
        RippleDrawable(ColorStateList.valueOf(Palette.accentTint), createRoundedBackground(context, fill, stroke, 12), null)

    /** A round badge of [sizeDp] holding the icon; [tint] fills it, else the raised surface does. */
    @JvmStatic fun createBadge(context: Context, kind: IconKind, iconColor: Int, tint: Int?, sizeDp: Int): View {
        val size = dpToPx(context, sizeDp)
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER
            // The icon gets half the badge's pixel size.
            setImageDrawable(IconDrawable(kind, iconColor, size / 2))
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // Keeps the tint's RGB and replaces its alpha with 0x33, about 20% opacity. For
                // example, 0xFF3366CC becomes 0x333366CC. Without a tint, the opaque raised
                // surface is used instead.
                setColor(tint?.let { (it and 0xFFFFFF) or (0x33 shl 24) } ?: Palette.surfaceRaised)
            }
            // These are LinearLayout params, so the badge is sized as intended only inside a
            // LinearLayout.
            layoutParams = LinearLayout.LayoutParams(size, size)
        }
    }

    @JvmStatic fun createIconBadge(context: Context, kind: IconKind): View =
        createBadge(context, kind, Palette.accentLight, Palette.accent, 56)

    @JvmStatic fun createFilledButton(context: Context, text: String, action: () -> Unit): Button =
        Button(context).apply {
            this.text = text
            // The label keeps its own casing instead of the button's default capitals.
            isAllCaps = false
            setTextColor(Palette.text)
            background = createRippleBackground(context, Palette.accent, null)
            minHeight = dpToPx(context, 48)
            setOnClickListener { action() }
        }

    @JvmStatic fun createTextButton(context: Context, text: String, action: () -> Unit): Button =
        Button(context).apply {
            this.text = text
            isAllCaps = false
            setTextColor(Palette.accentLight)
            // A null background removes the platform button frame, leaving only the coloured
            // label.
            background = null
            minHeight = dpToPx(context, 48)
            setOnClickListener { action() }
        }

    /** Cancel and confirm side by side; a destructive confirm is red. */
    @JvmStatic fun createButtonPair(
        context: Context,
        cancelLabel: String,
        confirmLabel: String,
        destructive: Boolean,
        onCancel: () -> Unit,
        onConfirm: () -> Unit,
    ): View = newLinear(context, LinearLayout.HORIZONTAL).apply {
        // The 20dp top padding separates the pair from the content above it.
        setPadding(0, dpToPx(context, 20), 0, 0)
        val cancel = Button(context).apply {
            text = cancelLabel
            isAllCaps = false
            setTextColor(Palette.text)
            background = createRippleBackground(context, Palette.surfaceRaised, Palette.border)
            setOnClickListener { onCancel() }
        }
        val confirm = createFilledButton(context, confirmLabel, onConfirm)
        // Only the background is swapped. The click listener set by createFilledButton stays in
        // place.
        if (destructive) confirm.background = createRippleBackground(context, Palette.red, null)
        // Width 0 with weight 1 on both buttons splits the row into equal halves. The cancel
        // button's end margin leaves a 10dp gap between them.
        addView(cancel, LinearLayout.LayoutParams(0, dpToPx(context, 48), 1f).apply { marginEnd = dpToPx(context, 10) })
        addView(confirm, LinearLayout.LayoutParams(0, dpToPx(context, 48), 1f))
    }

    @JvmStatic fun createColumn(context: Context, vararg views: View): LinearLayout =
        newLinear(context, LinearLayout.VERTICAL).apply { for (v in views) addView(v) }

    /** An icon, a label and, when [checked], a check mark at the end. */
    @JvmStatic fun createIconRow(context: Context, kind: IconKind, text: String, color: Int, checked: Boolean, action: () -> Unit): View =
        newLinear(context, LinearLayout.HORIZONTAL).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(ImageView(context).apply { setImageDrawable(IconDrawable(kind, color, dpToPx(context, 20))) },
                LinearLayout.LayoutParams(dpToPx(context, 20), dpToPx(context, 20)).apply { marginEnd = dpToPx(context, 14) })
            // The label takes all the space left over (width 0, weight 1, height WRAP_CONTENT),
            // which pushes the optional check mark to the row's end.
            addView(newText(context, text, 15f).apply { setTextColor(color) }, LinearLayout.LayoutParams(0, -2, 1f))
            if (checked) addView(ImageView(context).apply { setImageDrawable(IconDrawable(IconKind.CHECK, Palette.accentLight, dpToPx(context, 20))) },
                LinearLayout.LayoutParams(dpToPx(context, 20), dpToPx(context, 20)))
            // Adds the theme's selectable-item foreground so the whole row shows press feedback.
            makeClickable(this)
            setOnClickListener { action() }
        }

    /** A 48dp icon button with [description] for accessibility. */
    @JvmStatic fun createBackButton(context: Context, kind: IconKind, description: String, color: Int, action: () -> Unit): ImageButton =
        ImageButton(context).apply {
            setImageDrawable(IconDrawable(kind, color, dpToPx(context, 22)))
            contentDescription = description
            tooltipText = description
            background = null
            // The minimum size keeps a 48dp touch target around the 22dp icon.
            minimumWidth = dpToPx(context, 48)
            minimumHeight = dpToPx(context, 48)
            setOnClickListener { action() }
        }

    /** Back, the title, then the trailing views. */
    @JvmStatic fun createToolbar(context: Context, title: String, onBack: () -> Unit, vararg trailing: View): View =
        newLinear(context, LinearLayout.HORIZONTAL).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dpToPx(context, 4), dpToPx(context, 4), dpToPx(context, 8), dpToPx(context, 4))
            addView(createBackButton(context, IconKind.BACK, "Back", Palette.text, onBack))
            // The title's weight fills the middle of the bar, so the trailing views sit at the end
            // edge.
            addView(createTitle(context, title), LinearLayout.LayoutParams(0, -2, 1f))
            for (v in trailing) addView(v)
        }

    @JvmStatic fun createEditText(context: Context): EditText =
        EditText(context).apply {
            setSingleLine()
            inputType = InputType.TYPE_CLASS_TEXT
            setTextColor(Palette.text)
            setHintTextColor(Palette.textMuted)
            // The field is drawn with a strong border and 10dp corners, and the padding below
            // keeps the text clear of that border.
            background = createRoundedBackground(context, Palette.surfaceRaised, Palette.borderStrong, 10)
            setPadding(dpToPx(context, 12), dpToPx(context, 10), dpToPx(context, 12), dpToPx(context, 10))
        }

    @JvmStatic fun makeClickable(view: View) {
        view.isClickable = true
        view.isFocusable = true
        val value = TypedValue()
        // With resolveRefs true, resourceId is 0 when the theme gives no drawable resource. In
        // that case the view keeps its current foreground and only becomes clickable and
        // focusable.
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        if (value.resourceId != 0) view.foreground = view.context.getDrawable(value.resourceId)
    }

    @JvmStatic fun showConfirmDialog(context: Context, title: String, message: String, confirmLabel: String, onConfirm: () -> Unit) {
        // Cancel has no listener and just dismisses the dialog. onConfirm runs only from the
        // positive button.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton("Cancel", null)
            .setPositiveButton(confirmLabel) { _, _ -> onConfirm() }
            .show()
    }

    @JvmStatic fun copyId(context: Context, id: String) {
        // The clipboard receives formatId(id), not the raw id, under the label "bwb ID".
        context.getSystemService(ClipboardManager::class.java)
            ?.setPrimaryClip(ClipData.newPlainText("bwb ID", formatId(id)))
        Toast.makeText(context, "ID copied", Toast.LENGTH_SHORT).show()
    }

    @JvmStatic fun shareId(context: Context, id: String) {
        // The shared text is the same formatted ID that copyId puts on the clipboard.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, formatId(id))
        context.startActivity(Intent.createChooser(send, "Share your ID"))
    }

    @JvmStatic fun openUrl(context: Context, url: String) {
        try {
            // If no app can handle the URI, startActivity throws ActivityNotFoundException, a
            // RuntimeException. That case is caught here and shown as a long toast naming the URL.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: RuntimeException) {
            Toast.makeText(context, "No app opens $url", Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic fun openPricing(context: Context) {
        // Does nothing while no core is running, since the pricing URL comes from the core.
        BwbListener.core?.let { openUrl(context, it.pricingUrl()) }
    }

    /**
     * Every setting here shares the private "bwb" file, the same file the speed slider writes to.
     */
    private fun prefs(context: Context) = context.getSharedPreferences("bwb", Context.MODE_PRIVATE)

    /** The meeting point; null when none is set. */
    @JvmStatic fun getMeetLink(context: Context): String? =
        prefs(context).getString("meet", null)?.takeUnless { it.isBlank() }

    /** The local network interface the core keeps to; null for all networks. */
    @JvmStatic fun getLanguage(context: Context): String? = prefs(context).getString("lan", null)

    /**
     * Passing null to putString is the same as removing the key, so getLanguage then returns null
     * and the core uses all networks.
     */
    @JvmStatic fun setLanguage(context: Context, lan: String?) {
        prefs(context).edit().putString("lan", lan).apply()
    }

    /**
     * Reach is off until set. Nearby, below, is the only flag that defaults to on.
     */
    @JvmStatic fun isReachEnabled(context: Context): Boolean = prefs(context).getBoolean("reach", false)

    @JvmStatic fun isNearbyEnabled(context: Context): Boolean = prefs(context).getBoolean("nearby", true)

    @JvmStatic fun isScreenShareEnabled(context: Context): Boolean = prefs(context).getBoolean("screenShare", false)

    @JvmStatic fun isFileAccessEnabled(context: Context): Boolean = prefs(context).getBoolean("fileAccess", false)

    /** Saves whether others may see this screen and tells the core. */
    @JvmStatic fun setScreenShare(context: Context, enabled: Boolean) {
        // The preference is saved even when no core runs, so the next core can read it. A running
        // core is told immediately.
        prefs(context).edit().putBoolean("screenShare", enabled).apply()
        BwbListener.core?.setScreenShare(enabled)
    }

    /** Saves whether others may browse this device's files and tells the core. */
    @JvmStatic fun setFileAccess(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean("fileAccess", enabled).apply()
        BwbListener.core?.setFileAccess(enabled)
    }

    /** A mouse button as the core numbers it: 1 left, 2 middle, 3 right; null for others. */
    @JvmStatic fun flagToCode(actionButton: Int): Int? = when (actionButton) {
        // Matches single button flags only. A combined value such as BUTTON_PRIMARY |
        // BUTTON_SECONDARY (1 | 2 = 3) falls to the else branch and gives null.
        MotionEvent.BUTTON_PRIMARY -> 1
        MotionEvent.BUTTON_TERTIARY -> 2
        MotionEvent.BUTTON_SECONDARY -> 3
        else -> null
    }

    /** An input connection whose committed text goes to [onText]. */
    @JvmStatic fun createInputConnection(view: View, outAttrs: EditorInfo, onText: (String) -> Unit): InputConnection {
        // Without suggestions, the keyboard commits plain text instead of composing words that it
        // might later rewrite.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // These flags stop the keyboard from taking over the screen with its own edit field, so
        // the viewer stays visible.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        // With fullEditor false, the connection keeps no real editable text.
        return object : BaseInputConnection(view, false) {
            override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
                // Null or empty commits are dropped, but true is still returned so the keyboard
                // treats the commit as accepted.
                if (!text.isNullOrEmpty()) onText(text.toString())
                return true
            }

            // Enter (also an editor action) and other keys the keyboard sends go to the core as keys.
            override fun sendKeyEvent(event: android.view.KeyEvent): Boolean {
                // Down and up events are both forwarded with their key and scan codes. Any action
                // other than ACTION_DOWN is sent as not pressed.
                BwbListener.core?.keyEvent(event.keyCode, event.scanCode, event.action == android.view.KeyEvent.ACTION_DOWN)
                return true
            }

            // There is no local text, so deleting is sent as Backspace and Delete key taps.
            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                // Each character becomes one tap. For example, beforeLength 2 and afterLength 1
                // give two KEYCODE_DEL taps, then one KEYCODE_FORWARD_DEL tap.
                for ((code, count) in listOf(android.view.KeyEvent.KEYCODE_DEL to beforeLength, android.view.KeyEvent.KEYCODE_FORWARD_DEL to afterLength)) {
                    repeat(count) { KeyTapTask(code).invoke() }
                }
                return true
            }
        }
    }
}

/** dpToPx as some callers write it. */
fun Context.dp(dp: Int): Int = UiHelpers.dpToPx(this, dp)

/** The kit under the other name its callers use. */
typealias DensityUtils = UiHelpers
