/*
 * Passes a Bwb across the boundary as an 8-byte Long handle. lower sends the result of
 * uniffiCloneHandle, and lift wraps a received handle in a new Bwb.
 */
package local.bwb.core

import java.nio.ByteBuffer

internal object FfiConverterTypeBwb: FfiConverter<Bwb, Long> {
    override fun lower(value: Bwb): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): Bwb {
        return Bwb(UniffiWithHandle.INSTANCE, value)
    }

    override fun read(buf: ByteBuffer): Bwb {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: Bwb) = 8UL

    override fun write(value: Bwb, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
