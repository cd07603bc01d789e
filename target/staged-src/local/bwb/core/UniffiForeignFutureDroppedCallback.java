/*
 * JNA callback shape that takes only a long handle and returns nothing to the caller.
 */
package local.bwb.core;

import com.sun.jna.Callback;

/**
 * Callback that's called by Rust when the foreign future is dropped by Rust.
 */
public interface UniffiForeignFutureDroppedCallback extends Callback {
    void callback(long handle);
}
