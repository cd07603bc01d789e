/*
 * JNA callback shape taking a long handle, a by-value answerJson RustBuffer, an out_return pointer
 * and a call status.
 */
package local.bwb.core;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceListenerMethod9 extends Callback {
    void callback(long handle, RustBuffer.ByValue answerJson, Pointer out_return, UniffiRustCallStatus uniffiCallStatus);
}
