/*
 * Keeps the app in the foreground while it views or controls another device or copies files, with
 * the banner that bannerFor gives for the status as its notification. The banner's action button
 * comes back here as the intent's action and goes to the core. Turning the screen off reaches
 * ReleaseReceiver, which hands control back and ends the view. The service ends itself once the
 * status has no banner.
 */
package local.bwb

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import app.ui.BwbListener
import app.ui.ReleaseReceiver
import app.ui.bannerFor
import app.ui.serviceNotification
import local.bwb.core.JobAction
import local.bwb.core.StatusView

class ControlService : Service() {
    companion object {
        @Volatile var running = false
    }

    private val receiver = ReleaseReceiver()
    private val listener: (StatusView) -> Unit = { show(it) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
        // Screen-off is only delivered to receivers registered at run time.
        registerReceiver(receiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val core = BwbListener.core
        when (intent?.action) {
            "Release" -> core?.release()
            "Stop" -> core?.stopView()
            "Pause" -> core?.allJobs(JobAction.PAUSE)
            "End" -> BwbListener.statusView?.serving?.firstOrNull()?.let { core?.cancelServe(it.id) }
        }
        // The first start must be answered with a notification at once, even before any status.
        startForeground(1, serviceNotification(this, "bwb", "Connected").build())
        BwbListener.removeStatusListener(listener)
        BwbListener.addStatusListener(listener)
        return START_NOT_STICKY
    }

    private fun show(status: StatusView) {
        val note = bannerFor(status)
        if (note == null) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return
        }
        val action = PendingIntent.getService(
            this, 0, Intent(this, ControlService::class.java).setAction(note.action),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        startForeground(
            1,
            serviceNotification(this, note.title, note.text)
                .addAction(android.app.Notification.Action.Builder(null, note.action, action).build())
                .build(),
        )
    }

    override fun onDestroy() {
        running = false
        BwbListener.removeStatusListener(listener)
        unregisterReceiver(receiver)
        super.onDestroy()
    }
}
