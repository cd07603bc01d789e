/*
 * Runnable with two modes. Mode 0 finds a starting place: it takes the first of
 * Bwb_androidKt.localRoots, taking the result as a RootView and treating any exception as no root.
 * It then picks a path and hands the root and the path to the UI thread in a BackgroundTask. Any
 * other mode scrolls the panel's crumb bar to its right end.
 */
package app.ui;

import android.os.Environment;
import android.view.View;

import java.io.File;

import kotlin.collections.CollectionsKt;

import local.bwb.core.Bwb_androidKt;
import local.bwb.core.RootView;

/** The phone's suggested places and its Downloads folder, read off the UI thread. */
public final class LocalRootsLoader implements Runnable {
    public final int mode;
    public final FilesPanel host;

    public LocalRootsLoader(FilesPanel filesPanel, int i) {
        this.mode = i;
        this.host = filesPanel;
    }


    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                RootView rootView = null;
                try {
                    rootView = CollectionsKt.firstOrNull(Bwb_androidKt.localRoots());
                } catch (Exception ignored) {
                }
                String path = rootView != null ? rootView.getPath() : null;
                String str = null;
                if (path != null) {
                    File file = new File(path, Environment.DIRECTORY_DOWNLOADS);
                    // The Downloads subfolder is preferred only if it is an existing directory;
                    // otherwise the root path itself is used. For example, root
                    // /storage/emulated/0 gives /storage/emulated/0/Download. With no root, both
                    // the root and the path are null.
                    str = (file.isDirectory() ? file : null) != null ? file.getPath() : str;
                }
                if (str == null && rootView != null) {
                    str = rootView.getPath();
                }
                FilesPanel panel = this.host;
                panel.activity.runOnUiThread(new BackgroundTask(rootView, str, panel));
                return;
            default:
                // 66 is View.FOCUS_RIGHT, so fullScroll moves to the last crumb.
                this.host.crumbScroll.fullScroll(View.FOCUS_RIGHT);
                return;
        }
    }
}
