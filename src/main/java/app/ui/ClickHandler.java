/*
 * A click listener whose action depends on kind. Kind 0 toggles the CompoundButton given as
 * target, kind 1 opens a Transfers bottom sheet for a FilesPanel, and any other value calls invoke() on
 * the target as a function. The target must match the kind, or the cast throws ClassCastException.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import local.bwb.MainActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int kindTmp = kind;
        Object targetTmp = target;
        switch (kindTmp) {
            default: {
                ((Function0<?>) targetTmp).invoke();
                break;
            } case 1: { // Opens a Dialog
                FilesPanel fp = (FilesPanel)targetTmp;
                MainActivity activity = fp.activity;

                BottomSheet sheet = new BottomSheet(activity, true);

                // Adds header
                TextView t = UiHelpers.createTitle(activity, "Transfers");
                // Converts 8 dp into pixels for this activity and uses it as bottom padding only.
                t.setPadding(0, 0, 0, UiHelpers.dpToPx(activity, 8));
                sheet.contentLayout.addView(t);

                // Removes real jobsList view from hierarchy then adds it to sheet
                ViewParent parent = fp.jobsList.getParent();
                // A view can have only one parent, so the same jobsList view is moved into the
                // sheet rather than copied.
                ViewGroup oldParent = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (oldParent != null) oldParent.removeView(fp.jobsList);
                sheet.contentLayout.addView(fp.jobsList);

                // Listen for the sheet being closed
                sheet.dialog.setOnDismissListener(
                        new DismissListener(new FileActionTask(fp, 1)));

                // The dismiss listener is set before show(), so every way of closing the sheet
                // runs FileActionTask kind 1.
                sheet.dialog.show();
                // Stored on the panel before render() runs, so the panel already refers to the
                // open sheet when it redraws.
                fp.transfersSheet = sheet;
                fp.render();
                break;
            } case 0: { // Toggles a switch
                // The target is cast through View to CompoundButton; any other type throws.
                CompoundButton button = (CompoundButton) (View) targetTmp;
                button.toggle();
                break;
            }
        }
    }
}
