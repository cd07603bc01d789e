/*
 * A step for ScreenService on the main thread; kind 2, after the system ended the projection, ends
 * the share.
 */
package app.ui

import local.bwb.ScreenService

class ScreenServiceTask(private val service: ScreenService, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 2) service.stopSharing()
    }
}
