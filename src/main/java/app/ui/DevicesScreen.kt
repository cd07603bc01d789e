/*
 * The devices screen: this device's name, the paired devices with the state each is in, the
 * devices nearby and a way to pair one more. Tapping a paired device opens its sheet, drawn by
 * PeerStatusRenderer, which bind redraws on every status until the sheet closes; tapping a nearby
 * device nudges it and opens the code entry. The list is rebuilt only when what it shows changes.
 */
package app.ui

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.jvm.internal.Ref
import local.bwb.MainActivity
import local.bwb.core.GrantView
import local.bwb.core.GroupInviteView
import local.bwb.core.Link
import local.bwb.core.NearbyView
import local.bwb.core.PeerView
import local.bwb.core.StatusView

class DevicesScreen(
    @JvmField val activity: MainActivity,
    /** Shows a screen; the pair and log links go through it. */
    @JvmField val navigate: (Screen) -> Unit,
    @Suppress("unused") private val onGroupInvite: (GroupInviteView, StatusView, Boolean) -> Unit,
    private val onView: (String) -> Unit,
    @JvmField val onConnect: (NearbyView) -> Unit,
    private val onTakeControl: (String) -> Unit,
    private val onPair: () -> Unit,
) : StatusPanel {
    /** Views a peer's screen (true) or takes control of it (false). */
    @JvmField val controller: (String, Boolean) -> Unit = { id, viewOnly -> if (viewOnly) onView(id) else onTakeControl(id) }

    /** The open peer sheet, redrawn on every status; its dismissal clears it. */
    @JvmField var updateListener: ((StatusView) -> Unit)? = null

    /** The open "using this phone" sheet, redrawn on every status; its dismissal clears it. */
    @JvmField var extraListener: ((StatusView) -> Unit)? = null

    /**
     * A peer whose sheet opens once the status lists it (a joined group's inviter), with the
     * errorSeq when it was chosen: an error after that drops it.
     */
    var selectedPeer: Pair<String, UInt>? = null

    private val nameView = TextView(activity).apply { textSize = 13f; setTextColor(Palette.textSecondary) }
    private val usingView = UiHelpers.createLinkText(activity, "", Palette.accentLight) { openUsers() }
    private val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private var shown: List<Any?>? = null

    private val root = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        val pad = UiHelpers.dpToPx(activity, 20)
        setPadding(pad, UiHelpers.dpToPx(activity, 12), pad, 0)
        val header = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }
        header.addView(UiHelpers.createTitle(activity, "Devices"), LinearLayout.LayoutParams(0, -2, 1f))
        header.addView(UiHelpers.createLinkText(activity, "Pair a device", Palette.accentLight, onPair))
        addView(header)
        addView(nameView)
        usingView.visibility = View.GONE
        addView(usingView)
        addView(ScrollView(activity).apply { addView(list) }, LinearLayout.LayoutParams(-1, 0, 1f))
    }

    override fun getView(): View = root

    override fun bind(status: StatusView) {
        val key = listOf(status.id, status.name, status.peers, status.nearby, status.viewedBy, status.filesBy)
        if (key != shown) {
            shown = key
            render(status)
        }
        updateListener?.invoke(status)
        extraListener?.invoke(status)
        selectedPeer?.let { (id, seq) ->
            val peer = status.peers.find { it.id == id }
            if (peer != null) { selectedPeer = null; openPeer(peer) }
            else if (status.errorSeq != seq) selectedPeer = null
        }
    }

    private fun render(status: StatusView) {
        nameView.text = "This device: ${status.name} \u00b7 ${formatId(status.id)}"
        val using = listOfNotNull(
            describePeers(status.viewedBy)?.let { "$it viewing this screen" },
            describePeers(status.filesBy)?.let { "$it using your files" },
        )
        usingView.text = using.joinToString(" \u00b7 ")
        usingView.visibility = if (using.isEmpty()) View.GONE else View.VISIBLE
        list.removeAllViews()
        for (p in status.peers) {
            val (line, tone) = peerStatus(p)
            val color = when (tone) {
                ResultCode.OK -> Palette.green
                ResultCode.WARN -> Palette.yellow
                ResultCode.ACCENT -> Palette.accentLight
                ResultCode.DIM -> Palette.textMuted
            }
            list.addView(row(p.phone, p.link != Link.OFFLINE, p.name, line, color) { openPeer(p) })
        }
        if (status.nearby.isNotEmpty()) list.addView(UiHelpers.createBody(activity, "Nearby").apply { setPadding(0, UiHelpers.dpToPx(activity, 16), 0, 0) })
        for (n in status.nearby) list.addView(row(n.phone, false, n.name, "Nearby \u00b7 tap to connect", Palette.textSecondary) { onConnect(n) })
        if (status.peers.isEmpty() && status.nearby.isEmpty()) {
            list.addView(UiHelpers.createBody(activity, "No devices yet.").apply { setPadding(0, UiHelpers.dpToPx(activity, 16), 0, 0) })
            list.addView(UiHelpers.createLinkText(activity, "Scan its code", Palette.accentLight, MainActivityAction(activity, 0)))
            list.addView(UiHelpers.createLinkText(activity, "Enter its code", Palette.accentLight, MainActivityAction(activity, 3)))
        }
    }

    /** One list row: a badge, the name and a coloured state line; a tap runs [tap]. */
    private fun row(phone: Boolean, online: Boolean, name: String, line: String, color: Int, tap: () -> Unit): View {
        val row = LinearLayout(activity)
        row.gravity = Gravity.CENTER_VERTICAL
        row.minimumHeight = UiHelpers.dpToPx(activity, 64)
        row.addView(UiHelpers.createBadge(activity, if (phone) IconKind.PHONE else IconKind.MONITOR, Palette.text, if (online) Palette.green else null, 40))
        val texts = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setPadding(UiHelpers.dpToPx(activity, 14), 0, 0, 0) }
        texts.addView(TextView(activity).apply { text = name; textSize = 16f; setTextColor(Palette.text) })
        texts.addView(TextView(activity).apply { text = line; textSize = 13f; setTextColor(color) })
        row.addView(texts, LinearLayout.LayoutParams(0, -2, 1f))
        row.contentDescription = name
        UiHelpers.makeClickable(row)
        row.setOnClickListener { tap() }
        return row
    }

    /** Opens [p]'s sheet; it follows every status until it is closed or the peer is gone. */
    fun openPeer(p: PeerView) {
        val status = BwbListener.statusView ?: return
        val sheet = BottomSheet(activity, true)
        val selectRef = Ref.ObjectRef<Any?>()
        val renderer = PeerStatusRenderer(sheet, Ref.ObjectRef(), Ref.ObjectRef(), Ref.ObjectRef(), Ref.IntRef(), Ref.ObjectRef(), this, p, selectRef)
        selectRef.element = renderer
        updateListener = renderer
        sheet.dialog.setOnDismissListener(DismissListener(DevicesScreenAction(this, 2)))
        renderer(status)
        sheet.dialog.show()
    }

    /** Opens the sheet of who is viewing this screen or using its files. */
    private fun openUsers() {
        val status = BwbListener.statusView ?: return
        val sheet = BottomSheet(activity, true)
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        sheet.contentLayout.addView(layout)
        val filler = FillAdapter(sheet, Ref.ObjectRef<List<Any>?>(), layout, this)
        extraListener = filler
        sheet.dialog.setOnDismissListener(DismissListener(DevicesScreenAction(this, 3)))
        filler(status)
        sheet.dialog.show()
    }

    fun inviteToGroup(peer: PeerView) {
        BwbListener.core?.groupInvite(peer.id)
    }

    fun forgetDevice(peer: PeerView) {
        UiHelpers.showConfirmDialog(activity, "Forget ${peer.name}?", "It has to pair again before it can connect.", "Forget", PeerActionRunner(peer, 4))
    }

    fun showPairDialog(peer: PeerView) {
        MainActivityStateListener(activity, 0)(peer)
    }

    /** A tile of the peer sheet: an icon over a label; a disabled one is dimmed and ignores taps. */
    fun iconButton(kind: IconKind, label: String, primary: Boolean, enabled: Boolean, action: () -> Unit): View {
        val color = if (!enabled) Palette.textMuted else Palette.text
        val tile = LinearLayout(activity)
        tile.orientation = LinearLayout.VERTICAL
        tile.gravity = Gravity.CENTER
        tile.background = UiHelpers.createRoundedBackground(activity, if (primary && enabled) Palette.accent else Palette.surfaceRaised, if (primary && enabled) null else Palette.border, 14)
        tile.addView(ImageView(activity).apply { setImageDrawable(IconDrawable(kind, color, UiHelpers.dpToPx(activity, 22))) })
        tile.addView(TextView(activity).apply { text = label; textSize = 13f; setTextColor(color); gravity = Gravity.CENTER })
        tile.contentDescription = label
        tile.isEnabled = enabled
        if (enabled) tile.setOnClickListener { action() }
        return tile
    }

    /**
     * A permission with its three choices (Ask, Block, Always; Block shown in red); [fix] adds a
     * link that turns the matching switch on for every device.
     */
    fun permissionRow(title: String, subtitle: String, value: GrantView, fix: (() -> Unit)?, onChange: (GrantView) -> Unit): View {
        val grants = listOf(GrantView.ASK, GrantView.BLOCK, GrantView.ALWAYS)
        val row = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setPadding(0, UiHelpers.dpToPx(activity, 12), 0, 0) }
        row.addView(TextView(activity).apply { text = title; textSize = 15f; setTextColor(Palette.text) })
        row.addView(TextView(activity).apply { text = subtitle; textSize = 13f; setTextColor(Palette.textSecondary) })
        if (fix != null) row.addView(UiHelpers.createLinkText(activity, "Turn on", Palette.accentLight, fix))
        val choice = SegmentedControl(activity, listOf("Ask", "Block", "Always"), { if (grants[it] != value) onChange(grants[it]) }, 1)
        choice.select(grants.indexOf(value))
        row.addView(choice, LinearLayout.LayoutParams(-1, -2).apply { topMargin = UiHelpers.dpToPx(activity, 8) })
        return row
    }

    /** A sentence with a small action beside it. */
    fun actionRow(text: String, button: String, action: () -> Unit): View {
        val row = LinearLayout(activity)
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(0, UiHelpers.dpToPx(activity, 10), 0, 0)
        row.addView(TextView(activity).apply { this.text = text; textSize = 14f; setTextColor(Palette.text) }, LinearLayout.LayoutParams(0, -2, 1f))
        row.addView(UiHelpers.createLinkText(activity, button, Palette.accentLight, action))
        return row
    }
}

/** Lists who views this screen or uses its files, each with a stop; closes when nobody does. */
internal fun fill(sheet: BottomSheet, viewers: Ref.ObjectRef<*>, layout: LinearLayout, devices: DevicesScreen, status: StatusView) {
    val key = listOf(status.viewedBy, status.filesBy)
    if (key == viewers.element) return
    @Suppress("UNCHECKED_CAST")
    (viewers as Ref.ObjectRef<Any?>).element = key
    if (status.viewedBy.isEmpty() && status.filesBy.isEmpty()) { sheet.dismiss(); return }
    layout.removeAllViews()
    layout.addView(UiHelpers.createTitle(devices.activity, "Using this phone"))
    for (p in status.viewedBy) layout.addView(devices.actionRow("${p.name} is viewing this screen", "Stop") { BwbListener.core?.stopShare(p.id) })
    for (p in status.filesBy) layout.addView(devices.actionRow("${p.name} is using your files", "End") { BwbListener.core?.endFiles(p.id) })
}

/** The peer sheet's actions that close the sheet first, by kind. */
internal class PeerActionCallback(
    private val host: BottomSheet,
    private val actions: DevicesScreen,
    private val entry: PeerView,
    private val kind: Int,
) : () -> Unit {
    /** Forget and pair again. */
    constructor(host: BottomSheet, entry: PeerView, actions: DevicesScreen) : this(host, actions, entry, 3)
    /** Open the log, filtered to this peer. */
    constructor(entry: PeerView, host: BottomSheet, actions: DevicesScreen) : this(host, actions, entry, 4)

    override fun invoke() {
        host.dismiss()
        when (kind) {
            0 -> actions.controller(entry.id, true)
            1 -> MainActivityStateListener(actions.activity, 1)(entry)
            2 -> actions.showPairDialog(entry)
            3 -> { BwbListener.core?.forget(entry.id); actions.showPairDialog(entry) }
            else -> { AppUtils.cachedRange = entry.name to entry.id; actions.navigate(Screen.LOG) }
        }
    }
}

/** Copies a peer's id. */
internal class CopyIdListener(private val actions: DevicesScreen, private val entry: PeerView, @Suppress("unused") private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) = UiHelpers.copyId(actions.activity, entry.id)
}
