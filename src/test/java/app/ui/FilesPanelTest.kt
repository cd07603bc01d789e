/*
 * Drives the files screen of MainActivity under Robolectric against the core held by BwbListener,
 * using real folders under BWB_ROOTS and a single device written to BWB_PEERS. The same roots
 * folder backs both sides: this phone's root and the device's root both list it, so a send to the
 * device lands under roots and a copy back lands in roots/Download. Each test lays out files,
 * calls start(), then works the panel by row name, long press and visible text. waitFor polls the
 * main looper because the core answers from its own thread. setUp must run before start, and
 * tearDown takes down only an activity that start built.
 */
package app.ui

import android.Manifest
import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import java.io.File
import local.bwb.MainActivity
import local.bwb.core.EntryView
import local.bwb.core.JobAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The files screen from the app's start, on the stand-in core with made-up roots and a device. */
@RunWith(RobolectricTestRunner::class)
class FilesPanelTest {
    /**
     * Read from the environment each time an instance is made; File(String) throws on a null path,
     * so the test needs BWB_ROOTS set.
     */
    private val roots = File(System.getenv("BWB_ROOTS"))
    private val download = File(roots, "Download")
    /**
     * setUp writes this id as the single device named Desk, which is why labels such as "Send to
     * Desk" and "To Desk: …" appear below.
     */
    private val peer = "1a2b3c4d5e6f7a8b"
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var files: FilesPanel

    /**
     * Deleting the whole roots tree and then recreating only Download means every test starts from
     * one empty Download folder, whatever earlier tests wrote.
     */
    @Before fun setUp() {
        roots.deleteRecursively()
        download.mkdirs()
        File(System.getenv("BWB_PEERS")).writeText("$peer\tDesk\n")
        // The core outlives a test in this JVM: its transfers from earlier tests go.
        BwbListener.core?.allJobs(JobAction.CANCEL)
        // A phone has shared storage; Robolectric has none until given one.
        ShadowEnvironment.addExternalDir("sdcard")
    }

    /**
     * The isInitialized check keeps a failure inside setUp from turning into a second error about
     * an unset lateinit.
     */
    @After fun tearDown() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /**
     * Later helpers dereference statusView!! and search its peers, so start blocks until the
     * core's status lists the device.
     */
    private fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        files = activity.filesScreen
        waitFor { BwbListener.statusView?.peers?.any { it.id == peer } == true }
    }

    /**
     * Gives up after 600 rounds of idle plus a 10 ms sleep, which is about 6 s. The check runs
     * after each idle, so a condition that already holds returns without sleeping.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Pre-order walk that drops any view that isn't VISIBLE, together with its subtree. Unlike
     * isShown, it does not look at v's ancestors.
     */
    private fun views(v: View): List<View> =
        if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * click throws if no visible TextView has exactly that text. It also fails when performClick
     * returns false, which happens when no click listener is attached.
     */
    private fun texts(v: View = files.view) = views(v).filterIsInstance<TextView>().map { it.text.toString() }
    private fun click(text: String, v: View = files.view) =
        assertTrue(text, views(v).filterIsInstance<TextView>().first { it.text.toString() == text }.performClick())

    /**
     * single() fails if the panel shows no visible ListView or more than one.
     */
    private val list get() = views(files.view).filterIsInstance<ListView>().single()
    /**
     * Read from the adapter rather than the child views, so rows scrolled off screen still count.
     * Every item must be an EntryView.
     */
    private fun rows() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as EntryView).name }
    /**
     * Both helpers pass the position of the name in rows(). press calls the long-click listener
     * directly with a null view, so the panel's handler can rely only on the position.
     */
    private fun tap(name: String) = list.performItemClick(null, rows().indexOf(name), 0)
    private fun press(name: String) = list.onItemLongClickListener.onItemLongClick(list, null, rows().indexOf(name), 0)
    /**
     * The "›" separators are dropped so that only the folder labels are compared.
     */
    private fun crumbs() = texts(files.crumbScroll).filter { it != "›" }
    /**
     * In these tests back climbs one folder. At the top it hides the screen, or ends the session
     * with the device.
     */
    private fun back() = activity.onBackPressed()

    /**
     * Hands the device's status entry to MainActivityStateListener. The wait ends once a remote
     * root is set and its listing shows Download, which exists because setUp made roots/Download.
     */
    private fun openDevice() {
        MainActivityStateListener(activity, 1)(BwbListener.statusView!!.peers.first { it.id == peer })
        waitFor { files.remoteRoot != null && rows().contains("Download") }
    }

    /**
     * Expects the latest alert dialog to hold exactly one EditText. It doesn't settle afterwards,
     * so callers wait for the result themselves.
     */
    private fun answerDialog(text: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(text)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Only direct children of jobsList count, so groups nested inside a row don't match. When two
     * rows share a title, the earlier one is returned.
     */
    private fun jobRow(title: String) =
        views(files.jobsList).filterIsInstance<ViewGroup>().first { g -> g.parent == files.jobsList && texts(g).any { it.startsWith(title) } }

    @Test fun browsesThisPhoneFromDownloadThroughFoldersAndBackOut() {
        File(download, "a.txt").writeText("a")
        File(download, "photos").mkdir()
        File(roots, "notes.txt").writeText("n")
        start()
        activity.showScreen(Screen.FILES)
        waitFor { rows() == listOf("a.txt", "photos") }
        val root = files.localRoot!!.label
        // The phone's side opens inside Download, not at the root, so notes.txt is hidden until
        // the root crumb is clicked.
        assertEquals(listOf(root, "Download"), crumbs())

        tap("photos")
        waitFor { files.entries != null }
        assertEquals(listOf(root, "Download", "photos"), crumbs())
        assertTrue(texts().contains("This folder is empty."))

        click(root, files.crumbScroll)
        waitFor { rows() == listOf("Download", "notes.txt") }
        tap("Download")
        waitFor { rows() == listOf("a.txt", "photos") }
        // The first back returns to the root. The second, from the root, hides the whole screen.
        back()
        waitFor { rows() == listOf("Download", "notes.txt") }
        back()
        assertEquals(View.GONE, files.view.visibility)
    }

    @Test fun aFolderThatCantBeListedShowsItsError() {
        File(download, "gone").mkdir()
        start()
        activity.showScreen(Screen.FILES)
        waitFor { rows() == listOf("gone") }
        // The folder is deleted after it is listed, so the tap lists a path that is gone. The
        // error text must contain its name, and no rows remain.
        File(download, "gone").delete()
        tap("gone")
        waitFor { files.loadError != null }
        assertTrue(texts().any { it.contains("gone") && it == files.loadError })
        assertEquals(emptyList<String>(), rows())
    }

    @Test fun browsesADevicesFilesAndClosesTheSessionWhenLeaving() {
        File(roots, "shared").mkdir()
        File(roots, "shared/y.txt").writeText("y")
        start()
        openDevice()
        // Opening the device adds it to the status's fileMode. Backing out from its root removes
        // it and clears peerId.
        assertTrue(BwbListener.statusView!!.fileMode.any { it.id == peer })
        assertEquals(listOf("Download", "shared"), rows())

        tap("shared")
        waitFor { rows() == listOf("y.txt") }
        assertEquals("shared", crumbs().last())
        back()
        waitFor { rows() == listOf("Download", "shared") }
        back()
        waitFor { BwbListener.statusView!!.fileMode.none { it.id == peer } }
        assertEquals(null, files.peerId)
        assertEquals(View.GONE, files.view.visibility)
    }

    @Test fun selectsAndSendsEachWayAndShowsTheTransfers() {
        File(download, "a.txt").writeText("up")
        File(roots, "inbox").mkdir()
        File(roots, "outbox").mkdir()
        File(roots, "outbox/b.txt").writeText("down")
        start()
        openDevice()
        tap("inbox")
        waitFor { files.remotePath == listOf("inbox") }

        // Switching to this phone keeps the remote path at inbox, so the send below writes
        // roots/inbox/a.txt.
        click("This phone")
        waitFor { rows() == listOf("a.txt") }
        press("a.txt")
        assertTrue(texts().contains("1 selected"))
        click("Send to Desk")
        waitFor { File(roots, "inbox/a.txt").isFile }
        assertTrue(files.selected.isEmpty())
        assertFalse(texts().contains("1 selected"))

        click("Desk")
        click("Desk · ${files.remoteRoot!!.label}", files.crumbScroll)
        waitFor { rows().contains("outbox") }
        tap("outbox")
        waitFor { rows() == listOf("b.txt") }
        press("b.txt")
        // Tapping a row that is already selected unselects it, so the selection is empty again.
        tap("b.txt")
        assertTrue(files.selected.isEmpty())
        press("b.txt")
        click("Copy to this phone")
        waitFor { File(download, "b.txt").isFile }
        assertEquals("down", File(download, "b.txt").readText())

        click("Transfers (2)")
        waitFor { texts(files.jobsList).any { it.startsWith("From Desk: b.txt") } }
        assertTrue(texts(files.jobsList).any { it.startsWith("To Desk: a.txt") })
        jobRow("To Desk: a.txt").performClick()
        // Expanding the row lists its items with byte progress. Here that is 2 B of 2 B, matching
        // the two bytes of "up".
        assertTrue(texts(jobRow("To Desk: a.txt")).any { it.startsWith("a.txt · 2 B of 2 B") })
    }

    @Test fun showsMoreItemsAndPausesResumesAndCancelsJobs() {
        File(download, "many").mkdir()
        for (i in 1..201) File(download, "many/f$i").writeText("x")
        start()
        openDevice()
        click("This phone")
        waitFor { rows() == listOf("many") }
        press("many")
        click("Send to Desk")
        waitFor { File(roots, "many/f201").isFile }

        click("Transfers (1)")
        jobRow("To Desk: many").performClick()
        val items = { texts(jobRow("To Desk: many")).count { it.startsWith("many") } }
        // With 201 files the expanded row shows 200 lines starting with "many". Show more raises
        // that count to 202.
        assertEquals(200, items())
        click("Show more", files.jobsList)
        assertEquals(202, items())

        // Sending the same folder again stops at the first name taken, so the job waits.
        press("many")
        click("Send to Desk")
        // The second send meets names already taken, so the core sets an open question and the job
        // waits.
        waitFor { BwbListener.statusView!!.ask != null }
        val title = "To Desk: many"
        waitFor { views(files.jobsList).count { v -> v is TextView && v.text.startsWith(title) } == 2 }
        // Two rows now share the title, and the waiting job is taken as the last child of the
        // list.
        val waiting = { files.jobsList.getChildAt(files.jobsList.childCount - 1) as ViewGroup }
        click("Pause", waiting())
        waitFor { texts(waiting()).any { it.endsWith("paused") } }
        click("Resume", waiting())
        // Resume puts the job back to "asking" because the question is still open.
        waitFor { texts(waiting()).any { it.endsWith("asking") } }
        click("Cancel", waiting())
        // After the cancel, only the first, finished job is left in the status.
        waitFor { BwbListener.statusView!!.jobs.size == 1 }
        click("Pause all", files.jobsList)
        click("Cancel all", files.jobsList)
        waitFor { texts(files.jobsList) == listOf("No transfers.") }
    }

    @Test fun aFailedTransferOffersRetryAndCancel() {
        File(download, "box/sub").mkdirs()
        File(roots, "box").mkdir()
        // A file sits where the sent folder has a subfolder, so the send fails. Deleting the file
        // is what lets Retry create the folder.
        File(roots, "box/sub").writeText("in the way")
        start()
        openDevice()
        click("This phone")
        waitFor { rows() == listOf("box") }
        press("box")
        click("Send to Desk")
        waitFor { texts(jobRow("To Desk: box")).containsAll(listOf("Retry", "Cancel")) }
        File(roots, "box/sub").delete()
        click("Retry", jobRow("To Desk: box"))
        waitFor { File(roots, "box/sub").isDirectory && texts(jobRow("To Desk: box")).none { it == "Retry" } }
    }

    @Test fun makesAndRenamesFoldersHereAndOnTheDeviceAndShowsARefusal() {
        start()
        activity.showScreen(Screen.FILES)
        waitFor { files.entries != null }
        click("New folder")
        answerDialog("docs")
        waitFor { rows() == listOf("docs") }
        click("New folder")
        answerDialog("docs")
        // A taken name on this phone is refused with a toast.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        press("docs")
        click("Rename")
        answerDialog("papers")
        waitFor { rows() == listOf("papers") }

        openDevice()
        click("New folder")
        answerDialog("rdocs")
        waitFor { rows().contains("rdocs") }
        assertTrue(File(roots, "rdocs").isDirectory)
        press("rdocs")
        click("Rename")
        answerDialog("rpapers")
        waitFor { rows().contains("rpapers") && !rows().contains("rdocs") }
        // On the device a refusal shows instead as a new errorSeq and a set lastError. The seq is
        // saved first so the change can be seen.
        val seq = BwbListener.statusView!!.errorSeq
        click("New folder")
        answerDialog("rpapers")
        waitFor { BwbListener.statusView!!.errorSeq != seq }
        assertNotNull(BwbListener.statusView!!.lastError)
    }

    @Test fun asksAboutATakenNameAndAppliesTheAnswer() {
        File(download, "c.txt").writeText("old")
        File(download, "d.txt").writeText("old")
        File(roots, "outbox").mkdir()
        File(roots, "outbox/c.txt").writeText("new!")
        File(roots, "outbox/d.txt").writeText("new!")
        start()
        openDevice()
        tap("outbox")
        waitFor { rows() == listOf("c.txt", "d.txt") }

        // The wait ends once the panel's open dialog carries its second part, the sheet that asks
        // about a taken name.
        fun copy(vararg names: String) {
            names.forEach { press(it) }
            click("Copy to this phone")
            waitFor { files.openDialog?.second != null }
        }
        fun answer(choice: String, all: Boolean) {
            val sheet = files.openDialog!!.second!!.dialog
            assertTrue(texts(sheet.window!!.decorView).any { it.endsWith("is already there") })
            // Checked, the choice applies to every remaining clash. One "Keep both" therefore
            // gives both c (2).txt and d (2).txt.
            views(sheet.window!!.decorView).filterIsInstance<CheckBox>().single().isChecked = all
            click(choice, sheet.window!!.decorView)
            assertFalse(sheet.isShowing)
        }
        copy("c.txt", "d.txt")
        answer("Keep both", true)
        waitFor { File(download, "c (2).txt").isFile && File(download, "d (2).txt").isFile }

        copy("c.txt")
        answer("Overwrite", false)
        waitFor { File(download, "c.txt").readText() == "new!" }

        copy("d.txt")
        answer("Skip", false)
        waitFor { BwbListener.statusView!!.ask == null }
        assertEquals("old", File(download, "d.txt").readText())
        // Skip leaves the old content in place, and the job ends reading "done · 1 skipped".
        waitFor { texts(jobRow("From Desk: d.txt")).any { it.endsWith("done · 1 skipped") } }
    }

    @Test fun asksForAllFilesAccess() {
        val app = RuntimeEnvironment.getApplication()
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // With the all-files op set to MODE_ERRORED, the panel shows the access prompt instead of
        // a listing.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        start()
        activity.showScreen(Screen.FILES)
        waitFor { files.entries != null }
        assertTrue(texts().contains("Allow access to all files to browse this phone's storage."))
        click("Allow")
        // The settings page offers the switch only to an app whose manifest asks for it.
        assertTrue(app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE))
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        // Pausing and resuming makes the panel check the op again after it is set to MODE_ALLOWED,
        // which removes the prompt.
        controller.pause().resume()
        assertFalse(texts().contains("Allow access to all files to browse this phone's storage."))
    }
}
