/*
 * Turns a tag into one of three conflict answers and passes it to FilesPanel.resolveConflict. The
 * ask view, checkbox and bottom sheet given at construction go along with it.
 */
package app.ui;

import android.widget.CheckBox;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import local.bwb.core.AskView;
import local.bwb.core.ConflictChoice;

/**
 * A choice of overwrite, keep both or skip when a copy would replace an existing file.
 */
public final class ConflictChoiceAction implements Function0<Unit> {
    public final int tag;
    public final BottomSheet settings;
    public final CheckBox box;
    public final AskView view;

    public ConflictChoiceAction(AskView v, CheckBox d, BottomSheet sheet, int i) {
        this.tag = i;
        this.view = v;
        this.box = d;
        this.settings = sheet;
    }


    @Override // Function0
    public final Unit invoke() {
        switch (this.tag) {
            case 0:
                FilesPanel.resolveConflict(this.view, this.box, this.settings, ConflictChoice.OVERWRITE);
                break;
            case 1:
                FilesPanel.resolveConflict(this.view, this.box, this.settings, ConflictChoice.KEEP_BOTH);
                break;
            // Tag 0 overwrites and tag 1 keeps both. Every other tag, including negative ones,
            // skips.
            default:
                FilesPanel.resolveConflict(this.view, this.box, this.settings, ConflictChoice.SKIP);
                break;
        }
        return Unit.INSTANCE;
    }
}
