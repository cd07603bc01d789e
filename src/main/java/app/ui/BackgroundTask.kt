/*
 * Runs one of four jobs, chosen by mode, and casts the three untyped slots back to the types that
 * job needs. Both secondary constructors reorder their arguments into these slots, so the casts in
 * run must follow the slot order each constructor uses. Mode 0 applies a finished folder listing
 * to a FilesPanel and mode 1 opens a root. Mode 2 copies shared content into the cache, hands the
 * paths to the core and posts ShareResultTask to the UI thread. Any other mode removes the Shizuku
 * user service and reports the app-op answer.
 */
package app.ui

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.provider.OpenableColumns
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import local.bwb.ShareActivity
import local.bwb.core.EntryView
import local.bwb.core.RootView
import rikka.shizuku.Shizuku

/**
 * One background task, picked by [mode]: apply a folder listing, open a root, copy shared
 * files, or drop the Shizuku user service.
 */
internal class BackgroundTask(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val mode: Int,
) : Runnable {
    /** Drop the Shizuku user service, then tell the user how the app-op query went. */
    constructor(
        gone: BinderServiceConnection,
        confirm: ToastOrRefreshAction,
        version: Int?,
        config: Shizuku.UserServiceArgs,
    ) : this(confirm, version, config, 3)

    /** Open [path] under [place] in the files panel. */
    constructor(place: RootView?, path: String?, jumpUp: FilesPanel) : this(path, jumpUp, place, 1)

    override fun run() {
        when (mode) {
            0 -> {
                val path = first as String?
                val panel = second as FilesPanel
                // The listing arrives as the list or as the Throwable that ended it, so a failed
                // load still reaches the panel, as an error.
                val result = (third as? Throwable)?.let { Result.failure<List<EntryView>>(it) }
                    ?: Result.success(third as List<EntryView>)
                // A listing for a folder the panel has since left is dropped.
                if (path == panel.localDir) {
                    // On failure, entries become an empty list and loadError takes the exception
                    // message, or "Failed" when it has none; on success, loadError is set back to
                    // null.
                    panel.entries = result.getOrNull() ?: emptyList()
                    panel.loadError = result.exceptionOrNull()?.let { it.message ?: "Failed" }
                    // Unless the panel asks to keep it, the selection is pruned to names in the
                    // new listing; e.g. selected {a, b} with entries [b, c] leaves {b}.
                    if (!panel.keepSelection) {
                        panel.selected.retainAll((panel.entries ?: emptyList()).map { it.name }.toSet())
                    }
                    panel.render()
                }
            }
            1 -> {
                // The secondary constructor stores the path first, the panel second and the root
                // third, which is the order read back here.
                val path = first as String?
                val jumpUp = second as FilesPanel
                val place = third as RootView?
                if (place != null && path != null) {
                    jumpUp.localRoot = RootPlace(place.path, place.label)
                    jumpUp.openLocal(path)
                }
            }
            // Copy the shared content into the cache, hand the copies to the core, then
            // finish on the UI thread.
            2 -> {
                val ctx = first as Context
                val uris = second as List<Uri>
                val self = third as ShareActivity
                val outdir = File(ctx.cacheDir, "clip-out")
                // Files from the previous share are no longer needed.
                outdir.deleteRecursively()
                outdir.mkdirs()
                val paths = ArrayList<String>()
                // Each URI is copied on its own, and one that fails to read is logged and skipped,
                // so paths may end up shorter than uris.
                uris.forEachIndexed { i, uri ->
                    val path = try {
                        // The display name may be null when the query returns no cursor or no row.
                        val name = self.contentResolver.query(
                            uri,
                            arrayOf(OpenableColumns.DISPLAY_NAME),
                            null,
                            null,
                            null,
                        )?.use {
                            if (it.moveToFirst()) it.getString(0) else null
                        }
                        var dest = File(outdir, safeFileName(i, name))
                        // A clash with an earlier copy gets the index as a prefix; e.g. index 1
                        // over an existing notes.txt becomes 1-notes.txt.
                        if (dest.exists()) dest = File(outdir, "$i-${dest.name}")
                        // When no input stream is returned, the block is skipped and path stays
                        // null, so the URI is dropped.
                        self.contentResolver.openInputStream(uri)?.use { input ->
                            FileOutputStream(dest).use { input.copyTo(it) }
                            dest.path
                        }
                    } catch (e: Exception) {
                        // Only the exception class name is logged, not its message.
                        Log.w("bwb", "share: cannot read a shared file: ${e::class.java.simpleName}")
                        null
                    }
                    if (path != null) paths.add(path)
                }
                // A core that is already running is reused; otherwise one is started, and a
                // failure there leaves serveCore null.
                val serveCore = BwbListener.core ?: try {
                    BwbListener.ensureCore(ctx)
                } catch (e: Throwable) {
                    null
                }
                // The core gets the list only when at least one copy succeeded and a core exists.
                if (paths.isNotEmpty() && serveCore != null) serveCore.clipboardFiles(paths)
                // ShareResultTask is posted in every case, so the UI learns the outcome even when
                // nothing was copied or no core came up.
                self.runOnUiThread(ShareResultTask(paths, serveCore, ctx, self))
            }
            else -> {
                val confirm = first as ToastOrRefreshAction
                val version = second as Int?
                val config = third as Shizuku.UserServiceArgs
                // Answered or not, the service is removed.
                runCatching {
                    Shizuku.unbindUserService(config, null, true)
                }
                confirm.invoke(
                    when (version) {
                        0 -> null
                        null -> "Shizuku did not answer"
                        else -> "Android refused it (appops $version)"
                    }
                )
            }
        }
    }
}
