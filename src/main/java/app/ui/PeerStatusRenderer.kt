/*
 * Renders a bottom sheet for one peer each time a status snapshot arrives, and dismisses the sheet
 * once that peer is no longer in the snapshot. State that lasts between calls lives in the Ref
 * cells passed in: the last error sequence and access seen, the access the sheet edits, the
 * selected tab, and the last rendered key list. Each call first reconciles the access cells. It
 * then builds a list of everything the sheet displays and rebuilds the whole content layout only
 * when that list differs from the previous one. The rebuilt sheet holds a header, an optional
 * refusal notice with one action, three action buttons, a two-tab strip that switches between
 * permissions and connection details, and a footer of group and forget links.
 */
package app.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import kotlin.jvm.internal.Ref
import local.bwb.core.AcceptPeers
import local.bwb.core.AccessView
import local.bwb.core.Link
import local.bwb.core.PeerView
import local.bwb.core.StatusView

/**
 * Used as a (StatusView) -> Unit listener that is called once per snapshot. The Ref cells are
 * mutable holders kept between calls. Several of them (linkModeRef, selectRef, accessRef) are also
 * handed to the CallbackDispatcher instances built during rendering, so the same cells are read
 * here on the next call.
 */
internal class PeerStatusRenderer(
    private val host: BottomSheet,
    private val lastErrorSeqRef: Ref.ObjectRef<UInt?>,
    private val lastAccessRef: Ref.ObjectRef<AccessView?>,
    private val accessRef: Ref.ObjectRef<AccessView?>,
    private val linkModeRef: Ref.IntRef,
    private val renderedRowsRef: Ref.ObjectRef<List<Any?>?>,
    private val actions: DevicesScreen,
    private val peer: PeerView,
    private val selectRef: Ref.ObjectRef<Any?>,
) : (StatusView) -> Unit {
    /**
     * Runs on every snapshot, so a call that changes nothing shown must return without touching
     * any views.
     */
    override fun invoke(status: StatusView) {
        val host = host
        val contentLayout = host.contentLayout
        // The peer is matched by id, not by object identity. If no entry has that id, the sheet
        // closes instead of rendering.
        val entry = status.peers.find { it.id == peer.id }
        if (entry == null) {
            host.dismiss()
        } else {
            val seq = status.errorSeq
            val lastRef = lastErrorSeqRef
            // On the first call the cell holds null, so any snapshot's sequence counts as new.
            val observed = seq == lastRef.element
            // A new error sequence drops the remembered access, so the peer's current one is taken again.
            if (!observed) {
                lastRef.element = status.errorSeq
                lastAccessRef.element = null as AccessView?
            }
            // If the peer's reported access differs from the remembered one, it is copied into
            // accessRef. Otherwise accessRef keeps its value. For example, after the error
            // sequence goes from 3 to 4, lastAccessRef is null, so a non-null entry.access always
            // differs and replaces accessRef.
            if (entry.access != lastAccessRef.element) {
                accessRef.element = entry.access
                lastAccessRef.element = entry.access
            }
            // Links are cleared from this copy and compared separately through pair. In tab 0 that
            // comparison uses only postQuantum and path per link, so round-trip, loss and timing
            // changes don't cause a rebuild while permissions are shown.
            val copy = entry.copy(links = emptyList())
            val linkModeRef = linkModeRef
            // Outside the connection tab only each link's key exchange and path are shown.
            val pair = if (linkModeRef.element == 1) {
                entry.links
            } else {
                entry.links.map { link -> Pair(link.postQuantum, link.path) }
            }
            // Each of these values decides which rows or labels appear below. Including them in
            // the key makes a change to any one of them force a rebuild.
            val any0 = linkModeRef.element
            val any1 = status.viewedBy
            val any2 = status.filesBy
            val any3 = status.screenShare
            val any4 = status.fileAccess
            val any5 = status.group
            val any6 = status.acceptPeers
            val any7 = accessRef.element
            // The key is compared element by element with equals. The tab index sits in it too, so
            // switching tabs alone triggers a rebuild.
            val list1 = listOf(copy, pair, any0, any1, any2, any3, any4, any5, any6, any7)
            // Rebuild the views only when something shown has changed.
            if (list1 != renderedRowsRef.element) {
                val renderedRowsRef = renderedRowsRef
                renderedRowsRef.element = list1
                // Every rebuild starts from an empty layout; all views below are created anew,
                // together with their click callbacks.
                contentLayout.removeAllViews()
                // The tab and access are read once after reconciliation, and every view built in
                // this pass uses these two values.
                val linkMode = linkModeRef.element
                val access = accessRef.element
                val sinkSelect = CallbackDispatcher(linkModeRef, selectRef, 0)
                val accessSink = CallbackDispatcher(accessRef, entry)
                val activity = actions.activity
                // Any link state other than OFFLINE counts as online. That drives the green badge
                // colour and whether Files is enabled.
                val online = entry.link !== Link.OFFLINE
                val linearLayout = LinearLayout(activity)
                linearLayout.orientation = 0
                linearLayout.gravity = 16
                // The icon follows entry.phone; the badge gets the green tint when the peer is
                // online and no tint otherwise.
                val inputView = UiHelpers.createBadge(activity, if (entry.phone) IconKind.PHONE else IconKind.MONITOR, Palette.textPrimary, if (online) Palette.successGreen else null as Int?, 48)
                (inputView.layoutParams as LinearLayout.LayoutParams).marginEnd = UiHelpers.dpToPx(activity, 14)
                linearLayout.addView(inputView)
                val linearLayout1 = UiHelpers.newLinear(activity, LinearLayout.VERTICAL)
                val textView = UiHelpers.createTitle(activity, entry.name)
                linearLayout1.addView(textView)
                val textView1 = TextView(activity)
                // Subtitle text: the formatted id, a middle dot, then the first element of the
                // pair returned by peerStatus.
                val unit0 = formatId(entry.id) + " · " + peerStatus(entry).first
                textView1.text = unit0
                textView1.setTextSize(12.5f)
                val int0 = Palette.textSecondary
                textView1.setTextColor(int0)
                textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(null as android.graphics.drawable.Drawable?, null as android.graphics.drawable.Drawable?, IconDrawable(IconKind.COPY, Palette.textMuted, UiHelpers.dpToPx(activity, 13)), null as android.graphics.drawable.Drawable?)
                textView1.setCompoundDrawablePadding(UiHelpers.dpToPx(activity, 6))
                textView1.setContentDescription("Copy " + entry.name + "'s ID")
                // Tapping the subtitle (id plus copy icon) hands the entry to CopyIdListener.
                textView1.setOnClickListener(CopyIdListener(actions, entry, 0))
                linearLayout1.addView(textView1, LinearLayout.LayoutParams(-2, -2))
                linearLayout.addView(linearLayout1, LinearLayout.LayoutParams(0, -2, 1.0f))
                contentLayout.addView(linearLayout)
                val refusal = entry.refused
                // A refusal message takes priority. The re-pair prompt is used only when there is
                // no refusal and isLocal holds; otherwise no notice box is built.
                val unit1 = refusal?.let { refusalMessage(it, entry.name, formatId(entry.id)) }
                val unit2 = if (unit1 == null && isLocal(entry)) "Paired before devices had IDs: pair it again so this phone can find it." else unit1
                val linearLayout2 = if (unit2 != null) {
                    // Local peers always get "Pair again". Other peers get the action chosen by
                    // refusalAction. In the null case the label is null, so the empty
                    // callback is never attached to any view.
                    val action = if (isLocal(entry)) {
                        Pair("Pair again", PeerActionCallback(host, actions, entry, 2))
                    } else {
                        val refData = refusalAction(status, entry)
                        when (refData) {
                            null -> Pair(null, {})
                            RefusalAction.ALLOW_OLDER -> Pair("Allow older devices", { BwbListener.core?.setSecurity(status.securityLevel, AcceptPeers.ANY)?.let { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }; Unit })
                            RefusalAction.FORGET_AND_PAIR_AGAIN -> Pair("Forget and pair again", PeerActionCallback(host, entry, actions))
                            RefusalAction.ADD_TO_GROUP -> Pair("Add to my group", PeerMenuAction(actions, entry, 3))
                            RefusalAction.FORGET -> Pair("Forget", PeerMenuAction(actions, entry, 4))
                        }
                    }
                    val first = action.first as String?
                    val second = action.second as () -> Unit
                    val linearLayout3 = UiHelpers.newLinear(activity, LinearLayout.VERTICAL)
                    // The notice box uses a translucent blue fill with a stronger blue outline,
                    // and its bottom padding is smaller than its top padding.
                    val layerDrawable = UiHelpers.createRoundedBackground(activity, Color.argb(20, 37, 99, 235), Color.argb(56, 127, 176, 255), 12)
                    linearLayout3.background = layerDrawable
                    linearLayout3.setPadding(UiHelpers.dpToPx(activity, 12), UiHelpers.dpToPx(activity, 10), UiHelpers.dpToPx(activity, 12), UiHelpers.dpToPx(activity, 4))
                    val unit3 = LinearLayout.LayoutParams(-1, -2).also { it.topMargin = UiHelpers.dpToPx(activity, 14) }
                    linearLayout3.layoutParams = unit3
                    val textView2 = TextView(activity)
                    val unit4 = unit2
                    textView2.text = unit4
                    val f0 = 13.5f
                    textView2.setTextSize(f0)
                    val int1 = Palette.textSecondary
                    textView2.setTextColor(int1)
                    val f1 = 1.2f
                    textView2.setLineSpacing(0f, f1)
                    linearLayout3.addView(textView2)
                    // With a label, the action is shown as a link under the message. Without one,
                    // a thin spacer stands in its place to keep some room below the text.
                    if (first != null) {
                        val int2 = Palette.accentLightBlue
                        val unit5 = UiHelpers.createLinkText(activity, first, int2, second)
                        linearLayout3.addView(unit5)
                    } else {
                        val space = View(activity)
                        linearLayout3.addView(space, LinearLayout.LayoutParams(1, UiHelpers.dpToPx(activity, 6)))
                    }
                    linearLayout3
                } else {
                    null
                }
                if (linearLayout2 != null) {
                    contentLayout.addView(linearLayout2)
                }
                val controlling = entry.link === Link.CONTROLLING
                // View screen and Touchpad are enabled only for non-local peers whose refusal
                // action is not FORGET. Files is enabled only when the peer is online and reports
                // file support.
                val z0 = !isLocal(entry) && refusalAction(status, entry) !== RefusalAction.FORGET
                val linearLayout4 = UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL)
                linearLayout4.setPadding(0, UiHelpers.dpToPx(activity, 16), 0, UiHelpers.dpToPx(activity, 4))
                val layoutParams0 = LinearLayout.LayoutParams(0, UiHelpers.dpToPx(activity, 72), 1.0f)
                linearLayout4.addView(actions.iconButton(IconKind.EYE, "View screen", true, z0, PeerActionCallback(host, actions, entry, 0)), layoutParams0)
                val layoutParams1 = LinearLayout.LayoutParams(0, UiHelpers.dpToPx(activity, 72), 1.0f).also { it.setMarginStart(UiHelpers.dpToPx(activity, 8)) }
                // While this phone controls the peer, the middle button reads Release.
                // PeerStopAction receives the same controlling flag, so the label and the callback
                // agree.
                linearLayout4.addView(actions.iconButton(IconKind.PAD, if (controlling) "Release" else "Touchpad", false, z0, PeerStopAction(host, controlling, actions, entry)), layoutParams1)
                val layoutParams2 = LinearLayout.LayoutParams(0, UiHelpers.dpToPx(activity, 72), 1.0f).also { it.setMarginStart(UiHelpers.dpToPx(activity, 8)) }
                linearLayout4.addView(actions.iconButton(IconKind.FOLDER, "Files", false, online && entry.files, PeerActionCallback(host, actions, entry, 1)), layoutParams2)
                contentLayout.addView(linearLayout4)
                // This explanation appears only when the Files button is disabled for lack of
                // support, not when the peer is offline.
                if (online && !entry.files) {
                    val unit6 = "Files: " + entry.name + " needs a newer bwb"
                    val textView3 = UiHelpers.createBody(activity, unit6)
                    textView3.setPadding(UiHelpers.dpToPx(activity, 2), UiHelpers.dpToPx(activity, 4), 0, 0)
                    contentLayout.addView(textView3)
                }
                // Tab 0 shows what the peer may do, tab 1 the connection details.
                val list2 = listOf(if (entry.session) "Allowed once" else "What it may do", "Connection")
                val linearLayout5 = UiHelpers.newLinear(activity, LinearLayout.VERTICAL)
                linearLayout5.setPadding(0, UiHelpers.dpToPx(activity, 12), 0, UiHelpers.dpToPx(activity, 4))
                val linearLayout6 = UiHelpers.newLinear(activity, LinearLayout.HORIZONTAL)
                // A tab counts as selected when its index equals linkMode. The selected tab gets
                // the primary colour, a medium typeface and an accent underline. Unselected tabs
                // still get an empty underline view of the same height, so both tabs line up.
                // ChoiceClickListener receives the tab index, the current mode and sinkSelect.
                list2.forEachIndexed { index, unit7 ->
                    val selected = index == linkMode
                    val linearLayout7 = UiHelpers.newLinear(activity, LinearLayout.VERTICAL)
                    val textView4 = UiHelpers.newText(activity, unit7, 14.0f)
                    textView4.setTextColor(if (selected) Palette.textPrimary else Palette.textSecondary)
                    textView4.setTypeface(if (selected) Typeface.create("sans-serif-medium", 0) else Typeface.DEFAULT)
                    textView4.setGravity(16)
                    textView4.setMinHeight(UiHelpers.dpToPx(activity, 44))
                    linearLayout7.addView(textView4, LinearLayout.LayoutParams(-2, -2))
                    val view = View(activity)
                    if (selected) view.background = UiHelpers.createRoundedBackground(activity, Palette.accentBlue, null as Int?, 1)
                    linearLayout7.addView(view, LinearLayout.LayoutParams(-1, UiHelpers.dpToPx(activity, 2)))
                    UiHelpers.makeClickable(linearLayout7)
                    linearLayout7.isSelected = selected
                    linearLayout7.setOnClickListener(ChoiceClickListener(index, linkMode, sinkSelect))
                    val layoutParams3 = LinearLayout.LayoutParams(-2, -2).also { it.setMarginEnd(UiHelpers.dpToPx(activity, 22)) }
                    linearLayout6.addView(linearLayout7, layoutParams3)
                }
                linearLayout5.addView(linearLayout6)
                val view0 = View(activity)
                val int3 = Palette.borderColor
                view0.setBackgroundColor(int3)
                linearLayout5.addView(view0, LinearLayout.LayoutParams(-1, 1))
                contentLayout.addView(linearLayout5)
                // Tab 0. A null access means the peer has no saved permissions, so a note about
                // the one-time allowance is shown instead of toggles.
                if (linkMode == 0) {
                    if (access == null) {
                        val textView5 = UiHelpers.createBody(activity, "Allowed once: it is forgotten when it disconnects.")
                        textView5.setPadding(0, UiHelpers.dpToPx(activity, 12), 0, 0)
                        contentLayout.addView(textView5)
                    } else {
                        // The three toggles share accessSink and the same access object and differ
                        // by the index given to AccessUpdater (0, 1, 2). The view and files rows
                        // also get a DevicesScreenAction argument when the matching global switch is
                        // off, along with a subtitle saying so.
                        val checked0 = access.control
                        val accessUpdater0 = AccessUpdater(accessSink, access, 0)
                        val row = actions.permissionRow("Use this phone", "Tap and type here, inside a view", checked0, null, accessUpdater0)
                        contentLayout.addView(row)
                        val viewEnabled = status.screenShare
                        val str2 = if (viewEnabled) "See what is on this phone" else "Screen sharing is off for every device"
                        val checked1 = access.view
                        val y0 = if (viewEnabled) null else DevicesScreenAction(actions, 6)
                        val accessUpdater1 = AccessUpdater(accessSink, access, 1)
                        val row0 = actions.permissionRow("View this screen", str2, checked1, y0, accessUpdater1)
                        contentLayout.addView(row0)
                        val filesEnabled = status.fileAccess
                        val str4 = if (filesEnabled) "Files on this phone" else "File access is off for every device"
                        val checked2 = access.files
                        val y1 = if (filesEnabled) null else DevicesScreenAction(actions, 7)
                        val accessUpdater2 = AccessUpdater(accessSink, access, 2)
                        val row1 = actions.permissionRow("Browse and copy files", str4, checked2, y1, accessUpdater2)
                        contentLayout.addView(row1)
                    }
                    // The rows below appear only while the peer is actively using this phone. Each
                    // offers a stop action, whose PeerActionRunner codes 1, 2 and 3 tell them
                    // apart.
                    if (entry.controls) {
                        val unit9 = entry.name + " is controlling this phone now"
                        val row2 = actions.actionRow(unit9, "Take back", PeerActionRunner(entry, 1))
                        contentLayout.addView(row2)
                    }
                    val list3 = status.viewedBy
                    // Viewers and file users are matched by id against the snapshot's lists, not
                    // taken from flags on the entry.
                    val matched0 = list3.any { it.id == entry.id }
                    if (matched0) {
                        val unit10 = entry.name + " is viewing this screen now"
                        val row3 = actions.actionRow(unit10, "Stop", PeerActionRunner(entry, 2))
                        contentLayout.addView(row3)
                    }
                    val list4 = status.filesBy
                    val matched1 = list4.any { it.id == entry.id }
                    if (matched1) {
                        val unit12 = entry.name + " is using your files now"
                        val row5 = actions.actionRow(unit12, "End", PeerActionRunner(entry, 3))
                        contentLayout.addView(row5)
                    }
                } else {
                    // Tab 1. All connection details go into one text view with a line per fact,
                    // and the text is selectable so it can be copied.
                    val textView6 = TextView(activity)
                    val allowed = AppState.sharing
                    // The current time is read once, so every link's duration is measured from the
                    // same instant.
                    val tMs = System.currentTimeMillis()
                    val refusalDetail = entry.refused
                    val unit13 = refusalDetail?.let { refusalMessage(it, entry.name, formatId(entry.id)) }
                    val unitValue = "\n"
                    // With no links, the lines after "Not connected" are the refusal message, the
                    // note and the tried text, with any null ones left out.
                    val pair4 = if (entry.links.isEmpty()) {
                        listOfNotNull("Not connected", unit13, entry.note, entry.tried)
                    } else {
                        val collection1 = ArrayList(listOfNotNull("Direct link, peer to peer", unit13))
                        for (next2 in entry.links) {
                            // The in-use marker appears only when there is more than one link to
                            // tell apart.
                            val plural0 = if (entry.links.size > 1 && next2.inUse) " · in use" else ""
                            val unit14 = next2.path + plural0
                            val pair5 = "Encryption: AES-256-GCM · ${if (next2.postQuantum) "post-quantum key exchange" else "classical key exchange (it runs an older bwb)"}"
                            val unit15 = next2.via
                            val unit16 = if (unit15 == null) null else "Through " + unit15
                            val rttLabel0 = next2.rttMs.toString()
                            val unit17 = "Round trip " + rttLabel0 + " ms"
                            val lostS = next2.lost.toLong()
                            val sentS = next2.sent.toLong()
                            val unit18 = if (lostS == 0L) "Packets lost: none yet" else {
                                // The denominator is at least 1, so a zero sent count does not
                                // divide by zero. For example, 3 lost of 200 sent gives "Packets
                                // lost 3 of 200 (1.5%)".
                                val percent = "%.1f".format(lostS * 100.0 / maxOf(sentS, 1L))
                                "Packets lost $lostS of $sentS ($percent%)"
                            }
                            // A start time after now is clamped to zero. For example, 45 s reads
                            // "45 s", 125 s reads "2 min 5 s", and 3725 s reads "1 h 2 min" with
                            // the seconds dropped.
                            val diffMs0 = maxOf(0L, tMs - next2.sinceMs.toLong())
                            val seconds0 = diffMs0 / 1000L
                            val unit19 = if (seconds0 < 60L) "$seconds0 s" else if (seconds0 < 3600L) {
                                "${seconds0 / 60L} min ${seconds0 % 60L} s"
                            } else {
                                "${seconds0 / 3600L} h ${(seconds0 % 3600L) / 60L} min"
                            }
                            val unit20 = "Connected for " + unit19
                            // Addresses are only shown while sharing them is allowed.
                            val flag4 = next2.local == null
                            // The local address line appears only when the link has a local
                            // address and sharing is allowed.
                            val unit21 = if (flag4) null else next2.local.takeIf { allowed }
                            val unit22 = if (!flag4) if (unit21 == null) null else "This side ${unit21}" else null as String?
                            val unit23 = "Other side " + next2.remote
                            // The remote address follows the same sharing rule as the local one.
                            val unit24 = if (allowed) unit23 else null as String?
                            collection1.addAll(listOfNotNull("", unit14, pair5, unit16, unit17, unit18, unit20, unit22, unit24))
                        }
                        collection1
                    }
                    // The lines are joined with newlines, so each fact sits on its own line in the
                    // single text view.
                    val text = pair4.joinToString(unitValue)
                    textView6.setText(text)
                    val f2 = 13.5f
                    textView6.setTextSize(f2)
                    val int4 = Palette.textSecondary
                    textView6.setTextColor(int4)
                    val f3 = 1.35f
                    textView6.setLineSpacing(0f, f3)
                    textView6.setTextIsSelectable(true)
                    textView6.setPadding(0, UiHelpers.dpToPx(activity, 12), 0, UiHelpers.dpToPx(activity, 4))
                    contentLayout.addView(textView6)
                    val unit25 = "Open the log"
                    val int5 = Palette.accentLightBlue
                    // The log link is built only in the connection tab.
                    val unit26 = PeerActionCallback(entry, host, actions)
                    val linkText = UiHelpers.createLinkText(activity, unit25, int5, unit26)
                    contentLayout.addView(linkText)
                }
                // A hairline divider separates the tab content from the footer links.
                val view1 = View(activity)
                val int6 = Palette.controlBg
                view1.setBackgroundColor(int6)
                val layoutParams4 = LinearLayout.LayoutParams(-1, 1).also { it.topMargin = UiHelpers.dpToPx(activity, 16) }
                contentLayout.addView(view1, layoutParams4)
                val linearLayout8 = LinearLayout(activity)
                linearLayout8.orientation = 0
                // Only a held group can take a saved peer reached over the internet running version 10 or later.
                val heldGroup = status.group?.takeIf { it.held }
                val flag5 = heldGroup != null && !heldGroup.members.any { it.id == entry.id } && !entry.session && entry.wan &&
                    (entry.links.firstOrNull()?.let { it.version.toInt() } ?: 0) >= 10
                // The footer offer is dropped when the refusal notice already proposes
                // ADD_TO_GROUP, so the same action doesn't appear twice.
                val unit28 = if (!flag5) false else refusalAction(status, entry) !== RefusalAction.ADD_TO_GROUP
                if (unit28) {
                    val unit29 = "Add to my group"
                    val int7 = Palette.textSecondary
                    val unit30 = PeerMenuAction(actions, entry, 0)
                    val linkText0 = UiHelpers.createLinkText(activity, unit29, int7, unit30)
                    linearLayout8.addView(linkText0)
                }
                val status0 = status.group
                // Removal is offered only when the group is held and lists this peer by id. That
                // is the opposite membership case from the add link, so at most one of the two
                // appears.
                val boolean4 = status0 != null && status0.held && status0.members.any { it.id == entry.id }
                if (boolean4) {
                    val unit31 = "Remove from my group"
                    val int8 = Palette.textSecondary
                    val unit32 = PeerMenuAction(actions, entry, 1)
                    val linkText1 = UiHelpers.createLinkText(activity, unit31, int8, unit32)
                    linearLayout8.addView(linkText1)
                }
                // This weighted empty view takes up the spare width and pushes the forget link to
                // the far end of the row.
                linearLayout8.addView(View(activity), LinearLayout.LayoutParams(0, 1, 1.0f))
                // A one-time session peer gets "End", handled by PeerActionRunner with code 0. A
                // saved peer gets "Forget <name>", handled by PeerMenuAction with code 2. Both
                // links use the error colour.
                val unit33 = entry.session
                val unit34 = if (!unit33) "Forget " + entry.name else "End"
                val int9 = Palette.errorRed
                val unit35 = if (unit33) PeerActionRunner(entry, 0) as () -> Unit else PeerMenuAction(actions, entry, 2)
                val linkText2 = UiHelpers.createLinkText(activity, unit34, int9, unit35)
                linearLayout8.addView(linkText2)
                contentLayout.addView(linearLayout8)
            }
        }
    }
}
