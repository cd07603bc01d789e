/*
 * JNA callback taking a handle, writing a one-byte result through ByteByReference and an outcome
 * into UniffiRustCallStatus.
 */
package local.bwb.core;

import com.sun.jna.Callback;
import com.sun.jna.ptr.ByteByReference;

public interface UniffiCallbackInterfaceHwKeysMethod0 extends Callback {
    public void callback(
        long uniffiHandle,
        ByteByReference uniffiOutReturn,
        UniffiRustCallStatus uniffiCallStatus
    );
}
