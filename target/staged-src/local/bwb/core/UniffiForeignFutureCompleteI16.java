/*
 * JNA callback that receives a long callbackData together with a by-value I16 future result.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteI16 extends Callback {
    void callback(long callbackData, UniffiForeignFutureResultI16.UniffiByValue result);
}
