/*
 * JNA callback that receives a long data value together with a one-byte pollResult.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiRustFutureContinuationCallback extends Callback {
    void callback(long data, byte pollResult);
}
