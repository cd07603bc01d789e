/*
 * Runs one devices-screen action per kind: kinds 0 and 1 both send Screen.PAIR to navigate, 2 and
 * 3 clear a listener field, 4 opens the system accessibility settings, 5 requests all-files
 * access, 6 turns screen mode on, and any other kind turns file access on.
 */
package app.ui;

import android.content.Intent;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

/**
 * A no-argument {@link Function0} that runs one of the devices screen's
 * actions, selected by {@link #kind}.
 */
public final class DevicesScreenAction implements Function0<Unit> {
    public final int kind;
    public final DevicesScreen host;

    public DevicesScreenAction(DevicesScreen host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Unit invoke() {
        DevicesScreen host = this.host;
        switch (this.kind) {
            case 0: {
                host.navigate.invoke(Screen.PAIR);
                break;
            }
            case 1: {
                host.navigate.invoke(Screen.PAIR);
                break;
            }
            case 2: {
                host.updateListener = null;
                break;
            }
            case 3: {
                host.extraListener = null;
                break;
            }
            case 4: {
                host.activity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                break;
            }
            case 5: {
                AppUtils.requestAllFilesAccess(host.activity);
                break;
            }
            case 6: {
                UiHelpers.setScreenShare(host.activity, true);
                break;
            }
            default: {
                UiHelpers.setFileAccess(host.activity, true);
                break;
            }
        }
        // The return value is always the unit value, so callers get no result from any kind.
        return Unit.INSTANCE;
    }
}
