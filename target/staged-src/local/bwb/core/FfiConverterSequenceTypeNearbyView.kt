/*
 * Reads and writes List<NearbyView> as a 4-byte count followed by each element's encoding, so the
 * buffer position advances through all elements in one pass.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeNearbyView: FfiConverterRustBuffer<List<NearbyView>> {
    override fun read(buf: ByteBuffer): List<NearbyView> {
        val len = buf.getInt()
        return List<NearbyView>(len) {
            FfiConverterTypeNearbyView.read(buf)
        }
    }

    override fun allocationSize(value: List<NearbyView>): ULong {
        // This covers only the 4-byte count field.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeNearbyView.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<NearbyView>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeNearbyView.write(it, buf)
        }
    }
}
