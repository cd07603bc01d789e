/*
 * Serializes a nullable ViewCaret behind a one-byte tag and hands the present case to
 * FfiConverterTypeViewCaret. The tag byte is counted in the size, so the buffer holds both the tag
 * and the payload.
 */
package local.bwb.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeViewCaret : FfiConverterRustBuffer<ViewCaret?> {

    override fun allocationSize(caret: ViewCaret?): ULong = when (caret) {
        null -> 1UL
        else -> 1UL + FfiConverterTypeViewCaret.allocationSize(caret)
    }

    override fun liftFromRustBuffer(value: RustBuffer.ByValue): ViewCaret? =
        super.liftFromRustBuffer(value)
    override fun lowerIntoRustBuffer(caret: ViewCaret?): RustBuffer.ByValue =
        super.lowerIntoRustBuffer(caret)

    /**
     * The tag is read before the payload, so the buffer must be positioned at the tag; any nonzero
     * tag means a value follows.
     */
    override fun read(buffer: ByteBuffer): ViewCaret? = when (buffer.get()) {
        0.toByte() -> null
        else -> FfiConverterTypeViewCaret.read(buffer)
    }

    override fun write(caret: ViewCaret?, buffer: ByteBuffer) {
        when (caret) {
            null -> buffer.put(0)
            else -> {
                buffer.put(1)
                FfiConverterTypeViewCaret.write(caret, buffer)
            }
        }
    }
}
