/*
 * Encodes KeyAlgView as a 4-byte int that is its ordinal plus one.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeKeyAlgView : FfiConverterRustBuffer<KeyAlgView>{
    override fun read(buf: ByteBuffer) = try {
        // Subtracting one undoes the shift, so 1 maps to index 0. A 0 or a too-large value throws
        // and is rethrown.
        KeyAlgView.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: KeyAlgView) = 4UL

    override fun write(value: KeyAlgView, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
