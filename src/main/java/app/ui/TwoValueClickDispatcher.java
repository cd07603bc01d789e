/*
 * Click listener whose kind decides how the two carried objects are cast and used. Kind 0 toggles
 * a files panel's lastJobId. Kind 1 runs an action, then rebuilds a log panel's chips and lines.
 * Kind 2 opens a URL through the settings page. Kind 3 and above give haptic feedback on the
 * carried view before running the carried action.
 */
package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import local.bwb.core.JobView;

/**
 * A click listener that carries two values.
 */
public final class TwoValueClickDispatcher implements View.OnClickListener {
    public final Object first;
    public final int kind;
    public final Object second;

    public TwoValueClickDispatcher(Object first, Object second, int i) {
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
                Integer heldId = panel.lastJobId;
                int jobId = FilesPanel.jobId(job);
                // Clicking the job already held clears lastJobId to null; clicking any other job
                // boxes its id. For example, held 5 and clicked 7 gives 7, while
                // held 7 and clicked 7 gives null. Either way, the item limit goes back to 200
                // before the redraw.
                Integer next = (heldId == null || heldId != jobId) ? Integer.valueOf(jobId) : null;
                panel.lastJobId = next;
                panel.itemLimit = 200;
                panel.render();
                return;
            case 1:
                Function0<?> action = (Function0<?>) this.first;
                LogPanel panel2 = (LogPanel) this.second;
                action.invoke();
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
                Function0<?> action2 = (Function0<?>) this.second;
                // Feedback constant 1 is HapticFeedbackConstants.VIRTUAL_KEY, and it fires before
                // the action runs.
                textView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                action2.invoke();
                return;
            default:
                LinearLayout panel3 = (LinearLayout) this.first;
                Function0<?> setting = (Function0<?>) this.second;
                panel3.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                setting.invoke();
                return;
        }
    }
}
