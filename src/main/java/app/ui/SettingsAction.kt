/*
 * Dispatches the settings screen's taps: each instance pairs a SettingsPage with an integer index,
 * and invoking it runs the branch for that index. Most branches read the current snapshot from
 * AppState.statusView and build an AlertDialog from it. On a choice they hand the new value to a
 * SettingsPage method or to AppState.core. Other branches switch between the main and detail pages
 * or launch system and Shizuku screens. Branches that need a snapshot or a core do nothing when it
 * is null, and dialog parts that act on their own dialog reach it through a local var that is
 * filled only after show() returns.
 */
package app.ui

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.text.InputType
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.ScrollView
import local.bwb.core.AcceptPeers
import local.bwb.core.KeyStoreView
import local.bwb.core.SecurityLevel
import local.bwb.core.networkInterfaces
import kotlin.jvm.internal.Ref
import rikka.shizuku.Shizuku

/**
 * Implements () -> Unit so one object per settings row can be stored as a click action; index
 * picks the branch, and any value outside 0..22 falls through to the meeting-point editor.
 */
internal class SettingsAction(val screen: SettingsPage, val index: Int) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> run {
                val c = screen
                val activity = c.activity
                val ips = networkInterfaces()
                // labels is one longer than ips because index 0 holds null for the All networks
                // entry, so a dialog row maps straight to the stored value: two interfaces give
                // [null, name0, name1], and picking row 2 stores name1.
                val labels = listOf(null) + ips.map { it.name }
                // If the stored value is not in labels, indexOf gives -1 and no row starts
                // checked.
                AlertDialog.Builder(activity)
                    .setTitle("Local network")
                    .setSingleChoiceItems(
                        (listOf("All networks") + ips.map { it.label }).toTypedArray(),
                        labels.indexOf(UiHelpers.getLanguage(activity)),

                    ) { dialog, which ->
                        val code = labels[which]
                        val old = UiHelpers.getLanguage(activity)
                        dialog.dismiss()
                        // Picking the entry that is already stored only closes the dialog, so no
                        // restart is scheduled.
                        if (code == old) return@setSingleChoiceItems

                        // The value is stored first, then passed to the running core if there is
                        // one, and then the page's network label is refreshed.
                        UiHelpers.setLanguage(activity, code)
                        AppState.core?.setLan(code)
                        c.localNetworkLabel.text = c.getNetworkLabel()
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
            1 -> run {
                val c = screen
                val activity = c.activity
                // Without a status snapshot, nothing is shown.
                AppState.statusView?.let { st ->
                    val build = AlertDialog.Builder(activity)
                        .setTitle("Device group")
                        .setNegativeButton("Cancel", null)
                    // groupAction picks one of four dialogs from the snapshot; only MANAGE builds a
                    // custom view, and the others are a message with one positive action on the
                    // shared builder.
                    when (groupAction(st)) {
                        GroupAction.CREATE -> {
                            build.setMessage(
                                "Devices in your group connect to each other without pairing. " +
                                        "This phone holds it: it adds and removes them."
                            ).setPositiveButton("Create group") { _, _ -> AppState.core?.createGroup() }
                            // Creating the group goes straight to the core, so with a null core
                            // the button does nothing.
                            build.show()
                        }

                        // SET_ASIDE offers only one action: setting the unreadable group file aside
                        // through the core.
                        GroupAction.SET_ASIDE -> {
                            build.setMessage(
                                "The device group file can't be read. Set aside, it is kept " +
                                        "in the same folder as group.bin.broken-…; then make or join a group. " +
                                        "Computers that came only through the group stay refused until " +
                                        "they join again, or you Forget them."
                            ).setPositiveButton("Set the broken group file aside") { _, _ ->
                                AppState.core?.groupFileAside()
                            }
                            build.show()
                        }

                        // Here the positive button switches acceptance to AcceptPeers.ANY through
                        // setAccept, the way out of every computer being refused.
                        GroupAction.ACCEPT_PAIRED -> {
                            build.setMessage(
                                "Only group members may connect, and there is no group, so " +
                                        "every computer is refused."
                            ).setPositiveButton("Accept paired devices") { _, _ ->
                                c.setAccept(
                                    st,
                                    AcceptPeers.ANY
                                )
                            }
                            build.show()
                        }

                        GroupAction.MANAGE -> {
                            // If the snapshot has no group object, the MANAGE branch shows nothing.
                            st.group?.let { g ->
                                val touch = UiHelpers.dpToPx(activity, 24)
                                val topTouch = UiHelpers.dpToPx(activity, 8)
                                val text = UiHelpers.createBody(
                                    activity,
                                    if (g.held) {
                                        "Held by this phone: it adds and removes devices"
                                    } else {
                                        "Held by ${g.holder}"
                                    }
                                )
                                // The column is padded 24 dp at the sides and 8 dp on top, and it
                                // is later wrapped in a ScrollView so a long member list scrolls.
                                val content = UiHelpers.createColumn(activity, text)
                                content.setPadding(
                                    touch,
                                    topTouch,
                                    touch,
                                    0
                                )
                                // Row callbacks below capture this var and read it only when
                                // tapped; it is assigned after show(), so by then they see the
                                // live dialog.
                                val shown = Ref.ObjectRef<AlertDialog?>()
                                if (g.held) {
                                    // The placeholder appears only when there are no members and
                                    // no pending invite.
                                    if (g.members.isEmpty() && g.inviting == null) {
                                        val empty = UiHelpers.createBody(activity, "No other devices yet")
                                        empty.setPadding(0, UiHelpers.dpToPx(activity, 12), 0, 0)
                                        content.addView(empty)
                                    }

                                    // Each member gets a row whose Remove action passes the open
                                    // dialog and that member to removeMember.
                                    for (member in g.members) {
                                        val row = c.createActionRow(
                                            member.name,
                                            "Remove"
                                        ) { c.removeMember(shown.element!!, member) }
                                        content.addView(row)
                                    }
                                    // A pending invite shows as an extra row, and its Cancel
                                    // closes the dialog.
                                    // It also cancels the invite (DialogDismissAction kind 1).
                                    g.inviting?.let { inviting ->
                                        val pending = c.createActionRow(
                                            "Adding ${inviting.name}…",
                                            "Cancel",
                                            DialogDismissAction(shown, c, 1)
                                        )
                                        content.addView(pending)
                                    }
                                    // The capacity warning goes below the list only for a held
                                    // group that the snapshot marks as full.
                                    if (st.groupFull) {

                                        val full = UiHelpers.createBody(activity, "Free bwb groups hold 3 devices")
                                        full.setTextColor(Colors.warning)
                                        full.setPadding(0, UiHelpers.dpToPx(activity, 12), 0, 0)
                                        content.addView(full)
                                    }
                                }
                                val builtDialog = AlertDialog.Builder(activity)
                                    .setTitle(g.name)
                                    .setView(
                                        ScrollView(activity).apply {
                                            addView(content)
                                        }
                                    )
                                    .setNegativeButton("Done", null)
                                // Only the holding phone gets a positive button: pricing when
                                // full, Add device otherwise. The neutral button deletes the group
                                // when held and leaves it otherwise, both through
                                // confirmLeaveGroup.
                                if (g.held) {
                                    if (st.groupFull) {

                                        builtDialog.setPositiveButton(
                                            "Get bwb Personal"
                                        ) { _, _ -> UiHelpers.openPricing(activity) }
                                    } else {
                                        builtDialog.setPositiveButton("Add device…") { _, _ ->
                                            c.showAddToGroupDialog()
                                        }
                                    }
                                    builtDialog.setNeutralButton("Delete group") { _, _ ->
                                        c.confirmLeaveGroup(
                                            true
                                        )
                                    }
                                } else {
                                    builtDialog.setNeutralButton("Leave group") { _, _ ->
                                        c.confirmLeaveGroup(
                                            false
                                        )
                                    }
                                }

                                val opened = builtDialog.show()
                                shown.element = opened
                                // Buttons exist only once the dialog is shown, so Add device is
                                // disabled here while the snapshot has a code or a request
                                // outstanding; getButton may return null, hence the safe call.
                                if (g.held && !st.groupFull) opened.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled =
                                    st.code == null && st.request == null
                            }
                        }
                    }
                }
            }

            2 -> run {
                val c = screen
                val activity = c.activity
                AppState.statusView?.let { st ->
                    val current = st.acceptPeers
                    val inGroup = st.group != null
                    // Each entry is a triple of value, title and description; the labels join
                    // title and description with a line break.
                    var options = acceptPeersOptions
                    // Outside a group, the list is cut to its first two entries unless the current
                    // value is GROUP, in which case all entries stay so the current choice is
                    // still listed.
                    if (!inGroup && current !== AcceptPeers.GROUP) {
                        options = options.take(2)
                    }

                    val labels = options.map { "${it.second}\n${it.third}" }
                    val keyChanges = st.keyChangesLeft
                    val keyStore = st.keyStore
                    val hardware = st.hardware
                    // The key text has three cases: a hardware store, with the hardware kind
                    // appended when known; a file because no hardware store was found; or a file
                    // while hardware exists.
                    val where = if (keyStore == KeyStoreView.HARDWARE) {
                        val kind = hardware?.let { " (${hwKindName(it)})" } ?: ""
                        "Key stored in: Hardware$kind\nLocked in this phone's hardware: it can't be copied off it"
                    } else if (hardware == null) {
                        "Key stored in: File\nbwb found no hardware key store on this phone, so for now your key stays in a protected file."
                    } else {
                        "Key stored in: File\nA protected file in this user's settings folder"
                    }
                    val algorithm = keyAlgName(st.keyAlg)
                    // keyChanges is unsigned: 1u gives "1 change left", 3u gives "3 changes left",
                    // and 0u replaces the whole clause with Limit reached.
                    val changes = where + "\n\nKey type: " + algorithm + " · " + if (keyChanges > 0u) {
                        "this phone keeps its ID · " +
                                "$keyChanges ${if (keyChanges.toInt() == 1) "change" else "changes"} left"
                    } else {
                        "Limit reached"
                    }
                    val shown = Ref.ObjectRef<AlertDialog?>()
                    // The click reaches the dialog through shown, which is null until show()
                    // returns at the end of the builder chain.
                    // After closing it, the click offers a key kept in hardware (kind 0).
                    val rotate = UiHelpers.createFilledButton(
                        activity,
                        "Move to hardware",
                        DialogDismissAction(shown, c, 0)
                    )
                    // The button is visible only when a hardware store exists, the key is still in
                    // a file, changes remain and no key change is in progress.
                    rotate.visibility =
                        if (st.hardware != null && st.keyStore == KeyStoreView.FILE && keyChanges > 0u && c.keyChangeState == null) VISIBLE else GONE
                    val notes = AlertDialog.Builder(activity)
                        .setTitle("Accept peers")
                        .setSingleChoiceItems(
                            labels.toTypedArray(),
                            options.map { it.first }.indexOf(st.acceptPeers),
                            // A new choice goes to the core with the current level kept; the
                            // dialog closes either way.
                            SelectionDialogListener(ArrayList(options.map { it.first }), st, c, 0)
                        )
                        .setView(UiHelpers.createColumn(activity, UiHelpers.createBody(activity, changes), rotate).apply {
                            // The key notes and the rotate button sit under the choice list in a
                            // column padded 24 dp at the sides and 8 dp on top.
                            setPadding(
                                UiHelpers.dpToPx(activity, 24),
                                UiHelpers.dpToPx(activity, 8),
                                UiHelpers.dpToPx(activity, 24),
                                0
                            )
                        })
                        .setNeutralButton("Change key") { _, _ -> c.confirmRotation(st) }
                        .setNegativeButton("Done", null)
                        .show()

                    // Filling shown here lets the rotate button's click dismiss this dialog.
                    shown.element = notes

                    // Change key is disabled when no changes remain or a key change is already
                    // underway; like any dialog button, it exists only after show().
                    notes.getButton(AlertDialog.BUTTON_NEUTRAL)?.isEnabled =
                        keyChanges > 0u && c.keyChangeState == null
                }
            }

            3 -> run {
                val c = screen
                // Acts only while a detail page is open: it clears the detail view, swaps the two
                // pages back and refreshes the main page's summaries.
                if (c.detailView != null) {
                    c.detailView = null
                    c.detailPage.visibility = GONE
                    c.mainPage.visibility = VISIBLE
                    c.updateSummaries()
                }
            }

            4 -> run {
                val c = screen
                // Opens the detail page titled Account with accountSection; branches 8 to 12 do
                // the same for their own titles and sections.
                c.showDetail("Account", c.accountSection)
            }

            5 -> run {
                val c = screen
                // Copy and share both use the ID from the status snapshot and do nothing without
                // one.
                AppState.statusView?.let { UiHelpers.copyId(c.activity, it.id) }
            }

            6 -> run {
                val c = screen
                AppState.statusView?.let { UiHelpers.shareId(c.activity, it.id) }
            }

            7 -> run {
                val c = screen
                // Opens the system app-details settings screen for this package, addressed with a
                // package: URI.
                c.activity.startActivity(
                    Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:${c.activity.packageName}")
                    )
                )
            }
            8 -> run {
                val c = screen
                c.showDetail("Connection", c.internetSection)
            }

            9 -> run {
                val c = screen
                c.showDetail("Security", c.securitySection)
            }

            10 -> run {
                val c = screen
                c.showDetail("Screen sharing and control", c.permissionsSection)
            }

            11 -> run {
                val c = screen
                c.showDetail("Files", c.fileSection)
            }

            12 -> run {
                val c = screen
                c.showDetail("Touchpad", c.pointerSection)
            }

            // Shows the log view through the page's navigate callback.
            13 -> run { screen.navigate(Screen.LOG) }
            14 -> run { AppUtils.requestAllFilesAccess(screen.activity) }
            15 -> run {
                val c = screen
                val me = c.activity
                AppState.statusView?.let { st ->
                    val current = st.securityLevel
                    val inGroup = st.group != null
                    // Maximum is only offered inside a group, or while it is already set
                    val levels = listOfNotNull(
                        SecurityLevel.STANDARD,
                        SecurityLevel.HIGH,
                        if (!inGroup && SecurityLevel.MAXIMUM != current) null else SecurityLevel.MAXIMUM
                    )

                    // Outside a group with HIGH set, levels is [STANDARD, HIGH] and row 1 starts
                    // checked; with MAXIMUM already set, all three stay listed even outside a
                    // group.
                    AlertDialog.Builder(me)
                        .setTitle("Connection level")
                        .setSingleChoiceItems(
                            levels.map {

                                val why = when (it) {

                                    SecurityLevel.STANDARD -> "Post-quantum with every bwb that has it; older bwb still connects"
                                    SecurityLevel.HIGH -> "Post-quantum only: older bwb can't connect"
                                    // The MAXIMUM description drops "group members only" when
                                    // MAXIMUM is already current and acceptance is not GROUP; in
                                    // every other case it keeps it.
                                    SecurityLevel.MAXIMUM -> if (current == SecurityLevel.MAXIMUM && st.acceptPeers !== AcceptPeers.GROUP) {
                                        "Strongest exchange (SecP384r1MLKEM1024) only"
                                    } else {
                                        "Strongest exchange (SecP384r1MLKEM1024), group members only"
                                    }
                                }

                                "${securityLevelName(it)}\n$why"
                            }.toTypedArray(),

                            levels.indexOf(st.securityLevel),

                            ) { dialog, which ->
                            val chosen = levels[which]
                            dialog.dismiss()
                            // Re-picking the current level does nothing, leaving MAXIMUM for a
                            // lower level first asks for confirmation, and any other change
                            // applies directly through applySecurityLevel.
                            when {
                                chosen == current -> {}
                                current == SecurityLevel.MAXIMUM -> {
                                    AlertDialog.Builder(me)
                                        .setTitle("Lower the connection level?")
                                        .setMessage("You set this level in the enterprise web console, and a lower one from this phone can lock you out of your other devices. If they keep it, none of them can connect and you need the console to undo it.")
                                        .setPositiveButton("I can reach the console") { _, _ ->
                                            c.applySecurityLevel(
                                                chosen
                                            )
                                        }
                                        .setNegativeButton("Keep it", null)
                                        .show()
                                }

                                else -> {
                                    c.applySecurityLevel(chosen)
                                }
                            }
                        }
                        .setNegativeButton("Cancel", null)
                        .show()
                }
            }

            16 -> run {
                val c = screen
                // Each Shizuku state maps to its next step: install, start, approve, or nothing
                // once it works.
                when (c.shizukuState) {
                    ShizukuView.NOT_INSTALLED -> {
                        // The store is tried through a market: URI; if no app handles it, the web
                        // download page opens instead, and runCatching swallows any failure there.
                        try {
                            c.activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=moe.shizuku.privileged.api")
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            runCatching {
                                c.activity.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://shizuku.rikka.app/download/")
                                    )
                                )
                            }
                        }
                    }

                    ShizukuView.NEEDS_START -> {

                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable activity, and then the tap does nothing.
                        val launch = c.activity.packageManager
                            .getLaunchIntentForPackage("moe.shizuku.privileged.api")
                        if (launch != null) {
                            runCatching { c.activity.startActivity(launch) }
                        }
                    }

                    ShizukuView.NEEDS_APPROVAL -> {
                        // The button is disabled before any check, so it cannot be tapped again
                        // while this request runs.
                        c.shizukuButton.isEnabled = false
                        val me = c.activity
                        // ToastOrRefreshAction is built from the page and 1; every failure path below
                        // reports through this one instance.
                        val failed = ToastOrRefreshAction(c, 1)

                        try {
                            val binder = Shizuku.getBinder()
                            // A missing binder, or one that does not answer a ping, is reported
                            // before the permission state is touched.
                            if (binder == null || !binder.pingBinder()) {
                                failed.report("Shizuku is not running")
                                return@run
                            }

                            // The cached flag skips the remote call once permission is known; when
                            // it is false, the service is asked and its answer is cached before
                            // deciding.
                            try {
                                val connected = Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED
                                if (!connected) {
                                    // Ask for permission; the callback continues once it is answered
                                    val listener = ShizukuPermissionListener(me, failed)

                                    // The listener is registered with a main-looper Handler
                                    // before the request is sent, so the
                                    // answer has a listener waiting when it comes back.
                                    val handler = Handler(Looper.getMainLooper())
                                    Shizuku.addRequestPermissionResultListener(
                                        listener,
                                        handler
                                    )
                                    try {
                                        Shizuku.requestPermission(1)
                                    } catch (e: RemoteException) {
                                        // A RemoteException from either service call is
                                        // rethrown as RuntimeException, which the outer catch
                                        // turns into the Shizuku stopped report.
                                        // No answer comes, so the listener goes.
                                        Shizuku.removeRequestPermissionResultListener(listener)
                                        throw RuntimeException(e)
                                    }
                                    return@run
                                }
                            } catch (e: RemoteException) {
                                throw RuntimeException(e)
                            }

                            // Reached only when permission is already granted; connectShizuku
                            // receives the same ToastOrRefreshAction.
                            AppUtils.connectShizuku(me, failed)
                        } catch (e: RuntimeException) {
                            failed.report("Shizuku stopped")
                        }
                    }

                    // Once Shizuku works, the tap does nothing.
                    ShizukuView.WORKING -> {}
                }
            }

            17 -> run {
                val c = screen
                val me = c.activity
                // Asks the system to exempt this package from battery optimisation; runCatching
                // drops any failure to start that screen.
                runCatching {
                    me.startActivity(
                        Intent(
                            "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                            Uri.parse("package:${me.packageName}")
                        )
                    )
                }
            }

            18 -> run {
                val c = screen
                // Opens the system accessibility settings list.
                c.activity.startActivity(Intent("android.settings.ACCESSIBILITY_SETTINGS"))
            }

            // Branches 19 and 20 both call leaveGroup on the page.
            19 -> run { val c = screen; c.leaveGroup() }

            20 -> run {
                val c = screen
                c.leaveGroup()
            }

            21 -> run {
                val c = screen
                UiHelpers.openPricing(c.activity)
            }

            22 -> run {
                val c = screen
                // Opens the devices URL reported by the core; without a core, nothing happens.
                AppState.core?.let { UiHelpers.openUrl(c.activity, it.devicesUrl()) }
            }

            else -> run {
                val c = screen
                AppState.core?.let {
                    val me = c.activity

                    // The field starts with the stored meeting link, with the cursor at its end.
                    val input = UiHelpers.createEditText(me).apply {
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                        typeface = Typeface.DEFAULT
                        hint = "your.server or 1.2.3.4"
                        setText(UiHelpers.getMeetLink(me))
                        setSelection(text.length)
                    }

                    val dialog = AlertDialog.Builder(me)
                        .setTitle("Meeting point")
                        .setMessage(
                            "Your own server for finding your devices over the internet. " +
                                    "It carries only small sealed notes, never your traffic. Empty: none."
                        )
                        .setView(FrameLayout(me).apply {
                            setPadding(
                                UiHelpers.dpToPx(me, 20),
                                UiHelpers.dpToPx(me, 8),
                                UiHelpers.dpToPx(me, 20),
                                0
                            )
                            addView(input)
                        })
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("OK", null)
                        .show()
                    // The listener replaces the builder's null listener on the shown button, so
                    // the dialog closes only once the core took the trimmed value; its refusal
                    // shows on the field, and blanks clear the link.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        MeetSaveClickListener(input, it, c, dialog)
                    )
                }
            }
        }
    }
}
