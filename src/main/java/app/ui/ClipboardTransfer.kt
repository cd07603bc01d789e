/*
 * Clipboard content that is not plain text: a picture copied here goes to the core as PNG, and
 * files another device put on its clipboard are saved to Downloads/bwb. Both run off the main
 * thread.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.widget.Toast
import java.io.ByteArrayOutputStream
import java.io.File

object ClipboardTransfer {
    /** Sends the copied picture at [uri] to the core, as PNG whatever its format was. */
    fun sendPicture(activity: Activity, uri: Uri) {
        try {
            val bitmap = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
            val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            BwbListener.core?.clipboardImage(png)
        } catch (e: Exception) {
            Log.w("bwb", "clipboard: cannot send a picture: " + e.javaClass.simpleName)
        }
    }

    /** Saves the files another device copied into Downloads/bwb and says how many. */
    fun putFiles(paths: List<String>, context: Context) {
        val saved = paths.sumOf { AppUtils.copyFileToDownloads(context, File(it), "") }
        BwbListener.mainHandler.post {
            Toast.makeText(context, "$saved ${if (saved == 1) "file" else "files"} saved to Downloads/bwb", Toast.LENGTH_SHORT).show()
        }
    }
}
