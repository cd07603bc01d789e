/*
 * Serves the pictures that came from another device's clipboard, as content://local.bwb.clip/<name>,
 * read-only from the cache folder clip-pictures where BwbListener writes them.
 */
package local.bwb

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

class ClipProvider : ContentProvider() {
    override fun onCreate() = true

    override fun getType(uri: Uri) = "image/png"

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Only the last name counts, so no path leaves the folder.
        val name = File(uri.lastPathSegment ?: "").name
        return ParcelFileDescriptor.open(File(File(context!!.cacheDir, "clip-pictures"), name), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
