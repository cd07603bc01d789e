/*
 * The Shizuku user service: Shizuku makes it with its no-argument constructor inside its own
 * shell process, so it is a plain Binder, not an Android service, and has no manifest entry.
 * Transaction 1 names a package; the service lets that package project the screen without asking
 * each time (app-op PROJECT_MEDIA) and answers with the exit status of appops, 0 when it worked.
 */
package local.bwb

import android.os.Binder
import android.os.Parcel
import rikka.shizuku.ShizukuApiConstants

class GrantService : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            1 -> {
                val pkg = data.readString()
                reply?.writeInt(
                    try {
                        Runtime.getRuntime().exec(arrayOf("appops", "set", pkg, "PROJECT_MEDIA", "allow")).waitFor()
                    } catch (e: Exception) {
                        // appops could not be run at all.
                        -1
                    }
                )
                return true
            }
            // Shizuku's destroy transaction: removing the user service does not end this process.
            ShizukuApiConstants.USER_SERVICE_TRANSACTION_destroy -> {
                reply?.writeNoException()
                System.exit(0)
            }
        }
        return false
    }
}
