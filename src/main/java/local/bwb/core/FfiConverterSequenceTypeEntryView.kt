/*
 * Carries a list of EntryView values as an Int count followed by each element's encoding from
 * FfiConverterTypeEntryView, read back in the same order.
 */
package local.bwb.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeEntryView : FfiConverterRustBuffer<List<EntryView>> {

    /**
     * The size is the 4-byte count plus the sum of each element's own size.
     */
    override fun allocationSize(list: List<EntryView>): ULong {
        val lengths = list.map { FfiConverterTypeEntryView.allocationSize(it) }
        val sizeForLength: ULong = 4UL
        return sizeForLength + lengths.sum()
    }

    override fun write(list: List<EntryView>, buffer: ByteBuffer) {
        buffer.putInt(list.size)
        list.forEach {
            FfiConverterTypeEntryView.write(it, buffer)
        }
    }

    override fun read(buffer: ByteBuffer): List<EntryView> {
        val len = buffer.getInt()
        return List<EntryView>(len) {
            FfiConverterTypeEntryView.read(buffer)
        }
    }
}
