/*
 * Runs one pairing view action chosen by tag. Tag 0 navigates to the devices screen, 1 starts
 * pairing, 2 opens the scanner, 3 submits pairing, 4 copies the device id, and any other tag
 * shares it. Copy and share read the id from pairingView.lastStatus. When lastStatus is missing
 * they do nothing; every branch returns Unit.
 */
package app.ui;

import local.bwb.core.Bwb;
import local.bwb.core.StatusView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** An action of the pairing view. */
public final class ConnectionAction implements Function0<Unit> {
    public final PairingView host;
    public final int tag;

    public ConnectionAction(PairingView pairingView, int i) {
        this.tag = i;
        this.host = pairingView;
    }

    @Override // Function0
    public final Unit invoke() {
        PairingView pairingView = this.host;
        Unit unitValue = Unit.INSTANCE;
        int i = this.tag;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            StatusView statusView = pairingView.lastStatus;
                            if (statusView != null) {
                                UiHelpers.shareId(pairingView.activity, statusView.getId());
                                return unitValue;
                            }
                            return unitValue;
                        }
                        StatusView statusView2 = pairingView.lastStatus;
                        if (statusView2 != null) {
                            UiHelpers.copyId(pairingView.activity, statusView2.getId());
                            return unitValue;
                        }
                        return unitValue;
                    }
                    pairingView.submitPairing();
                    return unitValue;
                }
                pairingView.startScanner();
                return unitValue;
            }
            // pairingBase is set to the last status before the core is asked to start. It is set
            // even when the core is null and no pairing starts.
            pairingView.pairingBase = pairingView.lastStatus;
            Bwb bwb = BwbListener.core;
            if (bwb != null) {
                bwb.startPairing();
                return unitValue;
            }
            return unitValue;
        }
        pairingView.navigator.invoke(Screen.DEVICES);
        return unitValue;
    }
}
