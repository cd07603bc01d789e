/*
 * JNA callback that receives a long handle and returns a long, and may throw InternalException.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceClone extends Callback {
    public long callback(
        long handle
    ) throws InternalException;
}
