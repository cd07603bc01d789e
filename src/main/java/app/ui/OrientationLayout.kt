/*
 * Ties the remote viewer panel's screen settings to whether it is visible. While the panel is
 * shown, this hides the system bars, sets the orientation from the viewOrientation preference and
 * posts the panel's pending task again. When it is hidden, each of these is undone and the panel
 * mode is set to NONE.
 */
package app.ui

import android.content.pm.ActivityInfo
import android.widget.FrameLayout
import local.bwb.MainActivity

/** Applies the view orientation setting while the panel is shown and releases it when hidden. */
class OrientationLayout(private val controller: MainScreen, activity: MainActivity) : FrameLayout(activity) {
    override fun onVisibilityAggregated(isVisible: Boolean) {
        val activity = controller.activity
        val rootView = controller.rootView
        val pendingTask = controller.pendingTask
        super.onVisibilityAggregated(isVisible)
        if (isVisible) {
            controller.setSystemBarsVisible(false)
            // A missing or unknown value falls back to auto, which leaves the orientation
            // unspecified.
            val submode = controller.prefs.getString("viewOrientation", "auto") ?: "auto"
            val want = when (submode) {
                "portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            activity.setRequestedOrientation(want)
            // Removing the task before posting it keeps only one copy queued when visibility flips
            // several times.
            rootView.removeCallbacks(pendingTask)
            rootView.post(pendingTask)
        } else {
            rootView.removeCallbacks(pendingTask)
            controller.setSystemBarsVisible(true)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            controller.setPanelMode(ViewerMode.NONE)
        }
    }
}
