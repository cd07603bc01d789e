/*
 * Receives files shared from other apps (one or several) and, with no UI of its own, hands them
 * to BackgroundTask mode 2, which copies them and puts them on the core's clipboard; the
 * ShareResultTask that follows says how it went and finishes this activity.
 */
package local.bwb

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.ui.BackgroundTask

class ShareActivity : Activity() {
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A re-created activity has its copy already under way.
        if (savedInstanceState != null) return
        val uris: List<Uri> =
            if (intent.action == Intent.ACTION_SEND_MULTIPLE) intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: emptyList()
            else listOfNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        Thread(BackgroundTask(applicationContext, uris, this, 2)).start()
    }
}
