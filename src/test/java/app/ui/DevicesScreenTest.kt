package app.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import local.bwb.MainActivity
import local.bwb.core.AcceptPeers
import local.bwb.core.GrantView
import local.bwb.core.GroupView
import local.bwb.core.Link
import local.bwb.core.PeerRef
import local.bwb.core.RefusalView
import local.bwb.core.StatusView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

const val DESK = "a1b2c3d4"
const val LAPTOP = "0f0e0d0c"
const val TABLET = "9f8e7d6c"

/**
 * Starts the app as its host does, on a new stand-in core that knows [peers], and waits for its
 * status. A name may go on with a tab and the words that make the device act (stubs/bwb-core).
 */
internal fun startApp(vararg peers: Pair<String, String>): MainActivity {
    File(System.getenv("BWB_PEERS")).writeText(peers.joinToString("") { "${it.first}\t${it.second}\n" })
    // The last test's core stops, and with it what its devices did in time.
    BwbListener.core?.destroy()
    BwbListener.core = null
    BwbListener.statusView = null
    BwbListener.logLines.clear()
    BwbListener.statusListeners.clear()
    // The host has no external storage until one is added, and lists no package for the app's uid;
    // Environment.isExternalStorageManager reads both.
    ShadowEnvironment.addExternalDir("sdcard")
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setPackagesForUid(Process.myUid(), app.packageName)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    settle { BwbListener.statusView != null }
    return activity
}

/** Runs the main looper until [done] holds; the core answers from its own thread at first. */
internal fun settle(done: () -> Boolean = { true }) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/** Hands [change] of the last status to the app, as the core would send it. */
internal fun coreSends(change: (StatusView) -> StatusView) {
    BwbListener.onStatus(change(BwbListener.statusView!!))
    settle()
}

/** Whether the stand-in core logged a call that starts so. */
internal fun logged(call: String) = BwbListener.logLines.any { it.text.startsWith(call) }

internal fun roots(activity: MainActivity) =
    listOfNotNull(ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView, activity.window.decorView)

internal fun View.find(test: (View) -> Boolean): View? =
    if (isShown && test(this)) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(test) } }

/** The shown text that [text] starts, in the latest dialog or else the screen. */
internal fun MainActivity.shown(text: String): TextView? =
    roots(this).firstNotNullOfOrNull { r -> r.find { it is TextView && it.text.startsWith(text) } } as TextView?

/** Taps what is labelled [label] (or holds that label), in the latest dialog or else the screen. */
internal fun MainActivity.tap(label: String) {
    val named = { v: View -> v.contentDescription == label || (v as? TextView)?.text?.toString() == label }
    val view = roots(this).firstNotNullOfOrNull { r -> r.find { it.hasOnClickListeners() && named(it) } }
        ?: roots(this).firstNotNullOfOrNull { r -> r.find(named) }
            ?.let { generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.hasOnClickListeners() } }
        ?: throw AssertionError("nothing labelled \"$label\"")
    view.performClick()
    settle()
}

/** Closes the open sheets, as back does. */
internal fun closeSheets() {
    ShadowDialog.getShownDialogs().toList().forEach { it.dismiss() }
    settle()
}

private fun confirm() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    settle()
}

@RunWith(RobolectricTestRunner::class)
class DevicesScreenTest {
    @Test
    fun listShowsEachDeviceWithItsStateAndThisDevice() {
        val app = startApp(DESK to "Desk", LAPTOP to "Laptop")
        assertTrue(app.shown("This device: ${BwbListener.statusView!!.name}") != null)
        assertEquals(Palette.green, app.shown("Over the internet")!!.currentTextColor)
        coreSends { st ->
            st.copy(peers = listOf(st.peers[0].copy(refused = RefusalView.VERSION), st.peers[1]))
        }
        assertEquals(Palette.yellow, app.shown("Older bwb")!!.currentTextColor)
        coreSends { st -> st.copy(peers = st.peers.map { it.copy(link = Link.OFFLINE, note = "last seen yesterday") }) }
        assertEquals(Palette.textMuted, app.shown("Last seen yesterday")!!.currentTextColor)
    }

    @Test
    fun sheetViewsControlsBrowsesAndForgets() {
        val app = startApp(DESK to "Desk", LAPTOP to "Laptop")
        app.tap("Desk"); app.tap("View screen")
        assertTrue(logged("view(\"$DESK\")"))
        BwbListener.core!!.stopView(); settle()
        app.tap("Desk"); app.tap("Files")
        assertTrue(logged("files_open(\"$DESK\")"))
        app.showScreen(Screen.DEVICES)
        app.tap("Laptop"); app.tap("Forget Laptop"); confirm()
        assertTrue(logged("forget(\"$LAPTOP\")"))
        assertEquals(listOf(DESK), BwbListener.statusView!!.peers.map { it.id })
        app.tap("Desk"); app.tap("Touchpad")
        assertTrue(logged("take_control(\"$DESK\")"))
    }

    @Test
    fun devicesThatAskAreAnsweredAndTheirUseOfThisPhoneStopsFromTheSheet() {
        val app = startApp(DESK to "Desk\tasks=view asks=control asks=files", LAPTOP to "Laptop\tasks=view asks=files")
        // One prompt of each kind at a time, the latest on top; Block and Always are kept as the device's grants.
        settle { app.shown("Desk wants to control this phone") != null }
        app.tap("Allow")
        assertTrue(app.shown("Desk wants to browse and copy files") != null)
        app.tap("Allow")
        assertTrue(app.shown("Laptop wants to browse and copy files") != null)
        app.tap("Decline")
        assertTrue(logged("answer_files(\"$LAPTOP\", DECLINE)"))
        assertTrue(app.shown("Desk wants to view this screen") != null)
        (app.shown("Always allow Desk") as android.widget.CheckBox).isChecked = true
        app.tap("Allow")
        assertTrue(logged("answer_view(\"$DESK\", ALWAYS)"))
        settle { app.shown("Laptop wants to view this screen") != null }
        app.tap("Block Laptop from asking")
        val st = BwbListener.statusView!!
        assertEquals(listOf(DESK), st.viewedBy.map { it.id })
        assertEquals(listOf(DESK), st.filesBy.map { it.id })
        assertEquals(GrantView.ALWAYS, st.peers.first { it.id == DESK }.access!!.view)
        assertEquals(GrantView.BLOCK, st.peers.first { it.id == LAPTOP }.access!!.view)
        assertEquals(Palette.accentLight, app.shown("Controls this phone")!!.currentTextColor)
        assertTrue(app.shown("Desk viewing this screen · Desk using your files") != null)
        // The sheet offers a stop for each use, and each reaches the core.
        app.tap("Desk"); app.tap("Take back")
        settle { BwbListener.statusView!!.peers.none { it.controls } }
        assertTrue(logged("take_back(\"$DESK\")"))
        assertTrue(BwbListener.statusView!!.viewedBy.isEmpty())
    }

    @Test
    fun aDeviceFetchingFilesIsShownWithProgressUntilStoppedOrEnded() {
        val roots = File(System.getenv("BWB_ROOTS"))
        File(roots, "Documents").mkdirs()
        // At the device's pace of 256 KB a second, it fetches this in 8 seconds.
        File(roots, "Documents/report.pdf").writeBytes(ByteArray(2_000_000))
        val app = startApp(DESK to "Desk\tasks=files fetch=Documents/report.pdf")
        settle { app.shown("Desk wants to browse and copy files") != null }
        app.tap("Allow")
        app.showScreen(Screen.FILES)
        settle { app.shown("Desk is copying report.pdf · ") != null }
        app.tap("Stop")
        assertTrue(logged("cancel_serve("))
        assertTrue(BwbListener.statusView!!.serving.isEmpty())
        // It still uses this phone's files until that ends too.
        app.showScreen(Screen.DEVICES)
        app.tap("Desk using your files")
        assertTrue(app.shown("Using this phone") != null)
        app.tap("End")
        assertTrue(logged("end_files(\"$DESK\")"))
        assertTrue(BwbListener.statusView!!.filesBy.isEmpty())
    }

    @Test
    fun sheetGroupLinksAndLog() {
        val app = startApp(DESK to "Desk", LAPTOP to "Laptop")
        val grouped = { st: StatusView ->
            st.copy(group = GroupView("Home", true, st.id, listOf(PeerRef(LAPTOP, "Laptop")), null),
                peers = st.peers.map { p -> p.copy(links = p.links.map { it.copy(version = 10u) }) })
        }
        coreSends(grouped); app.tap("Desk"); app.tap("Add to my group")
        assertTrue(logged("group_invite("))
        closeSheets(); coreSends(grouped); app.tap("Laptop"); app.tap("Remove from my group"); confirm()
        assertTrue(logged("group_revoke(\"$LAPTOP\")"))
        closeSheets(); app.tap("Desk"); app.tap("Connection"); app.tap("Open the log")
        assertEquals(Pair("Desk", DESK), (app.screens[Screen.LOG] as LogPanel).filter)
        assertTrue(app.screens.getValue(Screen.LOG).view.isShown)
    }

    @Test
    fun refusedOlderDeviceCanBeAllowed() {
        val app = startApp(DESK to "Desk")
        coreSends { st -> st.copy(acceptPeers = AcceptPeers.POST_QUANTUM, peers = st.peers.map { it.copy(refused = RefusalView.VERSION) }) }
        app.tap("Desk"); app.tap("Allow older devices")
        assertTrue(logged("set_security(STANDARD, ANY)"))
    }

    @Test
    fun nearbyDeviceIsNudgedAndPairedWithTheCodeItShows() {
        val app = startApp(TABLET to "Tablet\tnearby")
        app.tap("Tablet")
        assertTrue(logged("nudge(\"$TABLET\")"))
        assertTrue(app.shown("The code Tablet shows now") != null)
        val code = BwbListener.logLines.map { it.text }.first { it.startsWith("Tablet shows the code ") }.takeLast(6)
        val entry = app.window.decorView.find { it is android.widget.EditText && it.hint.startsWith("The 6-digit") } as TextView
        // A wrong code is refused, and the refusal goes to the log as a warning.
        entry.text = if (code == "000000") "111111" else "000000"
        app.tap("Connect")
        settle { BwbListener.statusView!!.lastError?.startsWith("Tablet refused") == true }
        assertEquals(android.util.Log.WARN, BwbListener.logLines.last { it.text.startsWith("Tablet refused") }.level)
        entry.text = code
        app.tap("Connect")
        settle { BwbListener.statusView!!.peers.any { it.id == TABLET } }
        assertTrue(BwbListener.statusView!!.nearby.isEmpty())
        assertTrue(app.screens[Screen.DEVICES]!!.view.isShown)
    }

    @Test
    fun groupInviteIsJoinedLeftOrDeclined() {
        val app = startApp(DESK to "Desk\tinvites=Home")
        settle { app.shown("Join Home?") != null }
        app.tap("Join")
        assertTrue(logged("answer_group(true)"))
        val group = BwbListener.statusView!!.group!!
        assertEquals("Home" to "Desk", group.name to group.holder)
        // Once joined, the inviter's sheet opens, and the settings show the group and leave it.
        assertTrue(app.shown("Forget Desk") != null)
        closeSheets()
        app.showScreen(Screen.SETTINGS)
        app.tap("Security"); app.tap("Home")
        assertTrue(app.shown("Held by Desk") != null)
        app.tap("Leave group"); app.tap("Leave")
        assertEquals(null, BwbListener.statusView!!.group)
        startApp(DESK to "Desk\tinvites=Office").let { again ->
            settle { again.shown("Join Office?") != null }
            again.tap("Not now")
        }
        assertTrue(logged("answer_group(false)"))
        assertEquals(null, BwbListener.statusView!!.groupInvite)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
