/*
 * Handles a list of ViewCursor the same way: a 4-byte count, then each element encoded in order by
 * FfiConverterTypeViewCursor.
 */
package local.bwb.core

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeViewCursor: FfiConverterRustBuffer<List<ViewCursor>> {

    override fun read(buf: ByteBuffer): List<ViewCursor> {
        // read builds exactly this many elements, and each one consumes its own bytes from buf in
        // sequence.
        val len = buf.getInt()
        return List<ViewCursor>(len) {
            FfiConverterTypeViewCursor.read(buf)
        }
    }

    override fun allocationSize(value: List<ViewCursor>): ULong {
        return 4UL + value.map { FfiConverterTypeViewCursor.allocationSize(it) }.sum()
    }

    override fun write(value: List<ViewCursor>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeViewCursor.write(it, buf)
        }
    }

}
