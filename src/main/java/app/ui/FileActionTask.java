/*
 * Runs one of the files panel's button actions against the FilesPanel it holds, chosen by the kind
 * number given at construction. Each branch reads or changes panel fields such as transfersSheet,
 * itemLimit, selected, peerId, remoteRoot, localDir and remote. Most branches then call render
 * so the panel redraws from that state. Opening folders and sending transfers go through the
 * shared BwbListener.core, and nothing is sent when it is null.
 */
package app.ui;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import local.bwb.core.Bwb;

/** A FilesPanel button being touched. */
public final class FileActionTask implements Function0<Unit> {
    public final FilesPanel host;
    public final int kind;

    /**
     * kind picks the branch in invoke(). Values 0 to 6 each have their own case, and any other value
     * clears the selection.
     */
    public FileActionTask(FilesPanel panel, int i) {
        this.kind = i;
        this.host = panel;
    }

    @Override // Function0
    public final Unit invoke() {
        int i = this.kind;
        Unit unitValue = Unit.INSTANCE;
        FilesPanel panel = this.host;
        switch (i) {
            case 0:
                AppUtils.requestAllFilesAccess(panel.activity);
                break;
            case 1:
                // Clearing the dialog field is the only effect here; no render follows.
                panel.transfersSheet = null;
                break;
            case 2:
                String id = panel.peerId;
                // When there is no remote id, or no core, nothing is opened. Every path returns
                // the same value.
                if (id != null) {
                    Bwb bwb = BwbListener.core;
                    if (bwb != null) {
                        bwb.filesOpen(id);
                        break;
                    }
                    return unitValue;
                }
                break;
            case 3:
                // Each press raises the limit by 200, so a limit of 200 becomes 400 and then 600,
                // before the panel redraws.
                panel.itemLimit += 200;
                panel.render();
                break;
            case 4:
                String id2 = panel.peerId;
                if (id2 != null) {
                    RootPlace remoteRoot = panel.remoteRoot;
                    if (remoteRoot != null) {
                        String localPath = panel.localDir;
                        if (localPath != null) {
                            ArrayList selectedNames = panel.selectedNames();
                            if (!selectedNames.isEmpty()) {
                                // remote chooses the direction. When it is set, the selected names
                                // are downloaded from the remote root into localPath; otherwise
                                // local files are uploaded to the remote root.
                                if (panel.remote) {
                                    Bwb bwb2 = BwbListener.core;
                                    if (bwb2 != null) {
                                        String str = remoteRoot.path;
                                        ArrayList arrayList = new ArrayList(selectedNames.size());
                                        int size = selectedNames.size();
                                        for (int n = 0; n < size; n++) {
                                            // Each selected name is appended to panel.remotePath,
                                            // and that path is what gets sent.
                                            arrayList.add(CollectionsKt.plus(panel.remotePath, (String) selectedNames.get(n)));
                                        }
                                        bwb2.download(id2, str, arrayList, localPath);
                                    }
                                } else {
                                    Bwb bwb3 = BwbListener.core;
                                    if (bwb3 != null) {
                                        ArrayList<String> arrayList2 = new ArrayList<>(selectedNames.size());
                                        int size = selectedNames.size();
                                        for (int n = 0; n < size; n++) {
                                            // Uploads send full local paths. For example,
                                            // localPath /sdcard/Download and name a.txt give
                                            // /sdcard/Download/a.txt.
                                            arrayList2.add(new File(localPath, (String) selectedNames.get(n)).getPath());
                                        }
                                        bwb3.upload(id2, arrayList2, remoteRoot.path, panel.remotePath);
                                    }
                                }
                                // The selection is cleared and redrawn whenever the id, root and
                                // local path were all set and something was selected, even if the
                                // core was null and nothing was sent.
                                panel.selected.clear();
                                panel.render();
                                break;
                            }
                        }
                    }
                }
                break;
            case 5:
                // The new-folder dialog starts with an empty name and hands its result to a
                // ConnectionHandler with tag 1.
                panel.showRenameDialog("New folder", "", new ConnectionHandler(panel, 1));
                break;
            case 6:
                ArrayList selectedNames2 = panel.selectedNames();
                // Rename needs exactly one selected name. With zero or several names, name is null
                // and no dialog opens.
                String name = (String) (selectedNames2.size() == 1 ? selectedNames2.get(0) : null);
                if (name != null) {
                    panel.showRenameDialog("Rename", name, new CallbackDispatcher(name, panel, 3));
                }
                break;
            default:
                // Any kind outside 0 to 6 only clears the selection and redraws.
                panel.selected.clear();
                panel.render();
                break;
        }
        return unitValue;
    }
}
