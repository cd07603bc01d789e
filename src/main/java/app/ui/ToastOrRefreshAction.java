/*
 * One-argument callback for the settings page whose behaviour depends on tag. Tag 0 expects a
 * Float and refreshes the summaries. Any other tag expects a String, shows it as a long toast when
 * it is not null, and then always refreshes the Shizuku state.
 */
package app.ui;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ToastOrRefreshAction implements Function1<Object, Unit> {
    public final int tag;
    public final SettingsPage settings;

    public ToastOrRefreshAction(SettingsPage settings, int i) {
        this.tag = i;
        this.settings = settings;
    }


    @Override
    public final Unit invoke(Object str) {
        switch (this.tag) {
            case 0:
                ((Float) str).floatValue();
                this.settings.updateSummaries();
                return Unit.INSTANCE;
            default:
                String str2 = (String) str;
                SettingsPage settingsPage = this.settings;
                if (str2 != null) {
                    Toast.makeText(settingsPage.activity, str2, 1).show();
                }
                settingsPage.updateShizukuState();
                return Unit.INSTANCE;
        }
    }

    /** Reports a message the way invoke does: tag 1 toasts it when not null and refreshes Shizuku. */
    public final void report(String message) {
        invoke(message);
    }
}
