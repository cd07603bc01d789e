package app.ui

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** A service note: its title, its text and its action. */
data class ServiceNote(val title: String, val text: String, val action: String)

/** A notification for a foreground service, on the app's one low-importance channel. */
fun serviceNotification(context: Context, title: String, text: String): Notification.Builder {
    context.getSystemService(NotificationManager::class.java)!!
        .createNotificationChannel(NotificationChannel("bwb", "bwb", NotificationManager.IMPORTANCE_LOW))
    return Notification.Builder(context, "bwb")
        .setSmallIcon(android.R.drawable.stat_sys_upload)
        .setContentTitle(title)
        .setContentText(text)
        .setOngoing(true)
}
