/*
 * Reads the clipboard only after the window gains focus, because Android refuses clipboard reads
 * to apps without focus; a null read shows the no-text toast.
 */
package local.bwb;

import android.app.Activity;
import android.widget.Toast;

import app.ui.BwbListener;

// Sends the clipboard text once the window has focus, then finishes.
public final class ClipActivity extends Activity {
    @Override public final void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (!focused || isFinishing()) return;
        String text = BwbListener.readClipboard(this, true);
        Toast.makeText(this,
            text == null ? "No text on the clipboard" : "Clipboard sent",
            Toast.LENGTH_SHORT).show();
        finish();
    }
}
