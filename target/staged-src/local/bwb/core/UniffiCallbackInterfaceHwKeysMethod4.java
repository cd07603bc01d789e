/*
 * JNA callback shape taking a long handle, a by-value requestJson RustBuffer, an out_return
 * pointer and a call status.
 */
package local.bwb.core;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceHwKeysMethod4 extends Callback {
    void callback(long handle, RustBuffer.ByValue requestJson, Pointer out_return, UniffiRustCallStatus uniffiCallStatus);
}
