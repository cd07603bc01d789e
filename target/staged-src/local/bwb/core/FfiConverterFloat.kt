/*
 * Passes Float values through lift and lower unchanged, and stores them in a buffer as 4 bytes in
 * that buffer's byte order.
 */
package local.bwb.core

import java.nio.ByteBuffer

object FfiConverterFloat: FfiConverter<Float, Float> {
    override fun lift(value: Float): Float {
        return value
    }

    override fun read(buf: ByteBuffer): Float {
        return buf.getFloat()
    }

    override fun lower(value: Float): Float {
        return value
    }

    override fun allocationSize(value: Float) = 4UL

    override fun write(value: Float, buf: ByteBuffer) {
        buf.putFloat(value)
    }
}
