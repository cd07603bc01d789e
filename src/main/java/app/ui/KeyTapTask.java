/*
 * Sends one complete tap of a key to the core: key down, then key up.
 */
package app.ui;

import local.bwb.core.Bwb;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class KeyTapTask implements Function0<Unit> {
    public final int keyCode;

    public KeyTapTask(int i) {
        this.keyCode = i;
    }

    @Override
    public final Unit invoke() {
        int i = this.keyCode;
        Bwb bwb = BwbListener.core;
        if (bwb != null) {
            bwb.keyEvent(i, 0, true);
        }
        // The core is read again for the release; if it is null at either point, that half is not
        // sent.
        Bwb bwb2 = BwbListener.core;
        if (bwb2 != null) {
            bwb2.keyEvent(i, 0, false);
        }
        return Unit.INSTANCE;
    }
}
