/*
 * JNA callback taking a handle and a by-value RustBuffer id, writing its result into
 * uniffiOutReturn and an outcome into UniffiRustCallStatus.
 */
package local.bwb.core;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceHwKeysMethod1 extends Callback {
    public void callback(
        long uniffiHandle,
        RustBuffer.ByValue id,
        RustBuffer uniffiOutReturn,
        UniffiRustCallStatus uniffiCallStatus
    );
}
