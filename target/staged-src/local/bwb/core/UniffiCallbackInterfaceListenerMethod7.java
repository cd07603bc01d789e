/*
 * JNA callback shape taking a long handle, a one-byte granted value, an out_return pointer and a
 * call status.
 */
package local.bwb.core;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceListenerMethod7 extends Callback {
    void callback(long handle, byte granted, Pointer out_return, UniffiRustCallStatus uniffiCallStatus);
}
