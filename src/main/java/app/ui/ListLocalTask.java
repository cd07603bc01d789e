/*
 * Runnable with two jobs, chosen by which constructor built it. Mode 0 calls
 * Bwb_androidKt.listLocal on the running thread and hands the result to the UI thread in a
 * BackgroundTask; a failure is handed over as the Throwable itself. Mode 1 shows the
 * path string as a long toast, or reloads the listing when the string is null.
 */
package app.ui;

import android.widget.Toast;

import local.bwb.core.Bwb_androidKt;

/** A directory's contents being read from the phone, off the UI thread. */
public final class ListLocalTask implements Runnable {
    public final String path;
    public final FilesPanel host;
    public final int mode;

    /**
     * Argument order alone selects the mode. (panel, path) gives mode 0, and (path, panel) gives
     * mode 1.
     */
    public ListLocalTask(FilesPanel filesPanel, String str) {
        this.mode = 0;
        this.host = filesPanel;
        this.path = str;
    }

    public ListLocalTask(String str, FilesPanel filesPanel) {
        this.mode = 1;
        this.path = str;
        this.host = filesPanel;
    }


    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                String str = this.path;
                Object obj;
                try {
                    obj = Bwb_androidKt.listLocal(str);
                } catch (Throwable th) {
                    obj = th;
                }
                FilesPanel panel = this.host;
                panel.activity.runOnUiThread(new BackgroundTask(str, panel, obj, 0));
                return;
            default:
                String str2 = this.path;
                FilesPanel panel2 = this.host;
                if (str2 != null) {
                    Toast.makeText(panel2.activity, str2, 1).show();
                } else {
                    panel2.reloadListing();
                }
                return;
        }
    }
}
