/*
 * Runs one startup step for MainActivity, chosen by mode: 0 calls startOver and then starts the
 * core, 1 clears the status, 2 shows the lost-key message, and any other value starts the core
 * directly.
 */
package app.ui

import local.bwb.MainActivity
import local.bwb.core.startOver

class StartupTask(
  private val activity: MainActivity,
  private val mode: Int,
) : Runnable {

  override fun run() {
    when (this.mode) {
      0 -> {
        // Starting over is only done while no core is running.
        val error: String? =
          synchronized(BwbListener) {
            if (BwbListener.core == null) {
              startOver(activity.noBackupFilesDir.path, HardwareKeyStore(activity.applicationContext))
            } else {
              null
            }
          }
        // A non-null string is shown as an error on the UI thread; null, either because startOver
        // succeeded or because a core was already running, goes on to start.
        if (error != null) {
          activity.runOnUiThread { activity.setStatus(error, true) }
        } else {
          activity.startBwb()
        }
      }
      1 -> activity.setStatus("", false)
      2 ->
        activity.setStatus(
          "This phone's key was kept in its secure hardware, and it is gone: the phone's key store was reset, or this app's data came from another phone. bwb can't connect as this device any more. Start over with a new ID; your computers will pair with it again.",
          true,
        )
      else -> activity.startBwb()
    }
  }
}
