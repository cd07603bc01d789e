/*
 * Sends one complete tap of a key to the core: key down, then key up.
 */
package app.ui;

import local.bwb.core.Bwb;

import o3.UnitValue;
import y3.ActionSupplier;

public final class KeyTapTask implements ActionSupplier {
    public final int keyCode;

    public KeyTapTask(int i) {
        this.keyCode = i;
    }

    @Override
    public final Object run() {
        int i = this.keyCode;
        AppState appState = AppState.INSTANCE;
        Bwb bwb = AppState.core;
        if (bwb != null) {
            bwb.keyEvent(i, 0, true);
        }
        // The core is read again for the release; if it is null at either point, that half is not
        // sent.
        Bwb bwb2 = AppState.core;
        if (bwb2 != null) {
            bwb2.keyEvent(i, 0, false);
        }
        return UnitValue.INSTANCE;
    }
}
