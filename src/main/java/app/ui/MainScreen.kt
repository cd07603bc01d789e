/*
 * Builds the viewer's on-screen controls around the remote picture and keeps them in step with
 * each status update. The constructor builds every overlay view once, stacks them into a single
 * OrientationLayout and restores the saved settings. bind() then switches the phone-only controls,
 * resets the picture when its size or acceptance changes, restores a saved display choice, redraws
 * the display map and offers waiting clips. The layout state (keyboardShown, keyboardHeight,
 * toolbarShown, docked, panelMode) is shared: updateLayout, applyDockEdge and setPanelMode read
 * it, so callers change a field first and then call them. Key input runs through heldKeys and
 * lockedKeys, and settings are written to the "bwb" preferences only when a setter gets save =
 * true.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import app.ui.UiHelpers.dpToPx
import kotlin.math.roundToInt
import local.bwb.MainActivity
import local.bwb.core.ClipView
import local.bwb.core.DisplayView
import local.bwb.core.StatusView

// The remote view: the picture with its toolbar, keyboard strip, panels and hints.
class MainScreen(@JvmField val activity: MainActivity, val showDevices: () -> Unit) : StatusPanel {

    /**
     * Matters only while the keyboard is up: then the dock shows only when this is true.
     * updateLayout forces it back to false whenever the keyboard is hidden.
     */
    var toolbarShown = false

    // Current phone-ness, set by bind(). Decides which controls are shown.
    var phoneMode = false
    /**
     * Whether the soft keyboard counts as up. From API 30, updateKeyboardInsets sets it from the
     * window insets; below that, toggleKeyboard flips it itself. Each change must be followed by
     * updateLayout so the views match.
     */
    var keyboardShown = false
    /**
     * Pixels of this view that the keyboard covers, never negative. It is used as the keyboard
     * strip's bottom margin and as part of the dock's lift when the dock sits at the bottom.
     */
    var keyboardHeight = 0
    /**
     * The display list that was last drawn into displayList. bind compares against it, and against
     * displayList.tag, to skip rebuilding the cards when neither the list nor the current index
     * changed.
     */
    var lastDisplays: List<DisplayView>? = null

    // The display choice is saved per device ("viewDisplay.<id>") as its
    // position and label; it is restored only while both still match.
    var displayRestored = false
    var ready = false
    /**
     * While this is non-null, bind still records a fresh clip in pendingPaste but keeps the clip
     * bar hidden.
     */
    var pasteOffers: Map<View, Int>? = null

    // True puts the dock on the bottom edge; otherwise it sits on the end edge.
    var dockAtBottom: Boolean? = null

    // The clip the bar currently offers, and the one it last offered.
    var pendingPaste: ClipView? = null
    /**
     * bind hides the bar while the fresh clip equals this one, and resets it to null as soon as
     * nothing is on offer.
     */
    var lastPasteBig: ClipView? = null

    /**
     * One private store holds every viewer setting: viewTouchpad, viewOrientation, viewQuality,
     * viewDock, viewZoomLock, viewGesturesSeen and the per-device viewDisplay.<id> keys.
     */
    @JvmField
    val prefs: SharedPreferences = activity.getSharedPreferences("bwb", Context.MODE_PRIVATE)
    /**
     * Built first in init, because the later steps read its state and its gestures report back
     * through the listeners passed to it.
     */
    @JvmField
    val screen: ScreenView

    // Docked shows the toolbar beside its handle; undocked leaves only the handle.
    @JvmField
    var docked = true

    val statusDot: View
    val nameLabel: TextView
    /**
     * Shows "asking…" until the viewing is accepted. bind only sets the text, and setDocked and
     * updateLayout also decide its visibility.
     */
    val askingLabel: TextView
    /**
     * Filled by updateHeldKeys with the names of the held modifiers; hidden when no modifier is
     * held.
     */
    val chordLabel: TextView
    val rotateButton: ImageButton
    val topBar: LinearLayout
    val zoomLabel: TextView
    /**
     * Draws the viewportRect that updateZoom sets, given as fractions from 0 to 1 of the zoomed
     * picture.
     */
    val miniMap: ViewportMap
    val zoomLockButton: TextView
    val zoomPanel: LinearLayout
    val clipLabel: TextView
    val clipButton: Button
    val clipBar: LinearLayout
    /**
     * Its icon and description follow the input mode chosen in setTouchpad.
     */
    val touchButton: KeyButton
    val keyboardButton: KeyButton
    val pasteButton: KeyButton
    val displayButton: KeyButton
    val moreButton: KeyButton

    /**
     * Holds the toolbar's two dividers in the order they were added. In phone mode bind hides only
     * the first, the one right after the touch button.
     */
    val dividers = ArrayList<View>()

    // Tool buttons only the phone view uses; hidden otherwise.
    val toolButtons: List<KeyButton>
    /**
     * A vertical column of tool buttons. setDocked hides it when undocked, which leaves only
     * dockHandle on screen.
     */
    val toolbar: LinearLayout
    /**
     * setDocked turns this arrow through 0, 90, 180 or 270 degrees, depending on the dock edge and
     * the docked state.
     */
    val dockArrow: ImageView
    val dockHandle: FrameLayout
    val dockPanel: LinearLayout

    /**
     * Key codes currently reported to the core as down, in press order. releaseKeys sends up
     * events for all of them except those also in lockedKeys.
     */
    @JvmField
    val heldKeys = LinkedHashSet<Int>()
    /**
     * A subset of held keys that survives releaseKeys. stop clears it first, so the releaseKeys
     * that follows lets go of every key.
     */
    @JvmField
    val lockedKeys = LinkedHashSet<Int>()
    val keyButtons = LinkedHashMap<Int, View>()
    /** When each modifier was last pressed first; a second press within 400 ms locks it. */
    @JvmField val pressTimes = HashMap<Int, Long>()
    /**
     * Maps each modifier code to its button, filled in modifierCodes order in init. updateHeldKeys
     * and bind walk it to restyle or hide the buttons.
     */
    val keyViews = LinkedHashMap<Int, TextView>()

    /**
     * Sits inside the keys panel. updateLayout flips its text between "Show toolbar" and "Hide
     * toolbar".
     */
    val toolbarToggle: TextView
    val keysPanel: ScrollView
    val letterRow: LinearLayout
    val pasteRow: LinearLayout
    /**
     * In phone mode bind hides it together with the modifier buttons.
     */
    val winKey: TextView
    val moreKeys: TextView
    val keyboardPanel: LinearLayout

    /**
     * Cards are placed with absolute margins. Its tag holds the display index the cards were drawn
     * for.
     */
    val displayList: FrameLayout
    val displayPanel: LinearLayout

    val infoLabel: TextView
    val orientationPicker: SegmentPicker
    val fitPicker: SegmentPicker
    val lockPicker: SegmentPicker
    val modePicker: SegmentPicker
    /**
     * The progress is a step count for the stored pointer speed, in steps of 0.05 and offset by
     * one; setPanelMode refreshes it each time the More panel opens.
     */
    val speedBar: SeekBar

    @JvmField
    val settingsPanel: ScrollView
    val helpModePicker: SegmentPicker
    val gesturesList: LinearLayout
    @JvmField
    val gesturesPanel: ScrollView

    /**
     * A short, passing hint. pastePhoneClipboard and setTouchpad show it, and hideHintTask hides
     * it later.
     */
    val hintLabel: TextView
    /**
     * One shared instance, so a new hint can remove the pending hide before posting it again. This
     * restarts the timer instead of stacking several hides.
     */
    val hideHintTask: HideHintTask = HideHintTask(this, 0)

    // Which panel is open; the dimmer shows whenever one is.
    var panelMode: OrientationMode = OrientationMode.NONE
        private set
    val dimmer: View
    /**
     * Parent of every view built here and returned by getView. It also carries the insets and
     * layout-change listeners.
     */
    @JvmField
    val rootView: OrientationLayout

    val pendingTask = HideHintTask(this, 3)

    /**
     * The views are built in dependency order: each container is created after the views it adds.
     * That way every val field is assigned before rootView stacks them and before the saved
     * settings are applied at the end.
     */
    init {
        screen = ScreenView(activity, ChangeListener(this, 15), ChangeListener(this, 3))
        statusDot = View(activity).apply {
            background = DensityUtils.createRoundedBackground(activity, Colors.successGreen, null, radius = 4)
        }
        nameLabel = TextView(activity).apply {
            textSize = 13f; typeface = Typeface.DEFAULT_BOLD; setTextColor(Colors.textPrimary); maxLines = 1
        }
        askingLabel = TextView(activity).apply { textSize = 12f; setTextColor(Colors.successGreen) }
        chordLabel = TextView(activity).apply {
            textSize = 12f; setTextColor(Colors.accentLightBlue); visibility = View.GONE
        }
        // A pill holding the status dot, the name, the asking label and the chord label, with
        // small margins between them.
        val identity = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            background = UiHelpers.createRoundedBackground(activity, KeyboardShortcuts.overlayColor, Palette.surfaceAlt, radius = 18)
            setPadding(dpToPx(activity, 12), dpToPx(activity, 8), dpToPx(activity, 14), dpToPx(activity, 8))
            addView(statusDot, LinearLayout.LayoutParams(dpToPx(activity, 8), dpToPx(activity, 8)).apply { marginEnd = dpToPx(activity, 8) })
            addView(nameLabel)
            addView(askingLabel, LinearLayout.LayoutParams(-2, -2).apply { marginStart = dpToPx(activity, 10) })
            addView(chordLabel, LinearLayout.LayoutParams(-2, -2).apply { marginStart = dpToPx(activity, 10) })
        }
        val backButton = DensityUtils.createBackButton(activity, IconKind.BACK, "Stop viewing", Colors.textPrimary, BwbActionTask(12)).apply {
            background = UiHelpers.createRoundedBackground(activity, KeyboardShortcuts.overlayColor, Palette.surfaceAlt, radius = 20)
        }
        rotateButton = DensityUtils.createBackButton(activity, IconKind.ROTATE, "Turn the picture", Colors.textPrimary, ChangeListener(this, 11)).apply {
            background = UiHelpers.createRoundedBackground(activity, KeyboardShortcuts.overlayColor, Palette.surfaceAlt, radius = 20)
        }
        // Back button, identity pill and rotate button in one row across the top.
        topBar = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            addView(backButton, LinearLayout.LayoutParams(dpToPx(activity, 40), dpToPx(activity, 40)).apply { marginEnd = dpToPx(activity, 8) })
            addView(identity)
            // A zero-width, weight-1 spacer that pushes the rotate button to the far end of the
            // bar.
            addView(View(activity), LinearLayout.LayoutParams(0, 1, 1f))
            addView(rotateButton, LinearLayout.LayoutParams(dpToPx(activity, 40), dpToPx(activity, 40)))
        }
        zoomLabel = TextView(activity).apply {
            textSize = 12f; setTextColor(Colors.textPrimary)
            background = UiHelpers.createRoundedBackground(activity, KeyboardShortcuts.overlayColor, Palette.surfaceAlt, radius = 16)
            setPadding(dpToPx(activity, 12), dpToPx(activity, 6), dpToPx(activity, 12), dpToPx(activity, 6))
        }
        miniMap = ViewportMap(activity)
        // setZoomLocked replaces its text, colour, background and description.
        zoomLockButton = TextView(activity).apply {
            textSize = 12f
            setPadding(dpToPx(activity, 12), dpToPx(activity, 6), dpToPx(activity, 12), dpToPx(activity, 6))
            isClickable = true
            setOnClickListener(ControlClickListener(this@MainScreen, 3))
        }
        // Starts hidden. updateZoom shows it only above 1.01× zoom, and updateLayout sets its top
        // margin to 14 dp with the keyboard up and 112 dp otherwise.
        zoomPanel = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            addView(miniMap, LinearLayout.LayoutParams(dpToPx(activity, 64), dpToPx(activity, 36)).apply { marginEnd = dpToPx(activity, 8) })
            addView(zoomLabel)
            addView(zoomLockButton, LinearLayout.LayoutParams(-2, -2).apply { marginStart = dpToPx(activity, 8) })
            visibility = View.GONE
        }
        // The bar offering a copied clip; shown while one is waiting.
        clipLabel = TextView(activity).apply {
            // Caps long clip descriptions at 380 dp wide.
            textSize = 13f; setTextColor(Colors.textPrimary); maxWidth = dpToPx(activity, 380)
        }
        // Starts with empty text. bind sets its text and click listener for each clip on offer.
        clipButton = DensityUtils.createFilledButton(activity, "", BwbActionTask(2))
        clipBar = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            background = UiHelpers.createRoundedBackground(activity, KeyboardShortcuts.overlayColor, Palette.border, radius = 18)
            setPadding(dpToPx(activity, 14), dpToPx(activity, 6), dpToPx(activity, 6), dpToPx(activity, 6))
            addView(clipLabel)
            addView(clipButton, LinearLayout.LayoutParams(-2, -2).apply { marginStart = dpToPx(activity, 10) })
            addView(DensityUtils.createBackButton(activity, IconKind.CLOSE, "Not now", Colors.textSecondary,
                { lastPasteBig = pendingPaste; visibility = View.GONE }),
                LinearLayout.LayoutParams(dpToPx(activity, 40), dpToPx(activity, 40)))
            // Stays hidden until bind finds a fresh clip for an accepted viewing.
            visibility = View.GONE
        }
        touchButton = KeyButton(activity, IconKind.HAND, "Touch, tap for Trackpad", ChangeListener(this, 12))
        keyboardButton = KeyButton(activity, IconKind.KEYBOARD, "Keyboard", ChangeListener(this, 13))
        pasteButton = KeyButton(activity, IconKind.COPY, "Paste this phone's clipboard", ChangeListener(this, 14))
        displayButton = KeyButton(activity, IconKind.MONITOR, "Display", ChangeListener(this, 16))
        moreButton = KeyButton(activity, IconKind.DOTS, "More", ChangeListener(this, 17))
        // One button per navigation shortcut, destructured into icon, label and combo. They are
        // built hidden, and bind shows them only in phone mode.
        toolButtons = KeyboardShortcuts.navButtons.map { (icon, label, combo) ->
            KeyButton(activity, icon, label, KeyComboClick(this@MainScreen, combo, 4))
                .apply { visibility = View.GONE }
        }
        // The phone tool buttons come first, then the touch button and the first divider. bind
        // hides that divider together with the touch button in phone mode.
        toolbar = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
            background = UiHelpers.createRoundedBackground(activity, KeyboardShortcuts.overlayColor, Palette.border, radius = 22)
            setPadding(dpToPx(activity, 5), dpToPx(activity, 6), dpToPx(activity, 5), dpToPx(activity, 6))
            for (b in toolButtons) addView(b)
            addView(touchButton)
            addView(makeDivider().also { dividers.add(it) })
            addView(keyboardButton)
            addView(pasteButton)
            addView(displayButton)
            addView(moreButton)
            addView(makeDivider().also { dividers.add(it) })
            // The last item, below the second divider, which bind leaves visible in both modes.
            addView(KeyButton(activity, IconKind.FLOAT, "Float over other apps", ChangeListener(this@MainScreen, 0)))
        }
        dockArrow = ImageView(activity).apply {
            setImageDrawable(IconDrawable(IconKind.BACK, Colors.textSecondary, dpToPx(activity, 18)))
        }
        // The handle toggles docking through its click listener, and setDocked updates its arrow
        // and description.
        dockHandle = FrameLayout(activity).apply {
            background = GradientDrawable().apply {
                setColor(KeyboardShortcuts.overlayColor); setStroke(dpToPx(activity, 1), Palette.border)
                val r = dpToPx(activity, 14).toFloat()
                // Eight radii, an x and a y for each corner, starting top-left and going
                // clockwise. Only the two left corners are rounded, so the handle's flat right
                // side meets the toolbar.
                cornerRadii = floatArrayOf(r, r, 0f, 0f, 0f, 0f, r, r)
            }
            addView(dockArrow, FrameLayout.LayoutParams(dpToPx(activity, 18), dpToPx(activity, 18), Gravity.CENTER))
            isClickable = true
            setOnClickListener(ControlClickListener(this@MainScreen, 0))
        }
        dockPanel = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            // A 24×80 dp tab placed to the left of the toolbar in the row.
            addView(dockHandle, LinearLayout.LayoutParams(dpToPx(activity, 24), dpToPx(activity, 80)).apply {
                // Overlap the toolbar's border by one pixel.
                marginEnd = -dpToPx(activity, 1)
            })
            addView(toolbar)
        }
        // Lives in the keys panel, so the toolbar can be brought back while the keyboard hides it.
        toolbarToggle = makeWideKey("Show toolbar", ChangeListener(this, 1))
        // Starts hidden and only scrolls. updateLayout hides it again whenever the keyboard goes
        // away.
        keysPanel = ScrollView(activity).apply {
            background = DensityUtils.createRoundedBackground(activity, Colors.bgDark, Colors.borderColor, radius = 16)
            isVerticalScrollBarEnabled = false
            visibility = View.GONE
            // Sections appear in this order: keys, shortcuts, then a row with the paste and
            // toolbar-toggle keys.
            addView(DensityUtils.createColumn(activity,
                makeLabel("Keys"),
                makeKeyRows(5, KeyboardShortcuts.navigationKeys.map { makeWideKey(it.label, KeyComboClick(this@MainScreen, it, 0)) }),
                makeKeyRows(6, KeyboardShortcuts.functionKeys.map { makeWideKey(it.label, KeyComboClick(this@MainScreen, it, 1)) }),
                makeLabel("Shortcuts"),
                makeKeyRows(2, KeyboardShortcuts.shortcuts.map { (name, keys, combo) ->
                    val action = KeyComboClick(this@MainScreen, combo, 2)
                    LinearLayout(activity).apply {
                        orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                        setPadding(dpToPx(activity, 12), 0, dpToPx(activity, 10), 0)
                        background = DensityUtils.createRippleBackground(activity, Colors.bgSurface, null)
                        isClickable = true
                        // Combines the name and the keys, so screen readers speak both.
                        contentDescription = "$name, $keys"
                        addView(UiHelpers.newText(activity, name, 13f).apply {
                            setTextColor(Colors.textPrimary); maxLines = 1
                        }, LinearLayout.LayoutParams(0, -2, 1f))
                        addView(UiHelpers.newText(activity, keys, 11f).apply {
                            setTextColor(Colors.textSecondary); maxLines = 1
                        })
                        // Wraps the row and its combo action in PressClickListener, like the other
                        // keys.
                        setOnClickListener(PressClickListener(this, action, 4))
                    }
                }),
                makeKeyRows(2, listOf(
                    makeWideKey("Paste phone clipboard", ChangeListener(this@MainScreen, 2)),
                    toolbarToggle,
                )),
            ).apply {
                setPadding(dpToPx(activity, 8), dpToPx(activity, 4), dpToPx(activity, 8), dpToPx(activity, 8))
            })
        }
        // For each entry, the button shows code.label and uses label as its description.
        letterRow = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            for ((code, label) in KeyboardShortcuts.escTabKeys) {
                addView(makeKeyButton(code.label, label, KeyComboClick(this@MainScreen, code, 3)).apply {
                    // One-character labels get 19 sp text, the same as the modifier and Windows
                    // keys.
                    if (code.label.length == 1) textSize = 19f
                }, keyParams())
            }
            // A fixed 40 dp square at the end of the row, with the same 5 dp gap as the keys.
            addView(ArrowPad(activity, DirectionCallback(this@MainScreen), ChangeListener(this@MainScreen, 4)),
                LinearLayout.LayoutParams(dpToPx(activity, 40), dpToPx(activity, 40)).apply { marginEnd = dpToPx(activity, 5) })
        }
        // Shown instead of the letter row while viewing a phone.
        pasteRow = LinearLayout(activity).apply {
            // Starts hidden. bind swaps it with letterRow when the viewing switches between phone
            // and computer.
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; visibility = View.GONE
            for ((icon, label, combo) in KeyboardShortcuts.navButtons) {
                addView(ImageView(activity).apply {
                    setImageDrawable(IconDrawable(icon, Colors.textPrimary, dpToPx(activity, 18)))
                    scaleType = ImageView.ScaleType.CENTER
                    background = DensityUtils.createRippleBackground(activity, Colors.bgSurfaceRaised, Colors.borderColor)
                    contentDescription = label; tooltipText = label
                    isClickable = true
                    // KeyIconClick receives the icon view, this screen and the shortcut's combo.
                    setOnClickListener(KeyIconClick(this, this@MainScreen, combo))
                }, keyParams())
            }
            // The Paste key's weight of 1.6 against 1 for each icon makes it the widest key in the
            // row.
            addView(makeKeyButton("Paste", "Paste this phone's clipboard", ChangeListener(this@MainScreen, 5)),
                LinearLayout.LayoutParams(0, dpToPx(activity, 40), 1.6f))
        }
        // The description differs from the symbol, so makeKeyButton gives it a tooltip.
        winKey = makeKeyButton("⊞", "Windows key: Start", ChangeListener(this, 6)).apply { textSize = 19f }
        // With no background and the secondary text colour, it stands apart from the key caps.
        moreKeys = makeKeyButton("⋮", "More keys and shortcuts", ChangeListener(this, 7)).apply {
            background = null; setTextColor(Colors.textSecondary)
        }
        // The bottom strip: the 260 dp keys panel on top, then one row with the hide button,
        // modifiers, Windows key, letter or paste row, and the more key.
        keyboardPanel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL; setBackgroundColor(Colors.bgDark)
            setPadding(dpToPx(activity, 6), dpToPx(activity, 6), dpToPx(activity, 6), dpToPx(activity, 6))
            addView(keysPanel, LinearLayout.LayoutParams(-1, dpToPx(activity, 260)).apply { bottomMargin = dpToPx(activity, 6) })
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                addView(ImageView(activity).apply {
                    setImageDrawable(IconDrawable(IconKind.KEYBOARD, Colors.accentLightBlue, dpToPx(activity, 18)))
                    scaleType = ImageView.ScaleType.CENTER
                    background = UiHelpers.createRippleBackground(activity, KeyboardShortcuts.selectedColor, null)
                    contentDescription = "Hide the keyboard"; tooltipText = contentDescription
                    isClickable = true
                    // The hide button uses ControlClickListener with its own index, like the dock
                    // handle and the dimmer.
                    setOnClickListener(ControlClickListener(this@MainScreen, 1))
                }, LinearLayout.LayoutParams(dpToPx(activity, 34), dpToPx(activity, 40)).apply { marginEnd = dpToPx(activity, 5) })
                // Each modifier button is registered in keyViews so updateHeldKeys can restyle it.
                // getValue throws if a code has no symbol or name, so both KeyboardShortcuts maps must
                // cover every modifier code.
                for (modCode in KeyboardShortcuts.modifierKeys) {
                    val modifierLabel = makeKeyButton(
                        KeyboardShortcuts.getModifierSymbols().getValue(modCode),
                        KeyboardShortcuts.getModifierNames().getValue(modCode),
                        KeyEventTask(this@MainScreen, modCode, 1),
                    )
                    modifierLabel.textSize = 19f
                    keyViews[modCode] = modifierLabel
                    addView(modifierLabel, keyParams())
                }
                addView(winKey, keyParams())
                // letterRow takes weight 3.4 and pasteRow weight 1. bind hides one of them in each
                // mode, and a gone view takes no space, so the visible one shares the rest of the
                // row.
                addView(letterRow, LinearLayout.LayoutParams(0, -2, 3.4f))
                addView(pasteRow, LinearLayout.LayoutParams(0, -2, 1f))
                addView(moreKeys, LinearLayout.LayoutParams(dpToPx(activity, 24), dpToPx(activity, 40)))
            })
            visibility = View.GONE
        }
        // The computer's displays laid out as they are arranged there; tapping one shows it.
        displayList = FrameLayout(activity)
        // A title, a note, and the display map. setPanelMode shows the panel only in DISPLAY mode.
        displayPanel = DensityUtils.createColumn(activity,
            TextView(activity).apply {
                text = "Show display"
                textSize = 16f
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(Colors.textPrimary)
            },
            DensityUtils.createBody(activity, "Laid out as on the computer. This phone opens on your pick next time.").apply {
                setPadding(0, dpToPx(activity, 4), 0, dpToPx(activity, 14))
            },
            displayList,
        ).apply {
            background = UiHelpers.createRoundedBackground(activity, KeyboardShortcuts.overlayColor, Palette.border, radius = 22)
            setPadding(dpToPx(activity, 20), dpToPx(activity, 18), dpToPx(activity, 20), dpToPx(activity, 20))
            // Starts hidden, like the other panels.
            isClickable = true; visibility = View.GONE
        }
        infoLabel = TextView(activity).apply {
            textSize = 12f; typeface = Typeface.MONOSPACE; setTextColor(Colors.textMuted)
        }
        // Segment indexes match KeyboardShortcuts.orientations, which init uses to restore the
        // saved choice.
        orientationPicker = SegmentPicker(activity, listOf("Auto", "Portrait", "Landscape"), SegmentChangeListener(this, 0))
        // Always starts on Fit. updateZoom also sends it back to Fit whenever the zoom returns to
        // 1.01× or below.
        fitPicker = SegmentPicker(activity, listOf("Fit", "Fill"), SegmentChangeListener(this, 1))
        // A local, because after init only its listener uses it. Its index is restored directly
        // from viewQuality.
        val qualityPicker = SegmentPicker(activity, listOf("Auto", "Sharp", "Smooth"), SegmentChangeListener(this, 2))
        lockPicker = SegmentPicker(activity, listOf("On", "Locked"), SegmentChangeListener(this, 3))
        modePicker = SegmentPicker(activity, listOf("Touch", "Trackpad"), SegmentChangeListener(this, 4))
        val speedValue = TextView(activity).apply {
            textSize = 13f
            setTextColor(Colors.textPrimary)
            minWidth = dpToPx(activity, 44)
            gravity = Gravity.END
        }
        // Tied to the "pointerSpeed" setting, with speedValue showing the number beside the
        // slider.
        speedBar = AppUtils.createSpeedSlider(speedValue, "pointerSpeed", activity, DirectionCallback(5))
        settingsPanel = ScrollView(activity).apply {
            background = DensityUtils.createRoundedBackground(activity, Colors.bgDark, Colors.borderColor, radius = 24)
            // Clickable so taps on the panel don't reach the dimmer behind it.
            isClickable = true
            visibility = View.GONE
            // Rows in order: mode, picture fit, pinch lock, speed, orientation, quality, then two
            // action rows and the info text.
            addView(DensityUtils.createColumn(activity,
                labeledRow("Mode", modePicker),
                labeledRow("Picture", fitPicker),
                labeledRow("Pinch to zoom", lockPicker),
                DensityUtils.createBody(activity, "Locked: two fingers only scroll; one finger still pans a zoomed picture.").apply {
                    setPadding(0, dpToPx(activity, 6), 0, 0)
                },
                labeledRow(
                    "Speed",
                    LinearLayout(activity).apply {
                        orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                        addView(speedBar, LinearLayout.LayoutParams(0, -2, 1f))
                        addView(speedValue)
                    },
                ),
                labeledRow("Orientation", orientationPicker),
                labeledRow("Quality", qualityPicker),
                DensityUtils.createBody(activity, "Auto softens the picture while the link is weak, to keep it moving.").apply {
                    setPadding(0, dpToPx(activity, 6), 0, dpToPx(activity, 10))
                },
                DensityUtils.createIconRow(activity, IconKind.INFO, "Touch controls", Colors.textPrimary,
                    false, ChangeListener(this@MainScreen, 8)).apply {
                    minimumHeight = dpToPx(activity, 52)
                },
                DensityUtils.createIconRow(activity, IconKind.SHARE, "Send files", Colors.textPrimary,
                    false, ChangeListener(this@MainScreen, 9)).apply {
                    minimumHeight = dpToPx(activity, 52)
                },
                DensityUtils.createBody(activity, "Then Paste: they land on the computer's clipboard, for its file manager.").apply {
                    setPadding(0, 0, 0, dpToPx(activity, 6))
                },
                infoLabel,
            ).apply {
                setPadding(dpToPx(activity, 22), dpToPx(activity, 6), dpToPx(activity, 22), dpToPx(activity, 20))
            })
        }
        // Mirrors modePicker. setTouchpad selects the same index in both pickers, so the help and
        // the settings always agree.
        helpModePicker = SegmentPicker(activity, listOf(
            "Touch · the finger is the pointer",
            "Trackpad · like a laptop pad",
        ), SegmentChangeListener(this, 5)).apply {
            setPadding(dpToPx(activity, 4), dpToPx(activity, 4), dpToPx(activity, 4), dpToPx(activity, 4))
        }
        // Emptied and refilled by buildGestures each time the gestures panel opens.
        gesturesList = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        gesturesPanel = ScrollView(activity).apply {
            background = DensityUtils.createRoundedBackground(activity, Colors.bgDark, Colors.borderColor, radius = 24)
            // Same as the settings panel above.
            isClickable = true
            visibility = View.GONE
            addView(DensityUtils.createColumn(activity,
                TextView(activity).apply {
                    text = "How touch works here"
                    textSize = 20f
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(Colors.textPrimary)
                },
                helpModePicker, gesturesList,
                LinearLayout(activity).apply {
                    orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                    addView(DensityUtils.createBody(activity, "Find this again under More → Touch controls"),
                        LinearLayout.LayoutParams(0, -2, 1f))
                    addView(DensityUtils.createTextButton(activity, "Got it", ChangeListener(this@MainScreen, 10)), LinearLayout.LayoutParams(-2, dpToPx(activity, 48)))
                },
            ).apply {
                setPadding(dpToPx(activity, 24), dpToPx(activity, 22), dpToPx(activity, 24), dpToPx(activity, 20))
            })
        }
        hintLabel = TextView(activity).apply {
            textSize = 13f; setTextColor(Colors.textPrimary)
            background = UiHelpers.createRoundedBackground(activity, KeyboardShortcuts.overlayColor, Palette.border, radius = 22)
            setPadding(dpToPx(activity, 18), dpToPx(activity, 11), dpToPx(activity, 18), dpToPx(activity, 11))
            visibility = View.GONE
        }
        panelMode = OrientationMode.NONE
        // Dims the picture behind an open panel; tapping it closes the panel.
        dimmer = View(activity).apply {
            // Alpha 110 of 255 is about 43% opaque, a near-black wash over the picture.
            setBackgroundColor(Color.argb(110, 5, 6, 8))
            isClickable = true
            setOnClickListener(ControlClickListener(this@MainScreen, 2))
            visibility = View.GONE
        }

        // FrameLayout draws children in the order they are added. The picture is lowest, then the
        // bars, the keyboard strip and the dock, then the dimmer over all of them, and the three
        // panels on top of the dimmer.
        rootView = OrientationLayout(this, activity).apply {
            setBackgroundColor(Color.BLACK)
            val margin = dpToPx(activity, 12)
            // Keeps the panels clear of the docked toolbar.
            val raised = dpToPx(activity, 96)
            addView(screen, FrameLayout.LayoutParams(-1, -1))
            addView(topBar, FrameLayout.LayoutParams(-1, -2, Gravity.TOP).apply { setMargins(margin, margin, margin, 0) })
            // The 112 dp top offset matches the value updateLayout restores when the keyboard
            // closes.
            addView(zoomPanel, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END).apply { setMargins(margin, dpToPx(activity, 112), margin, 0) })
            addView(clipBar, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply { setMargins(margin, dpToPx(activity, 60), margin, 0) })
            // The hint sits 28 dp above the bottom, centred.
            addView(hintLabel, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = dpToPx(activity, 28) })
            addView(keyboardPanel, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
            addView(dockPanel, FrameLayout.LayoutParams(-2, -2, Gravity.END or Gravity.CENTER_VERTICAL).apply { marginEnd = margin })
            addView(dimmer, FrameLayout.LayoutParams(-1, -1))
            addView(displayPanel, FrameLayout.LayoutParams(-2, -2, Gravity.END or Gravity.CENTER_VERTICAL).apply { marginEnd = raised })
            // 360 dp wide, full height less 24 dp at the top and bottom, and kept clear of the
            // toolbar by the raised margin.
            addView(settingsPanel, FrameLayout.LayoutParams(dpToPx(activity, 360), -1, Gravity.END).apply {
                setMargins(margin, dpToPx(activity, 24), raised, dpToPx(activity, 24))
            })
            // A 600 dp card centred on the screen, with 12 dp margins all round.
            addView(gesturesPanel, FrameLayout.LayoutParams(dpToPx(activity, 600), -2, Gravity.CENTER).apply {
                setMargins(margin, margin, margin, margin)
            })
            // Both listeners are attached to the root, so insets and size changes anywhere reach
            // this screen.
            setOnApplyWindowInsetsListener(InsetsListener(this, this@MainScreen))
            addOnLayoutChangeListener(LayoutResizeListener(this@MainScreen, 0))
        }
        screen.overlay = this::chord

        // A separate listener on the dock panel reports its own size changes.
        dockPanel.addOnLayoutChangeListener(LayoutResizeListener(this, 1))

        // Restores saved settings with save = false so nothing is written back, and with hint =
        // false so no hint shows on open.
        setTouchpad(prefs.getBoolean("viewTouchpad", false), save = false, hint = false)
        // indexOf returns -1 for an unknown or missing saved value, and coerceAtLeast(0) turns
        // that into the first segment, Auto.
        val initialOrientation = KeyboardShortcuts.orientations.indexOf(prefs.getString("viewOrientation", "auto")).coerceAtLeast(0)
        orientationPicker.select(initialOrientation)
        fitPicker.select(0)
        qualityPicker.select(prefs.getInt("viewQuality", 0))
        // Run after every view exists, because setDocked calls applyDockEdge and may close panels.
        setDocked(prefs.getBoolean("viewDock", true), save = false)
        setZoomLocked(prefs.getBoolean("viewZoomLock", false), save = false)
        // Runs last so the zoom panel and fit picker match the picture's starting zoom.
        updateZoom()
    }

    companion object {
        // Presses the keys in order, then releases them in reverse.
        @JvmStatic
        fun pressKeys(keys: List<Int>) {
            // Does nothing if there is no core. For keys [A, B, C] it sends downs for A, B, C and
            // then ups for C, B, A. Nothing is added to heldKeys, so these presses are separate
            // from the modifier strip.
            val core = AppState.core
            if (core != null) {
                for (key in keys) core.keyEvent(key, 0, true)
                for (key in keys.reversed()) core.keyEvent(key, 0, false)
            }
        }
    }

    /**
     * Hides the soft keyboard and clears the locks before releaseKeys, so every held key gets its
     * up event. Then it tells the core the cursor is gone.
     */
    override fun stop() {
        screen.inputMethodManager?.hideSoftInputFromWindow(screen.windowToken, 0)
        lockedKeys.clear()
        releaseKeys()
        AppState.core?.viewCursorGone()
    }

    /**
     * Takes the soft keyboard's text while strip modifiers are held: each character goes as its
     * key, so held Ctrl and a typed c make Ctrl+C, and the unlocked modifiers are then let go.
     * With nothing held it returns false and the text goes to the core as text.
     */
    fun chord(text: String): Boolean {
        if (heldKeys.isEmpty()) return false
        val core = BwbListener.core ?: return false
        val keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
        for (c in text.lowercase()) {
            for (event in keys.getEvents(charArrayOf(c)).orEmpty()) {
                if (!KeyEvent.isModifierKey(event.keyCode)) core.keyEvent(event.keyCode, 0, event.action == KeyEvent.ACTION_DOWN)
            }
        }
        releaseKeys()
        return true
    }

    /**
     * Applies one status snapshot. It is called again and again, so each part compares with
     * remembered state (phoneMode, screen.viewing, displayRestored, lastDisplays, lastPasteBig)
     * and redoes only what changed.
     */
    override fun bind(status: StatusView) {
        val v = status.viewing
        // A missing viewing counts as not a phone.
        val phone = v != null && v.phone
        // The mode switch runs only on a change, so the touchpad reset and the visibility flips
        // are not repeated on every status.
        if (phoneMode != phone) {
            phoneMode = phone
            screen.roundedClip = phone
            screen.textureView.clipToOutline = phone
            screen.panRecognizer.longPressed = phone
            // Phone viewing forces Touch mode without saving, so the stored computer preference
            // stays as it was.
            if (phone) setTouchpad(false, save = false, hint = false)
            val visibility = if (phone) View.GONE else View.VISIBLE
            for (b in toolButtons) b.visibility = if (phone) View.VISIBLE else View.GONE
            touchButton.visibility = visibility
            displayButton.visibility = visibility
            dividers.first().visibility = visibility
            // The Mode row and the Speed row.
            (modePicker.parent as? View)?.visibility = visibility
            (speedBar.parent?.parent as? View)?.visibility = visibility
            for (code in KeyboardShortcuts.modifierKeys) keyViews[code]?.visibility = visibility
            winKey.visibility = visibility
            letterRow.visibility = visibility
            moreKeys.visibility = visibility
            pasteRow.visibility = if (phone) View.VISIBLE else View.GONE
            // Posted so it runs after the visibility changes above have taken effect.
            rootView.post(HideHintTask(this, 1))
        }
        nameLabel.text = v?.name.orEmpty()
        // The label is set and shown here only while the viewing is not yet accepted. After
        // acceptance, setDocked and updateLayout decide whether it shows.
        if (v == null || !v.accepted) {
            askingLabel.text = "asking…"
            askingLabel.visibility = View.VISIBLE
        }

        val view = screen
        val previous = view.viewing
        view.viewing = v
        // Refits when acceptance or picture size changes, for example a 1920×1080 picture becoming
        // 2560×1440. Status updates that leave both alone keep the current pan and zoom.
        if (previous?.accepted != v?.accepted ||
            previous?.w != v?.w || previous?.h != v?.h) {
            view.updateBufferSize()
            view.updateLayout(true)
            view.updateCursor()
        }

        // Ending the viewing allows the restore to run again for the next one.
        if (v == null) displayRestored = false
        val id = v?.id
        val displays = v?.displays.orEmpty()
        // The current display index, or 0 when unknown.
        val current = v?.display?.toInt() ?: 0
        // Labels such as "1920×1080" are used on the cards and in the saved check below.
        val labels = displays.map { "${it.w}×${it.h}" }
        // The restore runs at most once per viewing, on the first status that has a device id and
        // at least one display.
        if (id != null && displays.isNotEmpty() && !displayRestored) {
            displayRestored = true
            // The saved value reads "<index> <label>", for example "1 2560×1440". limit = 2 keeps
            // everything after the first space as the label.
            val saved = prefs.getString("viewDisplay.$id", null)?.split(' ', limit = 2)
            val index = saved?.firstOrNull()?.toIntOrNull()
            // Switches only if the saved index differs from the current one and that display still
            // has the saved size. With saved "1 2560×1440", displays 1920×1080 and 2560×1440, and
            // index 0 showing, the core is asked for display 1. A saved "2 …" gives null from
            // getOrNull and is ignored.
            if (index != null && index != current &&
                labels.getOrNull(index) == saved.getOrNull(1)) {
                AppState.core?.viewDisplay(index.toUByte())
            }
        }
        // With one display or none, the button is disabled and dimmed to 0.4 alpha.
        displayButton.isEnabled = displays.size > 1
        displayButton.alpha = if (displays.size > 1) 1f else 0.4f
        // The badge shows the 1-based number of the current display, for example "2" for index 1,
        // and only when there is a choice.
        val badgeText = if (displays.size > 1) (current + 1).toString() else null
        val badge = displayButton.badge
        badge.text = badgeText
        badge.visibility = if (badgeText == null) View.GONE else View.VISIBLE
        // Rebuilds the cards when the list or the current index changed. The list comparison uses
        // element equality, and the tag keeps the index the cards were drawn with.
        if (displays != lastDisplays || displayList.tag != current) {
            lastDisplays = displays
            displayList.tag = current
            displayList.removeAllViews()
            if (displays.isNotEmpty()) {
                // Cards use the computer's own coordinates. The bounding box of all displays is
                // shifted so its corner is at zero, even when a display lies left of or above the
                // main one.
                val originX = displays.minOf { it.x }
                val originY = displays.minOf { it.y }
                val spanX = (displays.maxOf { it.x + it.w } - originX).toFloat()
                val spanY = (displays.maxOf { it.y + it.h } - originY).toFloat()
                // The box is scaled to fit 460×180 dp. For two 1920×1080 displays side by side
                // (3840×1080) at density 1, scale = min(460/3840, 180/1080) ≈ min(0.120, 0.167) =
                // 0.120, so each card is about 230×129 px before the gap.
                val scale = minOf(
                    dpToPx(activity, 460) / spanX,
                    dpToPx(activity, 180) / spanY,
                )
                // Gap between neighbouring cards.
                val gap = dpToPx(activity, 3)
                for ((i, d) in displays.withIndex()) {
                    val card = TextView(activity).apply {
                        // Each card shows its number, its size, and "Main" for the display placed
                        // at 0,0.
                        text = "${i + 1}\n${labels[i]}" + if (d.x == 0 && d.y == 0) "\nMain" else ""
                        textSize = 12f; gravity = Gravity.CENTER
                        setTextColor(if (i == current) Colors.accentLightBlue
                            else Colors.textPrimary)
                        background = DensityUtils.createRippleBackground(activity,
                            if (i == current) KeyboardShortcuts.selectedColor else Palette.surface,
                            if (i == current) Colors.accentBlue else Colors.borderColor)
                        isClickable = true
                        contentDescription = "Display ${i + 1}, ${labels[i]}"
                        // The click handler gets the card's index and the full label list, which
                        // the saved "index label" format needs.
                        setOnClickListener(ClickDispatcher(this@MainScreen, i, labels, 1))
                    }
                    // Each card is shrunk by the 3 dp gap, so displays that touch on the computer
                    // show a seam between them.
                    displayList.addView(card, FrameLayout.LayoutParams(
                        (d.w * scale).toInt() - gap, (d.h * scale).toInt() - gap
                    ).apply {
                        // The margins are never negative, because the origin is the minimum x and
                        // y over all displays.
                        leftMargin = ((d.x - originX) * scale).toInt()
                        topMargin = ((d.y - originY) * scale).toInt()
                    })
                }
                // The list's minimum size is set to the scaled bounding box, so the panel is at
                // least as large as the whole layout.
                displayList.minimumWidth = (spanX * scale).toInt()
                displayList.minimumHeight = (spanY * scale).toInt()
            }
        }

        // The touch help opens once, on the first accepted viewing.
        if (v != null && v.accepted && !prefs.getBoolean("viewGesturesSeen", false)) {
            // The flag is saved before the panel opens, so the help shows only once even if the
            // viewer closes while it is open.
            prefs.edit().putBoolean("viewGesturesSeen", true).apply()
            setPanelMode(OrientationMode.GESTURES)
        }

        // A clip offered from elsewhere takes the bar; otherwise a big paste waiting to be sent.
        val clipLabel = clipLabel
        val who = v?.name.orEmpty()
        // An offer counts only when it has a from value. Otherwise the big paste waiting to be
        // sent is considered.
        val offer = status.clipOffer?.takeIf { it.from != null }
        val fresh = offer ?: status.pasteBig
        // Clearing this when nothing is waiting means the same clip can show the bar again if it
        // comes back later.
        if (fresh == null) lastPasteBig = null
        // The bar stays hidden when nothing is waiting, when the clip is the one last offered, or
        // before the viewing is accepted.
        if (fresh == null || fresh == lastPasteBig || v?.accepted != true) {
            clipBar.visibility = View.GONE
        } else {
            // Recorded even when pasteOffers keeps the bar hidden.
            pendingPaste = fresh
            if (offer != null) {
                clipLabel.text = "$who copied ${describeClip(offer)} from ${offer.from}"
                clipButton.text = "Save to Downloads"
            } else {
                clipLabel.text = "Send ${describeClip(fresh)} to"
                clipButton.text = "$who Downloads"
            }
            // KeyIconClick receives the clip and the offer, which is null for an outgoing paste.
            clipButton.setOnClickListener(KeyIconClick(this, fresh, offer))
            if (pasteOffers == null) clipBar.visibility = View.VISIBLE
        }
    }

    override fun getView(): View = rootView

    /**
     * Applies keyboardShown, toolbarShown, keyboardHeight and docked to every view that depends on
     * them. Call it after changing any of those fields.
     */
    fun updateLayout() {
        keyboardPanel.visibility = if (keyboardShown) View.VISIBLE else View.GONE
        // Closing the keyboard also closes the keys panel and drops any request to show the
        // toolbar.
        if (!keyboardShown) { keysPanel.visibility = View.GONE; toolbarShown = false }
        toolbarToggle.text = if (toolbarShown) "Hide toolbar" else "Show toolbar"
        // Compares with screen.keyboardOpen before it is overwritten below, so the zoom saved is
        // the one from before the keyboard opened.
        val keyboardOpening = keyboardShown && !screen.keepFit
        if (keyboardOpening) screen.pendingTransform = screen.transform
        // Clearing this once the keyboard is gone means the next opening starts with no keyboard
        // pan.
        if (!keyboardShown) screen.autoScaled = false
        screen.keepFit = keyboardShown
        rotateButton.visibility = if (keyboardShown) View.GONE else View.VISIBLE
        // While the keyboard is up, the side toolbar shows only on request.
        dockPanel.visibility = if (keyboardShown && !toolbarShown) View.GONE else View.VISIBLE
        (zoomPanel.layoutParams as? FrameLayout.LayoutParams)?.let {
            // 14 dp from the top while the keyboard is up, 112 dp otherwise, the same as in the
            // constructor.
            it.topMargin = dpToPx(activity, if (keyboardShown) 14 else 112)
            zoomPanel.layoutParams = it
        }
        zoomLabel.visibility = if (keyboardShown) View.GONE else View.VISIBLE
        zoomLockButton.visibility = if (keyboardShown) View.GONE else View.VISIBLE
        askingLabel.visibility = if (!keyboardShown && docked) View.VISIBLE else View.GONE
        keyboardButton.active = keyboardShown
        keyboardButton.refresh()
        (keyboardPanel.layoutParams as? FrameLayout.LayoutParams)?.let {
            // Lifts the key strip by the height the keyboard covers, so it sits just above the
            // keyboard.
            it.bottomMargin = keyboardHeight
            keyboardPanel.layoutParams = it
        }
        // Posted so it runs after the new layout has been applied.
        keyboardPanel.post(HideHintTask(this, 2))
    }

    /**
     * Builds a bordered one-line key. A tooltip is added only when the description differs from
     * the label, since otherwise it would just repeat the visible text.
     */
    fun makeKeyButton(label: String, description: String, action: () -> Unit): TextView {
        val view = TextView(activity)
        view.text = label
        view.textSize = 14f
        view.gravity = Gravity.CENTER
        view.maxLines = 1
        view.setTextColor(Colors.textPrimary)
        view.background = DensityUtils.createRippleBackground(activity, Colors.bgSurfaceRaised, Colors.borderColor)
        view.isClickable = true
        view.contentDescription = description
        if (description != label) {
            view.tooltipText = description
        }
        // The view and the action go to PressClickListener together, so the press handling can use
        // both.
        view.setOnClickListener(PressClickListener(view, action, 3))
        return view
    }

    fun keyParams(): LinearLayout.LayoutParams {
        // Equal weight, a height of 40 dp and a 5 dp gap after each key, so keys in a row share
        // the width evenly.
        val params = LinearLayout.LayoutParams(0, dpToPx(activity, 40), 1f)
        params.marginEnd = dpToPx(activity, 5)
        return params
    }

    fun setSystemBarsVisible(show: Boolean) {
        // From API 30 this uses the window's insets controller, and does nothing if there is none.
        // Hiding first sets the swipe behaviour through InsetsCompat, then hides the status and
        // navigation bars together.
        if (Build.VERSION.SDK_INT >= 30) {
            val controller = activity.window.insetsController ?: return
            if (show) {
                controller.show(WindowInsets.Type.systemBars())
                return
            }
            controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsets.Type.systemBars())
            return
        }
        // 4102: immersive sticky, fullscreen and hidden navigation.
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility = if (show) 0 else
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /**
     * A small grey heading used for the sections of the keys panel.
     */
    fun makeLabel(text: String): TextView {
        val view = TextView(activity)
        view.text = text
        view.textSize = 12f
        view.setTextColor(Colors.textSecondary)
        view.setPadding(dpToPx(activity, 2), dpToPx(activity, 8), 0, dpToPx(activity, 4))
        return view
    }

    // Tracks whether the soft keyboard is up and how far it covers this view.
    fun updateKeyboardInsets() {
        // Works only from API 30. Below that the keyboard state is tracked by toggleKeyboard
        // instead.
        if (Build.VERSION.SDK_INT >= 30) {
            val root = rootView
            val insets = root.rootWindowInsets ?: return
            val visible = insets.isVisible(WindowInsets.Type.ime())
            val location = IntArray(2)
            root.getLocationInWindow(location)
            // imeTop is the keyboard's top edge in window coordinates: the window's root height
            // minus the keyboard's bottom inset.
            val imeTop = root.rootView.height - insets.getInsets(WindowInsets.Type.ime()).bottom
            var covered = 0
            if (visible) {
                // The overlap is how far this view's bottom reaches below imeTop. A view at y 0
                // with height 2000, in a 2200 window with a 900 px keyboard, gives imeTop 1300 and
                // covered 700. A negative overlap leaves covered at 0.
                val overlap = location[1] + root.height - imeTop
                if (overlap >= 0) covered = overlap
            }
            // updateLayout is skipped when neither the visibility nor the covered height changed.
            if (visible != keyboardShown || covered != keyboardHeight) {
                keyboardShown = visible
                keyboardHeight = covered
                updateLayout()
            }
        }
    }

    fun makeDivider(): View {
        // A 32×1 dp line with 5 dp above and below, matching the toolbar's width.
        val view = View(activity)
        view.setBackgroundColor(Colors.borderColor)
        val params = LinearLayout.LayoutParams(dpToPx(activity, 32), dpToPx(activity, 1))
        params.setMargins(0, dpToPx(activity, 5), 0, dpToPx(activity, 5))
        view.layoutParams = params
        return view
    }

    // Lays the views out in rows of the given width, padding the last row with spacers.
    fun makeKeyRows(columns: Int, views: List<View>): LinearLayout {
        // For example, 7 views in 5 columns give one row of 5 and one row of 2 plus 3 weight-1
        // spacers, so the last two keys stay one fifth wide.
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        for (row in views.chunked(columns)) {
            val group = UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL)
            for (view in row) {
                val params = LinearLayout.LayoutParams(0, dpToPx(activity, 38), 1f)
                params.setMargins(dpToPx(activity, 2), dpToPx(activity, 2), dpToPx(activity, 2), dpToPx(activity, 2))
                group.addView(view, params)
            }
            // Adds nothing when the row is full, because columns minus row.size is then zero.
            for (i in 0 until columns - row.size) {
                group.addView(View(activity), LinearLayout.LayoutParams(0, 0, 1f))
            }
            layout.addView(group)
        }
        return layout
    }

    fun labeledRow(label: String, content: LinearLayout): LinearLayout {
        // The label column is fixed at 104 dp so the controls line up across rows, and the content
        // takes the rest of the width.
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(0, dpToPx(activity, 8), 0, dpToPx(activity, 8))
        val title = UiHelpers.newText(activity, label, 14f)
        title.setTextColor(Colors.textSecondary)
        row.addView(title, LinearLayout.LayoutParams(dpToPx(activity, 104), -2))
        row.addView(content, LinearLayout.LayoutParams(0, -2, 1f))
        return row
    }

    /**
     * The single place that opens or closes a panel. At most one of the display, settings and
     * gestures panels is visible, and the dimmer shows whenever the mode is not NONE.
     */
    fun setPanelMode(mode: OrientationMode) {
        panelMode = mode
        if (mode == OrientationMode.MORE) {
            // Reloads the stored speed each time the panel opens. A stored 0.5 gives round(0.5 /
            // 0.05) - 1 = 10 - 1 = 9.
            speedBar.progress = (AppUtils.loadSpeed(activity, "pointerSpeed") / 0.05f).roundToInt() - 1
        }
        if (mode == OrientationMode.GESTURES) {
            // The help is rebuilt for the current input mode each time it opens.
            buildGestures()
        }
        displayPanel.visibility = if (mode == OrientationMode.DISPLAY) View.VISIBLE else View.GONE
        settingsPanel.visibility = if (mode == OrientationMode.MORE) View.VISIBLE else View.GONE
        gesturesPanel.visibility = if (mode == OrientationMode.GESTURES) View.VISIBLE else View.GONE
        dimmer.visibility = if (mode == OrientationMode.NONE) View.GONE else View.VISIBLE
        // The display and more buttons light up while their own panel is open.
        displayButton.active = mode == OrientationMode.DISPLAY
        displayButton.refresh()
        moreButton.active = mode == OrientationMode.MORE
        moreButton.refresh()
        if (mode == OrientationMode.GESTURES) {
            // Hides the hint so it doesn't sit over the help panel.
            hintLabel.visibility = View.GONE
        }
    }

    fun makeWideKey(label: String, action: () -> Unit): TextView {
        // Passes the label as its own description, so wide keys get no tooltip, and uses a flatter
        // background than the key caps.
        val view = makeKeyButton(label, label, action)
        view.textSize = 13f
        view.background = DensityUtils.createRippleBackground(activity, Colors.bgSurface, null)
        return view
    }

    fun pastePhoneClipboard() {
        // Does nothing if there is no core. When the phone clipboard has no text, null is sent and
        // the hint says the computer's clipboard was pasted instead.
        val core = AppState.core ?: return
        val text = AppState.readClipboard(activity, true)
        core.viewPaste(text)
        hintLabel.text = if (text != null) "Pasted this phone's clipboard"
            else "No text on this phone's clipboard: pasted the computer's"
        hintLabel.visibility = View.VISIBLE
        // Removes any pending hide first, so the hint stays for a full 2.5 s from now.
        rootView.removeCallbacks(hideHintTask)
        rootView.postDelayed(hideHintTask, 2500L)
    }

    fun applyDockEdge() {
        // A null dockAtBottom counts as the end edge.
        val atBottom = dockAtBottom == true
        var lift = 0
        // Undocked drops the 12 dp margin, so the handle sits flush against the edge.
        val margin = if (docked) dpToPx(activity, 12) else 0
        val params = FrameLayout.LayoutParams(-2, -2,
            if (atBottom) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.END or Gravity.CENTER_VERTICAL)
        if (atBottom) {
            if (keyboardShown) {
                // At the bottom with the keyboard up, the dock is lifted above both the keyboard
                // and the key strip. For example, 700 px covered plus a 300 px strip at density 2
                // gives a bottom margin of 24 + 1000 = 1024 px.
                lift = keyboardHeight + keyboardPanel.height
            }
            params.bottomMargin = margin + lift
        } else {
            params.marginEnd = margin
        }
        // New layout params are built on every call, so the gravity switches cleanly between the
        // two edges.
        dockPanel.layoutParams = params
    }

    fun sendCombo(combo: KeyCombo) {
        // Presses and releases the combo. The releaseKeys call below then lets go of any unlocked
        // modifiers held from the strip, so they apply to this one combo.
        pressKeys(combo.keys)
        // When the combo's keys equal KeyboardShortcuts.ctrlAltDelKeys, the core's viewSas is also called after
        // the ordinary key events.
        if (combo.keys == KeyboardShortcuts.ctrlAltDelKeys) {
            AppState.core?.viewSas()
        }
        releaseKeys()
    }

    // Releases every held key that isn't locked.
    fun releaseKeys() {
        // Returns early, without restyling, when nothing is held or every held key is locked.
        if (heldKeys.none { it !in lockedKeys }) return
        for (key in heldKeys - lockedKeys) {
            AppState.core?.keyEvent(key, 0, false)
        }
        // Keeps only the locked keys, because every other held key has just been sent an up event.
        heldKeys.retainAll(lockedKeys)
        updateHeldKeys()
    }

    fun setDocked(docked: Boolean, save: Boolean) {
        // Stored first, because applyDockEdge reads docked.
        this.docked = docked
        toolbar.visibility = if (docked) View.VISIBLE else View.GONE
        // At the bottom edge the arrow is at 270 docked and 90 undocked; at the end edge it is at
        // 180 docked and 0 undocked.
        dockArrow.rotation = if (dockAtBottom == true) {
            if (docked) 270f else 90f
        } else {
            if (docked) 180f else 0f
        }
        dockHandle.contentDescription = if (docked) "Hide controls" else "Show controls"
        applyDockEdge()
        val viewing = screen.viewing
        // Shown while docked or while the viewing is missing or not yet accepted.
        askingLabel.visibility = if (docked || viewing == null || !viewing.accepted) View.VISIBLE else View.GONE
        if (!docked) {
            // Undocking closes any open panel.
            setPanelMode(OrientationMode.NONE)
        }
        if (save) {
            prefs.edit().putBoolean("viewDock", docked).apply()
        }
    }

    fun setTouchpad(touchpad: Boolean, save: Boolean, hint: Boolean) {
        // Read before the assignment, so the hint shows only on a real switch.
        val changed = screen.touchMode != touchpad
        screen.touchMode = touchpad
        screen.updateCursor()
        screen.cursorView.invalidate()
        touchButton.kind = if (touchpad) IconKind.POINTER else IconKind.HAND
        touchButton.refresh()
        touchButton.contentDescription = if (touchpad) "Trackpad, tap for Touch" else "Touch, tap for Trackpad"
        // Both pickers are selected to match, so the help and the settings agree whichever one was
        // used.
        helpModePicker.select(if (touchpad) 1 else 0)
        modePicker.select(if (touchpad) 1 else 0)
        if (save) {
            prefs.edit().putBoolean("viewTouchpad", touchpad).apply()
        }
        // The hint needs save-independent hint = true and a real change, and it never shows over
        // the open gestures help.
        if (hint && changed && panelMode != OrientationMode.GESTURES) {
            hintLabel.text = if (touchpad)
                "Trackpad   Slide to move  ·  Tap to click  ·  Two-finger tap: right-click  ·  Two fingers scroll"
            else
                "Touch   Tap to click  ·  Hold to right-click  ·  Hold, then drag  ·  Two fingers scroll"
            hintLabel.visibility = View.VISIBLE
            rootView.removeCallbacks(hideHintTask)
            // The mode hint stays for 4 s, longer than the paste hint.
            rootView.postDelayed(hideHintTask, 4000L)
        }
        // Refreshes the zoom panel and fit picker after the mode change.
        updateZoom()
    }

    fun setZoomLocked(locked: Boolean, save: Boolean) {
        // Changes only the picture's behaviour and the two controls; the setting is saved only
        // when save is true.
        screen.scrollMode = locked
        lockPicker.select(if (locked) 1 else 0)
        zoomLockButton.text = if (locked) "Zoom locked" else "Lock zoom"
        zoomLockButton.setTextColor(if (locked) Colors.accentLightBlue else Colors.textPrimary)
        zoomLockButton.background = DensityUtils.createRoundedBackground(activity,
            if (locked) KeyboardShortcuts.selectedColor else KeyboardShortcuts.overlayColor,
            if (locked) Colors.accentBlue else Colors.borderSubtle, radius = 16)
        zoomLockButton.contentDescription = if (locked) "Zoom locked, tap to unlock" else "Lock the zoom"
        if (save) {
            prefs.edit().putBoolean("viewZoomLock", locked).apply()
        }
    }

    // Fills the touch help with the gestures of the current mode, two to a row.
    fun buildGestures() {
        // Cleared first, because this runs each time the gestures panel opens.
        gesturesList.removeAllViews()
        // Picks the trackpad or touch gesture list from the picture's current mode.
        val gestures = if (screen.touchMode) KeyboardShortcuts.trackpadGestures else KeyboardShortcuts.touchGestures
        for (row in gestures.chunked(2)) {
            val group = UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL)
            for ((title, description) in row) {
                val titleView = UiHelpers.newText(activity, title, 14f)
                titleView.typeface = Typeface.DEFAULT_BOLD
                titleView.setTextColor(Colors.textPrimary)
                val descriptionView = TextView(activity)
                descriptionView.text = description
                descriptionView.textSize = 13f
                descriptionView.setTextColor(Colors.textSecondary)
                val cell = DensityUtils.createColumn(activity, titleView, descriptionView)
                cell.setPadding(0, dpToPx(activity, 10), dpToPx(activity, 16), dpToPx(activity, 10))
                group.addView(cell, LinearLayout.LayoutParams(0, -2, 1f))
            }
            // A lone last gesture gets an empty weight-1 cell beside it, so it stays half width.
            // Five gestures give rows of 2, 2 and 1.
            if (row.size == 1) {
                group.addView(View(activity), LinearLayout.LayoutParams(0, 1, 1f))
            }
            gesturesList.addView(group)
        }
    }

    // Marks held modifier keys, underlines locked ones and names the held ones.
    fun updateHeldKeys() {
        // Held keys get the accent fill and text colour.
        for ((code, view) in keyViews) {
            val held = code in heldKeys
            view.background = DensityUtils.createRippleBackground(activity,
                if (held) KeyboardShortcuts.selectedColor else Palette.surfaceRaised,
                if (held) Colors.accentBlue else Colors.borderColor)
            view.setTextColor(if (held) Colors.accentLightBlue else Colors.textPrimary)
            // Sets or clears only the underline bit, which keeps the other paint flags.
            view.paintFlags = if (code in lockedKeys) view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                else view.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }
        // Names follow modifierCodes order, not press order. Two held modifiers A and B read "A +
        // B held · next key".
        val names = KeyboardShortcuts.modifierKeys.filter { it in heldKeys }.map { KeyboardShortcuts.getModifierNames().getValue(it) }
        chordLabel.text = names.joinToString(" + ") + " held · next key"
        chordLabel.visibility = if (names.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun toggleKeyboard() {
        val sdk = Build.VERSION.SDK_INT
        val screen = screen
        // Insets are read only from API 30; below that, rootWindowInsets is treated as null.
        val rootWindowInsets = if (sdk >= 30) screen.rootWindowInsets else null
        // Hides the keyboard when the insets show it is up, or below API 30 when it is tracked as
        // shown. Otherwise it asks for the keyboard.
        if (rootWindowInsets != null && rootWindowInsets.isVisible(WindowInsets.Type.ime()) || sdk < 30 && keyboardShown) {
            screen.inputMethodManager?.hideSoftInputFromWindow(screen.windowToken, 0)
        } else {
            // Focus comes first because showSoftInput acts on the focused view.
            screen.requestFocus()
            screen.inputMethodManager?.showSoftInput(screen, 0)
        }
        // Before API 30 the keyboard's visibility can't be read, so it is tracked here.
        if (sdk < 30) {
            keyboardShown = !keyboardShown
            updateLayout()
        }
    }

    fun updateZoom() {
        // Reads the zoom and the screen size each time, so this can be called after any pan, zoom
        // or layout change.
        val zoom = screen.transform
        val scale = zoom.scale
        zoomLabel.text = String.format("%.1f×", scale)
        val frame = screen.contentRect
        val width = screen.width
        val height = screen.height
        val offsetY = zoom.y
        val offsetX = zoom.x
        // The picture's size on screen. A 1000×500 frame at scale 2 is 2000×1000; with offset
        // (-500, -250) on a 1000×500 view, the map rect is 0.25, 0.25, 0.75, 0.75.
        val frameWidth = frame.width * scale
        val frameHeight = frame.height * scale
        // Skips the map when the scaled picture has no size, which avoids dividing by zero.
        if (!(frameWidth <= 0f) && !(frameHeight <= 0f)) {
            // The visible part of the picture, as fractions of the whole.
            miniMap.viewportRect = floatArrayOf(
                (-offsetX / frameWidth).coerceIn(0f, 1f),
                (-offsetY / frameHeight).coerceIn(0f, 1f),
                ((width - offsetX) / frameWidth).coerceIn(0f, 1f),
                ((height - offsetY) / frameHeight).coerceIn(0f, 1f),
            )
            miniMap.invalidate()
        }
        // A scale just above 1, such as 1.005, still counts as unzoomed and hides the panel.
        zoomPanel.visibility = if (scale > 1.01f) View.VISIBLE else View.GONE
        if (scale <= 1.01f) {
            // Back at 1× the picture fits again, so Fill is switched back to Fit.
            if (fitPicker.selected == 1) {
                fitPicker.select(0)
            }
        }
    }
}
