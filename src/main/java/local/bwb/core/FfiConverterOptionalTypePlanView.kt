/*
 * Encodes an optional PlanView as a one-byte presence tag, 0 for null and 1 for a value. A present
 * value is followed by the bytes FfiConverterTypePlanView writes, and size, write and read all
 * follow this layout.
 */
package local.bwb.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypePlanView : FfiConverterRustBuffer<PlanView?> {

    override fun allocationSize(view: PlanView?): ULong = when (view) {
        null -> 1UL
        else -> 1UL + FfiConverterTypePlanView.allocationSize(view)
    }

    override fun liftFromRustBuffer(value: RustBuffer.ByValue): PlanView? =
        super.liftFromRustBuffer(value)
    override fun lowerIntoRustBuffer(view: PlanView?): RustBuffer.ByValue =
        super.lowerIntoRustBuffer(view)

    /**
     * Only a 0 tag means null; any other byte is read as a present PlanView.
     */
    override fun read(buffer: ByteBuffer): PlanView? = when (buffer.get()) {
        0.toByte() -> null
        else -> FfiConverterTypePlanView.read(buffer)
    }

    override fun write(view: PlanView?, buffer: ByteBuffer) {
        when (view) {
            null -> buffer.put(0)
            else -> {
                buffer.put(1)
                FfiConverterTypePlanView.write(view, buffer)
            }
        }
    }
}
