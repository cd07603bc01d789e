/*
 * Encodes a list of strings as a four-byte element count followed by each string as
 * FfiConverterString encodes it. Read rebuilds the list by reading that many strings in order.
 */
package local.bwb.core

import java.nio.ByteBuffer

object FfiConverterSequenceString : FfiConverterRustBuffer<List<String>> {

    override fun allocationSize(list: List<String>): ULong {
        val lengths = list.map { FfiConverterString.allocationSize(it) }
        // This matches the count written by putInt, so an empty list takes exactly 4 bytes.
        val sizeForLength: ULong = 4UL
        return sizeForLength + lengths.sum()
    }

    override fun write(list: List<String>, buffer: ByteBuffer) {
        buffer.putInt(list.size)
        list.forEach {
            FfiConverterString.write(it, buffer)
        }
    }

    override fun read(buffer: ByteBuffer): List<String> {
        val len = buffer.getInt()
        return List<String>(len) {
            FfiConverterString.read(buffer)
        }
    }
}
