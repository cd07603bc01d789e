/*
 * The speed slider's listener: position p means speed (p + 1) × 0.05. Each change is shown in the
 * value label, saved under the slider's preference key and handed to the callback.
 */
package app.ui

import android.content.Context
import android.widget.SeekBar
import android.widget.TextView
import local.bwb.MainActivity

class SpeedSeekListener(
    private val value: TextView,
    private val prefKey: String,
    private val activity: MainActivity,
    private val callback: (Float) -> Unit,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val speed = (progress + 1) * 0.05f
        value.text = AppUtils.formatSpeed(speed)
        activity.getSharedPreferences("bwb", Context.MODE_PRIVATE).edit().putFloat(prefKey, speed).apply()
        callback(speed)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
