/*
 * Performs one log panel command, picked by tag, on the LogPanel it holds. The commands are: pass
 * the panel's tab to its settings object, copy or share the exported log text, resume auto scroll,
 * clear the filter, or toggle problemsOnly. Copy and share both take their text from exportText.
 * The count shown after copying comes from filteredEntries.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** An action of the log panel. */
public final class LogCommand implements y3.a_2 {
    public final LogPanel host;
    public final int tag;

    public LogCommand(LogPanel logPanel, int i) {
        this.tag = i;
        this.host = logPanel;
    }

    @Override // y3.a_2
    public final Object a() {
        switch (this.tag) {
            case 0:
                LogPanel logPanel = this.host;
                logPanel.settings.a(logPanel.tab);
                return o3.k_2.a;
            case 1:
                LogPanel panel = this.host;
                // For example, 1 entry gives "1 line copied" and 3 give "3 lines copied". The
                // toast appears even when no clipboard service was found and nothing was copied.
                int count = panel.filteredEntries().size();
                Context context = panel.activity;
                ClipboardManager clipboardManager = context.getSystemService(ClipboardManager.class);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("bwb log", panel.exportText()));
                }
                Toast.makeText(context, count + " " + (count == 1 ? "line" : "lines") + " copied", 0).show();
                return o3.k_2.a;
            case 2:
                LogPanel panel3 = this.host;
                Activity activity = panel3.activity;
                // The text goes out as a plain text SEND intent, wrapped in a chooser so the user
                // picks the receiving app.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", panel3.exportText());
                activity.startActivity(Intent.createChooser(intent, "Send the log"));
                return o3.k_2.a;
            case 3:
                LogPanel panel2 = this.host;
                // The refresher is posted only when auto scroll was off, so repeated presses do
                // not queue several refreshers. Its first run comes after 500 ms.
                if (!panel2.autoScroll) {
                    panel2.autoScroll = true;
                    panel2.logText.postDelayed(panel2.refresher, 500L);
                    return o3.k_2.a;
                }
                return o3.k_2.a;
            case 4:
                // Clearing the filter and toggling problemsOnly only change state; nothing is
                // redrawn in this class.
                this.host.filter = null;
                return o3.k_2.a;
            default:
                this.host.problemsOnly ^= true;
                return o3.k_2.a;
        }
    }
}
