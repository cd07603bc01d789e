/*
 * Moves JobViewState values as one 4-byte int, the ordinal shifted up by one.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeJobViewState : FfiConverterRustBuffer<JobViewState>{
    override fun read(buf: ByteBuffer) = try {
        // A read of 1 selects the first constant. A 0 or an out-of-range value fails indexing and
        // surfaces as a RuntimeException.
        JobViewState.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: JobViewState) = 4UL

    override fun write(value: JobViewState, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
