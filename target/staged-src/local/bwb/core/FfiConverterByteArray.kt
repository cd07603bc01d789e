/*
 * Moves byte arrays through a buffer as a 4-byte length prefix followed by the raw bytes.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * FFI converter for byte arrays, written as a 4-byte length followed by the bytes.
 */
object FfiConverterByteArray: FfiConverterRustBuffer<ByteArray> {
    override fun read(buf: ByteBuffer): ByteArray {
        val len = buf.getInt()
        val byteArr = ByteArray(len)
        buf[byteArr]
        return byteArr
    }
    /**
     * For example, a 3-byte array needs 4 + 3 = 7 bytes.
     */
    override fun allocationSize(value: ByteArray) = (4 + value.size).toULong()
    override fun write(value: ByteArray, buf: ByteBuffer) {
        buf.putInt(value.size)
        buf.put(value)
    }
}
