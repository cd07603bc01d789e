/*
 * Converts List<LinkView> to and from a count-prefixed buffer, with FfiConverterTypeLinkView
 * handling each element's bytes.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeLinkView: FfiConverterRustBuffer<List<LinkView>> {
    override fun read(buf: ByteBuffer): List<LinkView> {
        val len = buf.getInt()
        // The builder runs its lambda for indexes 0 until len in order, so elements are consumed
        // from buf sequentially.
        return List<LinkView>(len) {
            FfiConverterTypeLinkView.read(buf)
        }
    }

    override fun allocationSize(value: List<LinkView>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeLinkView.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<LinkView>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeLinkView.write(it, buf)
        }
    }
}
