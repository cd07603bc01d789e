/*
 * JNA callback that receives a long callbackData together with a by-value F32 future result.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteF32 extends Callback {
    void callback(long callbackData, UniffiForeignFutureResultF32.UniffiByValue result);
}
