/*
 * Serializes List<JobView> as an Int count followed by the elements back to back; write and read
 * must keep the same order, and allocationSize predicts the bytes write will use.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeJobView: FfiConverterRustBuffer<List<JobView>> {
    override fun read(buf: ByteBuffer): List<JobView> {
        // A negative count makes the List builder throw.
        val len = buf.getInt()
        return List<JobView>(len) {
            FfiConverterTypeJobView.read(buf)
        }
    }

    override fun allocationSize(value: List<JobView>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeJobView.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<JobView>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeJobView.write(it, buf)
        }
    }
}
