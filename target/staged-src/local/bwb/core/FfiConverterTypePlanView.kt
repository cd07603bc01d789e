/*
 * Maps PlanView constants to Int codes counted from 1. write sends ordinal + 1, and read subtracts
 * 1 to index values(), so the first constant travels as 1.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypePlanView: FfiConverterRustBuffer<PlanView> {
    override fun read(buf: ByteBuffer) = try {
        PlanView.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: PlanView) = 4UL

    override fun write(value: PlanView, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
