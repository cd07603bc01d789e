/*
 * Walks the settings home and each section through the activity. Each switch, picker and dialog is
 * checked three ways: the value saved in the "bwb" shared preferences, the core call recorded for
 * logged(), or the Intent the app starts. File-private helpers act on whatever AlertDialog was
 * shown last (list rows by label prefix, buttons by constant) and settle after each action, so the
 * next step sees the updated screen. Where the core would report a changed state, coreSends
 * rewrites the status so the page can be checked against it.
 */
package app.ui

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.credentials.ICredentialManager
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.Switch
import local.bwb.GrantService
import local.bwb.MainActivity
import local.bwb.ReachService
import local.bwb.core.AcceptPeers
import local.bwb.core.GroupView
import local.bwb.core.HwKindView
import local.bwb.core.KeyStoreView
import local.bwb.core.PeerRef
import local.bwb.core.SecurityLevel
import local.bwb.core.networkInterfaces
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import rikka.shizuku.Shizuku
import standin.GoogleIdTokenProvider

/** Starts the app and opens the settings home. */
private fun openSettings(): MainActivity {
    val app = startApp(DESK to "Desk")
    app.showScreen(Screen.SETTINGS)
    settle()
    return app
}

/**
 * List dialogs and confirmation dialogs are both read from the latest dialog shown, so each call
 * sees only the newest one.
 */
private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

/** Picks the row of the open list dialog that starts with [label]. */
private fun pick(label: String) {
    val list = dialog().listView
    // Matching by prefix lets a short label pick a row with longer text; first() throws when no
    // row matches, failing the test there.
    val row = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().startsWith(label) }
    // A null view is enough: the click reaches the list's item listener by position and id.
    list.performItemClick(null, row, row.toLong())
    settle()
}

private fun press(which: Int) {
    // [which] is one of the AlertDialog.BUTTON_* constants.
    dialog().getButton(which).performClick()
    settle()
}

/** Flips the switch titled [title]. */
private fun MainActivity.flip(title: String) {
    (window.decorView.find { it is Switch && it.text.startsWith(title) } as Switch).performClick()
    settle()
}

/**
 * The same "bwb" file the app writes, so saved settings can be read directly.
 */
private fun MainActivity.prefs() = getSharedPreferences("bwb", Context.MODE_PRIVATE)

/**
 * Each call takes the next started Intent off the shadow's queue, so consecutive calls see
 * consecutive launches.
 */
private fun MainActivity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

@RunWith(RobolectricTestRunner::class)
class SettingsPageTest {
    @Test
    fun homeOpensEachSectionAndBackReturns() {
        val app = openSettings()
        assertNotNull(app.shown(formatId(BwbListener.statusView!!.id)))
        // Each pair is a home row and a text shown only inside that section; for Touchpad it is
        // the saved pointer speed, formatted.
        for ((row, inside) in listOf(
            "Account" to "Sign in", "Connection" to "Local network", "Security" to "Connection level",
            "Screen sharing and control" to "Shizuku", "Files" to "All files access",
            "Touchpad" to AppUtils.formatSpeed(AppUtils.loadSpeed(app, "computerPointerSpeed")),
        )) {
            app.tap(row)
            // The row title is the assertion message, so a failure names the section.
            assertNotNull(row, app.shown(inside))
            app.tap("Back")
            assertNull(app.shown(inside))
        }
        app.tap("Files")
        // System back from a section returns to the home as well as the Back button.
        app.onBackPressed()
        assertNotNull(app.shown("Touchpad"))
        app.tap("Log")
        assertNotNull(app.shown("Problems only"))
    }

    @Test
    fun switchesAreSavedAndSentToTheCore() {
        val app = openSettings()
        app.tap("Connection")
        app.flip("Internet"); app.flip("Nearby")
        // Defaults of true mean a missing key fails the check just as a stored true would.
        assertFalse(app.prefs().getBoolean("internet", true) || app.prefs().getBoolean("nearby", true))
        assertTrue(logged("set_internet(false)") && logged("set_nearby(false)"))
        app.prefs().edit().putString("meet", "meet.example:443").apply()
        app.flip("Stay reachable")
        // Turning on "Stay reachable" starts ReachService.
        assertEquals(ReachService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertNotNull(app.shown("Run in the background"))
        app.flip("Stay reachable")
        // Turning it off sends ReachService an Intent with the REACH_STOP action, and the
        // preference is stored false.
        assertEquals("local.bwb.REACH_STOP", shadowOf(app).nextStartedService.action)
        assertFalse(app.prefs().getBoolean("reach", true))
        app.tap("Back"); app.tap("Screen sharing and control")
        app.flip("Share this screen")
        assertTrue(UiHelpers.isScreenShareEnabled(app) && logged("set_screen_share(true)"))
        app.tap("Back"); app.tap("Files")
        app.flip("Share files")
        assertTrue(UiHelpers.isFileAccessEnabled(app) && logged("set_file_access(true)"))
    }

    @Test
    fun localNetworkAndMeetingPoint() {
        val app = openSettings()
        app.tap("Connection")
        // The interface's label is what the picker and the row show; its name is what is saved and
        // sent to set_lan.
        val lan = networkInterfaces().first()
        app.tap("Local network"); pick(lan.label)
        assertEquals(lan.name, app.prefs().getString("lan", null))
        assertTrue(logged("set_lan(\"${lan.name}\")"))
        assertNotNull(app.shown(lan.label))
        app.tap("Local network"); pick("All networks")
        // "All networks" removes the key instead of storing a value.
        assertFalse(app.prefs().contains("lan"))
        app.tap("Meeting point")
        val field = dialog().window!!.decorView.find { it is EditText } as EditText
        field.setText("not an address!"); press(AlertDialog.BUTTON_POSITIVE)
        // An invalid address keeps the dialog open and puts an error on the field.
        assertTrue(dialog().isShowing)
        assertNotNull(field.error)
        field.setText("meet.example"); press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("meet.example", app.prefs().getString("meet", null))
        app.tap("Meeting point")
        // "Off" in any case turns it off, in the core too.
        (dialog().window!!.decorView.find { it is EditText } as EditText).setText("Off")
        press(AlertDialog.BUTTON_POSITIVE)
        assertNull(app.prefs().getString("meet", null))
        // Turning the meeting point off clears both the preference and the core's reported value.
        assertNull(BwbListener.statusView!!.meet)
    }

    @Test
    fun connectionLevelAcceptedDevicesAndKey() {
        val app = openSettings()
        app.tap("Security")
        app.tap("Connection level"); pick("High")
        assertTrue(logged("set_security(HIGH, ANY)"))
        // The test plays the core's report of a stricter state so that choosing Standard counts as
        // lowering the level.
        coreSends { it.copy(securityLevel = SecurityLevel.MAXIMUM, acceptPeers = AcceptPeers.POST_QUANTUM) }
        app.tap("Connection level"); pick("Standard")
        assertEquals("Lower the connection level?", shadowOf(dialog()).title)
        app.tap("I can reach the console")
        // Lowering asks for confirmation, and the current accept-peers value is sent along
        // unchanged.
        assertTrue(logged("set_security(STANDARD, POST_QUANTUM)"))
        app.tap("Accept peers"); pick("Any bwb")
        assertTrue(logged("set_security(STANDARD, ANY)"))
        // The first "Change key" opens the key choice and the second confirms it; the key stays in
        // the file store.
        app.tap("Accept peers"); app.tap("Change key"); pick("P-384"); app.tap("Change key")
        assertTrue(logged("change_key(P384, FILE)"))
        // Reports a TEE with the key in a file and one key change left, which offers moving the
        // key to hardware.
        coreSends { it.copy(hardware = HwKindView.TEE, keyStore = KeyStoreView.FILE, keyChangesLeft = 1u) }
        app.tap("Accept peers"); app.tap("Move to hardware")
        assertTrue(app.shown("New key")!!.text.endsWith("; 1 change left."))
        app.tap("Change key")
        // Moving to hardware sends the P256 curve with the HARDWARE store.
        assertTrue(logged("change_key(P256, HARDWARE)"))
    }

    @Test
    fun deviceGroupCreateRefusedThenManaged() {
        val app = openSettings()
        BwbListener.core!!.signIn(); settle()
        app.tap("Security"); app.tap("Device group"); app.tap("Create group")
        assertTrue(logged("create_group()"))
        // Creating a group is refused here and the sheet offers the paid plan instead.
        assertNotNull(app.shown("Needs bwb Personal"))
        app.tap("Get bwb Personal")
        assertEquals("http://localhost/bwb/pricing", app.nextStarted().dataString)
        closeSheets()
        // The stand-in holds no group (that needs a paid plan): the test plays the core that reports one.
        val home = GroupView("Home", true, "this phone", listOf(PeerRef(DESK, "Desk")), PeerRef(LAPTOP, "Laptop"))
        coreSends { it.copy(group = home) }
        // The first Remove picks the member and the second confirms it.
        app.tap("Device group"); app.tap("Remove"); app.tap("Remove")
        assertTrue(logged("group_revoke(\"$DESK\")"))
        // The same group is sent again before each later step so that step starts from a known
        // state.
        coreSends { it.copy(group = home) }
        app.tap("Device group"); app.tap("Cancel")
        assertTrue(logged("cancel_invite()"))
        // With no pending invitation the sheet offers "Add device…" instead of Cancel.
        coreSends { it.copy(group = home.copy(inviting = null)) }
        app.tap("Device group"); app.tap("Add device…"); app.tap("Show a code")
        assertTrue(logged("group_code()"))
        app.showScreen(Screen.SETTINGS)
        coreSends { it.copy(group = home) }
        // Deleting the group is sent to the core as leave_group().
        app.tap("Device group"); app.tap("Delete group"); app.tap("Delete")
        assertTrue(logged("leave_group()"))
    }

    @Test
    fun accountSignInGoogleCheckSignOutAndPages() {
        // A credential service that returns a Google ID token is registered before the app starts,
        // so Google sign-in completes here.
        ShadowServiceManager.addBinderService("credential", ICredentialManager::class.java, GoogleIdTokenProvider())
        val app = openSettings()
        app.tap("Account"); app.tap("Sign in")
        assertTrue(logged("sign_in()"))
        val st = BwbListener.statusView!!
        // After sign_in() the page shows the link code taken from the status.
        assertNotNull(app.shown("Code ${st.linkCode}"))
        app.tap("Sign in with Google")
        assertTrue(logged("sign_in_google("))
        assertNotNull(app.shown("Google account"))
        app.tap("Check my plan")
        assertTrue(logged("account_check()"))
        assertTrue(app.shown("Google account")!!.text.contains("Plan: free"))
        // The first tap asks and the second confirms.
        app.tap("Sign out"); app.tap("Sign out")
        assertTrue(logged("sign_out()"))
        app.tap("Get bwb Personal")
        assertEquals("http://localhost/bwb/pricing", app.nextStarted().dataString)
        app.tap("Your devices on the web")
        assertEquals("http://localhost/bwb/devices", app.nextStarted().dataString)
    }

    @Test
    fun idSystemScreensAndShizuku() {
        val app = openSettings()
        app.tap("Copy ID")
        val id = formatId(BwbListener.statusView!!.id)
        assertEquals(id, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        app.tap("Share ID")
        assertEquals(id, app.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        app.tap("Files"); app.tap("All files access")
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", app.nextStarted().action)
        app.tap("Back"); app.tap("Screen sharing and control")
        app.tap("Accessibility")
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", app.nextStarted().action)
        app.tap("App details")
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", app.nextStarted().action)
        // With the package absent, Shizuku shows as not installed and Get opens its store page.
        assertNotNull(app.shown("Not installed"))
        app.tap("Get")
        assertEquals("market://details?id=moe.shizuku.privileged.api", app.nextStarted().dataString)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "moe.shizuku.privileged.api"
            applicationInfo = ApplicationInfo().apply { packageName = "moe.shizuku.privileged.api" }
        })
        // Switching screens away and back has the page re-read package state and notice the
        // installed package.
        app.showScreen(Screen.DEVICES); app.showScreen(Screen.SETTINGS); settle()
        assertNotNull(app.shown("Not running"))
        // Shizuku's side is absent here: the grant path is followed from the user service's binder.
        val page = SettingsPage(app, {}, "", {})
        val args = Shizuku.UserServiceArgs(ComponentName(app, GrantService::class.java)).daemon(false).processNameSuffix("grant")
        BinderServiceConnection(app.packageName, Handler(Looper.getMainLooper()), ToastOrRefreshAction(page, 1), args)
            .onServiceConnected(null, GrantService())
        // Success means a toast starting "Android refused it", shown after the grant attempt.
        settle { ShadowToast.getTextOfLatestToast()?.startsWith("Android refused it") == true }
    }
}
