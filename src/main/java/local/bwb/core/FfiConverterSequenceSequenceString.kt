/*
 * Encodes a list of string lists as a four-byte count followed by each inner list in order. Each
 * inner list is itself a count followed by its strings, written by FfiConverterSequenceString.
 */
package local.bwb.core

import java.nio.ByteBuffer

object FfiConverterSequenceSequenceString : FfiConverterRustBuffer<List<List<String>>> {

    override fun allocationSize(list: List<List<String>>): ULong {
        val lengths = list.map { FfiConverterSequenceString.allocationSize(it) }
        // Example: two inner lists of 10 and 6 bytes give 4 + 10 + 6 = 20.
        val sizeForLength: ULong = 4UL
        return sizeForLength + lengths.sum()
    }

    override fun write(list: List<List<String>>, buffer: ByteBuffer) {
        buffer.putInt(list.size)
        list.forEach {
            FfiConverterSequenceString.write(it, buffer)
        }
    }

    override fun read(buffer: ByteBuffer): List<List<String>> {
        val len = buffer.getInt()
        return List<List<String>>(len) {
            FfiConverterSequenceString.read(buffer)
        }
    }
}
