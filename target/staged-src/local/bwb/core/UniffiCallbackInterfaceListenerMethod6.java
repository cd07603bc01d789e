/*
 * JNA callback shape taking only a long handle, an out_return pointer and a call status.
 */
package local.bwb.core;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceListenerMethod6 extends Callback {
    void callback(long handle, Pointer out_return, UniffiRustCallStatus uniffiCallStatus);
}
