/*
 * Holds one SettingsPage reference, fixed at construction.
 */
package app.ui;

/** Holds the settings page. */
public final class SettingsHolder {
    public final SettingsPage settings;

    public SettingsHolder(SettingsPage settingsPage) {
        this.settings = settingsPage;
    }
}
