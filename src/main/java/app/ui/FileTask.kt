/*
 * Moves the files panel to a breadcrumb entry, and the constructor used picks the mode. Built from
 * a path string, it browses a remote root with the first index + 1 remote names and then redraws.
 * Built from a list of segments, it navigates to the local path formed by host.path and the first
 * index + 1 segments.
 */
package app.ui

import java.io.File
import java.io.Serializable

class FileTask : () -> Unit {
    private val store: FilesPanel
    private val host: RootPlace
    private val target: Serializable

    constructor(store: FilesPanel, segs: ArrayList<*>, host: RootPlace, index: Int) {
        kind = 1
        this.store = store
        this.target = segs
        this.host = host
        this.index = index
    }

    constructor(store: FilesPanel, path: String, host: RootPlace, index: Int) {
        kind = 0
        this.store = store
        this.target = path
        this.host = host
        this.index = index
    }

    /**
     * kind is 0 for the path constructor and 1 for the segments constructor; index is the last
     * breadcrumb position kept, counted from 0.
     */
    private val kind: Int
    private val index: Int
    override fun invoke() {
        when (kind) {
            0 -> {
                store.openRemote(
                    target as String,
                    host,
                    store.remotePath.take(index + 1)
                )
                store.render()
            }
            else -> store.openLocal(
                File(
                    host.path,
                    (target as ArrayList<*>).take(index + 1).joinToString("/")
                ).path
            )
        }
    }
}
