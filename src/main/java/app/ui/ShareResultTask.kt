/*
 * The end of a share into the app, on the UI thread: says how many files are ready to paste on
 * the computer, or why none are, and finishes the share activity.
 */
package app.ui

import android.content.Context
import android.widget.Toast
import local.bwb.core.Bwb
import local.bwb.ShareActivity

class ShareResultTask(
    private val paths: ArrayList<String>,
    private val core: Bwb?,
    private val ctx: Context,
    private val activity: ShareActivity,
) : Runnable {
    override fun run() {
        val message = when {
            paths.isEmpty() -> "Nothing could be read"
            core == null -> "bwb is not running"
            paths.size == 1 -> "1 file ready to paste on the computer"
            else -> "${paths.size} files ready to paste on the computer"
        }
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
        activity.finish()
    }
}

/** A file name for the index-th shared file: its display name without folders, else one made up. */
fun safeFileName(index: Int, displayName: String?): String {
    val name = displayName?.substringAfterLast('/')?.substringAfterLast('\\')?.trim()
    return if (name.isNullOrEmpty() || name == "." || name == "..") "shared-${index + 1}" else name
}
