/*
 * Handles a choice from a list dialog, where which is the index into the carried list. kind
 * selects one of three flows, and the fields hold different types in each. Kind 0 changes which
 * peers are accepted. Kind 1 asks to change the phone's key. Other kinds browse the chosen local
 * root in a files panel. The generic constructor takes its arguments as (list, status, host).
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import local.bwb.core.AcceptPeers;
import local.bwb.core.KeyAlgView;
import local.bwb.core.KeyStoreView;
import local.bwb.core.RootView;
import local.bwb.core.StatusView;

public final class SelectionDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object list;

    public final Object host;
    public final Object status;

    public SelectionDialogListener(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.list = obj;
        this.status = obj2;
        this.host = obj3;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ArrayList arrayList = (ArrayList) this.list;
                StatusView statusView = (StatusView) this.status;
                SettingsPage settingsPage = (SettingsPage) this.host;
                // The new AcceptPeers choice is applied only when it is not the current one, and
                // the current security level is kept. The dialog closes in either case.
                if (arrayList.get(which) != statusView.getAcceptPeers()) {
                    settingsPage.setSecurity(statusView.getSecurityLevel(), (AcceptPeers) arrayList.get(which));
                }
                dialog.dismiss();
                return;
            case 1:
                StatusView statusView2 = (StatusView) this.status;
                SettingsPage settingsPage2 = (SettingsPage) this.host;
                ArrayList arrayList2 = (ArrayList) this.list;
                dialog.dismiss();
                KeyStoreView keyStoreView = KeyStoreView.FILE;
                // With a file key store, every algorithm stays in the file store. Otherwise P256
                // stays in hardware, and any other algorithm moves the key into the file store
                // under a warning title.
                if (statusView2.getKeyStore() == keyStoreView) {
                    settingsPage2.showChangeKeyDialog("Change this phone's key?", (KeyAlgView) arrayList2.get(which), keyStoreView, null);
                    return;
                }
                KeyAlgView keyAlgView = (KeyAlgView) arrayList2.get(which);
                if (arrayList2.get(which) == KeyAlgView.P256) {
                    settingsPage2.showChangeKeyDialog("Change this phone's key?", keyAlgView, KeyStoreView.HARDWARE, null);
                    return;
                }
                settingsPage2.showChangeKeyDialog("Move this phone's key out of its secure hardware?", keyAlgView, keyStoreView, null);
                return;
            default:
                // In this kind, list holds the FilesPanel, status holds a String passed to
                // openRemote (the device id), and host holds the List of RootView entries.
                FilesPanel panel = (FilesPanel) this.list;
                String str = (String) this.status;
                List list = (List) this.host;
                // The chosen RootView becomes a RootPlace built from its path and its label.
                panel.openRemote(str, new RootPlace(((RootView) list.get(which)).getPath(), ((RootView) list.get(which)).getLabel()), CollectionsKt.emptyList());
                panel.render();
                return;
        }
    }

    /**
     * This constructor always sets kind 1 and takes its arguments in (status, host, list) order,
     * unlike the generic one.
     */
    public SelectionDialogListener(StatusView status, SettingsPage host, ArrayList list) {
        this.kind = 1;
        this.status = status;
        this.host = host;
        this.list = list;
    }
}
