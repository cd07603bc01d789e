/*
 * Collects helpers used by the activity and services: text editing around a selection, binder
 * calls, storage permission checks, a Shizuku connection, speed preferences, and saving received
 * files. The text helpers share clampRange, so replaceRange and the backspace logic treat reversed
 * or out-of-range selections the same way. Speed values go from the "bwb" preferences through
 * loadSpeed and formatSpeed into the slider built by createSpeedSlider. Storage access is
 * requested and checked with the same version split: all-files access from Android 11 on, and the
 * write permission before that.
 */
package app.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.widget.LinearLayout
import java.io.File
import kotlin.math.roundToInt
import local.bwb.GrantService
import local.bwb.MainActivity
import local.bwb.ReachService
import rikka.shizuku.Shizuku

object AppUtils {
    val EMPTY_BYTES = ByteArray(0)
    val SINGLE_ZERO = byteArrayOf(0)

    // Puts the typed text in place of the selection; returns the new text and the cursor after the insertion.
    fun replaceRange(text: String, selectionStart: Int, selectionEnd: Int, typed: String): Pair<String, Int> {
        // With "hello", selection 3..1 and typed "X", clampRange gives (1,3), so the result is
        // "hXlo" with the cursor at 2.
        val (start, end) = clampRange(selectionStart, selectionEnd, text)
        return text.substring(0, start) + typed + text.substring(end) to start + typed.length
    }

    var cachedRange: Pair<String, String>? = null

    // Orders the selection bounds and keeps them inside the text; a negative bound means the end of the text.
    fun clampRange(selectionStart: Int, selectionEnd: Int, content: String): Pair<Int, Int> {
        // If either bound is negative, both collapse to the end, so the typed text is appended.
        if (selectionStart < 0 || selectionEnd < 0) return content.length to content.length
        // The bounds are swapped and then clamped: (7,2) on "hello" gives (2,5).
        return minOf(selectionStart, selectionEnd).coerceIn(0, content.length) to
            maxOf(selectionStart, selectionEnd).coerceIn(0, content.length)
    }

    // Sends cmd to the GrantService binder and returns its int reply.
    fun transactForInt(binder: IBinder, cmd: String): Int {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeString(cmd)
            // Transaction code 1 carries the command string, and a false return means the binder
            // did not handle the call, so it throws instead of reading the reply.
            if (!binder.transact(1, data, reply, 0)) throw IllegalStateException("not a GrantService")
            reply.readInt()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    /**
     * Any other key code gives null, so callers can skip keys that have no mapping.
     */
    fun mapKeyCode(keyCode: Int): Int? = when (keyCode) {
        41 -> 1
        58 -> 3
        74 -> 2
        else -> null
    }

    @JvmStatic
    fun requestAllFilesAccess(activity: MainActivity) {
        // From Android 11, all-files access can only be granted by the user on a Settings screen,
        // so the app opens that screen instead of showing a permission dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:${activity.packageName}")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                // No per-app page to deep-link to, so open the general one.
                try {
                    activity.startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                } catch (e: Throwable) {
                    // Neither screen exists: nothing to open.
                }
            }
        } else {
            // Older versions use the runtime permission dialog, and the answer comes back to the
            // activity under request code 8.
            activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 8)
        }
    }

    /**
     * Checks the same grant that requestAllFilesAccess asks for on each version, so the two stay
     * paired.
     */
    fun hasStoragePermission(activity: MainActivity): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager()
        else activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /**
     * Registers a BinderServiceConnection for GrantService with Shizuku and reports any failure to
     * action as a message instead of throwing it.
     */
    @JvmStatic
    fun connectShizuku(activity: MainActivity, action: ToastOrRefreshAction) {
        val ourPackage = activity.packageName
        val args = ComponentName(ourPackage, GrantService::class.java.name)
        val config = Shizuku.UserServiceArgs(args).daemon(false).processNameSuffix("grant")
        val handler = Handler(Looper.getMainLooper())
        val u = BinderServiceConnection(ourPackage, handler, action, config)
        try {
            // Shizuku keeps one connection entry per service class and adds the user service.
            Shizuku.bindUserService(config, u)
        } catch (e: RuntimeException) {
            action.invoke("Shizuku stopped")
        }
    }

    /**
     * Off unless the preference has been saved as true.
     */
    fun isMouseButtonsEnabled(activity: MainActivity): Boolean =
        activity.getSharedPreferences("bwb", Context.MODE_PRIVATE).getBoolean("mouseButtons", false)

    // Saved speed factor, clamped to 0.05..3.
    fun loadSpeed(ctx: Context, prefKey: String): Float =
        ctx.getSharedPreferences("bwb", Context.MODE_PRIVATE)
            .getFloat(prefKey, if (prefKey == "computerPointerSpeed") 2f else 1f)
            .coerceIn(0.05f, 3f)

    // Two decimals without trailing zeros or separator, then a multiplication sign.
    fun formatSpeed(v: Float): String = "${"%.2f".format(v).trimEnd('0').trimEnd('.', ',')}×"

    // Shares the row's width with the other weighted children.
    fun createWeightedParams(): LinearLayout.LayoutParams {
        // Width 0 with weight 1 makes the layout size the child by weight, not by its content.
        return LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { marginEnd = 0 }
    }

    fun startReachService(context: Context) {
        try {
            // Starting a foreground service while the app is in the background can throw an
            // IllegalStateException subclass on recent Android versions, so it is logged and the
            // call returns.
            context.startForegroundService(Intent(context, ReachService::class.java))
        } catch (e: IllegalStateException) {
            Log.w("bwb", "stay reachable: not started: ${e.javaClass.simpleName}")
        }
    }

    // Copies a received file, or every file of a received folder, into Downloads/bwb/<rel>;
    // returns the number of files handled, 0 on a failure. Only the exception's type is logged.
    fun copyFileToDownloads(context: Context, file: File, rel: String): Int {
        // A plain file is written through a MediaStore Downloads entry with a relative path, not
        // through a direct file path.
        if (!file.isDirectory) {
            try {
                val cv = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, file.name)
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/bwb/" + rel)
                }
                // A null insert result means no entry was created, which counts as 0.
                val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv)
                    ?: return 0
                context.contentResolver.openOutputStream(uri)?.use { o -> file.inputStream().use { i -> i.copyTo(o) } }
                    ?: return 1
                return 1
            } catch (e: Exception) {
                Log.w("bwb", "clipboard: cannot save a received file: ${e.javaClass.simpleName}")
                return 0
            }
        }
        // A folder recurses with its name added to rel: folder "pics" holding two files, with rel
        // "", saves both under Downloads/bwb/pics/ and returns 2, while an unlistable folder gives
        // 0.
        return file.listFiles()?.sumOf { copyFileToDownloads(context, it, "$rel${file.name}/") } ?: 0
    }

    /**
     * Builds a SeekBar in steps of 0.05 over 0.05..3, shows the saved value in the given TextView,
     * and hands changes to SpeedSeekListener.
     */
    fun createSpeedSlider(value: android.widget.TextView, prefKey: String, context: MainActivity, callback: (Float) -> Unit): android.widget.SeekBar {
        return android.widget.SeekBar(context).apply {
            max = 59
            // Position is speed / 0.05 - 1, so 0.05 gives 0, 1.0 gives 19 and 3.0 gives 59, which
            // matches max.
            progress = (loadSpeed(context, prefKey) / 0.05f).roundToInt() - 1
            value.text = formatSpeed(loadSpeed(context, prefKey))
            // Label for accessibility services
            contentDescription = "Pointer speed"
            progressTintList = ColorStateList.valueOf(Palette.accent)
            thumbTintList = ColorStateList.valueOf(-1)
            setOnSeekBarChangeListener(SpeedSeekListener(value, prefKey, context, callback))
        }
    }
}
