/*
 * Frees the shared core when any broadcast reaches this receiver.
 */
package app.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Releases the core and stops its view when the broadcast arrives. */
internal class ReleaseReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Both calls are skipped when no core exists, and release runs before stopView.
        BwbListener.core?.release()
        BwbListener.core?.stopView()
    }
}
