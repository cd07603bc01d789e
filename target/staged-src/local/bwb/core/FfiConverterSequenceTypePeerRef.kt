/*
 * Packs List<PeerRef> as a count followed by the elements, and unpacks it by reading that count
 * and then decoding exactly that many PeerRef values.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePeerRef: FfiConverterRustBuffer<List<PeerRef>> {
    override fun read(buf: ByteBuffer): List<PeerRef> {
        val len = buf.getInt()
        return List<PeerRef>(len) {
            FfiConverterTypePeerRef.read(buf)
        }
    }

    override fun allocationSize(value: List<PeerRef>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypePeerRef.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PeerRef>, buf: ByteBuffer) {
        // The count must precede the items because read needs it first.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypePeerRef.write(it, buf)
        }
    }
}
