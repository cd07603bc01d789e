/*
 * Encodes each RefusalView constant as a four-byte Int equal to its ordinal plus one.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeRefusalView: FfiConverterRustBuffer<RefusalView> {
    /**
     * A code of 0, or one above the number of constants, indexes outside values() and surfaces as
     * the RuntimeException below.
     */
    override fun read(buf: ByteBuffer) = try {
        RefusalView.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: RefusalView) = 4UL

    override fun write(value: RefusalView, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
