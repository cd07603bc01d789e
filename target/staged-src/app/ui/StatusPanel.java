/*
 * Contract for a panel that exposes a view and is refreshed through bind with a StatusView. start
 * and stop default to doing nothing.
 */
package app.ui;

import android.view.View;

import local.bwb.core.StatusView;

/** A panel that shows the status. */
public interface StatusPanel {
    View getView();

    default void start() {
    }

    default void stop() {
    }

    void bind(StatusView status);
}
