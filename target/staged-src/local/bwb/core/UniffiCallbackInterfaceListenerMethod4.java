/*
 * JNA callback shape taking a long handle, a by-value pollJson RustBuffer, an out_return pointer
 * and a call status.
 */
package local.bwb.core;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceListenerMethod4 extends Callback {
    void callback(long handle, RustBuffer.ByValue pollJson, Pointer out_return, UniffiRustCallStatus uniffiCallStatus);
}
