/*
 * One sink type for several callers, told apart by kind: the peer sheet's tab switch (0) and its
 * access edits (1), and the files panel's rename (3).
 */
package app.ui

import java.io.File
import kotlin.jvm.internal.Ref
import local.bwb.core.AccessView
import local.bwb.core.PeerView
import local.bwb.core.StatusView
import local.bwb.core.renameLocal

/**
 * A sink for the peer sheet: kind 0 takes a tab index and redraws the sheet held in the second
 * cell; kind 1 keeps an edited access and sends it to the core for the peer.
 */
class CallbackDispatcher(private val first: Any?, private val second: Any?, private val kind: Int) : (Any?) -> Unit {
    constructor(accessRef: Ref.ObjectRef<AccessView?>, entry: PeerView) : this(accessRef, entry, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                (first as Ref.IntRef).element = value as Int
                val status = BwbListener.statusView ?: return
                ((second as Ref.ObjectRef<Any?>).element as (StatusView) -> Unit)(status)
            }
            1 -> {
                (first as Ref.ObjectRef<AccessView?>).element = value as AccessView
                BwbListener.core?.setAccess((second as PeerView).id, value)
            }
            // Renames the entry named by first in the FilesPanel given as second to value.
            3 -> {
                val old = first as String
                val panel = second as FilesPanel
                val name = value as String
                if (!panel.remote) {
                    val dir = panel.localDir ?: return
                    // Off the UI thread; the error text, or null, goes to ListLocalTask mode 1,
                    // which shows the error or reloads the listing.
                    Thread {
                        panel.activity.runOnUiThread(ListLocalTask(renameLocal(File(dir, old).path, name), panel))
                    }.start()
                } else {
                    val peer = panel.peerId ?: return
                    val root = panel.remoteRoot ?: return
                    BwbListener.core?.rename(peer, root.path, panel.remotePath + old, name)
                }
            }
        }
    }
}
