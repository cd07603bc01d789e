/*
 * Encodes a list of DisplayView values as a four-byte count followed by each element in list
 * order, with FfiConverterTypeDisplayView handling the elements.
 */
package local.bwb.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeDisplayView : FfiConverterRustBuffer<List<DisplayView>> {

    override fun allocationSize(list: List<DisplayView>): ULong {
        val lengths = list.map { FfiConverterTypeDisplayView.allocationSize(it) }
        val sizeForLength: ULong = 4UL
        return sizeForLength + lengths.sum()
    }

    override fun write(list: List<DisplayView>, buffer: ByteBuffer) {
        buffer.putInt(list.size)
        list.forEach {
            FfiConverterTypeDisplayView.write(it, buffer)
        }
    }

    override fun read(buffer: ByteBuffer): List<DisplayView> {
        // The count read here decides how many elements follow, so reading must start at the count
        // that write put first.
        val len = buffer.getInt()
        return List<DisplayView>(len) {
            FfiConverterTypeDisplayView.read(buffer)
        }
    }
}
