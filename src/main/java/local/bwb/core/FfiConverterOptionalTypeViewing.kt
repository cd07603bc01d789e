/*
 * Handles nullable Viewing values: a leading byte of 0 means null, and a 1 means a Viewing encoded
 * by FfiConverterTypeViewing follows.
 */
package local.bwb.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeViewing : FfiConverterRustBuffer<Viewing?> {

    override fun allocationSize(viewing: Viewing?): ULong = when (viewing) {
        null -> 1UL
        else -> 1UL + FfiConverterTypeViewing.allocationSize(viewing)
    }

    override fun liftFromRustBuffer(value: RustBuffer.ByValue): Viewing? =
        super.liftFromRustBuffer(value)
    override fun lowerIntoRustBuffer(viewing: Viewing?): RustBuffer.ByValue =
        super.lowerIntoRustBuffer(viewing)

    override fun read(buffer: ByteBuffer): Viewing? = when (buffer.get()) {
        0.toByte() -> null
        else -> FfiConverterTypeViewing.read(buffer)
    }

    /**
     * The tag goes first so that read can decide from one byte whether to call
     * FfiConverterTypeViewing.read.
     */
    override fun write(viewing: Viewing?, buffer: ByteBuffer) {
        when (viewing) {
            null -> buffer.put(0)
            else -> {
                buffer.put(1)
                FfiConverterTypeViewing.write(viewing, buffer)
            }
        }
    }
}
