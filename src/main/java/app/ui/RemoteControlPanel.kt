/*
 * The remote-control pad shown while this phone controls a computer: a touchpad with a scroll
 * wheel beside it, an optional row of mouse buttons, a key bar and a header with the keyboard,
 * view-its-screen, settings and release buttons. Hardware keys reach the computer through keys,
 * which MainActivity.dispatchKeyEvent feeds. The settings (mouse buttons, key bar, speed) live in
 * mouseButtonsSection, which the settings button moves into a bottom sheet.
 */
package app.ui

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import local.bwb.MainActivity
import local.bwb.core.Link
import local.bwb.core.StatusView

class RemoteControlPanel(@JvmField val activity: MainActivity) : StatusPanel {
    /**
     * Uses the same preference file as SettingsPage. The key bar's state is stored under "keyBar".
     */
    private val prefs = activity.getSharedPreferences("bwb", Context.MODE_PRIVATE)

    /** Hardware keys whose press the core took, so their repeats and release follow. */
    val keys = LruKeyCache(0)

    /** The controlled computer, from the latest status. */
    @JvmField var peerId: String? = null

    private val title = TextView(activity).apply {
        textSize = 16f; setTextColor(Palette.text); maxLines = 1
    }

    @JvmField val pad = PointerInputView(activity)

    private val mouseButtons = LinearLayout(activity).apply {
        orientation = LinearLayout.HORIZONTAL
        // Each button gets width 0 and weight 1, so the two buttons split the row evenly at 64dp
        // high.
        addView(ToggleView(activity, 1, "Left button", false), LinearLayout.LayoutParams(0, UiHelpers.dpToPx(activity, 64), 1f))
        addView(ToggleView(activity, 3, "Right button", true), LinearLayout.LayoutParams(0, UiHelpers.dpToPx(activity, 64), 1f))
    }

    @JvmField val keyBar = LinearLayout(activity).apply {
        orientation = LinearLayout.HORIZONTAL
        // barKeys lives in the companion, so it is ready before this field's initializer runs.
        for (key in barKeys) {
            addView(TextView(activity).apply {
                text = key.label; textSize = 14f; gravity = Gravity.CENTER; setTextColor(Palette.text)
                background = UiHelpers.createRoundedBackground(activity, KeyboardShortcuts.keyColor, null, 8)
                isClickable = true
                // One code is a tap; more are pressed together and released in reverse.
                val action: () -> Unit = if (key.codes.size == 1) KeyTapTask(key.codes[0]) else ({ MainScreen.pressKeys(key.codes) })
                // The action is built once per key when the bar is made, not on each tap.
                setOnClickListener { action() }
            }, LinearLayout.LayoutParams(0, UiHelpers.dpToPx(activity, 44), key.span.toFloat()).apply {
                marginEnd = UiHelpers.dpToPx(activity, 4)
            })
        }
    }

    @JvmField val mouseButtonsSwitch = Switch(activity)

    /** The settings rows; PanelAction(this, 1) shows them in a sheet. */
    @JvmField val mouseButtonsSection: View

    private val root: LinearLayout

    /**
     * mouseButtonsSection and root are assigned here, not at their declarations.
     * mouseButtonsSwitch and keyBar must already exist because the rows and layout use them.
     */
    init {
        val speedValue = TextView(activity).apply { textSize = 13f; setTextColor(Palette.text) }
        val keyBarSwitch = Switch(activity)
        mouseButtonsSection = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(settingRow("Mouse buttons", mouseButtonsSwitch).apply {
                isClickable = true
                contentDescription = "Mouse buttons"
                // Tapping anywhere on the row, not only on the switch, runs PanelAction kind 0.
                setOnClickListener { PanelAction(this@RemoteControlPanel, 0).invoke() }
            })
            addView(settingRow("Speed", LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                // The slider's preference key "computerPointerSpeed" is the same one read into
                // pad.speed below and shown on SettingsPage's Touchpad row.
                addView(AppUtils.createSpeedSlider(speedValue, "computerPointerSpeed", activity, PlayerSettingAction(this@RemoteControlPanel, 0)),
                    LinearLayout.LayoutParams(0, -2, 1f))
                addView(speedValue)
            }))
            addView(settingRow("Key bar", keyBarSwitch))
        }
        val header = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            addView(KindButton(activity, IconKind.CLOSE, "Stop controlling", BwbActionTask(0)))
            addView(title, LinearLayout.LayoutParams(0, -2, 1f))
            addView(KindButton(activity, IconKind.KEYBOARD, "Keyboard", PanelAction(this@RemoteControlPanel, 2)))
            addView(KindButton(activity, IconKind.MONITOR, "View its screen", PanelAction(this@RemoteControlPanel, 3)))
            addView(KindButton(activity, IconKind.DOTS, "Settings", PanelAction(this@RemoteControlPanel, 1)))
        }
        val area = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            // The touchpad takes every bit of width the 44dp wheel and its 8dp gap leave, and
            // fills the full height (-1, match_parent).
            addView(pad, LinearLayout.LayoutParams(0, -1, 1f))
            addView(ScrollWheelView(activity), LinearLayout.LayoutParams(UiHelpers.dpToPx(activity, 44), -1).apply {
                marginStart = UiHelpers.dpToPx(activity, 8)
            })
        }
        // Within this block "pad" is the padding size in pixels, which hides the touchpad field of
        // the same name.
        root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val pad = UiHelpers.dpToPx(activity, 12)
            setPadding(pad, pad, pad, pad)
            addView(header)
            addView(keyBar, LinearLayout.LayoutParams(-1, -2).apply { topMargin = UiHelpers.dpToPx(activity, 8) })
            // Height 0 with weight 1 makes the touchpad area fill all the height left after the
            // header, key bar and mouse-button row.
            addView(area, LinearLayout.LayoutParams(-1, 0, 1f).apply { topMargin = UiHelpers.dpToPx(activity, 8) })
            addView(mouseButtons, LinearLayout.LayoutParams(-1, -2).apply { topMargin = UiHelpers.dpToPx(activity, 8) })
        }
        // The saved settings are applied before the listeners, so restoring them saves nothing.
        mouseButtonsSwitch.isChecked = AppUtils.isMouseButtonsEnabled(activity)
        mouseButtons.visibility = if (mouseButtonsSwitch.isChecked) View.VISIBLE else View.GONE
        // The key bar shows by default when no value was ever saved.
        keyBarSwitch.isChecked = prefs.getBoolean("keyBar", true)
        keyBar.visibility = if (keyBarSwitch.isChecked) View.VISIBLE else View.GONE
        pad.speed = AppUtils.loadSpeed(activity, "computerPointerSpeed")
        mouseButtonsSwitch.setOnCheckedChangeListener { _, checked ->
            mouseButtons.visibility = if (checked) View.VISIBLE else View.GONE
            // Turning the switch shows or hides the button row first, then writes both settings.
            saveSettings()
        }
        // This switch does not write the preference directly. It hands the new state to
        // PlayerSettingAction kind 1.
        keyBarSwitch.setOnCheckedChangeListener { _, checked -> PlayerSettingAction(this, 1).invoke(checked) }
    }

    private fun settingRow(label: String, content: View) = LinearLayout(activity).apply {
        orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
        minimumHeight = UiHelpers.dpToPx(activity, 52)
        addView(TextView(activity).apply { text = label; textSize = 15f; setTextColor(Palette.text) },
            LinearLayout.LayoutParams(UiHelpers.dpToPx(activity, 120), -2))
        addView(content, LinearLayout.LayoutParams(0, -2, 1f))
    }

    /**
     * The key-bar value is taken from the bar's visibility, not from its switch. The bar must be
     * shown or hidden before this runs, or the old state is stored. apply() writes to disk in the
     * background.
     */
    fun saveSettings() {
        prefs.edit()
            .putBoolean("mouseButtons", mouseButtonsSwitch.isChecked)
            .putBoolean("keyBar", keyBar.visibility == View.VISIBLE)
            .apply()
    }

    override fun getView(): View = root

    /** Leaving the pad lets latched buttons go and puts the keyboard away. */
    override fun stop() {
        // Every child is cast to ToggleView. Only the two ToggleViews added above live in this
        // row; any other view added there would make this cast throw.
        for (i in 0 until mouseButtons.childCount) (mouseButtons.getChildAt(i) as ToggleView).release()
        // If inputMethods is null, the keyboard is left as it is.
        pad.inputMethods?.hideSoftInputFromWindow(pad.windowToken, 0)
    }

    override fun bind(status: StatusView) {
        // Takes the first peer this device controls. If there is none, peerId becomes null.
        peerId = status.peers.firstOrNull { it.link == Link.CONTROLLING }?.id
        // The title is blank when no controlled peer name comes back.
        title.text = controllingPeerName(status).orEmpty()
    }

    companion object {
        /** The key bar: keys a touchpad lacks. */
        val barKeys = listOf(
            Key("Esc", listOf(KeyEvent.KEYCODE_ESCAPE)),
            Key("Tab", listOf(KeyEvent.KEYCODE_TAB)),
            Key("←", listOf(KeyEvent.KEYCODE_DPAD_LEFT)),
            Key("↑", listOf(KeyEvent.KEYCODE_DPAD_UP)),
            Key("↓", listOf(KeyEvent.KEYCODE_DPAD_DOWN)),
            Key("→", listOf(KeyEvent.KEYCODE_DPAD_RIGHT)),
            Key("Ctrl Alt Del", KeyboardShortcuts.ctrlAltDelKeys, 2),
        )
    }
}
