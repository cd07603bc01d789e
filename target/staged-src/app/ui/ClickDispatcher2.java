/*
 * Click listener whose kind decides how the two carried objects are cast and used. Kind 0 toggles
 * a files panel's lastJobId. Kind 1 runs an action, then rebuilds a log panel's chips and lines.
 * Kind 2 opens a URL through the settings page. Kind 3 and above give haptic feedback on the
 * carried view before running an action or a row's perform.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import local.bwb.core.JobView;

/**
 * A click listener that carries two values.
 */
public final class ClickDispatcher2 implements View.OnClickListener {
    public final Object first;
    public final int kind;
    public final Object second;

    public ClickDispatcher2(Object first, Object second, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                FilesPanel panel = (FilesPanel) this.first;
                JobView job = (JobView) this.second;
                o3.g_2 newId = panel.lastJobId;
                int jobId = job.getId_pVg5ArA();
                // Clicking the job already held clears lastJobId to null; clicking any other job
                // wraps its id in a new o3.g_2. For example, held 5 and clicked 7 gives 7, while
                // held 7 and clicked 7 gives null. Either way, the item limit goes back to 200
                // before the redraw.
                o3.g_2 next = (newId == null || newId.b != jobId) ? new o3.g_2(job.getId_pVg5ArA()) : null;
                panel.lastJobId = next;
                panel.itemLimit = 200;
                panel.render();
                return;
            case 1:
                y3.a_2 action = (y3.a_2) this.first;
                LogPanel panel2 = (LogPanel) this.second;
                action.a();
                panel2.rebuildChips();
                panel2.renderLines();
                return;
            case 2:
                SettingsPage settingsPage = (SettingsPage) this.first;
                String url = (String) this.second;
                UiHelpers.openUrl(settingsPage.activity, url);
                return;
            case 3:
                TextView textView = (TextView) this.first;
                y3.a_2 action2 = (y3.a_2) this.second;
                // Feedback constant 1 is HapticFeedbackConstants.VIRTUAL_KEY, and it fires before
                // the action runs.
                textView.performHapticFeedback(1);
                action2.a();
                return;
            default:
                LinearLayout panel3 = (LinearLayout) this.first;
                RowAction setting = (RowAction) this.second;
                panel3.performHapticFeedback(1);
                setting.perform();
                return;
        }
    }
}
