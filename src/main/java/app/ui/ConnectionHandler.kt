/*
 * The files panel's answer to its name dialog, chosen by tag. Tag 1 makes a folder with the given
 * name in the folder on screen, on this phone or on the device.
 */
package app.ui

import local.bwb.core.mkdirLocal

class ConnectionHandler(private val panel: FilesPanel, private val tag: Int) : (String) -> Unit {
    override fun invoke(name: String) {
        when (tag) {
            1 -> if (!panel.remote) {
                val dir = panel.localDir ?: return
                // mkdirLocal answers null or the error text; ListLocalTask mode 1 shows the
                // error or reloads the listing on the UI thread.
                Thread { panel.activity.runOnUiThread(ListLocalTask(mkdirLocal(dir, name), panel)) }.start()
            } else {
                val peer = panel.peerId ?: return
                val root = panel.remoteRoot ?: return
                BwbListener.core?.mkdir(peer, root.path, panel.remotePath + name)
            }
        }
    }
}
