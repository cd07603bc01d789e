/*
 * One-argument callback for the settings page whose behaviour depends on tag. Tag 0 expects a
 * Float and refreshes the summaries. Any other tag expects a String, shows it as a long toast when
 * it is not null, and then always refreshes the Shizuku state.
 */
package app.ui;

import android.widget.Toast;

public final class ToastOrRefreshAction implements y3.l_2 {
    public final int tag;
    public final SettingsPage settings;

    public ToastOrRefreshAction(SettingsPage settings, int i) {
        this.tag = i;
        this.settings = settings;
    }


    @Override // y3.l_2
    public final Object a(Object str) {
        switch (this.tag) {
            case 0:
                ((Float) str).floatValue();
                this.settings.updateSummaries();
                return o3.k_2.a;
            default:
                String str2 = (String) str;
                SettingsPage settingsPage = this.settings;
                if (str2 != null) {
                    Toast.makeText(settingsPage.activity, str2, 1).show();
                }
                settingsPage.updateShizukuState();
                return o3.k_2.a;
        }
    }
}
