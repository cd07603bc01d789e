/*
 * Dialog button handler that asks the shared core to act, depending on the kind given at
 * construction. Kind 0 sets the group file aside, kind 1 creates a group, and any other kind signs
 * out. The dialog and the pressed button index are ignored. When BwbListener.core is null, the
 * click does nothing.
 */
package app.ui;

import android.content.DialogInterface;

import local.bwb.core.Bwb;

public final class GroupDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    public GroupDialogListener(int i) {
        this.kind = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                Bwb bwb = BwbListener.core;
                if (bwb != null) {
                    bwb.groupFileAside();
                    return;
                }
                return;
            case 1:
                Bwb bwb2 = BwbListener.core;
                if (bwb2 != null) {
                    bwb2.createGroup();
                    return;
                }
                return;
            default:
                Bwb bwb3 = BwbListener.core;
                if (bwb3 != null) {
                    bwb3.signOut();
                    return;
                }
                return;
        }
    }
}
