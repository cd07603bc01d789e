/*
 * JNA callback shape taking a long handle, a driverId RustBuffer, a hasSaltrim byte, two short
 * values saltrimVid and saltrimPid, an out_return pointer and a call status.
 */
package local.bwb.core;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceListenerMethod2 extends Callback {
    void callback(long handle, RustBuffer.ByValue driverId, byte hasSaltrim, short saltrimVid, short saltrimPid, Pointer out_return, UniffiRustCallStatus uniffiCallStatus);
}
