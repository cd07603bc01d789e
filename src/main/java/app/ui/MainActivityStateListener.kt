/*
 * Turns callbacks into MainActivity changes, choosing the branch by the kind fixed at
 * construction. Kinds 0 and 1 take a PeerView and open pairing or the remote file browser. Kind 4
 * takes a StatusView and redraws everything from it. Any other kind takes a Screen to show. In the
 * status branch, each bottom sheet is kept in an activity field as an (id, sheet) pair, so a sheet
 * is built once per prompt id and dismissed when the id changes or clears. Activity fields such as
 * sessionToken, pendingPrompt and backgrounded carry the previous status forward, so each call
 * depends on the one before it.
 */
package app.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import local.bwb.ControlService
import local.bwb.MainActivity
import local.bwb.core.GrantView
import local.bwb.core.PeerView
import local.bwb.core.StatusView
import local.bwb.core.isPlanNote
import app.ui.UiHelpers.createBody
import app.ui.UiHelpers.createButtonPair
import app.ui.UiHelpers.createFilledButton
import app.ui.UiHelpers.createIconBadge
import app.ui.UiHelpers.createLinkText
import app.ui.UiHelpers.createRoundedBackground
import app.ui.UiHelpers.createTitle
import app.ui.UiHelpers.dpToPx
import app.ui.UiHelpers.newLinear
import app.ui.UiHelpers.newText

/** MainActivity callbacks, routed by kind. */
class MainActivityStateListener(private val activity: MainActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(v: Any?) {
        when (kind) {
            // Kind 0 opens the pair screen and fills its entry with the peer's formatted id.
            0 -> { val p = v as PeerView;  activity.showScreen(Screen.PAIR)
                activity.pairScreen.showEntry(formatId(p.id), null) }
            // Kind 1 loads the peer's files by id and name before switching to the files screen.
            1 -> { val p = v as PeerView; activity.filesScreen.openRemote(p.id, p.name)
                activity.showScreen(Screen.FILES) }
            4 -> { val st = v as StatusView
        // Only an error newer than the last seen sequence is shown.
        val lastError = if (activity.sessionToken != null &&
            st.errorSeq != activity.sessionToken
        ) st.lastError else null
        // While sessionToken is still null, as on the first status, no error is shown and the
        // sequence is only recorded below.
        if (lastError != null) {
            // A plan note while the accounts view is open replaces any control dialog with a sheet
            // offering OK or Get bwb Personal; any other error becomes a long toast.
            if (st.accountsOpen && isPlanNote(lastError)) {
                activity.controlDialog?.dismiss()
                val sheet = BottomSheet(activity, cancelable = true)
                sheet.contentLayout.addView(createBody(activity, lastError).apply {
                    textSize = 15f
                    setTextColor(Palette.text)
                    setLineSpacing(0f, 1.25f)
                })
                sheet.contentLayout.addView(
                    createButtonPair(
                        activity,
                        cancelLabel = "OK",
                        confirmLabel = "Get bwb Personal",
                        destructive = false,
                        onCancel = DismissAction(sheet),
                        onConfirm = GetPersonalAction(sheet, activity)
                    )
                )
                sheet.dialog.show()
                // The sheet is kept in controlDialog, so a later plan note dismisses it before
                // showing its own.
                activity.controlDialog = sheet
            } else Toast.makeText(activity, lastError, Toast.LENGTH_LONG).show()
        }
        // The sequence is recorded after the check, so a later status with the same errorSeq does
        // not show the error again.
        activity.sessionToken = st.errorSeq
        // The screen is chosen from the status and the last requested screen, then every panel is
        // bound to the same status.
        val mode = resolveScreen(st, activity.requestedScreen)
        activity.applyScreen(mode)
        for (panel in activity.screens.values) panel.bind(st)
        // Picture-in-picture params are only set again when they change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val rational = MainActivity.computeViewerAspectRatio()
            val want = activity.isViewing() to rational
            // For example, if isViewing flips from false to true with the same ratio, the pair
            // differs and new params are built; repeated statuses with an equal pair skip the
            // call.
            if (want != activity.pendingPrompt) activity.setPictureInPictureParams(
                activity.buildPipParams(rational)
            )
            activity.pendingPrompt = want
        }
        // Connection prompt, keyed by its prompt id.
        if (st.promptId != activity.pendingDialog?.first) {
            (activity.pendingDialog?.second as BottomSheet?)?.dismiss()
            activity.pendingDialog = null
            // A prompt change clears AppState.paused, which MainActivityAction kind 2 sets before
            // opening pricing.
            AppState.paused = false
            st.promptId?.let { id ->
                val paired = st.peers.any { it.id == id && !it.session }
                // At the limit for an unpaired peer, the prompt drops the remember line, adds the
                // cap notice and labels the button Allow this time.
                val atCap = st.atPeerLimit && !paired
                val capNotice = if (!atCap) null else newLinear(activity, LinearLayout.VERTICAL).apply {
                    background = createRoundedBackground(activity, Palette.focusBlueTint, null, 12)
                    setPadding(dpToPx(activity, 12), dpToPx(activity, 10), dpToPx(activity, 12), 0)
                    addView(newText(activity, "Free bwb keeps 2 paired devices. Allow once connects it until it disconnects.", 13.5f).apply {
                        setTextColor(Palette.textSecondary); setLineSpacing(0f, 1.2f) })
                    addView(createLinkText(activity, "Get bwb Personal", Palette.accentLightBlue, MainActivityAction(activity, 2)))
                }
                // The sheet is stored with its prompt id, which the comparison above checks on the
                // next status.
                activity.pendingDialog = id to activity.showPrompt(
                    IconKind.PLUS,
                    "${st.promptName} wants to connect",
                    "${formatId(id)} · first time",
                    if (atCap) null else "Remember it: it connects again without asking",
                    true,
                    null,
                    capNotice,
                    if (atCap) "Allow this time" else "Allow",
                    AllowAction(0)
                )
            }
        }
        // View prompt, keyed by its prompt id like the connection prompt.
        if (st.viewPromptId != activity.fileDialog?.first) {
            (activity.fileDialog?.second as BottomSheet?)?.dismiss()
            activity.fileDialog = null
            st.viewPromptId?.let { id ->
                val peerAccess = st.peers.firstOrNull { it.id == id }?.access
                val name = st.viewPromptName ?: formatId(id)
                // The consequence line follows the peer's control grant; a peer with no listed
                // access is described as able to tap and type.
                val consequence = when (peerAccess?.control) {
                    GrantView.ASK -> "It asks before using touch and keys"
                    GrantView.ALWAYS, null -> "It can also tap and type here"
                    else -> "View only: it can't tap or type here"
                }
                // The view, control and files prompts all use showAccessPrompt, with PromptAction
                // kinds 0, 1 and 2.
                activity.fileDialog = id to activity.showAccessPrompt(
                    st, id, name, IconKind.EYE, "view this screen", consequence,
                    PromptAction(id, 0)
                )
            }
        }
        // Files prompt.
        if (st.filesPromptId != activity.settingsDialog?.first) {
            (activity.settingsDialog?.second as BottomSheet?)?.dismiss()
            activity.settingsDialog = null
            st.filesPromptId?.let { id ->
                val name = st.filesPromptName ?: formatId(id)
                activity.settingsDialog = id to activity.showAccessPrompt(
                    st, id, name, IconKind.FOLDER, "browse and copy files",
                    "On this phone · ${formatId(id)}",
                    PromptAction(id, 2)
                )
            }
        }
        // Control prompt.
        if (st.controlPromptId != activity.logDialog?.first) {
            (activity.logDialog?.second as BottomSheet?)?.dismiss()
            activity.logDialog = null
            st.controlPromptId?.let { id ->
                val groupLabel = if (st.peers.any { it.id == id && isGroupPeer(st, it) })
                    "a device in your group" else "a paired device"
                // Only the first letter is capitalised, giving for instance "A paired device · "
                // followed by the formatted id.
                val detail = (groupLabel.replaceFirstChar { c -> c.uppercase() }) +
                    " · ${formatId(id)}. Allow: until it disconnects."
                val nm = st.controlPromptName ?: formatId(id)
                activity.logDialog = id to activity.showAccessPrompt(
                    st, id, nm, IconKind.POINTER,
                    "control this phone",
                    detail,
                    PromptAction(id, 1)
                )
            }
        }
        // A device-group invite. When it disappears without a local answer, a notice says it ended.
        val invite = st.groupInvite
        when {
            // An invite that vanished while its settled flag is still false produces a long toast
            // naming its group.
            invite == null && activity.pendingGroupInvite != null -> {
                val gone = activity.pendingGroupInvite!!.first
                val settled = activity.pendingGroupInvite!!.second
                activity.pendingGroupInvite = null
                if (!settled) {
                    val notice = if (st.groupInvite != gone) "The invite to join \u201c${gone.group}\u201d ended." else null
                    notice?.let { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }
                }
            }
            // A new or different invite is recorded as unsettled.
            invite != null && activity.pendingGroupInvite?.first != invite ->
                activity.pendingGroupInvite = invite to false
        }
        // The join sheet is keyed by the invite value itself, so a changed invite replaces it; it
        // cannot be cancelled, which leaves Not now and Join as the only ways to close it.
        if (invite != activity.viewDialog?.first) {
            (activity.viewDialog?.second as BottomSheet?)?.dismiss()
            activity.viewDialog = null
            invite?.let { inv ->
                val dialog = BottomSheet(activity, cancelable = false)
                dialog.contentLayout.addView(createIconBadge(activity, IconKind.DEVICES))
                dialog.contentLayout.addView(createTitle(activity, "Join ${inv.group}?").apply {
                    setPadding(0, dpToPx(activity, 16), 0, dpToPx(activity, 4))
                })
                dialog.contentLayout.addView(
                    createBody(
                        activity,
                        "${inv.fromName} invites this phone to its device group \u201c${inv.group}\u201d. " +
                            "Devices in it connect to each other without pairing."
                    ).apply {
                        textSize = 14f
                        setTextColor(Palette.textSecondary)
                        setLineSpacing(0f, 1.2f)
                    }
                )
                // Both buttons use ViewRefreshAction and differ only in kind: 0 for Not now, 1 for
                // Join.
                val declineAction = ViewRefreshAction(dialog, activity, inv, st, 0)

                val acceptAction = ViewRefreshAction(dialog, activity, inv, st, 1)

                dialog.contentLayout.addView(
                    createButtonPair(
                        activity, "Not now", "Join", false,
                        onCancel = declineAction,
                        onConfirm = acceptAction
                    )
                )
                dialog.dialog.show()
                activity.viewDialog = inv to dialog
            }
        }
        // A nudge without a connection prompt shows the one-time code to type on the other device.
        val nudge = st.nudged
        val nudgeCode = st.code
        // The code sheet is kept in spareDialog and built again when the nudge or its code changes;
        // it is dismissed when the nudge or code clears or a connection prompt arrives.
        if (nudge != null && nudgeCode != null && st.promptId == null) {
            if (activity.spareDialog?.contentLayout?.tag != nudge to nudgeCode) {
                activity.spareDialog?.dismiss()
                val dialog = BottomSheet(activity, cancelable = false)
                dialog.contentLayout.tag = nudge to nudgeCode
                dialog.contentLayout.addView(createTitle(activity, "${nudge} wants to connect"))
                dialog.contentLayout.addView(createBody(activity, "If that is you, type this code on it. It works once.").apply {
                    textSize = 14f; setTextColor(Palette.textSecondary); setPadding(0, dpToPx(activity, 6), 0, 0) })
                // A six-digit code is shown as two groups of three.
                val codeText = TextView(activity).apply {
                    // For example, "123456" shows as "123 456"; a code of any other length is
                    // shown unchanged.
                    text = if (nudgeCode.length == 6) "${nudgeCode.take(3)} ${nudgeCode.drop(3)}" else nudgeCode
                    textSize = 36f; typeface = Typeface.MONOSPACE; gravity = Gravity.CENTER
                    setTextColor(Palette.accentLightBlue)
                    setPadding(0, dpToPx(activity, 18), 0, dpToPx(activity, 6)) }
                dialog.contentLayout.addView(codeText)
                dialog.contentLayout.addView(createFilledButton(activity, "Not me", BwbActionTask(6)))
                dialog.dialog.show()
                activity.spareDialog = dialog
            }
        } else { activity.spareDialog?.dismiss(); activity.spareDialog = null }
        // A banner for this status starts the foreground service once.
        val shown = bannerFor(st)
        // backgrounded records whether the previous status had a banner, so the service starts
        // only when a banner follows a status without one; for statuses with no banner, then
        // banner, then banner, it starts once, on the second.
        if (shown != null && !activity.backgrounded) {
            try {
                activity.startForegroundService(Intent(activity, ControlService::class.java))
            } catch (e: IllegalStateException) {
                // The start may be refused; it is only logged.
                Log.w("bwb", "no foreground service: ${e.javaClass.simpleName}")
            }
        }
        activity.backgrounded = shown != null
    }
            else -> activity.showScreen(v as Screen)
        }
    }
}
