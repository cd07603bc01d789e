/*
 * Callback that takes a Boolean and passes it, with the stored key code and action, to the core's
 * keyEvent. It returns true only when BwbListener.core exists and keyEvent returns true; a null
 * core gives false.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import local.bwb.MainActivity;
import local.bwb.core.Bwb;

/** Forwards a key event to the core. */
public final class KeyEventAction implements Function1<Boolean, Boolean> {
    public final int action;
    public final int keyCode;


    public KeyEventAction(int keyCode, int action) {
        this.keyCode = keyCode;
        this.action = action;
    }


    @Override
    public final Boolean invoke(Boolean obj) {
        boolean booleanValue = obj;
        boolean z = false;
        Bwb bwb = BwbListener.core;
        if (bwb != null) {
            z = true;
            if (!bwb.keyEvent(this.keyCode, this.action, booleanValue)) {
                z = false;
            }
        }
        return Boolean.valueOf(z);
    }
}
