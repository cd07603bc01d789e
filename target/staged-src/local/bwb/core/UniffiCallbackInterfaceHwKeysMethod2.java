/*
 * JNA callback shape taking a long handle, a by-value driverName RustBuffer, an out_buf RustBuffer
 * and a call status.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceHwKeysMethod2 extends Callback {
    void callback(long handle, RustBuffer.ByValue driverName, RustBuffer out_buf, UniffiRustCallStatus uniffiCallStatus);
}
