/*
 * Stores KeyStoreView as a 4-byte int set to its ordinal plus one.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeKeyStoreView : FfiConverterRustBuffer<KeyStoreView>{
    override fun read(buf: ByteBuffer) = try {
        // A read of 1 yields the first constant. Any value outside 1 to the constant count fails
        // the index and is rethrown.
        KeyStoreView.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: KeyStoreView) = 4UL

    override fun write(value: KeyStoreView, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
