/*
 * JNA callback that receives a long callbackData together with a by-value I32 future result.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI32 extends Callback {
    void callback(long callbackData, UniffiForeignFutureResultI32.UniffiByValue result);
}
