/*
 * The settings screen: a home page with the device's ID and one row per section, and a detail page
 * that shows one section at a time. Rows hand their taps to SettingsAction by index and switches to
 * SettingSwitchListener; bind refreshes the summaries and sections from each status, and refresh
 * re-reads what Android holds (file access, accessibility, Shizuku, battery).
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialResponse
import android.os.Build
import android.os.Bundle
import android.os.OutcomeReceiver
import android.os.PowerManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import local.bwb.BwbAccessibilityService
import local.bwb.MainActivity
import local.bwb.core.AcceptPeers
import local.bwb.core.KeyAlgView
import local.bwb.core.KeyStoreView
import local.bwb.core.PeerRef
import local.bwb.core.SecurityLevel
import local.bwb.core.StatusView
import local.bwb.core.networkInterfaces
import rikka.shizuku.Shizuku

/** The settings screen. */
class SettingsPage(
    @JvmField val activity: MainActivity,
    val navigate: (Screen) -> Unit,
    val deviceName: String,
    val openLog: () -> Unit,
) : StatusPanel {
    /** Runs after the core made a group code: the pairing screen shows it. */
    @JvmField val onGroupCode: () -> Unit = { navigate(Screen.PAIR) }

    /** The section open on the detail page; null while the home page shows. */
    var detailView: View? = null
    /**
     * An alias of detailView. Reading or setting either one touches the same field.
     */
    var openSection: View?
        get() = detailView
        set(value) { detailView = value }

    /** The key change asked of the core (algorithm and store), until the status shows it. */
    var keyChangeState: Any? = null

    /** The outgoing group invite: peer id, name and the dialog that shows it. */
    var pendingInvite: Triple<String, String, AlertDialog?>? = null

    /**
     * Stays NOT_INSTALLED until updateShizukuState runs, which refresh does on each start.
     */
    var shizukuState = ShizukuView.NOT_INSTALLED

    /**
     * Maps each SettingsAction index to the summary text under its row; row() fills it. This field
     * must stay above batteryRow and the sections, since building them writes into it. Indices
     * with no row are skipped by the ?. lookups in updateSummaries.
     */
    private val summaries = HashMap<Int, TextView>()
    private val idText = UiHelpers.createBody(activity, "")
    private val detailTitle = UiHelpers.createTitle(activity, "")
    private val detailHolder = ScrollView(activity)

    @JvmField val localNetworkLabel = summary()
    private val meetLabel = summary()
    @JvmField val stayReachableSwitch = Switch(activity)
    /**
     * Built with a SettingsAction, so its summary is registered under index 17. updateBatteryRow
     * writes that summary.
     */
    private val batteryRow = row("Run in the background", summary(), SettingsAction(this, 17))
    private val levelLabel = summary()
    private val acceptLabel = summary()
    private val groupLabel = summary()
    private val accessibilityLabel = summary()
    private val shizukuLabel = summary()
    /**
     * The button has no text until updateShizukuState sets it from the state.
     */
    @JvmField val shizukuButton: Button = UiHelpers.createTextButton(activity, "", SettingsAction(this, 16))
    private val allFilesLabel = summary()
    private val accountText = UiHelpers.createBody(activity, "")
    /**
     * The empty click handler is replaced in bind once a link URL is known.
     */
    private val linkText = UiHelpers.createLinkText(activity, "", Palette.accentLight) {}
    private val signInButton = UiHelpers.createFilledButton(activity, "Sign in", BwbActionTask(8))
    private val googleButton = UiHelpers.createTextButton(activity, "Sign in with Google") { signInWithGoogle() }
    private val checkButton = UiHelpers.createTextButton(activity, "Check my plan", BwbActionTask(9))
    /**
     * Signing out goes through a confirmation. Only the positive button hands off to
     * GroupDialogListener kind 2.
     */
    private val signOutButton = UiHelpers.createTextButton(activity, "Sign out") {
        AlertDialog.Builder(activity)
            .setTitle("Sign out?")
            .setMessage("This phone stays paired with your devices.")
            .setPositiveButton("Sign out", GroupDialogListener(2))
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The summaries of the two bottom rows are registered under 21 and 22. updateSummaries never
     * writes those indices, so their fixed text stays.
     */
    val accountSection = column(
        accountText, linkText, signInButton, googleButton, checkButton, signOutButton,
        row("Get bwb Personal", summary("Bigger groups and more"), SettingsAction(this, 21)),
        row("Your devices on the web", summary("Manage them in a browser"), SettingsAction(this, 22)),
    )
    /**
     * Each switch is set from the stored value when the page is built. Indices 0, 1 and 4 tell
     * SettingSwitchListener which setting changed. "internet" defaults to on here and in
     * updateSummaries alike.
     */
    val internetSection = column(
        switchRow("Internet", "Reach your devices anywhere", prefs().getBoolean("internet", true), 0),
        switchRow("Nearby", "Find devices on this network", UiHelpers.isNearbyEnabled(activity), 1),
        row("Local network", localNetworkLabel, SettingsAction(this, 0)),
        row("Meeting point", meetLabel, SettingsAction(this, 23)),
        switchRow("Stay reachable", "Answer your devices while bwb is closed", UiHelpers.isReachEnabled(activity), 4, stayReachableSwitch),
        batteryRow,
    )
    val securitySection = column(
        row("Connection level", levelLabel, SettingsAction(this, 15)),
        row("Accept peers", acceptLabel, SettingsAction(this, 2)),
        row("Device group", groupLabel, SettingsAction(this, 1)),
    )
    /**
     * The Shizuku entry is built by hand instead of with row(), because it needs a button beside
     * the label rather than a tap on the whole row.
     */
    val permissionsSection = column(
        switchRow("Share this screen", "Let paired devices view and control it", UiHelpers.isScreenShareEnabled(activity), 2),
        row("Accessibility", accessibilityLabel, SettingsAction(this, 18)),
        LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            // The label column takes weight 1, so the Shizuku button keeps its own width at the
            // end.
            addView(column(UiHelpers.newText(activity, "Shizuku", 16f).apply { setTextColor(Palette.text) }, shizukuLabel), LinearLayout.LayoutParams(0, -2, 1f))
            addView(shizukuButton)
        },
        row("App details", summary("Android's page for bwb"), SettingsAction(this, 7)),
    )
    val fileSection = column(
        switchRow("Share files", "Let paired devices browse and copy files", UiHelpers.isFileAccessEnabled(activity), 3),
        row("All files access", allFilesLabel, SettingsAction(this, 14)),
    )
    /**
     * Declared before pointerSection because the slider writes its value into this label.
     */
    private val speedValue = summary()
    /**
     * The slider uses the same "computerPointerSpeed" key as the remote-control pad, and summary
     * 12 reads it back.
     */
    val pointerSection = column(
        UiHelpers.newText(activity, "Pointer speed", 16f).apply { setTextColor(Palette.text) },
        speedValue,
        AppUtils.createSpeedSlider(speedValue, "computerPointerSpeed", activity, ToastOrRefreshAction(this, 0)),
    )

    /**
     * The home rows register summaries 4 and 8 to 13. They stay blank until updateSummaries fills
     * them.
     */
    val mainPage = ScrollView(activity).apply {
        addView(column(
            UiHelpers.createTitle(activity, "Settings"),
            UiHelpers.newText(activity, deviceName, 16f).apply { setTextColor(Palette.text) },
            idText,
            LinearLayout(activity).apply {
                // this@SettingsPage is needed here because inside apply "this" is the
                // LinearLayout.
                addView(UiHelpers.createTextButton(activity, "Copy ID", SettingsAction(this@SettingsPage, 5)))
                addView(UiHelpers.createTextButton(activity, "Share ID", SettingsAction(this@SettingsPage, 6)))
            },
            homeRow("Account", 4), homeRow("Connection", 8), homeRow("Security", 9),
            homeRow("Screen sharing and control", 10), homeRow("Files", 11), homeRow("Touchpad", 12),
            homeRow("Log", 13),
        ))
    }
    /**
     * Starts hidden. showDetail swaps it with mainPage, and the back button's SettingsAction kind
     * 3 handles the return.
     */
    val detailPage = UiHelpers.newLinear(activity, LinearLayout.VERTICAL).apply {
        visibility = View.GONE
        addView(LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(UiHelpers.createBackButton(activity, IconKind.BACK, "Back", Palette.text, SettingsAction(this@SettingsPage, 3)))
            addView(detailTitle)
        })
        // Height 0 with weight 1 makes the scroll holder fill everything below the back-and-title
        // bar.
        addView(detailHolder, LinearLayout.LayoutParams(-1, 0, 1f))
    }
    val homeView: View get() = mainPage
    val sectionView: View get() = detailPage

    /**
     * Both pages sit stacked in one FrameLayout. Visibility decides which one shows: mainPage at
     * first, because detailPage starts GONE.
     */
    private val root = android.widget.FrameLayout(activity).apply {
        addView(mainPage)
        addView(detailPage)
    }

    override fun getView(): View = root

    /**
     * refresh comes first so the Android-held values are current. Then bind runs with the last
     * status, if any, so the page fills in without waiting for the next status.
     */
    override fun start() {
        refresh()
        BwbListener.statusView?.let { bind(it) }
    }

    override fun bind(status: StatusView) {
        idText.text = formatId(status.id)
        // A key change asked for is done once the status shows the new key.
        val asked = keyChangeState
        // The pending change is a Pair of algorithm and store, set in showChangeKeyDialog. It
        // clears only when both match the status. A status with the new algorithm but the old
        // store keeps it pending.
        if (asked is Pair<*, *> && asked.first == status.keyAlg && asked.second == status.keyStore) keyChangeState = null
        levelLabel.text = securityLevelName(status.securityLevel)
        // An acceptPeers value missing from acceptPeersOptions leaves the left side empty, so the
        // label starts with " · ".
        acceptLabel.text = (acceptPeersOptions.firstOrNull { it.first == status.acceptPeers }?.second ?: "") +
            " · " + keyAlgName(status.keyAlg)
        // The group name wins. With no group, a broken group shows "Can't be read", and otherwise
        // "None".
        groupLabel.text = status.group?.name ?: if (status.groupBroken) "Can't be read" else "None"
        val signedIn = status.accountLabel != null
        // Null entries drop out before joining. accountPlan only decides whether a plan line
        // appears; licensed picks its text. A label with a plan, unlicensed and no note, gives two
        // lines: the label, then "Plan: free".
        accountText.text = listOfNotNull(
            status.accountLabel ?: "Not signed in",
            status.accountPlan?.let { if (status.licensed) "Plan: bwb Personal" else "Plan: free" },
            status.accountNote,
        ).joinToString("\n")
        val url = status.linkUrl
        // With a code and a URL this reads "Code …" with the URL on a second line. With no code
        // the text is emptied and hidden on the next line.
        linkText.text = if (status.linkCode != null) "Code ${status.linkCode}" + (url?.let { "\n$it" } ?: "") else ""
        linkText.visibility = if (status.linkCode != null) View.VISIBLE else View.GONE
        // Tapping hands the URL to TwoValueClickDispatcher kind 2. A null URL passes a null
        // listener.
        linkText.setOnClickListener(url?.let { TwoValueClickDispatcher(this, it, 2) })
        signInButton.visibility = if (signedIn) View.GONE else View.VISIBLE
        // The Google button needs both client and nonce, the same two values signInWithGoogle
        // returns early without.
        googleButton.visibility =
            if (status.linkGoogleClient != null && status.linkGoogleNonce != null) View.VISIBLE else View.GONE
        checkButton.visibility = if (signedIn) View.VISIBLE else View.GONE
        // Sign-out follows the check button, so both show only while signed in.
        signOutButton.visibility = checkButton.visibility
        updateSummaries()
    }

    /** Re-reads what Android holds: file access, accessibility, Shizuku and the battery row. */
    fun refresh() {
        allFilesLabel.text = if (AppUtils.hasStoragePermission(activity)) "Allowed" else "Not allowed: tap to allow"
        refreshAccessibility()
        updateShizukuState()
        updateBatteryRow()
        updateSummaries()
    }

    /**
     * Another name for updateSummaries.
     */
    fun render() = updateSummaries()

    /**
     * Reads the last status each time. Before any status, the account summary reads "Not signed
     * in" and the security summary is empty.
     */
    fun updateSummaries() {
        val st = BwbListener.statusView
        meetLabel.text = UiHelpers.getMeetLink(activity) ?: "None"
        localNetworkLabel.text = getNetworkLabel()
        summaries[4]?.text = st?.accountLabel ?: "Not signed in"
        summaries[8]?.text = listOf(
            "Internet " + onOff(prefs().getBoolean("internet", true)),
            "nearby " + onOff(UiHelpers.isNearbyEnabled(activity)),
        ).joinToString(" · ")
        // For example, a level named "High" in group "Home" reads "High · Home". With no group,
        // only the level shows.
        summaries[9]?.text = st?.let { securityLevelName(it.securityLevel) + (it.group?.let { g -> " · ${g.name}" } ?: "") } ?: ""
        summaries[10]?.text = "Sharing " + onOff(UiHelpers.isScreenShareEnabled(activity))
        summaries[11]?.text = "Sharing " + onOff(UiHelpers.isFileAccessEnabled(activity))
        summaries[12]?.text = "Pointer speed " + AppUtils.formatSpeed(AppUtils.loadSpeed(activity, "computerPointerSpeed"))
        summaries[13]?.text = "What bwb did, to find problems"
    }

    /**
     * A ScrollView holds one child, so the old section is removed first. The new section is taken
     * from any earlier parent, because a view already attached elsewhere would make addView throw.
     */
    fun showDetail(title: String, section: View) {
        detailTitle.text = title
        detailHolder.removeAllViews()
        (section.parent as? ViewGroup)?.removeView(section)
        detailHolder.addView(section)
        detailView = section
        mainPage.visibility = View.GONE
        detailPage.visibility = View.VISIBLE
    }

    /** "All networks" when no interface is kept to, else that interface's label. */
    fun getNetworkLabel(): String {
        // With no stored value from getLanguage, this shows "All networks". A stored name that
        // matches no current interface is shown as it is.
        val lan = UiHelpers.getLanguage(activity) ?: return "All networks"
        return networkInterfaces().firstOrNull { it.name == lan }?.label ?: lan
    }

    fun updateBatteryRow() {
        // A missing PowerManager counts as not exempt.
        val exempt = activity.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(activity.packageName) == true
        // The battery row shows only when Stay reachable is on and a meeting point is set.
        batteryRow.visibility =
            if (UiHelpers.isReachEnabled(activity) && UiHelpers.getMeetLink(activity) != null) View.VISIBLE else View.GONE
        // Index 17 is the battery row's own summary, registered when batteryRow was built.
        summaries[17]?.text = if (exempt) "Allowed" else "Android may stop bwb: tap to allow"
    }

    fun refreshAccessibility() {
        accessibilityLabel.text = if (BwbAccessibilityService.instance != null) "On" else "Off: tap to turn on, for control"
    }

    fun updateShizukuState() {
        // Shizuku counts as installed when its package can be found. A NameNotFoundException means
        // it is not.
        val installed = try {
            activity.packageManager.getPackageInfo("moe.shizuku.privileged.api", 0); true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        // The checks go in order, and each one assumes the ones before it passed. A
        // checkSelfPermission call that throws gives null, which counts as NEEDS_APPROVAL.
        shizukuState = when {
            !installed -> ShizukuView.NOT_INSTALLED
            !Shizuku.pingBinder() -> ShizukuView.NEEDS_START
            runCatching { Shizuku.checkSelfPermission() }.getOrNull() != PackageManager.PERMISSION_GRANTED -> ShizukuView.NEEDS_APPROVAL
            else -> ShizukuView.WORKING
        }
        // The button label names the next step for each state. WORKING has no step, so its label
        // is empty and the button is disabled below.
        val (text, action) = when (shizukuState) {
            ShizukuView.NOT_INSTALLED -> "Not installed" to "Get"
            ShizukuView.NEEDS_START -> "Not running" to "Open"
            ShizukuView.NEEDS_APPROVAL -> "Running; bwb isn't allowed yet" to "Allow"
            ShizukuView.WORKING -> "Working" to ""
        }
        shizukuLabel.text = text
        shizukuButton.text = action
        shizukuButton.isEnabled = shizukuState != ShizukuView.WORKING
    }

    /** Asks to change the key to [alg] in [store]; the core does it once confirmed. */
    fun showChangeKeyDialog(title: String, alg: KeyAlgView, store: KeyStoreView, note: String?) {
        // Without a status, no count is shown. For example, 3 gives "; 3 changes left.", 1 gives
        // "; 1 change left." and null ends the sentence with ".".
        val left = BwbListener.statusView?.keyChangesLeft
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(listOfNotNull(
                "New key: ${keyAlgName(alg)}, kept in ${if (store == KeyStoreView.HARDWARE) "hardware" else "a file"}. " +
                    "Your devices take the new key at their next connection" + (left?.let { "; $it ${if (it.toInt() == 1) "change" else "changes"} left." } ?: "."),
                note,
            ).joinToString("\n\n"))
            .setPositiveButton("Change key") { _, _ ->
                keyChangeState = alg to store
                // The pending change is recorded before the core is asked. If no core exists, it
                // stays set until a status happens to match it.
                BwbListener.core?.changeKey(alg, store)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** The key types to change to; the pick goes on to showChangeKeyDialog. */
    fun confirmRotation(st: StatusView) {
        // The current algorithm is preselected. If it is not among keyAlgOptions, indexOfFirst
        // gives -1 and nothing is checked. The listener gets the algorithms in the same order as
        // the items, so a picked index maps straight to its algorithm.
        AlertDialog.Builder(activity)
            .setTitle("Change key")
            .setSingleChoiceItems(
                keyAlgOptions.map { "${it.second}\n${it.third}" }.toTypedArray(),
                keyAlgOptions.indexOfFirst { it.first == st.keyAlg },
                SelectionDialogListener(st, this, ArrayList(keyAlgOptions.map { it.first })),
            )
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Hands the level and acceptance to the core; a refusal is shown. */
    fun setSecurity(level: SecurityLevel, accept: AcceptPeers) {
        // A non-null return from the core is shown as a long toast. With no core, nothing is sent
        // and nothing is shown. The summaries are refreshed either way.
        BwbListener.core?.setSecurity(level, accept)?.let { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }
        updateSummaries()
    }

    /**
     * Keeps the current level and changes only the acceptance.
     */
    fun setAccept(st: StatusView, accept: AcceptPeers) = setSecurity(st.securityLevel, accept)

    fun applySecurityLevel(level: SecurityLevel) {
        // Without a status there is no current acceptance to keep, so nothing happens.
        val st = BwbListener.statusView ?: return
        setSecurity(level, st.acceptPeers)
    }

    fun createActionRow(title: String, action: String, onClick: () -> Unit): View =
        LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(UiHelpers.createBody(activity, title), LinearLayout.LayoutParams(0, -2, 1f))
            addView(UiHelpers.createTextButton(activity, action, onClick))
        }

    /**
     * The member dialog is closed before the confirmation opens. The core gets only the member's
     * id.
     */
    fun removeMember(dialog: AlertDialog, member: PeerRef) {
        dialog.dismiss()
        showConfirmDialog(
            "Remove ${member.name} from your device group?",
            "It stops connecting to devices it never paired with.",
            "Remove",
        ) { BwbListener.core?.groupRevoke(member.id) }
    }

    /** Adding a device by code: the core makes a group code, which the pairing screen shows. */
    fun showAddToGroupDialog() {
        // Only "Show a code" goes on, to GroupClickListener kind 1. Cancel just closes the dialog.
        AlertDialog.Builder(activity)
            .setTitle("Add a device")
            .setMessage("On the other device, choose Pair and type the code this phone shows next. It joins your group.")
            .setPositiveButton("Show a code", GroupClickListener(1, this))
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Runs the listener directly with no dialog: kind 2 when held is true, kind 3 otherwise.
     */
    fun confirmLeaveGroup(held: Boolean) = GroupClickListener(if (held) 2 else 3, this).onClick(null, 0)

    fun showConfirmDialog(title: String, message: String, confirmLabel: String, action: () -> Unit) =
        UiHelpers.showConfirmDialog(activity, title, message, confirmLabel, action)

    fun leaveGroup() {
        BwbListener.core?.leaveGroup()
    }

    /** Asks Android's Credential Manager for a Google ID token for the core's sign-in request. */
    private fun signInWithGoogle() {
        val st = BwbListener.statusView ?: return
        val client = st.linkGoogleClient ?: return
        val nonce = st.linkGoogleNonce ?: return
        // Credential Manager exists only on Android 14 (UPSIDE_DOWN_CAKE) and newer. Older phones,
        // or a missing service, get a toast and no request.
        val manager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) activity.getSystemService(CredentialManager::class.java) else null
        if (manager == null) {
            Toast.makeText(activity, "This phone can't sign in with Google", Toast.LENGTH_LONG).show()
            return
        }
        // The prefix of the Google ID library's bundle keys. The request options and the returned
        // credential are both read with it.
        val key = "com.google.android.libraries.identity.googleid."
        val data = Bundle().apply {
            putString(key + "BUNDLE_KEY_SERVER_CLIENT_ID", client)
            putString(key + "BUNDLE_KEY_NONCE", nonce)
            putBoolean(key + "BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS", false)
        }
        val request = CredentialRequests.newRequest(Bundle())
        CredentialRequests.addOption(request, CredentialRequests.setSystemRequired(CredentialRequests.newGoogleIdOption(data, data)).build())
        // Results come on the main executor, so the toast and the core call run on the main
        // thread.
        CredentialRequests.getCredential(manager, activity, request.build(), activity.mainExecutor,
            object : OutcomeReceiver<GetCredentialResponse, GetCredentialException> {
                override fun onResult(result: GetCredentialResponse) {
                    // A credential without an ID token is dropped without any message.
                    val token = result.credential.data.getString(key + "BUNDLE_KEY_ID_TOKEN") ?: return
                    BwbListener.core?.signInGoogle(token)
                }

                override fun onError(error: GetCredentialException) {
                    // Falls back to a fixed text when the exception has no message.
                    Toast.makeText(activity, error.message ?: "Google sign-in didn't finish", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * The same "bwb" preference file that RemoteControlPanel uses.
     */
    private fun prefs() = activity.getSharedPreferences("bwb", Context.MODE_PRIVATE)

    private fun onOff(on: Boolean) = if (on) "on" else "off"

    private fun summary(text: String = ""): TextView = UiHelpers.newText(activity, text, 13f).apply { setTextColor(Palette.textMuted) }

    /**
     * Adds 20dp padding on the sides and bottom, and none on top.
     */
    private fun column(vararg views: View): LinearLayout = UiHelpers.createColumn(activity, *views).apply {
        val pad = UiHelpers.dpToPx(activity, 20)
        setPadding(pad, 0, pad, pad)
    }

    /** A row with a title over its summary; a tap runs [action]. */
    private fun row(title: String, summary: TextView, action: () -> Unit): View =
        UiHelpers.newLinear(activity, LinearLayout.VERTICAL).apply {
            setPadding(0, UiHelpers.dpToPx(activity, 12), 0, UiHelpers.dpToPx(activity, 12))
            addView(UiHelpers.newText(activity, title, 16f).apply { setTextColor(Palette.text) })
            addView(summary)
            contentDescription = title
            UiHelpers.makeClickable(this)
            setOnClickListener { action() }
            // Only rows driven by a SettingsAction are registered, by that action's index. A row
            // with any other action has no entry in summaries.
            if (action is SettingsAction) summaries[action.index] = summary
        }

    private fun homeRow(title: String, index: Int): View = row(title, summary(), SettingsAction(this, index))

    /** A switch set from its saved value before its listener is attached, so that saves nothing. */
    private fun switchRow(title: String, detail: String, on: Boolean, index: Int, switch: Switch = Switch(activity)): View =
        switch.apply {
            // Title and detail share one text, on two lines, beside the switch.
            text = "$title\n$detail"
            textSize = 16f
            setTextColor(Palette.text)
            isChecked = on
            minHeight = UiHelpers.dpToPx(activity, 56)
            setOnCheckedChangeListener(SettingSwitchListener(this@SettingsPage, index))
        }
}

/** The Shizuku row's state, from not installed to working. */
enum class ShizukuView { NOT_INSTALLED, NEEDS_START, NEEDS_APPROVAL, WORKING }
