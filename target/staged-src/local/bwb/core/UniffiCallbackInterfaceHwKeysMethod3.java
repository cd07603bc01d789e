/*
 * JNA callback shape taking a long handle, by-value summary and userId RustBuffers, an out_buf
 * RustBuffer and a call status.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceHwKeysMethod3 extends Callback {
    void callback(long handle, RustBuffer.ByValue summary, RustBuffer.ByValue userId, RustBuffer out_buf, UniffiRustCallStatus uniffiCallStatus);
}
