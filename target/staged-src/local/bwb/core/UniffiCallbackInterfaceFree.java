/*
 * JNA callback that receives one long handle and returns nothing.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceFree extends Callback {
    public void callback(
        long handle
    );
}
