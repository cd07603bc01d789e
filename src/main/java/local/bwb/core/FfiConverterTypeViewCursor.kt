/*
 * Converts ViewCursor to and from a ByteBuffer: slot, name, x, then y.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * Writes slot, name, x and y in the same order read consumes them. Reordering one side alone
 * shifts every later field.
 */
public object FfiConverterTypeViewCursor : FfiConverterRustBuffer<ViewCursor> {
    override fun read(buf: ByteBuffer): ViewCursor {
        return ViewCursor(
            FfiConverterUByte.read(buf),
            FfiConverterString.read(buf),
            FfiConverterInt.read(buf),
            FfiConverterInt.read(buf),
        )
    }

    /**
     * The total is the sum of per-field upper bounds and may exceed what write uses.
     * lowerIntoRustBuffer sets len from the buffer position, so only the bytes actually written
     * count.
     */
    override fun allocationSize(value: ViewCursor) = (
            FfiConverterUByte.allocationSize(value.slot) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterInt.allocationSize(value.x) +
            FfiConverterInt.allocationSize(value.y)
    )

    override fun write(value: ViewCursor, buf: ByteBuffer) {
        FfiConverterUByte.write(value.slot, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterInt.write(value.x, buf)
        FfiConverterInt.write(value.y, buf)
    }
}
