/*
 * Runs after every layout pass of the observed tree; mode decides how target is cast, so a
 * CascadingPopup must be paired with 0 and a StandardPopup with any other value.
 */
package app.popup;

import android.view.View;
import android.view.ViewTreeObserver;

import widget.ListPopup;

import java.util.ArrayList;

/**
 * On layout changes re-shows a popup while its anchor is shown and dismisses
 * it otherwise. {@link #mode} {@code 0} handles a cascading popup, any other
 * value a standard one.
 */
public final class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final BasePopup target;

    public PopupLayoutListener(BasePopup popup, int mode) {
        this.mode   = mode;
        this.target = popup;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.mode) {
            case 0: {
                CascadingPopup popup = (CascadingPopup) this.target;
                ArrayList<PopupEntry> entries = popup.entries;
                boolean showing = popup.isShowing();
                // Only the first entry's window is checked for modality; an empty entry list or a
                // popup that is not showing means nothing is done.
                if (showing && entries.size() > 0 && 
                        !entries.get(0).window.modal) {
                    View anchor = popup.anchor;
                    if (anchor != null && anchor.isShown()) {
                        int size = entries.size();
                        int index = 0;
                        // Every open level is re-shown in list order, from index 0 up to the last
                        // entry.
                        while (index < size) {
                            PopupEntry entry = entries.get(index);
                            index++;
                            entry.window.show();
                        }
                    } else {
                        popup.dismiss();
                    }
                }
                return;
            }
            default: {
                StandardPopup popup = (StandardPopup) this.target;
                ListPopup window = popup.window;
                boolean showing = popup.isShowing();
                // A modal window or a popup that is not showing is left untouched; otherwise a
                // hidden or null anchor dismisses the popup.
                if (showing && !window.modal) {
                    View anchor = popup.anchor;
                    if (anchor != null && anchor.isShown()) {
                        window.show();
                    } else {
                        popup.dismiss();
                    }
                } else {
                    return;
                }
                return;
            }
        }
    }
}
