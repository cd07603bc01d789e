/*
 * Maps List<NetworkInterface> onto a length-prefixed byte layout: one Int count, then every
 * element written or read by FfiConverterTypeNetworkInterface in list order.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeNetworkInterface: FfiConverterRustBuffer<List<NetworkInterface>> {
    override fun read(buf: ByteBuffer): List<NetworkInterface> {
        val len = buf.getInt()
        return List<NetworkInterface>(len) {
            FfiConverterTypeNetworkInterface.read(buf)
        }
    }

    override fun allocationSize(value: List<NetworkInterface>): ULong {
        val sizeForLength = 4UL
        // The total is the per-element sizes summed; for example, three 10-byte elements give 4 +
        // 30 = 34.
        val sizeForItems = value.map { FfiConverterTypeNetworkInterface.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<NetworkInterface>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeNetworkInterface.write(it, buf)
        }
    }
}
