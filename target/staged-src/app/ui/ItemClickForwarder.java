/*
 * Passes a tapped list row's position to the files panel as an ordinary click, with the false flag
 * marking it as not a long press.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards an item click to
 * {@link FilesPanel#onItemClick(int, boolean)}.
 */
public final class ItemClickForwarder implements AdapterView.OnItemClickListener {
    public final FilesPanel selector;

    public ItemClickForwarder(FilesPanel selector) {
        this.selector = selector;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        this.selector.onItemClick(position, false);
    }
}
