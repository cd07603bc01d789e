/*
 * JNA callback shape taking a long handle, a one-byte tx value, an out_return pointer and a call
 * status.
 */
package local.bwb.core;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceListenerMethod5 extends Callback {
    void callback(long handle, byte tx, Pointer out_return, UniffiRustCallStatus uniffiCallStatus);
}
