/*
 * Applies a settings switch as soon as it is flipped, choosing the setting by the index it was
 * built with. Indices 0 and 1 save the internet and nearby choices in the bwb preferences and pass
 * them to the core. Index 2 sets screen sharing and then refreshes the page's accessibility state,
 * 3 sets file access, and any other index controls staying reachable. That last case saves the
 * choice, starts or stops ReachService, may ask for notification permission, and always updates
 * the page's battery row.
 */
package app.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.CompoundButton
import app.ui.UiHelpers.isReachEnabled
import app.ui.UiHelpers.setFileAccess
import app.ui.UiHelpers.setScreenShare
import local.bwb.ReachService

/** Handles the settings page's switches, picked by index. */
class SettingSwitchListener(private val handler: SettingsPage, private val settingIndex: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        val activity = handler.activity
        when (settingIndex) {
            0 -> {
                activity.getSharedPreferences("bwb", Context.MODE_PRIVATE)
                    .edit().putBoolean("internet", isChecked).apply()
                // The core is told only if it exists; the saved value covers a later start.
                AppState.core?.setInternet(isChecked)
            }
            1 -> {
                activity.getSharedPreferences("bwb", Context.MODE_PRIVATE)
                    .edit().putBoolean("nearby", isChecked).apply()
                AppState.core?.setNearby(isChecked)
            }
            2 -> {
                setScreenShare(activity, isChecked)
                handler.refreshAccessibility()
            }
            3 -> {
                setFileAccess(activity, isChecked)
            }
            else -> {
                // Turning it off is saved only while it is still enabled.
                val enabling = isChecked
                // Switching on always goes through; switching off is saved and acted on only while
                // reach is still enabled.
                if (enabling || isReachEnabled(activity)) {
                    activity.getSharedPreferences("bwb", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("reach", isChecked)
                        .apply()

                    val intent = Intent(activity, ReachService::class.java)
                        .setAction("local.bwb.REACH_STOP")

                    if (isChecked) {
                        AppUtils.startReachService(activity)
                    } else {
                        // Starting a service can throw IllegalStateException when the app is not
                        // allowed to start services in the background, so a failed stop is logged,
                        // not raised.
                        try {
                            activity.startService(intent)
                        } catch (e: IllegalStateException) {
                            Log.w("bwb", "stay reachable: not stopped: ${e.javaClass.simpleName}")
                        }
                    }
                }
                // From API 33 the service's notification needs POST_NOTIFICATIONS, so it is
                // requested with code 9 when reach is turned on without it.
                if (isChecked && Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 9)
                }
                // Refreshed in every case, including when switching off was not acted on.
                handler.updateBatteryRow()
            }
        }
    }
}
