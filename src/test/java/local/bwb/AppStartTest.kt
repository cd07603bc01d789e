/*
 * The app's start through MainActivity under Robolectric with the stand-in core: the devices screen
 * with the core's status, the tabs and back, an error the core reports, and starting over.
 */
package local.bwb

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.ui.BwbListener
import app.ui.Screen
import app.ui.StartupTask
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        File(System.getenv("BWB_PEERS")).apply { parentFile?.mkdirs(); writeText("a1b2c3d4\tOffice PC\n") }
        System.getenv("BWB_ROOTS").split(':').forEach { File(it).mkdirs() }
        // The host has no external storage until one is added; Environment.isExternalStorageManager reads it.
        ShadowEnvironment.addExternalDir("sdcard")
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        idleUntil { "bwb is running." in texts() }
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
    }

    @Test
    fun startsOnTheDevicesScreenWithTheCoreStatus() {
        val status = BwbListener.statusView!!
        assertTrue(visible(Screen.DEVICES))
        val shown = texts()
        assertTrue(shown.toString(), shown.any { status.name in it })
        assertTrue(shown.toString(), "Office PC" in shown)
    }

    @Test
    fun eachTabShowsItsScreenAndBackReturns() {
        for ((screen, label) in listOf(Screen.FILES to "Files", Screen.SETTINGS to "Settings")) {
            tab(label).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(label, visible(screen))
            assertTrue(label, !visible(Screen.DEVICES))
            // Back climbs out of a folder below the root (the root's Download) before it leaves the screen.
            repeat(3) {
                if (visible(screen)) {
                    @Suppress("DEPRECATION")
                    activity.onBackPressed()
                    shadowOf(Looper.getMainLooper()).idle()
                }
            }
            assertTrue(label, visible(Screen.DEVICES))
        }
    }

    @Test
    fun anErrorTheCoreReportsIsShown() {
        val seq = BwbListener.statusView!!.errorSeq
        // A device the core does not know makes it report an error.
        BwbListener.core!!.nudge("0badc0de")
        idleUntil { BwbListener.statusView!!.errorSeq != seq }
        val error = BwbListener.statusView!!.lastError
        assertTrue(!error.isNullOrEmpty())
        assertEquals(error, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startingOverMakesANewId() {
        val old = BwbListener.statusView!!.id
        // As after a start that lost its hardware key: no core, and the button is offered.
        BwbListener.core = null
        activity.runOnUiThread(StartupTask(activity, 2))
        val button = activity.window.decorView.find<Button> { it.text == "Start over with a new ID" }
        assertTrue(button.isShown)
        button.performClick()
        idleUntil { BwbListener.statusView!!.id != old && "bwb is running." in texts() }
        assertNotEquals(old, BwbListener.statusView!!.id)
        assertTrue(!button.isShown)
    }

    private fun visible(screen: Screen) = activity.screens[screen]!!.view.isShown

    // The tab bar is the root's last child.
    private fun tab(label: String): View {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        return root.getChildAt(root.childCount - 1).find<View> { it.contentDescription == label }
    }

    private fun texts(): List<String> = activity.window.decorView.all<TextView>().filter { it.isShown }.map { it.text.toString() }

    private fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out: ${texts()}", done())
    }

    private fun tree(view: View): List<View> =
        listOf(view) + (if (view is ViewGroup) (0 until view.childCount).flatMap { tree(view.getChildAt(it)) } else emptyList())

    private inline fun <reified T : View> View.all(): List<T> = tree(this).filterIsInstance<T>()

    private inline fun <reified T : View> View.find(test: (T) -> Boolean): T = all<T>().first(test)
}
