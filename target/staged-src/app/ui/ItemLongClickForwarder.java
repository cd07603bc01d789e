/*
 * Passes a long-pressed row's position to the files panel with the long-press flag set.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards an item long click to
 * {@link FilesPanel#onItemClick(int, boolean)}.
 */
public final class ItemLongClickForwarder implements AdapterView.OnItemLongClickListener {
    public final FilesPanel selector;

    public ItemLongClickForwarder(FilesPanel selector) {
        this.selector = selector;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view,
             int position, long id) {
        this.selector.onItemClick(position, true);
        // Returning true consumes the long click, so the adapter view does not also fire its item
        // click for it.
        return true;
    }
}
