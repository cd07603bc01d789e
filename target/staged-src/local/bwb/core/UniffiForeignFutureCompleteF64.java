/*
 * JNA callback that receives a long callbackData together with a by-value F64 future result.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteF64 extends Callback {
    void callback(long callbackData, UniffiForeignFutureResultF64.UniffiByValue result);
}
