/*
 * Wraps FfiConverterTypeRefusalView to carry a nullable RefusalView. Write puts a 0 byte for null,
 * or a 1 byte followed by the value, and read reverses this by checking that first byte.
 */
package local.bwb.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeRefusalView : FfiConverterRustBuffer<RefusalView?> {

    /**
     * Example: null takes 1 byte, while a RefusalView whose own encoding is 12 bytes takes 13.
     */
    override fun allocationSize(view: RefusalView?): ULong = when (view) {
        null -> 1UL
        else -> 1UL + FfiConverterTypeRefusalView.allocationSize(view)
    }

    override fun liftFromRustBuffer(value: RustBuffer.ByValue): RefusalView? =
        super.liftFromRustBuffer(value)
    override fun lowerIntoRustBuffer(view: RefusalView?): RustBuffer.ByValue =
        super.lowerIntoRustBuffer(view)

    override fun read(buffer: ByteBuffer): RefusalView? = when (buffer.get()) {
        0.toByte() -> null
        else -> FfiConverterTypeRefusalView.read(buffer)
    }

    override fun write(view: RefusalView?, buffer: ByteBuffer) {
        when (view) {
            null -> buffer.put(0)
            else -> {
                buffer.put(1)
                FfiConverterTypeRefusalView.write(view, buffer)
            }
        }
    }
}
