/*
 * Remembers which key codes had their press accepted by a callback, so repeats and the release go
 * back to that callback. entries is in access order when built with 1 and in insertion order
 * otherwise.
 */
package app.ui;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

public final class LruKeyCache {
    public final LinkedHashMap entries;

    public LruKeyCache(final int i) {
        entries = switch (i) {
            case 1 -> new LinkedHashMap(0, 0.75f, true);
            default -> new LinkedHashMap();
        };
    }

    public boolean handleKeyAction(final int keyCode, final int action, final int repeatCount, final Function1<? super Boolean, Boolean> callback) {
        // Key code 4 always returns false, and the callback is never called for it.
        if (keyCode == 4) {
            return false;
        }
        // A repeated action 0 fires the callback again only if the first press was stored;
        // otherwise it returns false.
        if (action == 0 && repeatCount > 0) {
            final boolean containsKey = entries.containsKey(keyCode);
            if (containsKey) {
                callback.invoke(Boolean.TRUE);
            }
            return containsKey;
        }
        if (action == 0) {
            // A first press is stored only when the callback returns true, so later repeats are
            // ignored for a refused press.
            final Boolean b = callback.invoke(Boolean.TRUE);
            if (b) {
                entries.put(keyCode, callback);
            }
            return b;
        }
        // Actions other than 0 and 1 are ignored.
        if (action != 1) {
            return false;
        }
        // Release removes the entry and calls the callback with FALSE even when no press was
        // stored, returning the callback's result.
        entries.remove(keyCode);
        return callback.invoke(Boolean.FALSE);
    }
}
