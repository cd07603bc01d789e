/*
 * Encodes a list of FileModeView values as a four-byte count followed by each element written by
 * FfiConverterTypeFileModeView. Read takes the count and then reads exactly that many elements.
 */
package local.bwb.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeFileModeView : FfiConverterRustBuffer<List<FileModeView>> {

    override fun allocationSize(list: List<FileModeView>): ULong {
        val lengths = list.map { FfiConverterTypeFileModeView.allocationSize(it) }
        val sizeForLength: ULong = 4UL
        return sizeForLength + lengths.sum()
    }

    override fun write(list: List<FileModeView>, buffer: ByteBuffer) {
        buffer.putInt(list.size)
        list.forEach {
            FfiConverterTypeFileModeView.write(it, buffer)
        }
    }

    override fun read(buffer: ByteBuffer): List<FileModeView> {
        val len = buffer.getInt()
        // List builds its elements by index in ascending order, which matches the order write
        // used.
        return List<FileModeView>(len) {
            FfiConverterTypeFileModeView.read(buffer)
        }
    }
}
