/*
 * Encodes a list of ServingView as a 4-byte element count followed by each element in order, using
 * FfiConverterTypeServingView for every item.
 */
package local.bwb.core

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeServingView: FfiConverterRustBuffer<List<ServingView>> {

    override fun read(buf: ByteBuffer): List<ServingView> {
        val len = buf.getInt()
        return List<ServingView>(len) {
            FfiConverterTypeServingView.read(buf)
        }
    }

    override fun allocationSize(value: List<ServingView>): ULong {
        // Two elements of 10 bytes each give 4 + 20 = 24.
        return 4UL + value.map { FfiConverterTypeServingView.allocationSize(it) }.sum()
    }

    override fun write(value: List<ServingView>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeServingView.write(it, buf)
        }
    }

}
