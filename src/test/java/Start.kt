/*
 * The app's start under Robolectric, its host here: `mvn -q test -Dtest=Start` builds MainActivity,
 * lets the main looper run until the core's first status has arrived, prints the texts on screen
 * and writes the window to <build dir>/start.png. Without a BWB_PEERS file it writes one listing a
 * single simulated device.
 */
import android.graphics.Bitmap
import android.credentials.ICredentialManager
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.BwbListener
import java.io.File
import local.bwb.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowServiceManager
import standin.GoogleIdTokenProvider
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Start {
    @Test
    fun start() {
        System.getenv("BWB_PEERS")?.let(::File)?.takeUnless { it.exists() }?.apply {
            parentFile?.mkdirs()
            writeText("a1b2c3d4\tOffice PC\n")
        }
        System.getenv("BWB_ROOTS")?.split(':')?.forEach { File(it).mkdirs() }
        // The host has no external storage until one is added; Environment.isExternalStorageManager reads it.
        ShadowEnvironment.addExternalDir("sdcard")
        // Robolectric's credential service never answers; the host registers the stand-in that does.
        ShadowServiceManager.addBinderService("credential", ICredentialManager::class.java, GoogleIdTokenProvider())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        // The core starts on its own thread and reports through the main looper.
        val until = System.currentTimeMillis() + 20000
        while ((BwbListener.statusView == null || texts(root).none { it.startsWith("bwb is running") || it.startsWith("It won't start") }) &&
            System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        for (text in texts(root)) println(text)
        // The sheets the devices' requests open (prompts, invites, a nudge's code) are windows of their own.
        for (dialog in ShadowDialog.getShownDialogs().filter { it.isShowing }) texts(dialog.window!!.decorView).forEach(::println)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The build's native folder, where the core is loaded from, lies in the build directory.
        val build = File(System.getProperty("jna.library.path") ?: "target/native").absoluteFile.parentFile
        val png = File(build, "start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote $png")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
