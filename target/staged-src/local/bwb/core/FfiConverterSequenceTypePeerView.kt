/*
 * Carries List<PeerView> across the buffer boundary: a leading Int gives the element count, and
 * FfiConverterTypePeerView encodes each PeerView.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePeerView: FfiConverterRustBuffer<List<PeerView>> {
    override fun read(buf: ByteBuffer): List<PeerView> {
        val len = buf.getInt()
        return List<PeerView>(len) {
            FfiConverterTypePeerView.read(buf)
        }
    }

    override fun allocationSize(value: List<PeerView>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypePeerView.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PeerView>, buf: ByteBuffer) {
        buf.putInt(value.size)
        // Elements go out in iteration order, which matches the index order that read rebuilds
        // them in.
        value.iterator().forEach {
            FfiConverterTypePeerView.write(it, buf)
        }
    }
}
