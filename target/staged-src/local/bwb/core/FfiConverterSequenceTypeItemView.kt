/*
 * Encodes and decodes a list of ItemView as a 4-byte element count followed by each element,
 * delegating every element to FfiConverterTypeItemView in list order.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeItemView: FfiConverterRustBuffer<List<ItemView>> {
    override fun read(buf: ByteBuffer): List<ItemView> {
        val len = buf.getInt()
        return List<ItemView>(len) {
            FfiConverterTypeItemView.read(buf)
        }
    }

    override fun allocationSize(value: List<ItemView>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeItemView.allocationSize(it) }.sum()
        // An empty list sizes to 4 bytes, which is just the count field.
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ItemView>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeItemView.write(it, buf)
        }
    }
}
