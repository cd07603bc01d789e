/*
 * Runs one activity action chosen by kind: open pairing with the scanner or at page 2, restart on
 * a new thread, pause and open pricing, or enter picture-in-picture.
 */
package app.ui

import app.ui.UiHelpers.openPricing
import local.bwb.MainActivity

class MainActivityAction(private val activity: MainActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> { activity.showScreen(Screen.PAIR); activity.pairScreen.startScanner() }
            // The button is disabled before the thread starts, so further taps do nothing until it
            // is enabled again.
            1 -> { val b = activity.startOverButton; b.isEnabled = false; Thread(StartupTask(activity, 0)).start() }
            2 -> { AppState.paused=true; openPricing(activity) }
            3 -> { activity.showScreen(Screen.PAIR); activity.pairScreen.showPage(2) }
            else -> activity.enterPictureInPicture()
        }
    }
}
