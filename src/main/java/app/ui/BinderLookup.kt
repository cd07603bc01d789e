/*
 * Asks the binder for an int answer off the main thread, then posts that answer through the
 * handler as a BackgroundTask that removes the user service and reports the result.
 */
package app.ui

import android.os.Handler
import android.os.IBinder
import rikka.shizuku.Shizuku

/** Queries the service behind [token] off the main thread and posts the answer through [handler]. */
internal class BinderLookup(
    private val token: IBinder?,
    private val arg: String?,
    private val handler: Handler,
    private val gone: BinderServiceConnection,
    private val confirm: ToastOrRefreshAction,
    private val config: Shizuku.UserServiceArgs,
) : Runnable {
    override fun run() {
        // Any failure, including a null token, becomes a null answer, which BackgroundTask reports
        // as Shizuku not answering.
        val answer = try {
            token?.let { AppUtils.transactForInt(it, arg!!) }
                ?: throw IllegalStateException("no binder")
        } catch (e: Exception) {
            null
        }
        handler.post(
            BackgroundTask(
                /* gone = */ gone,
                /* confirm = */ confirm,
                /* version = */ answer,
                /* config = */ config,
            ),
        )
    }
}
