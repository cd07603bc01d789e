/*
 * Hosts the whole app in one activity: it builds a status line, a frame holding every screen page
 * and a bottom tab bar, then starts the shared core on a background thread. Screen changes go
 * through showScreen, which records the requested screen, and applyScreen, which shows one page,
 * restyles the tabs and stops and starts page callbacks. Core status updates arrive through
 * stateListener and re-resolve the requested screen on the UI thread. Lifecycle callbacks move the
 * core between foreground and background, hold a LAN multicast lock while started, and resize
 * video when picture-in-picture starts or ends.
 */
package local.bwb

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Rational
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.io.File

import local.bwb.core.BwbException
import local.bwb.core.GroupInviteView
import local.bwb.core.NearbyView
import local.bwb.core.StatusView

import app.ui.AppUtils
import app.ui.BottomSheet
import app.ui.BwbListener
import app.ui.DevicesScreen
import app.ui.FilesPanel
import app.ui.IconDrawable
import app.ui.IconKind
import app.ui.KeyEventAction
import app.ui.KeyboardShortcuts
import app.ui.MainActivityAction
import app.ui.MainActivityStateListener
import app.ui.StartupTask
import app.ui.LogPanel
import app.ui.MainScreen
import app.ui.NavTabs
import app.ui.PairingView
import app.ui.Palette
import app.ui.RemoteControlPanel
import app.ui.Screen
import app.ui.SettingsPage
import app.ui.UiHelpers
import app.ui.VideoDecoder
import app.ui.StatusPanel
import app.ui.ViewerMode
import app.ui.resolveScreen

class MainActivity : Activity() {
    companion object {
        /**
         * Picks the picture-in-picture ratio from the viewed screen's size and falls back to 16:9
         * when it is missing or zero. It is clamped to 2.39:1 and 1:2.39, the range Android
         * accepts for picture-in-picture. For example, 1920x1080 gives 1.78 and returns
         * Rational(1920, 1080), while 3840x1080 gives 3.56 and returns 239/100.
         */
        internal fun computeViewerAspectRatio(): Rational {
            val viewing = BwbListener.statusView?.viewing
            val ratio = if (viewing != null && viewing.w > 0 && viewing.h > 0) {
                viewing.w.toFloat() / viewing.h.toFloat()
            } else {
                16f / 9f
            }
            if (ratio > 2.39f) return Rational(239, 100)
            if (ratio < (100f / 239f)) return Rational(100, 239)
            return Rational(
                if (viewing != null && viewing.w > 0) viewing.w else 16,
                if (viewing != null && viewing.h > 0) viewing.h else 9,
            )
        }
    }

    /**
     * Asks the core to nudge the peer, then opens the pairing screen with a code entry for that
     * peer's id.
     */
    private fun connect(peer: NearbyView) {
        BwbListener.core?.nudge(peer.id)
        showScreen(Screen.PAIR)
        pairScreen.showEntry(peer.id, "The code ${peer.name} shows now. Nothing there? Open bwb on it.")
    }

    /**
     * Prefers the latest status from BwbListener over the passed snapshot. Accepting selects the
     * inviter on the devices screen, paired with the current errorSeq. Declining ends the session
     * only if the inviter is listed with a running session.
     */
    fun answerGroupInvite(invite: GroupInviteView, status: StatusView, accept: Boolean) {
        pendingGroupInvite = invite to true
        BwbListener.core?.answerGroup(accept)
        val current = BwbListener.statusView ?: status
        if (accept) {
            devicesScreen.selectedPeer = invite.from to current.errorSeq
        } else if (current.peers.any { it.id == invite.from && it.session }) {
            BwbListener.core?.endSession(invite.from)
        }
    }

    private lateinit var statusText: TextView
    internal lateinit var startOverButton: Button
    private var startOverVisible = false
    private lateinit var tabBar: LinearLayout
    private lateinit var tabLine: View
    private lateinit var frame: FrameLayout
    /**
     * The screen the user last asked for; resolveScreen may show another one depending on core
     * status, and the request is kept so it can be applied again later.
     */
    internal var requestedScreen = Screen.DEVICES
    /**
     * The screen applyScreen last made visible; it stays null until the first applyScreen call in
     * onCreate.
     */
    private var currentScreen: Screen? = null
    internal var sessionToken: UInt? = null

    /**
     * Device model used as the ID shown on the settings page; read once, on first use.
     */
    internal val idHolder: String by lazy { Build.MODEL }
    /**
     * May be called off the main thread, so it posts to the UI thread. It resolves from
     * requestedScreen rather than currentScreen, so a screen that was forced away comes back once
     * status allows it.
     */
    private val stateListener: (StatusView) -> Unit = { status ->
        runOnUiThread { MainActivityStateListener(this, 4)(status) }
    }

    /** Starts the core; called off the main thread. */
    internal fun startBwb() {
        // Errors are reported on the status line instead of being thrown, because this runs on a
        // plain thread with nothing to catch them.
        try {
            BwbListener.ensureCore(applicationContext)
            runOnUiThread { setStatus("bwb is running.", false) }
        } catch (hardware: BwbException.HardwareKeyGone) {
            runOnUiThread(StartupTask(this, 2))
        } catch (throwable: Throwable) {
            runOnUiThread { setStatus("It won't start: ${throwable.message}", false) }
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back is handled per screen: it closes nested state first and only then leaves the
        // screen.
        when (currentScreen) {
            // On the control screen, back releases the core instead of changing screens.
            Screen.CONTROL -> BwbListener.core?.release()
            Screen.LOG -> showScreen(logScreen.tab)
            Screen.SETTINGS -> {
                val settings = settingsScreen
                // With no open settings section, back returns to devices. Otherwise it closes the
                // section and shows the settings home.
                if (settings.openSection == null) {
                    showScreen(Screen.DEVICES)
                    return
                }
                settings.openSection = null
                settings.sectionView.visibility = View.GONE
                settings.homeView.visibility = View.VISIBLE
                settings.render()
            }
            Screen.FILES -> {
                val files = filesScreen
                // A selection is cleared before any navigation, so the first back press only
                // deselects.
                if (files.selected.isNotEmpty()) {
                    files.selected.clear()
                    files.render()
                    return
                }
                // At the top of the listing, back leaves the files screen.
                val atTop = if (files.remote) {
                    files.remotePath.isEmpty()
                } else {
                    val dir = files.localDir
                    dir == null || dir == files.localRoot?.path
                }
                if (!atTop) {
                    if (files.remote) {
                        val peer = files.peerId ?: return
                        if (files.remotePath.isNotEmpty()) {
                            val root = files.remoteRoot ?: return
                            // Drops the last path segment; for example, ["a", "b"] reopens ["a"].
                            // coerceAtLeast guards against a negative count.
                            files.openRemote(peer, root, files.remotePath.take((files.remotePath.size - 1).coerceAtLeast(0)))
                        }
                        files.render()
                        return
                    }
                    val dir = files.localDir ?: return
                    if (dir != files.localRoot?.path) {
                        // Climbs one directory, but never above the root. A missing parent leaves
                        // the listing unchanged.
                        val parent = File(dir).parent
                        if (parent != null) {
                            files.openLocal(parent)
                            return
                        }
                    }
                    return
                }
                // Leaving the files screen closes the peer's remote file session, if one is open,
                // before going back to devices.
                val peer = files.peerId
                if (peer != null) BwbListener.core?.filesClose(peer)
                files.peerId = null
                files.navigate(Screen.DEVICES)
            }
            Screen.PAIR -> showScreen(Screen.DEVICES)
            else -> {
                // In the viewer, an open panel is closed first. Otherwise back enters
                // picture-in-picture while viewing, or sends the task to the back without
                // finishing it.
                if (currentScreen == Screen.VIEW && viewerScreen.panelMode != ViewerMode.NONE) {
                    viewerScreen.setPanelMode(ViewerMode.NONE)
                    return
                }
                if (isViewing()) enterPictureInPicture()
                else moveTaskToBack(true)
            }
        }
    }

    /**
     * Insertion order sets the order in which pages are added to the frame. applyScreen treats any
     * screen missing from this map as DEVICES.
     */
    internal val screens = linkedMapOf<Screen, StatusPanel>()
    private lateinit var devicesScreen: DevicesScreen
    internal lateinit var pairScreen: PairingView
    private lateinit var controlScreen: RemoteControlPanel
    private lateinit var settingsScreen: SettingsPage
    private lateinit var viewerScreen: MainScreen
    private lateinit var logScreen: LogPanel
    internal lateinit var filesScreen: FilesPanel
    /**
     * Held only between onStart and onStop.
     */
    private var multicastLock: WifiManager.MulticastLock? = null
    private var pendingTakeControl: Pair<String, Boolean>? = null
    /**
     * Set in onStop and cleared in onStart; when picture-in-picture ends, it tells the activity to
     * stop the view because the activity is no longer started.
     */
    private var stopped = false
    /**
     * Each dialog field pairs an owner with its sheet, so onStop can dismiss the sheet and clear
     * the field.
     */
    internal var settingsDialog: Pair<Any, BottomSheet?>? = null
    internal var logDialog: Pair<Any, BottomSheet?>? = null
    internal var pendingGroupInvite: Pair<GroupInviteView, Boolean>? = null
    internal var viewDialog: Pair<Any, BottomSheet?>? = null
    internal var backgrounded = false
    internal var pendingDialog: Pair<Any, BottomSheet?>? = null
    internal var fileDialog: Pair<Any, BottomSheet?>? = null
    internal var pendingPrompt: Pair<Any, Any>? = null
    internal var spareDialog: BottomSheet? = null
    internal var controlDialog: BottomSheet? = null

    /**
     * True only on the viewer screen with a view the core reports as accepted; this gates
     * picture-in-picture.
     */
    internal fun isViewing(): Boolean =
        currentScreen == Screen.VIEW && BwbListener.statusView?.viewing?.accepted == true

    internal fun showAccessPrompt(
        status: StatusView,
        peerId: String,
        name: String,
        kind: IconKind,
        action: String,
        detail: String,
        onAnswer: (Int) -> Unit,
    ): BottomSheet {
        // A listed peer without a running session can be always allowed or blocked.
        val listedWithoutSession = status.peers.any { it.id == peerId && !it.session }
        return showPrompt(
            kind, "$name wants to $action", detail,
            if (listedWithoutSession) "Always allow $name to $action" else null, false,
            if (listedWithoutSession) "Block $name from asking" else null, null, "Allow", onAnswer,
        )
    }

    internal fun showScreen(screen: Screen) {
        // Records the request first, so later status updates keep honouring it.
        requestedScreen = screen
        applyScreen(resolveScreen(BwbListener.statusView, screen))
    }

    /** [onAnswer] gets -1 to block, 0 to decline, 1 to allow and 2 to always allow. */
    internal fun showPrompt(
        kind: IconKind,
        title: String,
        detail: String,
        alwaysLabel: String?,
        alwaysChecked: Boolean,
        blockLabel: String?,
        extra: LinearLayout?,
        acceptLabel: String,
        onAnswer: (Int) -> Unit,
    ): BottomSheet {
        val sheet = BottomSheet(this, false)
        // The checkbox exists only when alwaysLabel is given. Without it, accept always reports 1,
        // never 2.
        val always = if (alwaysLabel != null) {
            CheckBox(this).apply {
                text = alwaysLabel
                textSize = 14f
                setTextColor(Palette.text)
                isChecked = alwaysChecked
                buttonTintList = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                    intArrayOf(Palette.accent, Palette.outline),
                )
                minHeight = UiHelpers.dpToPx(this@MainActivity, 48)
            }
        } else {
            null
        }
        val content = sheet.contentLayout
        content.addView(UiHelpers.createIconBadge(this, kind))
        val titleView = UiHelpers.createTitle(this, title)
        titleView.setPadding(0, UiHelpers.dpToPx(this, 16), 0, UiHelpers.dpToPx(this, 2))
        content.addView(titleView)
        val detailView = UiHelpers.createBody(this, detail)
        detailView.textSize = 14f
        detailView.setTextColor(Palette.textSecondary)
        content.addView(detailView)
        if (always != null) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.topMargin = UiHelpers.dpToPx(this, 10)
            content.addView(always, params)
        }
        if (blockLabel != null) {
            // Every answer path dismisses the sheet before calling onAnswer, so a callback that
            // opens another prompt never stacks it on this one.
            val blockView = UiHelpers.createLinkText(this, blockLabel, Palette.textMuted) { sheet.dismiss(); onAnswer(-1) }
            blockView.textSize = 13f
            blockView.setPadding(UiHelpers.dpToPx(this, 32), 0, 0, 0)
            content.addView(blockView)
        }
        if (extra != null) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.topMargin = UiHelpers.dpToPx(this, 12)
            content.addView(extra, params)
        }
        content.addView(
            UiHelpers.createButtonPair(
                this, "Decline", acceptLabel, false,
                { sheet.dismiss(); onAnswer(0) },
                { sheet.dismiss(); onAnswer(if (always?.isChecked == true) 2 else 1) },
            )
        )
        sheet.dialog.show()
        return sheet
    }

    internal fun applyScreen(screen: Screen) {
        // An unregistered screen falls back to DEVICES, so exactly one page is visible.
        val target = if (screens.containsKey(screen)) screen else Screen.DEVICES
        for ((key, page) in screens) {
            page.view.visibility = if (key == target) View.VISIBLE else View.GONE
        }
        val homeVisibility = if (target == Screen.DEVICES) View.VISIBLE else View.GONE
        // The tab bar and its divider show only on screens that appear in NavTabs.tabs.
        tabBar.visibility = if (NavTabs.tabs.any { it.first == target }) View.VISIBLE else View.GONE
        tabLine.visibility = tabBar.visibility
        // Assumes tabBar children were built from NavTabs.tabs in the same order, each with the
        // icon at child 0, tagged with its IconKind, and the label at child 1.
        NavTabs.tabs.forEachIndexed { index, tab ->
            val item = tabBar.getChildAt(index) as LinearLayout
            val selected = tab.first == target
            val icon = item.getChildAt(0) as ImageView
            val kind = icon.tag as IconKind
            val color = if (selected) Palette.highlight else Palette.muted
            icon.setImageDrawable(IconDrawable(kind, color, UiHelpers.dpToPx(this, 20)))
            icon.background = if (selected) UiHelpers.createRoundedBackground(this, KeyboardShortcuts.selectedColor, null, 14) else null
            val label = item.getChildAt(1) as TextView
            label.setTextColor(if (selected) Palette.text else Palette.muted)
            label.typeface = if (selected) Typeface.create("sans-serif-medium", Typeface.NORMAL) else Typeface.DEFAULT
            item.isSelected = selected
        }
        // The status line and the start-over button appear only on the devices screen, and the
        // status line only when it has text.
        statusText.visibility = if (statusText.text.isEmpty()) View.GONE else homeVisibility
        startOverButton.visibility = if (startOverVisible) homeVisibility else View.GONE
        val current = currentScreen
        // stop and start run only on a real change, so calling applyScreen again for the same
        // screen does not restart its page.
        if (target != current) {
            if (current != null) screens[current]?.stop()
            screens[target]?.start()
        }
        currentScreen = target
        // The core gets viewer focus only while the window is focused and the viewer is shown.
        BwbListener.core?.viewFocus(hasWindowFocus() && currentScreen == Screen.VIEW)
    }

    internal fun setStatus(text: String, startOver: Boolean) {
        statusText.text = text
        startOverVisible = startOver
        startOverButton.isEnabled = true
        // Re-applies the current screen, so the status line and button visibility are recomputed
        // for the new text.
        applyScreen(currentScreen ?: requestedScreen)
    }

    @Suppress("DEPRECATION")
    internal fun enterPictureInPicture() {
        // Does nothing when not viewing or already in picture-in-picture.
        if (!isViewing() || isInPictureInPictureMode) return
        enterPictureInPictureMode(buildPipParams(computeViewerAspectRatio()))
    }

    @Suppress("DEPRECATION")
    internal fun buildPipParams(aspectRatio: Rational): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder().setAspectRatio(aspectRatio)
        // The viewer's on-screen bounds serve as the source rect hint for the transition
        // animation.
        builder.setSourceRectHint(Rect().also(viewerScreen.screen::getGlobalVisibleRect))
        // Auto-enter exists from API 31. Below that, onUserLeaveHint enters picture-in-picture by
        // hand.
        if (Build.VERSION.SDK_INT >= 31) builder.setAutoEnterEnabled(isViewing())
        return builder.build()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The root is stacked top to bottom as status line, start-over button, a weighted frame
        // that takes the remaining height, divider and tab bar.
        statusText = TextView(this).apply {
            textSize = 12f
            setTextColor(Palette.muted)
            setPadding(UiHelpers.dpToPx(this@MainActivity, 20), 0, UiHelpers.dpToPx(this@MainActivity, 20), UiHelpers.dpToPx(this@MainActivity, 4))
        }
        frame = FrameLayout(this)
        val background = Palette.background
        window.setBackgroundDrawable(ColorDrawable(background))
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.fitsSystemWindows = true
        root.setBackgroundColor(background)
        root.addView(statusText)
        startOverButton = UiHelpers.createFilledButton(this, "Start over with a new ID", MainActivityAction(this, 1))
        val buttonParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        buttonParams.setMargins(UiHelpers.dpToPx(this, 20), UiHelpers.dpToPx(this, 4), UiHelpers.dpToPx(this, 20), UiHelpers.dpToPx(this, 8))
        root.addView(startOverButton, buttonParams)
        root.addView(frame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val bar = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        bar.setBackgroundColor(Palette.surface)
        bar.setPadding(0, UiHelpers.dpToPx(this, 8), 0, UiHelpers.dpToPx(this, 8))
        for ((screen, kind, label) in NavTabs.tabs) {
            val item = LinearLayout(this)
            item.orientation = LinearLayout.VERTICAL
            item.gravity = Gravity.CENTER_HORIZONTAL
            item.minimumHeight = UiHelpers.dpToPx(this, 48)
            val icon = ImageView(this)
            icon.scaleType = ImageView.ScaleType.CENTER
            icon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            // The tag keeps the tab's IconKind so applyScreen can redraw the icon in the selected
            // or muted colour.
            icon.tag = kind
            item.addView(icon, LinearLayout.LayoutParams(UiHelpers.dpToPx(this, 56), UiHelpers.dpToPx(this, 28)))
            val labelView = TextView(this)
            labelView.text = label
            labelView.textSize = 11.5f
            labelView.setPadding(0, UiHelpers.dpToPx(this, 3), 0, 0)
            item.addView(labelView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            item.contentDescription = label
            item.isClickable = true
            item.isFocusable = true
            // Each tab goes through showScreen, so the tap becomes the requested screen.
            item.setOnClickListener { showScreen(screen) }
            bar.addView(item, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        tabBar = bar
        val line = View(this)
        line.setBackgroundColor(Palette.divider)
        tabLine = line
        root.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        root.addView(tabBar)
        setContentView(root)
        // ensureCore is started off the main thread; startBwb reports its outcome through
        // runOnUiThread.
        Thread { startBwb() }.start()
        // Callbacks route the devices page's actions to this activity and to the core. Viewing and
        // taking control call the core directly.
        devicesScreen = DevicesScreen(
            this,
            { showScreen(it) },
            { invite: GroupInviteView, status: StatusView, accept: Boolean -> answerGroupInvite(invite, status, accept) },
            { peerId: String -> BwbListener.core?.view(peerId) },
            ::connect,
            { peerId: String -> BwbListener.core?.takeControl(peerId) },
            { showScreen(Screen.PAIR) },
        )
        screens[Screen.DEVICES] = devicesScreen
        pairScreen = PairingView(this, { showScreen(it) }, ::connect)
        screens[Screen.PAIR] = pairScreen
        controlScreen = RemoteControlPanel(this)
        screens[Screen.CONTROL] = controlScreen
        settingsScreen = SettingsPage(this, { showScreen(it) }, idHolder, { showScreen(Screen.LOG) })
        screens[Screen.SETTINGS] = settingsScreen
        viewerScreen = MainScreen(this) { showScreen(Screen.DEVICES) }
        screens[Screen.VIEW] = viewerScreen
        logScreen = LogPanel(this) { showScreen(it) }
        screens[Screen.LOG] = logScreen
        filesScreen = FilesPanel(this) { showScreen(it) }
        screens[Screen.FILES] = filesScreen
        // Every page stays in the frame; switching screens only toggles visibility.
        for (page in screens.values) frame.addView(page.view)
        // This needs the lateinit views and all pages set above, or reading them throws.
        applyScreen(requestedScreen)
    }

    /** Files picked for the viewed computer (request 10) go the way shared files do. */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != 10 || resultCode != RESULT_OK || data == null) return
        val uris = ArrayList<android.net.Uri>()
        data.data?.let { uris.add(it) }
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        startActivity(android.content.Intent(this, ShareActivity::class.java).setAction(android.content.Intent.ACTION_SEND_MULTIPLE)
            .putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris).addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Code 8 only refreshes the permission state shown on the files and settings pages.
        if (requestCode == 8) {
            filesScreen.refreshPermission(); settingsScreen.refresh(); return
        }
        if (requestCode == 9) {
            // Code 9 starts the reach service only if the first permission was granted and reach
            // is still enabled.
            if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED && UiHelpers.isReachEnabled(this)) AppUtils.startReachService(this)
            return
        }
        // Any other code replays the pending view or take-control request, then clears it, so it
        // runs at most once.
        pendingTakeControl?.let { (connId, viewOnly) ->
            if (viewOnly) BwbListener.core?.view(connId) else BwbListener.core?.takeControl(connId)
        }
        pendingTakeControl = null
    }

    override fun onDestroy() {
        // The core is released only when the activity is really finishing, not when it is
        // recreated.
        if (isFinishing) { BwbListener.core?.release(); BwbListener.core?.stopView() }
        super.onDestroy()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        (viewerScreen.screen).let { screen ->
            if (isInPictureInPictureMode) {
                // Entering picture-in-picture closes panels, hides the keyboard, and drops locked
                // and held keys, so no keys stay pressed in the small window.
                viewerScreen.setPanelMode(ViewerMode.NONE)
                screen.inputMethodManager?.hideSoftInputFromWindow(screen.windowToken, 0)
                viewerScreen.lockedKeys.clear(); viewerScreen.releaseKeys()
                viewerScreen.hintLabel.visibility = View.GONE
                // Remember the bars' visibility so it can be restored after leaving PiP.
                val previous = listOf<View>(viewerScreen.topBar, viewerScreen.dockPanel, viewerScreen.zoomPanel, viewerScreen.clipBar).associateWith { it.visibility }
                viewerScreen.pasteOffers = previous
                previous.keys.forEach { it.visibility = View.GONE }
                screen.setFit(false)
            } else {
                viewerScreen.pasteOffers?.forEach { (view, visibility) -> view.visibility = visibility }
                viewerScreen.pasteOffers = null
                screen.setFit(viewerScreen.ready)
                viewerScreen.updateZoom()
            }
        }
        val decoder = BwbListener.core ?: return
        if (isInPictureInPictureMode) {
            // Picture-in-picture caps the requested video size at 1280 by 1280. Leaving it
            // restores the decoder's own limits when they can be found.
            decoder.setViewMax(1280u, 1280u)
        } else {
            VideoDecoder.findDecoderLimits()?.let { decoder.setViewMax(it.first.toUInt(), it.second.toUInt()) }
            // Leaving picture-in-picture after onStop means the window was closed, so viewing
            // stops.
            if (stopped) decoder.stopView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Permissions may have changed while the activity was away, so both pages re-read them.
        filesScreen.refreshPermission()
        settingsScreen.refresh()
    }

    @Suppress("DEPRECATION")
    override fun onStart() {
        super.onStart()
        val restart = stopped
        stopped = false
        // The lock is not reference-counted, so the single release in onStop frees it however many
        // times it was acquired.
        multicastLock = applicationContext.getSystemService(WifiManager::class.java)
            ?.createMulticastLock("bwb-lan")
            ?.apply { setReferenceCounted(false); acquire() }
        // onStop stopped every page, so the visible one is started again; on the first start,
        // onCreate's applyScreen has already started it.
        if (restart) currentScreen?.let { screens[it]?.start() }
        // The background flag and the core's background state change together under
        // BwbListener.backgroundLock.
        synchronized(BwbListener.backgroundLock) {
            BwbListener.background = false
            BwbListener.core?.setBackground(false)
        }
        if (UiHelpers.isReachEnabled(this) && UiHelpers.getMeetLink(this) != null) AppUtils.startReachService(this)
        // The listener is added last and removed in onStop, so status updates reach the UI only
        // while the activity is started.
        BwbListener.addStatusListener(stateListener)
    }

    override fun onStop() {
        // Keep the core alive while the screen is on and a service still uses it.
        val staySlave = getSystemService(PowerManager::class.java)?.isInteractive == true &&
            (ControlService.running || ScreenService.instance != null)
        if (!staySlave) { BwbListener.core?.release(); BwbListener.core?.stopView(); backgrounded = false }
        // Open sheets are dismissed and their fields cleared, so none survives into the next
        // start.
        screens.values.forEach { it.stop() }
        pendingDialog?.second?.dismiss()
        pendingDialog = null
        BwbListener.lockInputInteractive = false
        controlDialog?.dismiss()
        controlDialog = null
        settingsDialog?.second?.dismiss()
        settingsDialog = null
        logDialog?.second?.dismiss()
        logDialog = null
        viewDialog?.second?.dismiss()
        viewDialog = null
        fileDialog?.second?.dismiss()
        fileDialog = null
        filesScreen.openDialog?.second?.dismiss()
        filesScreen.openDialog = null
        BwbListener.removeStatusListener(stateListener)
        synchronized(BwbListener.backgroundLock) {
            BwbListener.background = true
            BwbListener.core?.setBackground(true)
        }
        // Releasing here pairs with the acquire in onStart.
        multicastLock?.release()
        multicastLock = null
        stopped = true
        super.onStop()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // From API 31, auto-enter set in buildPipParams covers this case.
        if (Build.VERSION.SDK_INT < 31) enterPictureInPicture()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Android lets only the focused app read the clipboard, so it is read when focus is
        // gained.
        if (hasFocus) BwbListener.readClipboard(this, false)
        BwbListener.core?.viewFocus(hasWindowFocus() && currentScreen == Screen.VIEW)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val device = event.device
        // Only alphabetic hardware keyboards on the control screen go to the key handler. A true
        // result consumes the event; anything else follows normal dispatch.
        val hardwareKeyboard = device != null && device.keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC
        val keycode = event.keyCode
        val scanCode = event.scanCode
        if (hardwareKeyboard && currentScreen == Screen.CONTROL &&
            controlScreen.keys.handleKeyAction(keycode, event.action, event.repeatCount, KeyEventAction(keycode, scanCode))) return true
        return super.dispatchKeyEvent(event)
    }

}
