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
import local.bwb.core.GroupInviteView
import local.bwb.core.GroupView
import local.bwb.core.Link
import local.bwb.core.NearbyView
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
    listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)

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
            st.copy(peers = listOf(st.peers[0].copy(refused = RefusalView.VERSION), st.peers[1].copy(link = Link.CONTROLLED)))
        }
        assertEquals(Palette.yellow, app.shown("Older bwb")!!.currentTextColor)
        assertEquals(Palette.accentLight, app.shown("Controls this phone")!!.currentTextColor)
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
    fun sheetAccessAndStopsReachTheCore() {
        val app = startApp(DESK to "Desk")
        app.tap("Desk"); app.tap("Block")
        assertTrue(logged("set_access(\"$DESK\", control=2"))
        // Each call brings the core's own status back, so the state to act on is sent again.
        val using = { st: StatusView ->
            st.copy(peers = st.peers.map { it.copy(controls = true, session = true) },
                viewedBy = listOf(PeerRef(DESK, "Desk")), filesBy = listOf(PeerRef(DESK, "Desk")))
        }
        for ((label, call) in listOf("Take back" to "take_back", "Stop" to "stop_share", "End" to "end_files")) {
            coreSends(using); app.tap(label)
            assertTrue(call, logged("$call(\"$DESK\")"))
        }
        coreSends { st -> st.copy(peers = st.peers.map { it.copy(session = true) }) }
        app.tap("End")
        assertTrue(logged("end_session(\"$DESK\")"))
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
    fun nearbyDeviceIsNudgedAndItsCodeAsked() {
        val app = startApp()
        coreSends { st -> st.copy(nearby = listOf(NearbyView("9f8e7d6c", "Tablet", true))) }
        app.tap("Tablet")
        assertTrue(logged("nudge(\"9f8e7d6c\")"))
        assertTrue(app.shown("The code Tablet shows now") != null)
        assertTrue(app.shown("9f8e7d6c") != null)
    }

    @Test
    fun promptAnswersReachTheCore() {
        val app = startApp(DESK to "Desk")
        coreSends { it.copy(promptId = DESK, promptName = "Desk") }
        app.tap("Allow")
        assertTrue(logged("answer(ALWAYS)"))
        coreSends { it.copy(promptId = null, viewPromptId = DESK, viewPromptName = "Desk") }
        app.tap("Allow")
        assertTrue(logged("answer_view(\"$DESK\", ALLOW)"))
        coreSends { it.copy(viewPromptId = null, controlPromptId = DESK, controlPromptName = "Desk") }
        app.tap("Block Desk from asking")
        assertTrue(logged("answer_control(\"$DESK\", BLOCK)"))
        coreSends { it.copy(controlPromptId = null, filesPromptId = DESK, filesPromptName = "Desk") }
        app.tap("Decline")
        assertTrue(logged("answer_files(\"$DESK\", DECLINE)"))
    }

    @Test
    fun groupInviteIsJoinedOrDeclined() {
        val app = startApp(DESK to "Desk")
        coreSends { it.copy(groupInvite = GroupInviteView(DESK, "Desk", "Home")) }
        app.tap("Join")
        assertTrue(logged("answer_group(true)"))
        // Once joined, the inviter's sheet opens.
        coreSends { it.copy(groupInvite = null) }
        assertTrue(app.shown("Forget Desk") != null)
        closeSheets()
        coreSends { it.copy(groupInvite = GroupInviteView(DESK, "Desk", "Office")) }
        app.tap("Not now")
        assertTrue(logged("answer_group(false)"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
