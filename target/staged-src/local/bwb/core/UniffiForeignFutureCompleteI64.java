/*
 * JNA callback that receives a long callbackData together with a by-value I64 future result.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI64 extends Callback {
    void callback(long callbackData, UniffiForeignFutureResultI64.UniffiByValue result);
}
