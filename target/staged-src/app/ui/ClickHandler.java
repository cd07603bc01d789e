/*
 * A click listener whose action depends on kind. Kind 0 toggles the CompoundButton given as
 * target, kind 1 opens a Transfers bottom sheet for a FilesPanel, and any other value calls a() on
 * the target cast to d_2. The target must match the kind, or the cast throws ClassCastException.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.TextView;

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
                androidx.credentials.playservices.controllers.identityauth.beginsignin.d_2 d2 =
                        (androidx.credentials.playservices.controllers.identityauth.beginsignin.d_2)targetTmp;
                d2.a();
                break;
            } case 1: { // Opens a Dialog
                FilesPanel fp = (FilesPanel)targetTmp;
                MainActivity activity = fp.activity;

                BottomSheet sheet = new BottomSheet(activity, true);

                // Adds header
                TextView t = DensityUtils.createTitle(activity, "Transfers");
                // Converts 8 dp into pixels for this activity and uses it as bottom padding only.
                t.setPadding(0, 0, 0, DensityUtils.dp(activity, 8));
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
