/*
 * Turns List<RootView> into a count-prefixed sequence of RootView encodings and back, with
 * allocationSize matching exactly what write emits.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeRootView: FfiConverterRustBuffer<List<RootView>> {
    override fun read(buf: ByteBuffer): List<RootView> {
        // The count is read in the buffer's byte order, and a len of 0 yields an empty list with
        // no further reads.
        val len = buf.getInt()
        return List<RootView>(len) {
            FfiConverterTypeRootView.read(buf)
        }
    }

    override fun allocationSize(value: List<RootView>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeRootView.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<RootView>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeRootView.write(it, buf)
        }
    }
}
