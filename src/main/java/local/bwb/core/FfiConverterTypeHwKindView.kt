/*
 * Encodes HwKindView as a 4-byte int equal to its ordinal plus one.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeHwKindView : FfiConverterRustBuffer<HwKindView>{
    override fun read(buf: ByteBuffer) = try {
        // A read of 1 gives the first constant. A 0 or an oversized value misses the array, and
        // the failure is rethrown.
        HwKindView.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: HwKindView) = 4UL

    override fun write(value: HwKindView, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
