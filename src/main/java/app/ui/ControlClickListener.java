/*
 * Click handler for the remote viewer panel's buttons; each toggle reads the panel's current state
 * and flips it.
 */
package app.ui;

import android.view.View;

/**
 * Handles clicks on the panel's control buttons; {@link #action} picks the
 * button (dock toggle, keyboard, close, zoom lock).
 */
public final class ControlClickListener implements View.OnClickListener {
    public final int action;
    public final MainScreen panel;

    public ControlClickListener(MainScreen panel, int action) {
        this.action  = action;
        this.panel = panel;
    }
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Flips the docked state from the panel's current value, passing true as the
                // second argument, as the zoom toggle also does.
                panel.setDocked(!panel.docked, true);
                return;
            }
            case 1: {
                this.panel.toggleKeyboard();
                return;
            }
            case 2: {
                this.panel.setPanelMode(ViewerMode.NONE);
                return;
            }
            default: {
                // Any action above 2 toggles the zoom lock, whose current value is read from the
                // panel's screen.
                panel.setZoomLocked(!panel.screen.getScrollMode(), true);
            }
        }
    }
}
