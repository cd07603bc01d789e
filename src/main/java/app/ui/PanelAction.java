/*
 * A deferred panel command picked by kind. Kind 0 flips the mouse-buttons switch, 1 moves the
 * mouse-buttons section into a new bottom sheet, 2 shows or hides the soft keyboard for the
 * pointer view, and any other kind asks the core to view the panel's peer. Every branch returns
 * Unit.INSTANCE.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;

import local.bwb.core.Bwb;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PanelAction implements Function0<Unit> {
    public final int kind;
    public final RemoteControlPanel panel;

    public PanelAction(RemoteControlPanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final Unit invoke() {
        RemoteControlPanel remoteControlPanel;
        int i = this.kind;
        remoteControlPanel = this.panel;
        switch (i) {
            case 0:
                Switch toggle = remoteControlPanel.mouseButtonsSwitch;
                // XOR with true inverts the current checked state.
                toggle.setChecked(true ^ toggle.isChecked());
                break;
            case 1:
                View view = remoteControlPanel.mouseButtonsSection;
                ViewParent parent = view.getParent();
                ViewGroup viewGroup = null;

                // A view can have only one parent, and addView throws if the child is still
                // attached, so the section is detached from its current parent first.
                if (parent instanceof ViewGroup) {
                    viewGroup = (ViewGroup) parent;
                }

                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }


                // A new sheet is built on every run; the section itself is moved, not copied.
                BottomSheet bottomSheet = new BottomSheet(remoteControlPanel.activity, true);
                bottomSheet.contentLayout.addView(view);
                bottomSheet.dialog.show();

                break;
            case 2: {
                PointerInputView pointerInputView = remoteControlPanel.pad;

                InputMethodManager inputMethodManager = pointerInputView.inputMethods;
                WindowInsets windowInsets;

                // Below API 30 the inset check is skipped and the keyboard counts as hidden, so
                // this branch always tries to show it there.
                boolean imeVisible = Build.VERSION.SDK_INT >= 30
                        && (windowInsets = pointerInputView.getRootWindowInsets()) != null
                        && windowInsets.isVisible(WindowInsets.Type.ime());

                if (!imeVisible) {
                    // Focus comes first so the input method attaches to the pointer view.
                    pointerInputView.requestFocus();
                    // With no InputMethodManager, both showing and hiding are skipped silently.
                    if (inputMethodManager != null)
                        inputMethodManager.showSoftInput(pointerInputView, 0);
                } else {
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(pointerInputView.getWindowToken(), 0);
                }

                break;
            }
            default: {
                String p = remoteControlPanel.peerId;
                // Needs both a peer id and a core; if either is null, nothing happens.
                if (p != null) {
                    Bwb core = BwbListener.core;
                    if (core != null) core.view(p);
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }

}
