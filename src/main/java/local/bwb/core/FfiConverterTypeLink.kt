/*
 * Writes Link as a 4-byte int equal to its ordinal plus one.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeLink : FfiConverterRustBuffer<Link>{
    override fun read(buf: ByteBuffer) = try {
        // A read of 1 gives the first Link. A 0 or an oversized value throws the wrapped
        // exception.
        Link.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: Link) = 4UL

    override fun write(value: Link, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
