/*
 * Performs one log panel command, picked by tag, on the LogPanel it holds. The commands are: pass
 * the panel's tab to its navigate callback, copy or share the exported log text, resume auto scroll,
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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** An action of the log panel. */
public final class LogCommand implements Function0<Unit> {
    public final LogPanel host;
    public final int tag;

    public LogCommand(LogPanel logPanel, int i) {
        this.tag = i;
        this.host = logPanel;
    }

    /** The same command, with its arguments in the (tag, panel) order the log panel uses. */
    public LogCommand(int i, LogPanel logPanel) {
        this(logPanel, i);
    }

    @Override
    public final Unit invoke() {
        switch (this.tag) {
            case 0:
                LogPanel logPanel = this.host;
                logPanel.navigate.invoke(logPanel.getTab());
                return Unit.INSTANCE;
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
                return Unit.INSTANCE;
            case 2:
                LogPanel panel3 = this.host;
                Activity activity = panel3.activity;
                // The text goes out as a plain text SEND intent, wrapped in a chooser so the user
                // picks the receiving app.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", panel3.exportText());
                activity.startActivity(Intent.createChooser(intent, "Send the log"));
                return Unit.INSTANCE;
            case 3:
                LogPanel panel2 = this.host;
                // The refresher is posted only when auto scroll was off, so repeated presses do
                // not queue several refreshers. Its first run comes after 500 ms.
                if (!panel2.autoScroll) {
                    panel2.autoScroll = true;
                    panel2.logText.postDelayed(panel2.refresher, 500L);
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            case 4:
                // Clearing the filter and toggling problemsOnly only change state; nothing is
                // redrawn in this class.
                this.host.filter = null;
                return Unit.INSTANCE;
            default:
                this.host.problemsOnly ^= true;
                return Unit.INSTANCE;
        }
    }
}
